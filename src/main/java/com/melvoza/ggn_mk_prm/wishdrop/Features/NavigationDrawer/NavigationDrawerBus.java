/*
 * Event posted on EventBus that makes NavigationActivity refresh its badge counts, and its drawer
 * header as well when headerUpdated is true.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer;

public class NavigationDrawerBus {

    private boolean headerUpdated;

    public boolean isHeaderUpdated() {
        return headerUpdated;
    }

    public void setHeaderUpdated(boolean headerUpdated) {
        this.headerUpdated = headerUpdated;
    }

    public NavigationDrawerBus(boolean headerUpdated) {
        this.headerUpdated = headerUpdated;
    }
}
