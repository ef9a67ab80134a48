/*
 * Runs one conversation with the user passed in the starting intent. Messages load page by page
 * into a reversed list, text and stickers are sent through ChatPresenter, and the menu can clear
 * the chat or block the user. EventBus delivers new or changed messages and block changes while
 * the screen is open, and outgoing posts of MsgDataModel and ProfileModel let other subscribers
 * refresh. currSize and pagingIndex track how many messages the adapter shows and which page
 * loadMessages asks for; both reset when the chat is cleared.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Chatting;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.melvoza.ggn_mk_prm.wishdrop.Features.BlockedUser.BlockStatus;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Stickers.StickerCallBack;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Stickers.StickerFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Stickers.StickerModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.FireBase.NotificationFlag;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.InfiniteAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.CallBackG;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.DialogHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.Navigator;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.UtillsG;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.AppController;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatActivity extends BaseActivity<ChatPresenter> implements ChatView,
        StickerCallBack, InfiniteAdapter.OnLoadMoreListener {


    int currSize = 0;
    int pagingIndex = 1;
    private RecyclerView recyclerList;
    private ChatAdapter chatMsgAdapter;
    private EditText edMessage;
    private FrameLayout layoutStickers;
    private ProgressBar progressBar;

    private ProfileModel otherUserData;

    /**
     * data must implement Parcelable, or the cast throws ClassCastException. initViews reads the
     * other user from this extra at once, so callers must pass it. Pending requests are cancelled
     * through AppController before the new screen starts.
     */
    public static <T> void start(Context context, T data) {
        AppController.getInstance().cancelPendingRequests("");
        Intent starter = new Intent(context, ChatActivity.class);
        if (data != null)
            starter.putExtra("data", (Parcelable) data);
        context.startActivity(starter);
    }

    /**
     * Builds the same intent as start but returns it unopened for the caller to launch, without
     * cancelling pending requests.
     */
    public static <T> Intent getInstance(Context context, T data) {
        Intent starter = new Intent(context, ChatActivity.class);
        if (data != null)
            starter.putExtra("data", (Parcelable) data);
        return  starter;
    }

    @Override
    public Context getActivityG() {
        return getActivity();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onCreateActivityG() {
        injectPresenter(new ChatPresenter());
        getPresenter().attachView(this);

        // Guarded so the activity is never registered with EventBus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clear) {
            getPresenter().clearChat();
        } else if (item.getItemId() == R.id.block) {
            // Blocking is skipped for one fixed user id.
            if (!getOtherUserData().getUserId().equals("10000000")) {
                getPresenter().blockHim();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ProfileModel getOtherUserData() {
        return otherUserData;
    }

    @Override
    public int getPageNumber() {
        return pagingIndex;
    }

    @Override
    public void showLoading() {

        if (progressBar == null) {
            progressBar = findViewById(R.id.progress_bar);
        }
        progressBar.setVisibility(View.VISIBLE);
        super.showLoading();
    }

    @Override
    public void hideLoading() {

        if (progressBar == null) {
            progressBar = findViewById(R.id.progress_bar);
        }
        progressBar.setVisibility(View.GONE);
        super.hideLoading();
    }

    @Override
    public void initViews() {
        // The other user comes from the "data" extra and must be present, since the toolbar title
        // is read from it immediately.
        otherUserData = getIntent().getParcelableExtra("data");
        setupToolbar(otherUserData.getName());

        recyclerList = findViewById(R.id.recyclerList);
        layoutStickers = findViewById(R.id.layoutStickers);


        // The sticker picker is placed in layoutStickers with this activity as its callback, so
        // picks arrive in onStickerClick and closing arrives in onClose.
        new Navigator().replaceFragment(this, R.id.layoutStickers,
                StickerFragment.getInstanceWithCallBack(this));

        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        // Reverse layout draws position 0 at the bottom and grows upward, so pages appended at the
        // end of the list appear above the earlier ones.
        layout.setReverseLayout(true);
        recyclerList.setLayoutManager(layout);


        edMessage = findViewById(R.id.edComment);

        edMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the text field closes the sticker panel. Returning false lets the
                // EditText still take focus and open the keyboard.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    hideStickerKeyboard();
                }
                return false;
            }
        });

        // The first page is requested only after the list and its layout manager exist, because
        // replies go to updateChatList, which sets the adapter on recyclerList.
        getPresenter().loadMessages();


    }

    @Override
    public void chatCleared() {
        // Paging is reset only when an adapter exists, so the next load starts again at page 1
        // with nothing counted as shown.
        if (chatMsgAdapter != null) {
            currSize = 0;
            pagingIndex = 1;
            getPresenter().getChatList().clear();
            chatMsgAdapter.notifyDataSetChanged();
        }

        // This activity is still registered, so it receives this post itself in onMessageUpdated,
        // as do any other subscribers.
        EventBus.getDefault().post(new MsgDataModel());
    }

    @Override
    public void userBlocked() {

        // Unregistered before posting, so this screen does not react to its own ProfileModel and
        // MsgDataModel posts while it finishes.
        unRegisterEventBus();
        UtillsG.showToast("User blocked", getActivityG(), true);
        getOtherUserData().setIs_blocked(BlockStatus.BLOCKED_BY_ME);

        // The updated ProfileModel tells other subscribers about the new block state.
        EventBus.getDefault().post(getOtherUserData());
        EventBus.getDefault().post(new MsgDataModel());
        finish();
    }


    /**
     * Example of the paging test: on page 2, 20 messages keep loading on, while 17 switch it off.
     * moreDataLoaded then reports the rows from currSize onward as new.
     */
    @Override
    public void updateChatList(List<MsgDataModel> listData) {
        if (chatMsgAdapter == null) {
            chatMsgAdapter = new ChatAdapter(getActivity(), listData);
            chatMsgAdapter.setMyLocalData(getLocalData());
            chatMsgAdapter.setOtherUserData(getOtherUserData());
            chatMsgAdapter.setOnLoadMoreListener(this);
            recyclerList.setAdapter(chatMsgAdapter);
            chatMsgAdapter.setShouldLoadMore(listData.size() >= pagingIndex * 10);

        } else {
            // Every page so far came full when the list holds 10 a page: messages sent or received
            // meanwhile count too, as they moved the server's pages on by as many.
            chatMsgAdapter.setShouldLoadMore(listData.size() >= pagingIndex * 10);
            chatMsgAdapter.moreDataLoaded(currSize, listData.size() - currSize);
        }
        // Recorded last, so the next reply's appended range starts after the rows already shown.
        currSize = listData.size();
    }

    @Override
    public String getMessageText() {
        return edMessage.getText().toString().trim();
    }

    @Override
    public void updateAdapterPosition(int position) {
        if (chatMsgAdapter != null)
            chatMsgAdapter.notifyItemChanged(position);
    }

    @Override
    public void removeAdapterPosition(int position) {
        if (chatMsgAdapter != null)
            chatMsgAdapter.notifyItemRemoved(position);
    }

    /**
     * Redraws the whole list rather than an appended range, creating the adapter first if none
     * exists yet.
     */
    @Override
    public void updateMyMessage(List<MsgDataModel> listData) {

        if (chatMsgAdapter == null) {
            chatMsgAdapter = new ChatAdapter(getActivity(), listData);
            chatMsgAdapter.setMyLocalData(getLocalData());
            chatMsgAdapter.setOtherUserData(getOtherUserData());
            chatMsgAdapter.setOnLoadMoreListener(this);
            recyclerList.setAdapter(chatMsgAdapter);
        } else {
            chatMsgAdapter.notifyDataSetChanged();
        }

        currSize = listData.size();

        // Paging is only switched off here, never on. A list of 10 or more keeps whatever setting
        // the last page left.
        if (listData.size() < 10) {
            chatMsgAdapter.setShouldLoadMore(false);
        }
    }

    @Override
    public Context getActivity() {
        return this;
    }

    public void sendMsg(View view) {
        getPresenter().sendMessage();
    }

    public void showStickers(View view) {

        // Works as a toggle. Opening hides the soft keyboard first, so the keyboard and the
        // sticker panel are not shown together.
        if (layoutStickers.getVisibility() == View.VISIBLE) {
            layoutStickers.setVisibility(View.GONE);
        } else {
            UtillsG.hideKeyboard(getActivityG(), view);
            layoutStickers.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {

        // The first back press only closes an open sticker panel.
        if (hideStickerKeyboard())
            return;

        super.onBackPressed();
    }

    @Override
    public void onStickerClick(StickerModel stickerModel) {
        hideStickerKeyboard();
        getPresenter().sendSticker(stickerModel);
    }

    @Override
    public void onClose() {
        hideStickerKeyboard();
    }

    /**
     * Returns true only when it actually closed the panel, which lets onBackPressed consume the
     * press.
     */
    private boolean hideStickerKeyboard() {

        if (layoutStickers.getVisibility() == View.VISIBLE) {
            layoutStickers.setVisibility(View.GONE);
            return true;
        }
        return false;
    }


    @Override
    public void onLoadMore() {
        // The page is advanced first, so getPageNumber reports the next page when loadMessages
        // runs.
        pagingIndex++;
        getPresenter().loadMessages();
    }


    @Override
    public void onDestroy() {
        // Unregistered before the activity is torn down, so no event is delivered to a destroyed
        // screen.
        unRegisterEventBus();
        super.onDestroy();
    }

    private void unRegisterEventBus() {
        try {
            // Checked first because this can run twice: once from userBlocked or iAmBlocked, and
            // again from onDestroy.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void iAmBlocked() {

        unRegisterEventBus();
        // The dialog is shown from a runnable posted to the calling thread's looper rather than
        // inline. Its button posts a MsgDataModel for other subscribers and closes this screen.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    DialogHelper.getInstance().showInformation(getActivityG(),
                            "You are blocked.",
                            new CallBackG<String>() {
                                @Override
                                public void CallBackG(String output) {
                                    EventBus.getDefault().post(new MsgDataModel());
                                    finish();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageUpdated(MsgDataModel msgDataModel) {
        // Only messages with a sender id go to the presenter. Any MsgDataModel without one just
        // triggers the notification cancel below.
        if (msgDataModel.getSender_id() != null)
            getPresenter().updateMessage(msgDataModel);
        try {
            // One second later the message notification is cancelled, using
            // NotificationFlag.MESSAGE_RECEIVED parsed as the notification id. The activity check
            // guards the delayed run.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        NotificationManager notifManager = (NotificationManager) getActivity()
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        notifManager.cancel(Integer.parseInt(NotificationFlag.MESSAGE_RECEIVED));
                    }
                }
            }, 1000);

        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlocked(ProfileModel profileModel) {
        // Every posted ProfileModel is passed to the presenter's check, which leads to iAmBlocked
        // when it applies.
        getPresenter().checkIfiAmBlocked(profileModel);
    }

    @Override
    public void clearEditText() {
        // Empties the input field.
        edMessage.setText("");
    }
}
