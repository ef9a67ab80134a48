/*
 * Contract through which TagsSearchPresenter pushes accumulated results and reads the page being
 * requested.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Search.Tags;

import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

import java.util.List;

public interface TagsSearchView extends Viewable<TagsSearchPresenter> {

        public void updateTagsList(List<WishDropModel> listData);

        /**
         * The current page as a string. The value "1" makes the presenter reset its results.
         */
        public String getPageNumber();

}
