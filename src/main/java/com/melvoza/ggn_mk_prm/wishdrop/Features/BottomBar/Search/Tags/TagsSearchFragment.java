/*
 * Shows tag search results in a three-column paged grid fed by TagsSearchPresenter. A SearchBus
 * event resets paging and size, then requests results. Each presenter callback carries the full
 * accumulated list. updateTagsList uses currSize to announce only the new range and to decide
 * whether another page should load.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Search.Tags;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Search.SearchBus;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.InfiniteAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagsSearchFragment extends BaseFragment<TagsSearchPresenter> implements TagsSearchView {

        private View tvNoData;
        private RecyclerView recyclerList;
        private TagsAdapter tagsAdapter;

        private String searchQuery = "";
        private ProgressBar progressBar;

        /**
         * Item count at the last update, used to measure how many rows the latest page added.
         */
        int currSize = 0;

        @Override
        protected int getLayoutId() {
                return R.layout.layout_recycler_view;
        }

        @Override
        protected void onCreateFragmentG() {
                injectPresenter(new TagsSearchPresenter());
                getPresenter().attachView(TagsSearchFragment.this);

                // The check avoids a second EventBus registration, which EventBus rejects.
                if (!EventBus.getDefault().isRegistered(this))
                        EventBus.getDefault().register(this);

        }

        @Override
        public void initViews() {
                tvNoData = getParentView().findViewById(R.id.tvNoData);
                recyclerList = getParentView().findViewById(R.id.recyclerView);
                recyclerList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        }

        @Override
        public void showLoading() {
                // The progress bar is found on first use because initViews does not look it up.
                if (progressBar == null)
                        progressBar = getParentView().findViewById(R.id.progress_bar);

                progressBar.setVisibility(View.VISIBLE);
                super.showLoading();
        }

        @Override
        public void hideLoading() {
                if (progressBar == null)
                        progressBar = getParentView().findViewById(R.id.progress_bar);

                progressBar.setVisibility(View.GONE);
                super.hideLoading();
        }

        public void noData() {
                tvNoData.setVisibility(View.VISIBLE);
        }

        private void hasData() {
                tvNoData.setVisibility(View.GONE);
        }

        @Override
        public void onDestroy() {
                try {
                        // Unregistering is guarded so super.onDestroy always runs.
                        EventBus.getDefault().unregister(this);
                } catch (Exception e) {
                        e.printStackTrace();
                }
                super.onDestroy();
        }

        @Override
        public void updateTagsList(List<WishDropModel> listData) {

                // The first callback wraps the presenter's list in a new adapter. Later calls
                // share that list, so only the new range is announced.
                if (tagsAdapter == null) {
                        tagsAdapter = new TagsAdapter(getActivity(), listData);
                        tagsAdapter.setOnLoadMoreListener(mLoadMoreListener);
                        recyclerList.setAdapter(tagsAdapter);
                        // A page of 10 or more items keeps paging on. For example, going from 0 to
                        // 12 gives 12 > 9, so paging is on; going from 12 to 15 gives 3, so it
                        // turns off.
                        tagsAdapter.setShouldLoadMore(listData.size() - currSize > 9);
                } else
                        tagsAdapter.moreDataLoaded(currSize, listData.size() - currSize);

                // An error callback adds 0 items, which turns load-more off. The empty-state view
                // shows only when no results exist at all.
                if (listData.isEmpty())
                        noData();
                else {
                        tagsAdapter.setShouldLoadMore((listData.size() - currSize > 9));
                        hasData();
                }

                // Saved so the next callback measures only that page's rows.
                currSize = listData.size();

        }

        /**
         * Page counter read by the presenter. It starts at 1, a new search sets it to 1, and each
         * load-more adds one.
         */
        int pagingIndex = 1;

        @Override
        public String getPageNumber() {
                return "" + pagingIndex;
        }

        private InfiniteAdapter.OnLoadMoreListener mLoadMoreListener =
                new InfiniteAdapter.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                                pagingIndex++;
                                getPresenter().getTagsList(searchQuery);
                        }
                };

        /**
         * Delivered on the main thread, so the grid and views can be updated directly.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onSearchSubmitted(SearchBus searchEvent) {

                // An empty query repeats the last search, and is ignored if there has been none.
                if (searchEvent.getSearchQuery().isEmpty()) {
                        if (searchQuery.isEmpty())
                                return;
                } else
                        searchQuery = searchEvent.getSearchQuery();

                currSize = 0;
                pagingIndex = 1;
                // The adapter holds the same list, so it is emptied here too. Calling
                // notifyDataSetChanged keeps the grid consistent until results arrive.
                getPresenter().clearList();
                if (tagsAdapter != null)
                        tagsAdapter.notifyDataSetChanged();

                getPresenter().getTagsList(searchQuery);
        }

}
