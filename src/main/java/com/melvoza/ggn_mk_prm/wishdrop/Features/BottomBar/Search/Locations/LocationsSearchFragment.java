/*
 * Shows location search results as a vertical, paged list driven by LocationsSearchPresenter. A
 * SearchBus event resets paging and the accumulated size, then asks the presenter for results. The
 * presenter calls back with its whole accumulated list. updateLocationList compares that list with
 * currSize to tell the adapter which rows are new and whether another page should be requested.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Search.Locations;

import android.support.v7.widget.LinearLayoutManager;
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

public class LocationsSearchFragment extends BaseFragment<LocationsSearchPresenter> implements LocationsSearchView {

        private View tvNoData;
        private RecyclerView recyclerList;
        private LocationSearchAdapter locationAdapter;
        private String searchQuery = "";
        private ProgressBar progressBar;

        /**
         * Size of the list at the previous update, used to work out how many rows the latest page
         * added.
         */
        int currSize = 0;

        @Override
        protected int getLayoutId() {
                return R.layout.layout_recycler_view;
        }

        @Override
        protected void onCreateFragmentG() {
                injectPresenter(new LocationsSearchPresenter());
                getPresenter().attachView(LocationsSearchFragment.this);

                // EventBus refuses a second registration of the same subscriber, so the check lets
                // this run again without failing.
                if (!EventBus.getDefault().isRegistered(this))
                        EventBus.getDefault().register(this);

        }

        @Override
        public void onDestroy() {
                // Unregistering is wrapped so that any failure still lets super.onDestroy run.
                try {
                        EventBus.getDefault().unregister(this);
                } catch (Exception e) {
                        e.printStackTrace();
                }
                super.onDestroy();
        }

        @Override
        public void showLoading() {
                // The progress bar is looked up on first use because initViews does not fetch it.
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
        public void initViews() {

                tvNoData = getParentView().findViewById(R.id.tvNoData);
                recyclerList = getParentView().findViewById(R.id.recyclerView);
                recyclerList.setLayoutManager(new LinearLayoutManager(getActivity()));

        }

        /**
         * Page counter that the presenter reads through getPageNumber. onSearchSubmitted sets it
         * to 1 and each load-more request adds one.
         */
        int pagingIndex = 0;

        @Override
        public String getPageNumber() {
                return String.valueOf(pagingIndex);
        }

        @Override
        public void updateLocationList(List<WishDropModel> listData) {


                // The first callback creates the adapter around the presenter's list. Later
                // callbacks reuse that same list, so only the appended range needs to be
                // announced.
                if (locationAdapter == null) {
                        locationAdapter = new LocationSearchAdapter(getActivity(), listData);
                        locationAdapter.setOnLoadMoreListener(mLoadMoreListener);
                        recyclerList.setAdapter(locationAdapter);
                        // More pages are expected only if the last response added at least 10
                        // items. For example, going from 10 to 20 items gives 10 > 9, so paging
                        // continues; going from 20 to 25 gives 5, so it stops.
                        locationAdapter.setShouldLoadMore(listData.size() - currSize > 9);
                } else
                        locationAdapter.moreDataLoaded(currSize, listData.size() - currSize);

                // After an error the list is unchanged, so the difference is 0 and load-more turns
                // off. The empty-state view appears only when nothing at all has been loaded.
                if (listData.isEmpty())
                        noData();
                else {
                        locationAdapter.setShouldLoadMore((listData.size() - currSize > 9));
                        hasData();
                }

                // Remembering the size here makes the next callback's difference count only that
                // page's rows.
                currSize = listData.size();
        }

        private InfiniteAdapter.OnLoadMoreListener mLoadMoreListener =
                new InfiniteAdapter.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                                pagingIndex++;
                                getPresenter().getLocationList(searchQuery);
                        }
                };

        /**
         * Delivered on the main thread, so the adapter and views can be changed directly.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onSearchSubmitted(SearchBus searchEvent) {

                // An empty query re-runs the previous non-empty search. When there has never been
                // a query, the event is ignored.
                if (searchEvent.getSearchQuery().isEmpty()) {
                        if (searchQuery.isEmpty())
                                return;
                } else
                        searchQuery = searchEvent.getSearchQuery();

                currSize = 0;
                pagingIndex = 1;
                // Clearing the presenter's list also empties the adapter, because both hold the
                // same list. The notify call that follows keeps the RecyclerView in step before
                // the new results arrive.
                getPresenter().clearList();
                if (locationAdapter != null)
                        locationAdapter.notifyDataSetChanged();

                getPresenter().getLocationList(searchQuery);
        }

}
