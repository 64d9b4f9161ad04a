/*
 * Reuses the room-search screen to find users. On start it switches the shared state to user mode
 * and swaps the hint, and it blanks out the room recommendations. It also replaces loading with a
 * paged user query. loadSearchResults asks for ten users at an offset equal to the count already
 * held. The handler then either resets the list for a new search or appends to it, and uses the
 * page size and the reported total match count to decide whether more pages remain.
 */
package com.melnotia.maimai.module.search;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.SearchUsrRsp;
import com.melnotia.maimai.ui.recyclerview.LoadingFooter;
import com.melnotia.maimai.ui.recyclerview.RecyclerViewFooters;
import com.melnotia.maimai.utils.WupHelper;

public class SearchFriendFragment extends SearchRoomFragment {


    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, so user mode and the user hint override whatever the room
        // fragment set there.
        isRoomSearch = false;
        searchEdit.setHint(ResourceUtils.getString(R.string.search_enter_id_or_name));
    }

    @Override
    protected void loadRecommends() {

    }

    @Override
    protected void showRecommendGrid() {

    }

    /**
     * Loads the next page of user search results, or the first page for a new search.
     */
    @Override
    public void loadSearchResults() {
        // When offline on a next-page request, the list footer is set back to Normal before the
        // error is shown.
        if (!NetUtils.isNetworkAvailable()) {
            if (!isNewSearch) {
                RecyclerViewFooters.setFooterState(searchResultList, LoadingFooter.State.Normal);
            }
            showSearchError();
            return;
        }

        showPregress();

        // A new search starts at 0; otherwise paging continues after what is held, for example 20
        // held results ask for users 20 to 29.
        int offset = isNewSearch ? 0 : results.size();

        addObserver(MaiMaiAgent.searchUser(
                           WupHelper.getLoginUserId().lUid, keyword,
                           offset, 10, hasFilter)
                .subscribeWith(new HttpResponseObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((HttpResponse) o);
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        // Skips all UI updates when the fragment is detached and not resumed.
                        if (isDetached() && !isResumed()) {
                            return;
                        }
                        // Sets hasMore back to true, so a failed page does not end paging.
                        hasMore = true;
                        if (!isNewSearch) {
                            RecyclerViewFooters.setFooterState(searchResultList, LoadingFooter.State.Normal);
                        }
                        switchUI(2);
                        dismissPregress();
                    }

                    public void handleResponse(HttpResponse<SearchUsrRsp> response) {

                      if (isDetached() && !isResumed()) {
                            return;
                        }

                        if (response.success && response.data != null) {
                          try {

                            SearchUsrRsp rsp = response.data;
                            // A page shorter than the 10 requested ends paging, for example when
                            // only 7 users come back.
                            if (rsp.vUsrs.size() < 10) {
                              hasMore = false;
                            }

                            // The first successful page of a new search clears old results and
                            // rebuilds the list before appending. It also clears the flag, so
                            // later calls page from results.size().
                            if (isNewSearch) {
                              isNewSearch = false;
                              results.clear();
                              setupResultList();
                            }

                            results.addAll(rsp.vUsrs);

                            // Also ends paging once the held count reaches the server's total, for
                            // example iMatchNum 30 after three full pages of 10, which avoids one
                            // extra empty request.
                            if (rsp.iMatchNum == results.size()) {
                              hasMore = false;
                            }
                            RecyclerViewFooters.setFooterState(searchResultList, LoadingFooter.State.Normal);

                            /* show search result */
                            onSearchResultReady();

                            if (results.size() == 0) {
                              switchUI(3, "", ResourceUtils.getString(R.string.search_no_search_results), null);
                            }
                          } catch (Exception e) {
                            e.printStackTrace();
                            switchUI(3, "", ResourceUtils.getString(R.string.search_no_search_results), null);
                          }
                        } else {
                            // A failed response or a missing body shows the same empty-results
                            // message.
                            switchUI(3, "", ResourceUtils.getString(R.string.search_no_search_results), null);
                        }

                        dismissPregress();
                    }
                }));
    }

}
