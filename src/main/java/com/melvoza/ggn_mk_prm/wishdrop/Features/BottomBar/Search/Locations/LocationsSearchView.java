/*
 * Contract that LocationsSearchPresenter uses to read the current page and to push accumulated
 * results to the screen.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Search.Locations;

import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

import java.util.List;

public interface LocationsSearchView extends Viewable<LocationsSearchPresenter> {

        /**
         * The page to request, as a string. The presenter treats "1" as the start of a new search.
         */
        public String getPageNumber();

        public void updateLocationList(List<WishDropModel> listData);

}
