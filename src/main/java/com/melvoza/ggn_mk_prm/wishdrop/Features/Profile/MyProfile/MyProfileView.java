/*
 * Calls the profile presenter makes on its screen: reading the entered fields and the chosen
 * color, and switching edit mode.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.MyProfile;

import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

interface MyProfileView extends Viewable<MyProfilePresenter> {
    String getDateOfBirth();

    String getFullName();

    String getAbout();

    void makeViewsNonEditable();

    void makeViewsEditable();

    String getColorCode();
}
