/*
 * Declares the calls OtherProfilePresenter makes back into the screen: the friend-button label,
 * the reject button's visibility, the shake feedback, and reading or replacing the shown profile.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.OtherProfile;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

public interface OtherProfileView extends Viewable<OtherProfilePresenter> {
    void showHideRejectButton(boolean show);

    void setButtonText(String text);

    void shakeAddButton();

    ProfileModel getOtherUserData();

    void updateProfileData(ProfileModel otherProfileData);
}
