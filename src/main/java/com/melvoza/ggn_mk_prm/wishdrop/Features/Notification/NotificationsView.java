/*
 * Callbacks the notification presenter uses to deliver the accumulated list, read the page to
 * fetch, request a full reload and redraw one row.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Notification;

import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

import java.util.List;

public interface NotificationsView extends Viewable<NotificationsPresenter> {
    void updateNotificationList(List<NotificationModel> list);

    String getPageNumber();

    void resetList();

    void notifyDataUpdated(int position);
}
