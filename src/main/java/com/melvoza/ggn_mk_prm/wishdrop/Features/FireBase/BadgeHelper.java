/*
 * Keeps one badge count per app area in shared preferences and asks the navigation drawer to
 * redraw through an EventBus post. Each constant reads its own stored count. Adding passes 1 to
 * that constant's preference setter and then calls the shared processing, which posts a
 * NavigationDrawerBus event. Reset clears the stored value and posts only when the count is not
 * zero, so a second reset posts nothing. A new SharedPrefHelper is made on every call, so the enum
 * itself holds no state.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.FireBase;

import android.content.Context;

import com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer.NavigationDrawerBus;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.UtillsG;

import org.greenrobot.eventbus.EventBus;

public enum BadgeHelper {

    CHAT_BADGE {
        @Override
        public int getCountG(Context con) {
            return new SharedPrefHelper(con).getBadgeCountMessage();
        }

        @Override
        protected void processing(Context con) {
            // The preference is written before super posts the drawer event, so the event always
            // follows the stored change.
            new SharedPrefHelper(con).setBadgeCountMessage(1);
            super.processing(con);

        }

        @Override
        public void resetCountG(Context con) {

            // Zero means nothing to clear: the preference is left alone and no drawer event is
            // posted.
            if (getCountG(con) != 0) {
                new SharedPrefHelper(con).resetBadgeCountMessage();
                super.resetCountG(con);
            }


        }


    },

    FRIEND_LIST_BADGE {
        @Override
        public int getCountG(Context con) {
            return new SharedPrefHelper(con).getBadgeCountFriends();
        }

        @Override
        protected void processing(Context con) {
            new SharedPrefHelper(con).setBadgeCountFriends(1);
            // Friend and wish-list events also set the notification count, so NOTIFICATION_BADGE
            // reads non-zero after either one.
            new SharedPrefHelper(con).setBadgeCountNotification(1);
            super.processing(con);
        }

        @Override
        public void resetCountG(Context con) {
            if (getCountG(con) != 0) {
                new SharedPrefHelper(con).resetBadgeCountFriends();
                super.resetCountG(con);
            }
        }

        @Override
        public void removeBadgeCount(Context con) {
            // Only this badge overrides removal; the other constants use the base version, which
            // posts the drawer event without touching preferences.
            if (getCountG(con) != 0) {
                new SharedPrefHelper(con).removeBadgeCountFriends();
                super.removeBadgeCount(con);
            }
        }
    },


    WISH_LIST_BADGE {
        @Override
        public int getCountG(Context con) {
            return new SharedPrefHelper(con).getbadgeCountWishList();
        }

        @Override
        protected void processing(Context con) {
            new SharedPrefHelper(con).setBadgeCountWishList(1);
            new SharedPrefHelper(con).setBadgeCountNotification(1);
            super.processing(con);
        }

        @Override
        public void resetCountG(Context con) {
            if (getCountG(con) != 0) {
                new SharedPrefHelper(con).resetBadgeCountWishList();
                super.resetCountG(con);
            }
        }
    },

    NOTIFICATION_BADGE {
        @Override
        public int getCountG(Context con) {
            return new SharedPrefHelper(con).getBadgeCountNotification();
        }

        @Override
        protected void processing(Context con) {
            new SharedPrefHelper(con).setBadgeCountNotification(1);
            super.processing(con);
        }

        @Override
        public void resetCountG(Context con) {
            if (getCountG(con) != 0) {
                new SharedPrefHelper(con).resetBadgeCountNotification();
                super.resetCountG(con);
            }
        }
    },

    /**
     * Adding to this badge does nothing, because processing is empty and skips super, so no event
     * is posted; reset still uses the base version and posts one.
     */
    APP_ICON_BADGE {
        @Override
        public int getCountG(Context con) {
            return new SharedPrefHelper(con).getbadgeCount();
        }

        @Override
        protected void processing(Context con) {

        }


    };

    public abstract int getCountG(Context con);

    /**
     * Runs processing unconditionally, unlike applyCount, which checks foreground state.
     */
    public void addBadgeCount(Context con) {
        processing(con);
    }


    public void removeBadgeCount(Context con) {
        updateNavigationDrawer();
    }

    /**
     * With isReset true the badge is always processed. Otherwise it is processed only while the
     * app is not in the foreground, so a call with false while the app is open changes no count
     * and posts nothing.
     */
    public void applyCount(Context con, boolean isReset) {

        if (isReset) {
            processing(con);
        } else {
            if (!UtillsG.isAppOnForeground(con)) {
                processing(con);
            }
        }
    }


    protected void processing(Context con) {
        updateNavigationDrawer();
    }

    public void resetCountG(Context con) {
        updateNavigationDrawer();
    }


    private void updateNavigationDrawer() {
        EventBus.getDefault().post(new NavigationDrawerBus(false));
    }

}
