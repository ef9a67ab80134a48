/*
 * Toolbar titles for the drawer screens, held as String constants in a source-retained annotation
 * that NavigationActivity passes to its setTitle method.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NavigationScreens {

     String HOME = "Home";
     String LISTS = "Lists";
     String FRIENDS = "Friends";
     String MESSAGES = "Messages";
     String SETTINGS = "Settings";
     String FOLLOW_US = "Follow Us";
     String PROFILE = "Profile";
    String INVITE = "Invite";

}
