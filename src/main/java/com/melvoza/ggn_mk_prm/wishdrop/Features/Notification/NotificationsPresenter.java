/*
 * Holds the accumulated notification list for NotificationsView and loads it from the server one
 * page at a time. Each successful page is appended to datalist and the whole list goes back to the
 * view, which filters it in place and updates its adapter. On error the unchanged list goes back,
 * so the loading state still ends. A wish update patches matching entries in place, and other
 * updates ask the view to reset and reload.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Notification;

import com.melvoza.ggn_mk_prm.wishdrop.Features.FireBase.BadgeHelper;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;

import java.util.ArrayList;
import java.util.List;

public class NotificationsPresenter extends BasePresenter<NotificationsView> {

    /**
     * The view's adapter holds this same list object, so it must be emptied through clearList and
     * never replaced.
     */
    private List<NotificationModel> datalist = new ArrayList<>();

    @Override
    public void onResume() {

        super.onResume();
        // Opening or returning to the screen clears the notification badge count.
        BadgeHelper.NOTIFICATION_BADGE.resetCountG(getView().getActivityG());
    }

    public void getNotificationList() {
        // The progress bar is shown only for page 1; later pages load without it.
        if (getView().getPageNumber().equals("1")) {
            getView().showLoading();
        }

        new ApiManager() {
            @Override
            protected String getApiPath() {
                // The page number is read here, when the request is built, so the view must
                // already have raised its index.
                return "https://web.app-server.example/app/wishdrop.php?wishdrop=get_notifications&user_id=" + getView().getLocalData().getUserid() +
                        "&page=" + getView().getPageNumber();
            }

            @Override
            protected void OnSuccess(Object output) {

                try {
                    // If the view is gone when the response arrives, the page is not appended.
                    if (getView() != null) {
                        getView().hideLoading();

                        datalist.addAll(NotificationModel.parseJsonList(output.toString()));

                        getView().updateNotificationList(datalist);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            protected void OnError(String error) {
                if (getView() != null) {
                    getView().hideLoading();
                    // Handing back the unchanged list still runs the view's empty check, so a
                    // failed first page shows the no-data text.
                    getView().updateNotificationList(datalist);
                }
            }
        }.executeGet();


    }

    public void clearList() {
        datalist.clear();
    }

    public void onDataUpdated(String userId) {
        getView().resetList();
    }

    public void onDataUpdatedWish(WishDropModel wishDropModel) {
        // An empty list, or a wish with no name or profile, triggers a full reload. Otherwise
        // every entry with the same wish id gets the new data and its row is redrawn, with
        // positions unchanged.
        if (datalist != null && !datalist.isEmpty()) {

            if (wishDropModel.getWishName() == null || wishDropModel.getUserProfile() == null) {
                getView().resetList();
            } else {
                for (int i = 0; i < datalist.size(); i++) {
                    NotificationModel notificationModel = datalist.get(i);

                    if (notificationModel.getData().getWishId().equals(wishDropModel.getWishId())) {
                        datalist.get(i).setData(wishDropModel);
                        getView().notifyDataUpdated(i);
                    }
                }
            }
        } else {
            getView().resetList();
        }
    }

    public List<NotificationModel> getListData() {
        return datalist;
    }


}
