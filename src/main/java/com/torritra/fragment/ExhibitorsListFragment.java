/*
 * Loads the exhibitor list from the backend in pages and copies each received page into Realm. The
 * managed copies are appended to a list that the fragment and ExhibitorListAdapter share. The
 * first load and pull-to-refresh restart at page 0. Scrolling near the end asks for currentPage,
 * and the loading and lastPage flags stop a second request, or one past the last page. The Realm
 * stays open until onDestroy, because the list holds objects managed by it. Bookmark reports
 * arrive through a static slot that only this instance clears, and each one refreshes a single
 * row.
 */
package com.torritra.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torritra.agenda.ExhibitorListAdapter;
import com.torritra.api.ApiCallback2;
import com.torritra.api.StateCallManager;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.helper.WrapContentLinearLayoutManager;
import com.torritra.listeners.BookmarkUpdateListener;
import com.torritra.listeners.DataRefreshListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.models.statecall.offline.Exhibitor;
import com.torritra.preview.R;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * The event's exhibitors, grouped by category as the backend sends them ("exhibitor_list", page by
 * page as the list is scrolled), each page kept in Realm. The rows' bookmarks report here.
 */
public class ExhibitorsListFragment extends Fragment implements BookmarkUpdateListener {

    // Told by an exhibitor row's bookmark once the backend confirmed it.
    public static BookmarkUpdateListener bookmarkUpdateListener;
    // Told when a session is liked, by a screen of this list that shows sessions; none does yet.
    public static DataRefreshListener dataRefreshListener;

    private Context context;
    private Activity activity;
    private GeneralHelper helper;
    private StateCallManager apiHelper;
    private RecyclerView recyclerView;
    private WrapContentLinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private LinearLayout noResultLayout;
    private ImageView emptyImageView;
    private TextView emptyTextView;
    private View rootLayout;
    private ExhibitorListAdapter adapter;
    /**
     * Handed to the adapter in onCreateView; a successful page 0 clears it and later pages append
     * to it.
     */
    private final List<Exhibitor> exhibitors = new ArrayList<>();
    private String sectionTitle = "";
    private String cameFrom = "";
    // The next page to ask for; it moves on only after a page arrived.
    private int currentPage = 0;
    /**
     * Becomes true once a reply shows there are no further pages, and loadFirstPage resets it to
     * false.
     */
    private boolean lastPage = false;
    /**
     * Set before each request and cleared when the reply, the error or the offline check ends it;
     * while it is true, scrolling starts no new request.
     */
    private boolean loading = false;
    // Kept open while the fragment lives, since the rows hold the stored exhibitors.
    private Realm realm;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exhibitors, container, false);
        context = getContext();
        activity = getActivity();
        helper = new GeneralHelper(context);
        apiHelper = StateCallManager.getInstance(context);
        if (getArguments() != null) {
            sectionTitle = getArguments().getString("title", "");
            cameFrom = getArguments().getString("cameFrom", "");
        }
        bookmarkUpdateListener = this;

        rootLayout = view.findViewById(R.id.relExhibitorFragment);
        progressBar = view.findViewById(R.id.progressBar);
        noResultLayout = view.findViewById(R.id.lin_no_search_result_found);
        emptyImageView = view.findViewById(R.id.imgEmpty);
        emptyTextView = view.findViewById(R.id.txtEmpty);
        swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        recyclerView = view.findViewById(R.id.recycleExhibitor);
        layoutManager = new WrapContentLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ExhibitorListAdapter(activity, rootLayout, context, exhibitors);
        recyclerView.setAdapter(adapter);

        // Color.parseColor throws IllegalArgumentException if the stored theme color cannot be
        // parsed.
        int themeColor = Color.parseColor(helper.getPreference(Utility.THEME_COLOR));
        progressBar.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        swipeRefreshLayout.setColorSchemeColors(themeColor);

        helper.setSectionToolbar((AppCompatActivity) activity, (Toolbar) view.findViewById(R.id.toolbar), sectionTitle, cameFrom);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // A request starts when the last visible position is within five of the item
                // count. For example, with 20 items, a last visible position of 15 gives 20 <= 20
                // and loads, while 14 gives 20 <= 19 and does not.
                if (!lastPage && !loading && layoutManager.getItemCount() <= lastVisibleItem + 5) {
                    loading = true;
                    // A loader row is shown at the bottom while the page loads; finishLoading
                    // removes it.
                    adapter.showLoader();
                    loadPage(currentPage);
                }
            }
        });

        loadFirstPage();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared only if it still holds this instance, so a newer list's registration is kept.
        if (bookmarkUpdateListener == this) {
            bookmarkUpdateListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Closed here, not in onDestroyView, because the exhibitors list is a field and keeps its
        // managed objects while the fragment lives, even after its view is destroyed.
        if (realm != null) {
            realm.close();
            realm = null;
        }
        super.onDestroy();
    }

    private void loadFirstPage() {
        apiHelper.cancelRequest();
        // Setting loading to true at once stops the scroll listener from requesting a later page
        // during the restart.
        currentPage = 0;
        lastPage = false;
        loading = true;
        // During pull-to-refresh the refresh spinner already shows, so the centre progress bar is
        // used only for the other loads.
        if (!swipeRefreshLayout.isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        loadPage(0);
    }

    private void loadPage(final int page) {
        noResultLayout.setVisibility(View.GONE);
        // When offline, the internet message shows only if nothing is listed; otherwise the rows
        // already loaded stay.
        if (!NetworkUtil.isConnected(context)) {
            finishLoading();
            loading = false;
            if (exhibitors.isEmpty()) {
                emptyImageView.setImageResource(R.drawable.internet);
                emptyTextView.setText(context.getResources().getString(R.string.internet_err));
                noResultLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        BodyParameterClass body = new BodyParameterClass(helper);
        body.current_page = "" + page;
        body.isPaginate = "1";
        apiHelper.requestState("exhibitor_list", body, new ApiCallback2() {
            @Override
            public void onSuccess(StateCallResponse response) {
                finishLoading();
                if (response != null && "200".equals(response.getStatus()) && response.getData() != null) {
                    // Cleared only on a successful page 0, so a failed refresh keeps the old rows.
                    if (page == 0) {
                        exhibitors.clear();
                    }
                    List<Exhibitor> received = response.getData().getExhibitors();
                    if (received != null && !received.isEmpty()) {
                        // The rows hold the stored exhibitors, so a bookmark changes what is kept.
                        if (realm == null) {
                            realm = Realm.getDefaultInstance();
                        }
                        // Realm refuses to begin a transaction while one is already open on this
                        // thread, so any open transaction is dropped first.
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        realm.beginTransaction();
                        for (Exhibitor exhibitor : received) {
                            // copyToRealmOrUpdate adds or replaces the stored exhibitor by its
                            // primary key and returns the managed copy, and that copy is what the
                            // list keeps.
                            exhibitors.add(realm.copyToRealmOrUpdate(exhibitor));
                        }
                        realm.commitTransaction();
                    }
                    // A missing total counts as 0, which makes any page the last. With a total of
                    // 3, page 1 gives 2 < 3, so currentPage becomes 2; page 2 gives 3 >= 3, so
                    // lastPage becomes true.
                    int totalPages = response.getData().getTotalPages() == null ? 0 : response.getData().getTotalPages();
                    if (page + 1 >= totalPages) {
                        lastPage = true;
                    } else {
                        currentPage = page + 1;
                    }
                    loading = false;
                    adapter.notifyDataSetChanged();
                } else if (response != null) {
                    helper.showApiError(activity, context, "" + response.getStatus(), "" + response.getMessage());
                    loading = false;
                }
                showEmptyState();
            }

            @Override
            public void onError(String error) {
                // After a request error the rows and currentPage stay as they were, and only the
                // loading state and the empty view are updated.
                finishLoading();
                loading = false;
                showEmptyState();
            }
        });
    }

    private void finishLoading() {
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        // The loader row is removed only if one was shown, since only scroll-triggered loads add
        // it.
        if (adapter.loadingMore) {
            adapter.hideLoader();
        }
    }

    private void showEmptyState() {
        if (exhibitors.isEmpty()) {
            emptyImageView.setImageResource(R.drawable.no_search_result);
            emptyTextView.setText(context.getResources().getString(R.string.sections_no_results));
            noResultLayout.setVisibility(View.VISIBLE);
        } else {
            noResultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An exhibitor's bookmark changed (the row already shows it and keeps the stored value).
     */
    @Override
    public void onBookmarkUpdated(String userType, String listType, int position, String id, String bookmark) {
        // Only a report for an exhibitor at a position inside the list refreshes that row; the
        // item itself is not changed here.
        if (userType.equalsIgnoreCase("EXHIBITOR") && position > -1 && position < exhibitors.size()) {
            adapter.notifyItemChanged(position);
        }
    }
}
