/*
 * Contract for the settings screen; accountDeleted runs after the server reports the deletion
 * succeeded.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Settings;

import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

public interface SettingsView extends Viewable<SettingsPresenter> {
    void accountDeleted();
}
