/*
 * Runs one chat screen: it loads pages of messages from the web service, keeps them in one shared
 * list, and sends text or sticker messages. A sent message is posted on the EventBus, gets the
 * server's chat id when the send succeeds, and is taken out of the list if the send fails. Live
 * messages go in at index 0, while loaded pages go on the end. The view supplies the page, the
 * typed text and the partner's ids, and is told of every change. Clearing the chat, blocking and
 * block checks go through helper calls.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Chatting;

import com.melvoza.ggn_mk_prm.wishdrop.Features.BlockedUser.BlockHelper;
import com.melvoza.ggn_mk_prm.wishdrop.Features.BlockedUser.BlockStatus;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Stickers.StickerModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments.Delete;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.DateHelper;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.WebCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatPresenter extends BasePresenter<ChatView> {

    /**
     * Every callback below shares this list. The positions passed to updateAdapterPosition and
     * removeAdapterPosition are indexes into it, so the view must render it in the same order.
     */
    private List<MsgDataModel> listData = new ArrayList<>();


    public List<MsgDataModel> getChatList(){
        return listData;
    }



    public void loadMessages(){

        // Only the first page shows the loading indicator; later pages load behind the existing
        // list.
        if (getView().getPageNumber() == 1) getView().showLoading();

        new ApiManager(){

            @Override
            protected String getApiPath() {
                // The user, page and friend ids are read from the view when the request is built,
                // so a view must be attached at that point.
                return "https://web.service-host.example/app/wishdrop.php?wishdrop=get_chat_messages&user_id=" + getView().getLocalData().getUserid() + "&page=" + getView().getPageNumber() + "&friend_id=" + getView().getOtherUserData().getUserId();
            }

            @Override
            protected void OnSuccess(Object output) {

                try {

                    if (getView() != null) {

                        getView().hideLoading();
                        // Messages sent or received since the first page move the server's pages
                        // on, so a page may repeat messages the list already holds.
                        for (MsgDataModel msg : MsgDataModel.parseJson(output.toString())) {
                            // A message counts as held when any listed message has the same
                            // chat_id. The scan has no break, so each incoming message is checked
                            // against the whole list. For example, if page 2 returns ids 9 and 8
                            // and 9 is already listed, only 8 is added, at the end.
                            boolean held = false;
                            for (MsgDataModel old : listData)
                                held |= msg.getChat_id().equals(old.getChat_id());
                            if (!held)
                                listData.add(msg);
                        }
                        getView().updateChatList(listData);
                    }

                }catch (Exception e){
                    // A parse failure is only logged. hideLoading has already run, but
                    // updateChatList is skipped, so the view keeps its previous list.
                    e.printStackTrace();
                }

            }

            @Override
            protected void OnError(String error) {
                if (getView() != null){

                    getView().hideLoading();
                    // On failure the unchanged list is still pushed, so the view leaves its
                    // loading state showing what it already had.
                    getView().updateChatList(listData);
                }

            }
        }.executePost();
    }


    public void updateMessage(final MsgDataModel msgDataModel){

            if (getView() != null) {

                String id = getView().getOtherUserData().getUserId();

                // Only messages between the local user and this chat partner are added, in either
                // direction. With partner id 42, a message from 42 or to 42 is shown, and one
                // between two other users is ignored.
                if (msgDataModel.getSender_id().equals(id) || msgDataModel.getReceiver_id().equals(id)) {
                    // Live messages go to the head of the list, unlike loaded pages, which are
                    // appended.
                    listData.add(0, msgDataModel);
                    getView().updateMyMessage(listData);
                }
            }
    }




    public void sendMessage(){


        // Empty text sends nothing and leaves the input field untouched.
        if (!getView().getMessageText().isEmpty()) {

            // The chat id stays empty until a successful send in sendChatMessage fills it from the
            // server's reply.
            String id = "";
            String sender_userid = getView().getLocalData().getUserid();
            String recipient_userid = getView().getOtherUserData().getUserId();
            String message = getView().getMessageText();
            String created_at = DateHelper.getInstance().getCurrentDateForChat();

            MsgDataModel msgDataModel = new MsgDataModel();
            msgDataModel.setChat_id(id);
            msgDataModel.setSender_id(sender_userid);
            msgDataModel.setReceiver_id(recipient_userid);
            msgDataModel.setMessage(message);
            msgDataModel.setDate(created_at);
            // An empty sticker marks a text message; sendSticker does the reverse, with an empty
            // message and a set sticker.
            msgDataModel.setSticker("");


            sendChatMessage(msgDataModel);
            getView().clearEditText();

            // The same object is posted that sendChatMessage holds. Its identity is what the send
            // callbacks later look up in the list.
            EventBus.getDefault().post(msgDataModel);
        }
    }


    public void sendSticker(StickerModel stickerModel){

        MsgDataModel msgDataModel = new MsgDataModel();
        msgDataModel.setChat_id("");
        msgDataModel.setSender_id(getView().getLocalData().getUserid());
        msgDataModel.setReceiver_id(getView().getOtherUserData().getUserId());
        msgDataModel.setMessage("");
        msgDataModel.setDate(DateHelper.getInstance().getCurrentDateForChat());
        msgDataModel.setSticker(stickerModel.getSticker());

        sendChatMessage(msgDataModel);

        EventBus.getDefault().post(msgDataModel);

    }






    /**
     * Posts the message to the server, then finds it in the list by reference (==), not by
     * content, so two identical texts stay distinct. If the object never entered the list, neither
     * callback changes any row.
     */
    private void sendChatMessage(final MsgDataModel msgDataModel) {



        new ApiManager(){

            @Override
            protected HashMap<String, String> getInputParams() {

                HashMap<String, String> inputParams = new HashMap<>();

                inputParams.put("sender_id", msgDataModel.getSender_id());
                inputParams.put("receiver_id", msgDataModel.getReceiver_id());
                inputParams.put("msg", msgDataModel.getMessage());
                inputParams.put("sticker", msgDataModel.getSticker());

                return inputParams;
            }

            @Override
            protected String getApiPath() {
                return "https://web.service-host.example/app/wishdrop.php?wishdrop=send_chat_msg";
            }

            @Override
            protected void OnSuccess(Object output) {

                if (getView() != null) {

                    try {

                        JSONObject jsonObject = new JSONObject(output.toString());

                        // The sent message itself is in the list; it gets the server chat id
                        for (int i = 0; i < getChatList().size(); i++) {
                            if (getChatList().get(i) == msgDataModel) {

                                getChatList().get(i).setChat_id(jsonObject.optString("chat_id"));
                                // Only the one row whose id was filled is refreshed, not the whole
                                // list.
                                getView().updateAdapterPosition(i);
                                break;
                            }
                        }

                        EventBus.getDefault().post(new MsgDataModel());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            protected void OnError(String error) {

                if (getView() != null) {

                    getView().displayError(error);

                    // A failed send is removed from the list and from the view at the same index,
                    // so both stay aligned.
                    for (int i = 0; i < getChatList().size(); i++) {
                        if (getChatList().get(i) == msgDataModel) {

                            getChatList().remove(i);
                            getView().removeAdapterPosition(i);

                            break;
                        }
                    }
                }

            }
        }.executePost();


    }



    public void clearChat() {

        // With nothing listed, no request is made. On success only chatCleared is called; listData
        // itself is left as it is here.
        if (!getChatList().isEmpty()) {

            Delete.ALL_CHAT.withCallBack(getView().getActivityG(), getView().getOtherUserData().getUserId(), new WebCallBack<Object>() {
                @Override
                public void onSuccessG(Object data) {
                    if (getView() != null) {
                        getView().chatCleared();
                    }
                }

                @Override
                public void onErrorG(String errorMessage) {
                    if (getView() != null) {
                        getView().displayError(errorMessage);
                    }
                }
            });


        }

    }




    public void blockHim(){

        // The view hears userBlocked only after the server confirms the block, and errors go to
        // displayError.
        BlockHelper.BLOCK.withCallBack(getView().getActivityG(), getView().getOtherUserData().getUserId(), new WebCallBack<Object>() {
            @Override
            public void onSuccessG(Object data) {
                if (getView() != null){
                    getView().userBlocked();
                }
            }

            @Override
            public void onErrorG(String errorMessage) {
                if (getView() != null){
                    getView().displayError(errorMessage);
                }
            }
        });



    }


    public void checkIfiAmBlocked(ProfileModel profileModel) {

        // Acts only when the profile is this chat's partner and its status equals
        // BLOCKED_BY_OTHER. A null id or null status does nothing.
        if (profileModel.getUserId() != null && profileModel.getUserId().equals(getView().getOtherUserData().getUserId())){

            if (profileModel.getIs_blocked() != null && profileModel.getIs_blocked().equals(BlockStatus.BLOCKED_BY_OTHER)){
                getView().iAmBlocked();
            }
        }


    }
}
