/*
 * Carries one submitted query from the search box to every search tab at once over EventBus; the
 * query is already trimmed and may be empty.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Search;

/**
 * Posted by SearchActivity when a search is submitted; the Users, Tags and Locations tabs each run
 * it. An empty query makes each tab repeat its last search.
 */
public class SearchBus {

    private String searchQuery;

    public SearchBus(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public String getSearchQuery() {
        return searchQuery;
    }
}
