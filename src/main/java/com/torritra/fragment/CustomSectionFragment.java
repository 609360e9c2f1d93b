/*
 * Shows one custom section of an event in one of several layouts chosen by sectionTypeId: 3, 4 and
 * 5 list rows in a RecyclerView backed by Realm, 6 renders the first row's HTML description in a
 * WebView, and 8 pages rows through a CustomViewPager with a full-screen image viewer dialog.
 * Every path asks StateCallManager for the "custom_section" state with the page, section type id
 * and section id, and the rows collect in the single sections list that the adapters are given.
 * For the Realm-backed types, loadFromRealm starts an async query whose change listener first
 * shows stored rows and calls loadPageIntoRealm; that reply rewrites the stored rows, which fires
 * the listener again with fresh data. Paging is driven by currentPage, totalPages, loadingMore and
 * noMorePages, which every loader and scroll listener reads and updates. The image viewer adds
 * save and share actions that need the storage permission and resume through
 * onRequestPermissionsResult.
 */
package com.torritra.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torritra.activity.MainActivityWithSidePanel;
import com.torritra.agenda.CustomSectionAdapter;
import com.torritra.agenda.CustomSectionPagerAdapter;
import com.torritra.agenda.ImageListAdapter;
import com.torritra.agenda.ImagePagerAdapter;
import com.torritra.api.ApiCallback2;
import com.torritra.api.ApiClient;
import com.torritra.api.StateCallManager;
import com.torritra.helper.CustomPageTransformer;
import com.torritra.helper.CustomViewPager;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.SpaceItemDecoration;
import com.torritra.helper.Utility;
import com.torritra.helper.WrapContentLinearLayoutManager;
import com.torritra.listener.DialogActionListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.Data;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.models.statecall.offline.ListCustomSection;
import com.torritra.preview.R;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the pager adapter's click callback, so a tapped card opens the image viewer at that
 * position through onItemClick.
 */
public class CustomSectionFragment extends Fragment implements CustomSectionPagerAdapter.OnItemClickListener {

    /**
     * Static hooks that outlive any one instance: pagerCallback is set to this in onCreateView and
     * cleared in onDestroyView only if it still points here, while imageCallback is replaced each
     * time the viewer opens and is always cleared on destroy.
     */
    public static CustomSectionPagerAdapter.OnItemClickListener pagerCallback;
    public static ImageListAdapter.OnImageSelectedListener imageCallback;
    private Context context;
    private Activity activity;
    private RecyclerView recyclerView, imageRecycler;
    private LinearLayoutManager imageLayoutManager;
    private ImageListAdapter imageAdapter;
    private ViewPager viewPager;
    /**
     * Stays null until the first pager page arrives, when refreshAdapters builds it over sections.
     */
    private CustomSectionPagerAdapter pagerAdapter = null;
    /**
     * Rebuilt every time the image viewer opens.
     */
    private ImagePagerAdapter imagePagerAdapter;
    /**
     * Built by realmListener when the first stored rows load, and set to null by swipe refresh so
     * the next listener call creates a new one.
     */
    private CustomSectionAdapter sectionAdapter;
    private CustomViewPager customViewPager;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private ImageView imgClose, imgMore;
    private TextView emptyText, titleText;
    private RelativeLayout sectionLayout;
    private StateCallManager apiService;
    private GeneralHelper generalHelper;
    private ProgressBar progressBar;
    /**
     * loadingMore blocks a second load-more until a reply or error clears it; dataLoaded tells
     * realmListener that the network reply has arrived, so it finishes instead of fetching again;
     * noMorePages stops paging once the last page has been read.
     */
    private boolean loadingMore, dataLoaded, noMorePages;
    private SwipeRefreshLayout swipeRefresh;
    private Toolbar toolbar;
    /**
     * pendingAction holds "save" or "share" so the permission callback can finish the chosen
     * action after a grant.
     */
    private String sectionTitle = "", cameFrom = "", pendingAction = "";
    /**
     * Both ids stay -1 when no arguments are given; sectionTypeId then matches no branch in
     * setupViews and nothing is loaded.
     */
    private int sectionTypeId = -1, sectionId = -1;
    private WebView webView;
    private WrapContentLinearLayoutManager layoutManager;
    /**
     * currentPage is the next page to request and moves forward only after a reply that reports
     * more pages; prefetchThreshold is how close to the end a scroll must reach to load more;
     * currentImagePosition is the viewer's page and picks the image to save or share.
     */
    private int currentPage = 0, totalPages = 0, totalItemCount, prefetchThreshold = 3, currentImagePosition = 0;
    /**
     * The one list handed to every adapter constructor; it is cleared and refilled in place and
     * never reassigned, so adapters built once see new rows after a notify.
     */
    private List<ListCustomSection> sections = new ArrayList<>();
    private Typeface typeface;
    /**
     * Holds the last bitmap Glide delivered for a save or share.
     */
    private Bitmap currentBitmap = null;
    private Realm realm;
    /**
     * Live async results that feed realmListener; cachedSections is the separate synchronous
     * result read by the description layout.
     */
    private RealmResults<ListCustomSection> realmResults;
    private RealmChangeListener realmListener;
    private RealmResults<ListCustomSection> cachedSections;
    /**
     * Built once by showImageViewer and reused on later opens.
     */
    private Dialog imageDialog;
    /**
     * firstLoad lets the description layout delete stored rows only on the first successful page-0
     * reply; loadingImages stops a second tap from opening the viewer while one open is pending.
     */
    private boolean firstLoad = true, loadingImages = false;

    /**
     * Creates the fragment for the given custom section.
     *
     * @param title         toolbar title
     * @param cameFrom      name of the opening screen
     * @param sectionTypeId custom section type id
     * @param sectionId     custom section id
     * @return a new instance of this fragment
     */
    public static CustomSectionFragment newInstance(String title, String cameFrom, int sectionTypeId, int sectionId) {
        // The argument keys must match those onCreateView reads, where a missing id falls back to
        // -1 and a missing string to empty.
        CustomSectionFragment fragment = new CustomSectionFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("section_type_id", sectionTypeId);
        args.putInt("section_id", sectionId);
        args.putString("cameFrom", cameFrom);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Page 0 builds a fresh pager adapter over sections because the list was just cleared and
     * refilled; later pages only notify. While the image dialog is showing the card pager is left
     * untouched and is notified instead when the dialog's close button is tapped, whereas the
     * dialog's strip and image pager adapters are notified at once. The viewer's offscreen limit
     * grows to the list size so every loaded image page stays instantiated.
     */
    private void refreshAdapters(int currentPage) {
        if (currentPage == 0) {
            pagerAdapter = new CustomSectionPagerAdapter(this, activity, context, sections);
            customViewPager.setAdapter(pagerAdapter);
        } else {
            if (imageDialog != null && imageDialog.isShowing()) {

            } else {
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
            }

            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }

            if (imagePagerAdapter != null) {
                imagePagerAdapter.notifyDataSetChanged();
            }

            if (viewPager != null) {
                viewPager.setOffscreenPageLimit(sections.size());
            }
        }

    }

    /**
     * Fetches one page for the pager layout (type 8) without Realm: page 0 replaces sections,
     * later pages append, and refreshAdapters(page) updates the views. It is called from
     * setupViews for the first page, and for later pages from the card pager's page-selected
     * listener and the viewer strip's scroll listener.
     */
    private void loadPage(final int page, String from) {
        generalHelper.printLog("call_from", from + " Page = " + page);
        emptyLayout.setVisibility(View.GONE);
        emptyText.setText("");
        if (NetworkUtil.isConnected(context)) {
            emptyImage.setImageResource(R.drawable.no_search_result);
            // A pull-to-refresh already shows its own spinner, so the centre progress bar appears
            // only for a first page that is not a refresh.
            if (page == 0 && !swipeRefresh.isRefreshing()) {
                progressBar.setVisibility(View.VISIBLE);
            }

            // The body carries the page as a string with paging switched on, plus both section
            // ids; loadPageIntoRealm and loadDescriptionPage build the same fields.
            BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
            bodyParameterClass.current_page = "" + page;
            bodyParameterClass.isPaginate = "1";
            bodyParameterClass.custom_section_type_id = "" + sectionTypeId;
            bodyParameterClass.custom_section_id = "" + sectionId;
            apiService.requestState("custom_section", bodyParameterClass, new ApiCallback2() {
                @Override
                public void onSuccess(StateCallResponse stateCallResponse) {
                    dataLoaded = true;


                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);

                    // Clearing happens before the status is checked, so a failed or empty page-0
                    // reply leaves the list empty and the empty layout is shown further down.
                    if (page == 0) {
                        if (sections != null) {
                            sections.clear();
                        }
                    }

                    // Hides the loaders that the load-more listeners showed, whether or not this
                    // reply brings rows.
                    if (pagerAdapter != null) {
                        if (pagerAdapter.loaderVisible) {
                            pagerAdapter.hideLoader();
                        }
                    }


                    if (imageAdapter != null) {
                        if (imageAdapter.loaderVisible) {
                            imageAdapter.hideLoader();
                        }
                    }

                    swipeRefresh.setRefreshing(false);
                    if (stateCallResponse != null) {
                        // A non-200 status goes to showApiError with its message, and rows already
                        // in sections stay on screen.
                        if (stateCallResponse.getStatus().equalsIgnoreCase("200")) {
                            if (stateCallResponse.getData() != null) {
                                System.out.println("Something with forgot pwd response - " + stateCallResponse.getStatus());
                                Data data = stateCallResponse.getData();
                                if (data != null) {
                                    if (data.getListCustomSection() != null && data.getListCustomSection().size() > 0) {
                                        // Rows are appended and the adapters refreshed only for a
                                        // non-empty page, and loadingMore is cleared only in that
                                        // case on success.
                                        sections.addAll(data.getListCustomSection());
                                        refreshAdapters(page);
                                        loadingMore = false;
                                    }

                                    // Resetting totalPages on page 0 means a reply without a page
                                    // count leaves it at 0, which ends paging below.
                                    if (page == 0) {
                                        totalPages = 0;
                                    }
                                    if (data.getTotalPages() != null) {
                                        totalPages = data.getTotalPages();
                                    }

                                    // Paging ends when the reported count is 0 or currentPage is
                                    // its last index; a count of -1 never ends it and always
                                    // advances. With totalPages 3, replies at currentPage 0 and 1
                                    // move it to 1 and 2, and the reply at 2 sets noMorePages
                                    // because 3 - 1 equals 2. The test reads currentPage, not the
                                    // page that was requested.
                                    if (totalPages == 0 || ((totalPages != -1) && (totalPages - 1) == currentPage)) {
                                        noMorePages = true;
                                    } else {
                                        currentPage++;
                                        noMorePages = false;
                                    }
                                }
                            }
                        } else {
                            generalHelper.showApiError(activity, context, "" + stateCallResponse.getStatus(), "" + stateCallResponse.getMessage());
                        }

                        // Visibility is settled after every reply, successful or not, from what
                        // sections now holds.
                        if (sections == null || sections.size() == 0) {
                            customViewPager.setVisibility(View.GONE);
                            webView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            customViewPager.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    dataLoaded = true;
                    loadingMore = false;
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);


                    if (pagerAdapter != null) {
                        if (pagerAdapter.loaderVisible) {
                            pagerAdapter.hideLoader();
                        }
                    }

                    if (sections == null || sections.size() == 0) {
                        customViewPager.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        customViewPager.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                }
            });

        } else {
            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            emptyImage.setImageResource(R.drawable.internet);

            if (pagerAdapter != null) {
                if (pagerAdapter.loaderVisible) {
                    pagerAdapter.hideLoader();
                }
            }

            // Offline, cards already loaded stay on screen; the internet message replaces only an
            // empty list.
            if (sections != null && sections.size() != 0) {
                customViewPager.setVisibility(View.VISIBLE);
                emptyText.setText("");
                webView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyText.setText(activity.getResources().getString(R.string.internet_err));
                customViewPager.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches a page for the list layouts (types 3, 4 and 5) and writes it into Realm rather than
     * into sections; the list is refilled by realmListener when the async query sees the commit.
     * realmListener starts it on the first change after loadFromRealm, and the RecyclerView scroll
     * listener starts it for later pages.
     */
    private void loadPageIntoRealm(final int page, String from) {
        generalHelper.printLog("call_from", from + " Page = " + page);
        emptyLayout.setVisibility(View.GONE);
        if (NetworkUtil.isConnected(context)) {
            emptyImage.setImageResource(R.drawable.no_search_result);
            if (page == 0 && !swipeRefresh.isRefreshing()) {
                progressBar.setVisibility(View.VISIBLE);
            }

            BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
            bodyParameterClass.current_page = "" + page;
            bodyParameterClass.isPaginate = "1";
            bodyParameterClass.custom_section_type_id = "" + sectionTypeId;
            bodyParameterClass.custom_section_id = "" + sectionId;
            apiService.requestState("custom_section", bodyParameterClass, new ApiCallback2() {
                @Override
                public void onSuccess(StateCallResponse stateCallResponse) {
                    dataLoaded = true;


                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // On a successful page-0 reply the stored rows for this event, organiser and
                    // section are deleted first, so rows the server no longer returns do not
                    // remain. The listener is taken off the live results before the delete, so
                    // realmListener is not called for the deletion, and it is put back below just
                    // before the new rows are written.
                    if (page == 0 && stateCallResponse != null && stateCallResponse.getStatus().equalsIgnoreCase("200")) {
                        if (sections != null) {
                            sections.clear();
                            // Realm is opened here if no instance is held when the reply arrives.
                            if (realm == null) {
                                realm = Realm.getDefaultInstance();
                            }

                            if (!realm.isClosed()) {
                                if (realmResults != null) {
                                    realmResults.removeAllChangeListeners();
                                }
                            }

                            // Any open transaction is cancelled first because Realm will not begin
                            // a transaction while one is already open on the same instance.
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                            realm.beginTransaction();
                            RealmQuery<ListCustomSection> listCustomSectionRealmQuery = realm.where(ListCustomSection.class);
                            listCustomSectionRealmQuery.equalTo("eventId", generalHelper.getPreference(Utility.EVENT_ID));
                            listCustomSectionRealmQuery.equalTo("customSectionId", "" + sectionId);
                            listCustomSectionRealmQuery.equalTo("organiserId", generalHelper.getPreference(Utility.ORGANISER_ID));
                            // This local result is used only for the delete; the field
                            // realmResults keeps the async query that realmListener is attached
                            // to.
                            RealmResults<ListCustomSection> realmResults = listCustomSectionRealmQuery.findAll();
                            realmResults.deleteAllFromRealm();
                            realm.commitTransaction();
                        }
                    }


                    if (sectionAdapter != null) {
                        if (sectionAdapter.isLoadingAdded) {
                            sectionAdapter.removeLoadingFooter();
                        }
                    }

                    swipeRefresh.setRefreshing(false);
                    if (stateCallResponse != null) {
                        if (stateCallResponse.getStatus().equalsIgnoreCase("200")) {
                            if (stateCallResponse.getData() != null) {
                                System.out.println("Something with forgot pwd response - " + stateCallResponse.getStatus());
                                Data data = stateCallResponse.getData();
                                if (data != null) {
                                    if (data.getListCustomSection() != null && data.getListCustomSection().size() > 0) {

                                        // Reattaching before the write lets the commit below reach
                                        // realmListener, which copies the stored rows into
                                        // sections and, with dataLoaded already true, finishes
                                        // loading instead of fetching again.
                                        if (realmResults != null) {
                                            if (realmListener != null) {
                                                realmResults.addChangeListener(realmListener);
                                            }
                                        }

                                        if (realm.isInTransaction()) {
                                            realm.cancelTransaction();
                                        }
                                        realm.beginTransaction();
                                        // insertOrUpdate writes the page's rows, updating any
                                        // already stored under the same primary key, so later
                                        // pages add to the stored set.
                                        realm.insertOrUpdate(data.getListCustomSection());
                                        realm.commitTransaction();

                                        if (sectionAdapter != null) {
                                            // Redraws the adapter's last item with the list size
                                            // as payload; the full refresh comes from
                                            // realmListener after the commit.
                                            sectionAdapter.notifyItemChanged(sectionAdapter.getItemCount() - 1, sections.size());
                                        }

                                        loadingMore = false;
                                    }

                                    if (page == 0) {
                                        totalPages = 0;
                                    }
                                    if (data.getTotalPages() != null) {
                                        totalPages = data.getTotalPages();
                                    }

                                    // Same end-of-paging rule as in loadPage, so a page with no
                                    // rows still updates noMorePages.
                                    if (totalPages == 0 || ((totalPages != -1) && (totalPages - 1) == currentPage)) {
                                        noMorePages = true;
                                    } else {
                                        currentPage++;
                                        noMorePages = false;
                                    }
                                }
                            }
                        } else {
                            generalHelper.showApiError(activity, context, "" + stateCallResponse.getStatus(), "" + stateCallResponse.getMessage());
                        }

                        if (sections == null || sections.size() == 0) {
                            customViewPager.setVisibility(View.GONE);
                            webView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            customViewPager.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    dataLoaded = true;
                    loadingMore = false;
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);


                    if (sectionAdapter != null) {
                        if (sectionAdapter.isLoadingAdded) {
                            sectionAdapter.removeLoadingFooter();
                        }
                    }

                    if (sections == null || sections.size() == 0) {
                        customViewPager.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        customViewPager.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                }
            });

        } else {
            // Offline the footer is removed and rows already in sections stay listed; only an
            // empty list switches to the empty layout.
            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            emptyImage.setImageResource(R.drawable.internet);

            if (sectionAdapter != null) {
                if (sectionAdapter.isLoadingAdded) {
                    sectionAdapter.removeLoadingFooter();
                }
            }
            if (sections != null && sections.size() != 0) {
                customViewPager.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                customViewPager.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the section for the description layout (type 6). Rows are written to Realm and then
     * read back through loadCachedDescription, which renders the first row's HTML, so the online
     * and offline displays share one path. setupViews calls it once, with currentPage at 0.
     */
    private void loadDescriptionPage(final int page, String from) {
        generalHelper.printLog("call_from", from + " Page = " + page);
        emptyLayout.setVisibility(View.GONE);
        if (NetworkUtil.isConnected(context)) {
            emptyImage.setImageResource(R.drawable.no_search_result);
            if (page == 0 && !swipeRefresh.isRefreshing()) {
                progressBar.setVisibility(View.VISIBLE);
            }
            BodyParameterClass bodyParameterClass = new BodyParameterClass(generalHelper);
            bodyParameterClass.current_page = "" + page;
            bodyParameterClass.isPaginate = "1";
            bodyParameterClass.custom_section_type_id = "" + sectionTypeId;
            bodyParameterClass.custom_section_id = "" + sectionId;
            apiService.requestState("custom_section", bodyParameterClass, new ApiCallback2() {
                @Override
                public void onSuccess(StateCallResponse stateCallResponse) {
                    dataLoaded = true;
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);

                    if (page == 0 && stateCallResponse != null && stateCallResponse.getStatus().equalsIgnoreCase("200")) {
                        if (sections != null) {
                            sections.clear();

                            // firstLoad limits the wipe of stored rows to the first page-0
                            // success; after that, replies only add or update stored rows.
                            if (firstLoad) {
                                firstLoad = false;
                                if (realm == null) {
                                    realm = Realm.getDefaultInstance();
                                }

                                if (realm.isInTransaction()) {
                                    realm.cancelTransaction();
                                }
                                realm.beginTransaction();
                                RealmQuery<ListCustomSection> listCustomSectionRealmQuery = realm.where(ListCustomSection.class);
                                listCustomSectionRealmQuery.equalTo("eventId", generalHelper.getPreference(Utility.EVENT_ID));
                                listCustomSectionRealmQuery.equalTo("customSectionId", "" + sectionId);
                                listCustomSectionRealmQuery.equalTo("organiserId", generalHelper.getPreference(Utility.ORGANISER_ID));
                                RealmResults<ListCustomSection> realmResults = listCustomSectionRealmQuery.findAll();
                                realmResults.deleteAllFromRealm();
                                realm.commitTransaction();
                            }
                        }
                    }

                    swipeRefresh.setRefreshing(false);
                    if (stateCallResponse != null) {
                        if (stateCallResponse.getStatus().equalsIgnoreCase("200")) {
                            if (stateCallResponse.getData() != null) {
                                System.out.println("Something with forgot pwd response - " + stateCallResponse.getStatus());
                                Data data = stateCallResponse.getData();
                                if (data != null) {
                                    if (data.getListCustomSection() != null && data.getListCustomSection().size() > 0) {

                                        if (realm.isInTransaction()) {
                                            realm.cancelTransaction();
                                        }
                                        realm.beginTransaction();
                                        realm.insertOrUpdate(data.getListCustomSection());
                                        realm.commitTransaction();

                                        // The rows are kept in sections as well as in Realm;
                                        // loadCachedDescription(true) then re-reads the stored
                                        // rows, renders them, resets the paging fields and sets
                                        // dataLoaded back to false.
                                        sections.addAll(data.getListCustomSection());
                                        loadCachedDescription(true);
                                    }
                                }
                            }
                        } else {
                            generalHelper.showApiError(activity, context, "" + stateCallResponse.getStatus(), "" + stateCallResponse.getMessage());
                        }

                        if (sections == null || sections.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            customViewPager.setVisibility(View.GONE);
                            webView.setVisibility(View.GONE);
                        } else {
                            // Only the first row's description decides the layout: a non-blank one
                            // keeps the WebView and returns early so the empty layout below is not
                            // shown; otherwise every content view is hidden and the empty layout
                            // appears.
                            if (sections != null && sections.get(0) != null && sections.get(0).getDescription() != null && !sections.get(0).getDescription().trim().isEmpty()) {
                                customViewPager.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.GONE);
                                return;
                            } else {

                                customViewPager.setVisibility(View.GONE);
                                webView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(String error) {
                    dataLoaded = true;
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);

                    // On failure a non-empty list keeps the WebView showing whatever description
                    // was last loaded.
                    if (sections == null || sections.size() == 0) {
                        customViewPager.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        customViewPager.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                }
            });

        } else {
            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);

            // Offline, only a page-0 call switches to the empty layout with the internet image.
            if (page == 0) {
                customViewPager.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyImage.setImageResource(R.drawable.internet);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Pops the save and share menu beside the viewer's more icon. If the icon's top is lower than
     * two thirds of the screen height the menu opens with a fixed upward offset, otherwise it
     * drops under the icon, shifted up by the icon height less a dimension. On a 1920-pixel-high
     * screen the limit is 1280, so an icon at y 1500 opens the menu upward and one at y 900 opens
     * it downward.
     */
    public void showImageMenu(View view) {

        final PopupWindow popupWindow = new PopupWindow(view.getContext());
        LayoutInflater layoutInflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.layout_popup_menu_image, null);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(v);

        int[] location = new int[2];
        imgMore.getLocationInWindow(location);
        int startYPos = location[1];
        System.out.println("Position Y:" + startYPos);
        int height = context.getResources().getDisplayMetrics().heightPixels * 2 / 3;
        System.out.println("Height:" + height);
        int yOffset = imgMore.getHeight() - (int) getResources().getDimension(R.dimen._21sdp);
        int menuHeight = popupWindow.getContentView().getMeasuredHeight();
        System.out.println("Menu:" + menuHeight);
        if (startYPos > height) {
            popupWindow.showAsDropDown(imgMore, 0, -620);
            System.out.println("Open Top");
        } else {
            popupWindow.showAsDropDown(imgMore, 0, -yOffset);
            System.out.println("Open Bottom");
        }

        LinearLayout share = (LinearLayout) popupWindow.getContentView().findViewById(R.id.menuImageShare);
        LinearLayout save = (LinearLayout) popupWindow.getContentView().findViewById(R.id.menuImageDownload);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Recorded before the permission check so that, if a request is started,
                // onRequestPermissionsResult knows which action to resume.
                pendingAction = "save";
                if (checkStoragePermission()) {
                    // The URL joins the base URL, the custom_image path, the organiser id, a fixed
                    // 300 segment and the file name of the row at currentImagePosition, the image
                    // the viewer is showing.
                    if (sections.get(currentImagePosition) != null && sections.get(currentImagePosition).getImgFileName() != null) {
                        String url = ApiClient.BASE_URL + "custom_image/" + generalHelper.getPreference(Utility.ORGANISER_ID) + "/" + 300 + "/" + sections.get(currentImagePosition).getImgFileName() + "";
                        // Glide fetches the bitmap through submit(), with no view target;
                        // onResourceReady stores it with insertImage and notifyImageSaved reports
                        // the result. Returning false from both callbacks leaves Glide's own
                        // handling in place.
                        Glide.with(context)
                                .asBitmap()
                                .load(url)
                                .listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        currentBitmap = bitmap;
                                        String savedimage = MediaStore.Images.Media.insertImage(context.getContentResolver(), currentBitmap, "new_picture" + generalHelper.getCurrentTimeMillis(), context.getResources().getString(com.torritra.preview.R.string.app_name)
                                                + " Images");
                                        notifyImageSaved(savedimage, context);
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .submit();
                    }
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                pendingAction = "share";
                if (checkStoragePermission()) {
                    if (sections.get(currentImagePosition) != null && sections.get(currentImagePosition).getImgFileName() != null) {
                        String url = ApiClient.BASE_URL + "custom_image/" + generalHelper.getPreference(Utility.ORGANISER_ID) + "/" + 300 + "/" + sections.get(currentImagePosition).getImgFileName() + "";
                        Glide.with(context)
                                .asBitmap()
                                .load(url)
                                .listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        // The media store URI returned by insertImage becomes the
                                        // EXTRA_STREAM of a send intent shown through a chooser.
                                        currentBitmap = bitmap;
                                        String s = MediaStore.Images.Media.insertImage(context.getContentResolver(), currentBitmap, "new_picture" + generalHelper.getCurrentTimeMillis(), context.getResources().getString(com.torritra.preview.R.string.app_name)
                                                + " Images");
                                        Uri uri = Uri.parse(s);
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("image/jpeg");
                                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                                        startActivity(Intent.createChooser(intent, "Share Image"));
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .submit();
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        Runtime.getRuntime().gc();
        progressBar.setVisibility(View.VISIBLE);
        if (!loadingImages) {
            showImageViewer(position);
            loadingImages = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context and activity must be set before setupViews, which builds apiService and
        // generalHelper from them; generalHelper is then used for the typeface and theme colour,
        // so setupViews has to run before those lines.
        View view = inflater.inflate(R.layout.fragment_custom_section, container, false);

        context = getContext();
        activity = getActivity();
        pagerCallback = this;

        Bundle arguments = getArguments();
        if (arguments != null) {
            sectionTitle = arguments.getString("title", "");
            sectionTypeId = arguments.getInt("section_type_id", -1);
            sectionId = arguments.getInt("section_id", -1);
            cameFrom = arguments.getString("cameFrom", "");
        }

        setupViews(view);

        setHasOptionsMenu(true);
        typeface = generalHelper.getTypeface(Utility.FONT_REGULAR);
        // The theme colour preference must hold a value Color.parseColor accepts, since it colours
        // the toolbar, the action bar, the status bar and, in setupViews, the spinner and refresh
        // indicator.
        toolbar.setBackgroundColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));
        ((AppCompatActivity) activity).getSupportActionBar().hide();
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR))));
        ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity) activity).getSupportActionBar().setTitle(sectionTitle);
        // When opened from MainActivityWithSidePanel the navigation icon toggles that activity's
        // drawer; from anywhere else it acts as back.
        if (cameFrom.equalsIgnoreCase("MainActivityWithSidePanel")) {
            toolbar.setNavigationIcon(R.drawable.ic_hamburger);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        }

        titleText.setText(sectionTitle);
        titleText.setTypeface(typeface);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cameFrom.equalsIgnoreCase("MainActivityWithSidePanel")) {
                    //used for opening navigation drawer;
                    if (Build.VERSION.SDK_INT >= 17) {

                        // Right-to-left locales (layout direction 1) toggle the drawer at gravity
                        // 5, the right edge, and others the one at gravity 3, the left edge; the
                        // whole toggle sits behind an API 17 check.
                        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1) {
                            if (((MainActivityWithSidePanel) activity).drawerLayout.isDrawerOpen(5))
                                ((MainActivityWithSidePanel) activity).drawerLayout.closeDrawer(5);
                            else
                                ((MainActivityWithSidePanel) activity).drawerLayout.openDrawer(5);
                        } else {
                            if (((MainActivityWithSidePanel) activity).drawerLayout.isDrawerOpen(3))
                                ((MainActivityWithSidePanel) activity).drawerLayout.closeDrawer(3);
                            else
                                ((MainActivityWithSidePanel) activity).drawerLayout.openDrawer(3);
                        }
                    }
                } else {
                    activity.onBackPressed();
                }
            }
        });

        // On API 21 and up the window draws its own status bar background in the theme colour, and
        // the layout flags let the content extend under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();

            // draw the status bar in the event colour
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)));

            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        return view;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        if (pagerCallback == this) {
            pagerCallback = null;
        }
        imageCallback = null;
        if (realm != null && !realm.isClosed()) {
            apiService.cancelRequest();
            if (realmResults != null) {
                realmResults.removeAllChangeListeners();
            }
            realm.close();
        }
        realm = null;
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 550:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingAction.equalsIgnoreCase("share")) {
                            if (sections.get(currentImagePosition) != null && sections.get(currentImagePosition).getImgFileName() != null) {
                                String url = ApiClient.BASE_URL + "custom_image/" + generalHelper.getPreference(Utility.ORGANISER_ID) + "/" + 300 + "/" + sections.get(currentImagePosition).getImgFileName() + "";
                                Glide.with(context)
                                        .asBitmap()
                                        .load(url)
                                        .listener(new RequestListener<Bitmap>() {
                                            @Override
                                            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                currentBitmap = bitmap;
                                                String s = MediaStore.Images.Media.insertImage(context.getContentResolver(), currentBitmap, "new_picture" + generalHelper.getCurrentTimeMillis(), context.getResources().getString(com.torritra.preview.R.string.app_name)
                                                        + " Images");
                                                Uri uri = Uri.parse(s);
                                                Intent intent = new Intent(Intent.ACTION_SEND);
                                                intent.setType("image/*");
                                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                                startActivity(Intent.createChooser(intent, "Share Image"));
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                generalHelper.printLog("glide_share_exc", e.getMessage());
                                                return false;
                                            }
                                        })
                                        .submit();
                            }
                    } else if (pendingAction.equalsIgnoreCase("save")) {
                        if (sections.get(currentImagePosition) != null && sections.get(currentImagePosition).getImgFileName() != null) {
                            String url = ApiClient.BASE_URL + "custom_image/" + generalHelper.getPreference(Utility.ORGANISER_ID) + "/" + 300 + "/" + sections.get(currentImagePosition).getImgFileName() + "";
                            Glide.with(context)
                                    .asBitmap()
                                    .load(url)
                                    .listener(new RequestListener<Bitmap>() {
                                        @Override
                                        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                            currentBitmap = bitmap;
                                            String savedimage = MediaStore.Images.Media.insertImage(context.getContentResolver(), currentBitmap, "new_picture" + generalHelper.getCurrentTimeMillis(), context.getResources().getString(com.torritra.preview.R.string.app_name)
                                                    + " Images");
                                            notifyImageSaved(savedimage, context);
                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                            generalHelper.printLog("glide_save_exc", e.getMessage());
                                            return false;
                                        }
                                    })
                                    .submit();
                        }
                    }
                } else {
                    generalHelper.showPermissionDialog(activity, context,
                            context.getResources().getString(R.string.permission),
                            context.getResources().getString(R.string.storage_permission_msg),
                            context.getResources().getString(R.string.settings),
                            context.getResources().getString(R.string.cancel),
                            new DialogActionListener() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onConfirm() {

                                    Intent i = new Intent();
                                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    i.setData(Uri.fromParts("package", context.getPackageName(), null));
                                    startActivity(i);
                                }
                            });
                }
        }
    }

    /**
     * insertImage returns null when it cannot store the image, so nothing is recorded or announced
     * then. Otherwise a row with the current time, a MIME type and the returned string in the DATA
     * column is inserted into the external images table; a failure there is only logged and the
     * saved message is still shown.
     */
    public void notifyImageSaved(String savedimage, Context context) {
        if (savedimage == null) {
            return;
        }

        try {
            ContentValues values = new ContentValues();

            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            values.put(MediaStore.MediaColumns.DATA, savedimage);

            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            generalHelper.printLog("image_save_exc", "" + e.getMessage());
        }
        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        generalHelper.showSnackbar(null, context.getResources().getString(R.string.image_saved_msg));
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted; otherwise it starts the
     * request with code 550 and returns false, and the caller's action continues, if granted, in
     * onRequestPermissionsResult.
     */
    public boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 550);
            return false;
        }
        return true;
    }

    /**
     * Renders the HTML description of the first row only; other rows are ignored. get(0) is read
     * right after the null check, so callers pass a non-empty list, and loadCachedDescription
     * checks the size before calling.
     */
    public void showDescription(List<ListCustomSection> listCustomSections) {
        if (listCustomSections != null && listCustomSections.get(0) != null && listCustomSections.get(0).getDescription() != null &&
                !listCustomSections.get(0).getDescription().trim().isEmpty()) {
            // JavaScript, file access and wide-viewport overview mode are switched on and zoom is
            // off; the default font size comes from a dimension resource.
            WebSettings settings = webView.getSettings();
            webView.setPadding(0, 0, 0, 0);
            settings.setAllowFileAccess(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDefaultFontSize((int) context.getResources().getDimension(R.dimen._14sp));
            settings.setBuiltInZoomControls(false);
            settings.setSupportZoom(false);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);

            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // web links open in an external browser
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri
                                        .parse(url)));
                        return true;
                    } else {
                        // Other schemes return false and load inside the WebView itself.
                        return false;
                    }
                }
            });

            // The page wraps the description in a style sheet that forces one grey text colour,
            // font and 14px size on body text, headings, paragraphs, lists, table cells, divs and
            // spans, and blue on links, each marked !important so inline styles in the description
            // cannot override them.
            String text = "<html><head>"
                    + "<meta name=\"viewport\" content='width=device-width, initial-scale=1.0,text/html,charset=utf-8' >"
                    + "<style type=\"text/css\">body{color: rgba(0,0,0,0.54) !important; background-color: %23fff !important; font-size:14px !important; font-family:Roboto, Regular !important; font-style:normal !important; font-weight: normal !important;} span{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;} tr td{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;} div{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;} ul li{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;} ol li a{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;} a{color: blue !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;} p{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important;  font-size:14px !important; font-style:normal !important; font-weight: normal !important;}"
                    + "h1{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;}"
                    + "h2{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;}"
                    + "h3{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;}"
                    + "h4{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;}"
                    + "h5{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;}"
                    + "h6{color: rgba(0,0,0,0.54) !important; font-family:Roboto, Regular !important; font-size:14px !important; font-style:normal !important; font-weight: normal !important;}" +
                    "</style></head>"
                    + "<body>"
                    + listCustomSections.get(0).getDescription().replaceAll("#", "%23")
                    + "</body></html>";

            // loadData takes the markup as the data part of a URL, where a '#' would end the data,
            // so every '#' is encoded as %23 in the description and again across the whole page.
            // Cache and history are cleared first so an earlier description is not kept in
            // history.
            webView.clearCache(true);
            webView.clearHistory();
            webView.loadData(text.replaceAll("#", "%23"), "text/html; video/mpeg", "UTF-8");
        } else {
            // With no usable description every content view, including the swipe layout, is hidden
            // and only the empty layout shows.
            recyclerView.setVisibility(View.GONE);
            customViewPager.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.GONE);
            emptyImage.setImageResource(R.drawable.no_search_result);
            emptyLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the views, builds apiService and generalHelper, installs the pager, scroll and refresh
     * listeners, and then starts the first load for the section type. Because generalHelper is
     * created here, onCreateView must call this before it uses generalHelper. A sectionTypeId
     * other than 3, 4, 5, 6 or 8 starts no load.
     */
    public void setupViews(View view) {
        apiService = StateCallManager.getInstance(context);
        generalHelper = new GeneralHelper(activity);
        toolbar = view.findViewById(R.id.toolbar);
        titleText = view.findViewById(R.id.toolbar_title);
        emptyLayout = view.findViewById(R.id.lin_no_search_result_found);
        swipeRefresh = view.findViewById(R.id.swipeToRefresh);
        sectionLayout = view.findViewById(R.id.relCustomSectionFragment);
        emptyImage = view.findViewById(R.id.imgEmpty);
        emptyText = view.findViewById(R.id.txtEmpty);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR)), PorterDuff.Mode.SRC_IN);
        recyclerView = view.findViewById(R.id.recycleCustomSection);
        webView = view.findViewById(R.id.wvCustomText);
        layoutManager = new WrapContentLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration = new SpaceItemDecoration((int) context.getResources().getDimension(R.dimen._8dp), 1);
        recyclerView.addItemDecoration(itemDecoration);

        int eventColor = Color.parseColor(generalHelper.getPreference(Utility.THEME_COLOR));
        swipeRefresh.setColorSchemeColors(eventColor);

        customViewPager = view.findViewById(R.id.viewpager);
        customViewPager.setClipChildren(false);
        customViewPager.setPageMargin(context.getResources().getDimensionPixelOffset(R.dimen._8dp));
        customViewPager.setOffscreenPageLimit(1);
        customViewPager.setPageTransformer(false, new CustomPageTransformer(context));

        customViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // reaching the last page loads the next one
                if (position == pagerAdapter.getCount() - 1 && !noMorePages && !loadingMore) {
                    if (NetworkUtil.isConnected(context)) {
                        loadingMore = true;

                        // Only the pager layout (type 8) loads here: it shows the adapter's loader
                        // and waits 3000 ms before loadPage. loadingMore is set before the type
                        // check, which blocks further triggers until a reply or error clears it.
                        if (sectionTypeId == 8) {
                            if (pagerAdapter != null) {
                                pagerAdapter.showLoader();
                                android.os.Handler handler = new android.os.Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // currentPage is read when the runnable runs, after the
                                        // delay, not when it was posted.
                                        loadPage(currentPage, "load more");
                                    }
                                }, 3000);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The variable firstVisibleItemPosition holds the last visible position, and a
                // load starts when it is within prefetchThreshold of the end. With 20 items, a
                // last visible index of 17 gives 20 <= 17 + 3 and loads the next page, while 16
                // gives 20 <= 19 and does not.
                totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                if (!noMorePages && NetworkUtil.isConnected(context) && !loadingMore && (totalItemCount <= (firstVisibleItemPosition + prefetchThreshold))) {
                    loadingMore = true;
                    generalHelper.printLog("loadmore_cat", "" + currentPage);
                    // For the list layouts a loading footer is added only when the list already
                    // has items; then after 1000 ms loadPageIntoRealm fetches currentPage, and the
                    // realm null check skips the fetch if the view was destroyed during the delay.
                    if (sectionTypeId == 4 || sectionTypeId == 3 || sectionTypeId == 5) {
                        if (sectionAdapter != null) {
                            if (sectionAdapter.getItemCount() > 0) {
                                sectionAdapter.addLoadingFooter();
                            }
                        }
                    }

                    if (sectionTypeId == 4 || sectionTypeId == 3 || sectionTypeId == 5) {
                        android.os.Handler handler = new android.os.Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (realm != null) {
                                    loadPageIntoRealm(currentPage, "load more");
                                }
                            }
                        }, 1000);
                    }
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging to the first page, cancels any pending request and drops
                // sectionAdapter so the next realmListener call builds a new one. For the list
                // layouts a snackbar reports syncing or the internet error, and
                // loadFromRealm(true) restarts the cached-then-network cycle. loadingMore is set
                // so scroll listeners start no page until a reply clears it.
                currentPage = 0;
                totalPages = 0;
                noMorePages = false;
                loadingMore = true;
                webView.setVisibility(View.GONE);
                apiService.cancelRequest();
                sectionAdapter = null;
                if (sectionTypeId == 4 || sectionTypeId == 3 || sectionTypeId == 5) {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                    if (NetworkUtil.isConnected(context)) {
                        generalHelper.showSnackbar(viewGroup, "" + context.getResources().getString(R.string.syncing));
                    } else {
                        generalHelper.showSnackbar(viewGroup, context.getResources().getString(R.string.internet_err));
                    }
                    firstLoad = true;
                    loadFromRealm(true);
                }
            }
        });

        // The description layout has no pull-to-refresh; online it fetches from the server,
        // offline it shows stored rows straight away.
        if (sectionTypeId == 6) {
            swipeRefresh.setEnabled(false);
            swipeRefresh.setRefreshing(false);
            if (NetworkUtil.isConnected(context)) {
                loadDescriptionPage(currentPage, "on create");
            } else {
                loadCachedDescription(true);
            }
        } else if (sectionTypeId == 4 || sectionTypeId == 3 || sectionTypeId == 5) {
            // realm is opened here for the list layouts, and loadFromRealm uses it without a null
            // check; realmListener is also assigned before loadFromRealm attaches it.
            swipeRefresh.setEnabled(true);
            progressBar.setVisibility(View.VISIBLE);
            realm = Realm.getDefaultInstance();

            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }

            // shows the cached rows and fetches fresh ones on the first load
            realmListener = new RealmChangeListener() {
                @Override
                public void onChange(Object o) {
                    // isLoaded is false until the async query first finishes, and until then only
                    // the progress bar is shown. Once loaded, the stored rows replace sections and
                    // the adapter is created on first use or notified afterwards.
                    if (realmResults != null && realmResults.isValid() && realmResults.isLoaded()) {
                        sections.clear();
                        sections.addAll(realmResults);
                        if (sectionAdapter == null) {
                            sectionAdapter = new CustomSectionAdapter(activity, sectionLayout, context, sectionTypeId, sections);
                            recyclerView.setAdapter(sectionAdapter);
                        } else {
                            sectionAdapter.notifyDataSetChanged();
                        }
                        // Stored rows arrive after the page's reply judged the list empty.
                        if (!sections.isEmpty()) {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if (!swipeRefresh.isRefreshing()) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }


                    // This chooses between finishing and fetching. After loadFromRealm(true)
                    // dataLoaded is false, so the first change while online calls
                    // loadPageIntoRealm; that reply sets dataLoaded before writing, so the change
                    // caused by its write ends loading instead of fetching again. Offline, the
                    // stored rows are final.
                    if (dataLoaded || !NetworkUtil.isConnected(context)) {
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        if (sectionAdapter != null) {
                            if (sectionAdapter.isLoadingAdded) {
                                sectionAdapter.removeLoadingFooter();
                            }
                        }
                        // The internet message is tied to the first page: once currentPage has
                        // moved on, an empty adapter only clears the text.
                        if (currentPage == 0 && (sectionAdapter == null || sectionAdapter.getItemCount() <= 0)) {
                            recyclerView.setVisibility(View.GONE);
                            emptyText.setText(activity.getResources().getString(R.string.internet_err));
                            emptyImage.setImageResource(R.drawable.internet);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setText("");
                        }
                    } else {
                        loadPageIntoRealm(currentPage, "on create");
                    }
                }
            };

            loadFromRealm(true);
        } else if (sectionTypeId == 8) {
            // The pager layout loads pages straight into sections with loadPage, without Realm,
            // and has no pull-to-refresh.
            recyclerView.setLayoutManager(layoutManager);
            swipeRefresh.setEnabled(false);
            loadPage(currentPage, "on create");
        }
    }

    /**
     * Starts an async query for stored rows of this event, organiser and section whose isDeactive
     * is 0, ordered by position, and attaches realmListener, which runs once the results load and
     * again after each matching commit. Listeners on the previous results are removed first, so
     * one result set drives sections. With isDataReset, paging and dataLoaded are reset and any
     * pending request cancelled, so the next listener call fetches page 0 again.
     */
    public void loadFromRealm(boolean isDataReset) {

        if (isDataReset) {
            dataLoaded = false;
            currentPage = 0;
            totalPages = 0;
            noMorePages = false;
            loadingMore = true;
            apiService.cancelRequest();
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

        RealmQuery<ListCustomSection> listCustomSectionRealmQuery = realm.where(ListCustomSection.class);
        listCustomSectionRealmQuery.equalTo("eventId", generalHelper.getPreference(Utility.EVENT_ID));
        listCustomSectionRealmQuery.equalTo("organiserId", generalHelper.getPreference(Utility.ORGANISER_ID));
        listCustomSectionRealmQuery.equalTo("customSectionId", "" + sectionId);
        listCustomSectionRealmQuery.equalTo("isDeactive", 0);
        listCustomSectionRealmQuery.sort("position", Sort.ASCENDING);
        if (realmResults != null) {
            realmResults.removeAllChangeListeners();
        }
        realmResults = listCustomSectionRealmQuery.findAllAsync();
        realmResults.addChangeListener(realmListener);
    }


    /**
     * Reads the stored rows whose isDeactive is 0 synchronously, unsorted, and renders them
     * through showDescription, or shows the empty layout with the internet image when none are
     * stored. The reset branch clears the paging fields and dataLoaded as loadFromRealm does.
     */
    public void loadCachedDescription(boolean isDataResst) {

        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        if (realm.isInTransaction()) {
            realm.cancelTransaction();
        }

        if (isDataResst) {
            dataLoaded = false;
            currentPage = 0;
            totalPages = 0;
            noMorePages = false;
            loadingMore = true;
            apiService.cancelRequest();
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

        RealmQuery<ListCustomSection> listCustomSectionRealmQuery = realm.where(ListCustomSection.class);
        listCustomSectionRealmQuery.equalTo("eventId", generalHelper.getPreference(Utility.EVENT_ID));
        listCustomSectionRealmQuery.equalTo("organiserId", generalHelper.getPreference(Utility.ORGANISER_ID));
        listCustomSectionRealmQuery.equalTo("customSectionId", "" + sectionId);
        listCustomSectionRealmQuery.equalTo("isDeactive", 0);
        cachedSections = listCustomSectionRealmQuery.findAll();

        if (cachedSections != null && cachedSections.size() != 0) {
            customViewPager.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            showDescription(cachedSections);
        } else {
            recyclerView.setVisibility(View.GONE);
            customViewPager.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            emptyImage.setImageResource(R.drawable.internet);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Opens the full-screen viewer at position through an AsyncTask whose background step does
     * nothing, so the dialog is set up in onPreExecute and filled in onPostExecute, both on the
     * main thread. The dialog is created on the first call and reused, with its views looked up
     * again each time. The strip adapter is created once and later only notified, while the image
     * pager adapter is rebuilt on every open.
     */
    public void showImageViewer(final int position) {
        final AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (imageDialog == null) {
                    imageDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                    imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    imageDialog.setContentView(R.layout.activity_photo);
                    Window window = imageDialog.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    wlp.gravity = Gravity.CENTER;
                    wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                    window.setAttributes(wlp);
                    imageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                imgClose = (ImageView) imageDialog.findViewById(R.id.imgClose);
                imgMore = (ImageView) imageDialog.findViewById(R.id.imgMore);
                viewPager = imageDialog.findViewById(R.id.viewPager);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                try {
                    imageRecycler = imageDialog.findViewById(R.id.recyclerViewImages);
                    imageLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    imageRecycler.setLayoutManager(imageLayoutManager);
                    if (imageAdapter == null) {
                        imageAdapter = new ImageListAdapter(activity, context, "custom_image", "image_list", sections);
                        imageAdapter.setListType("image_list");
                        imageRecycler.setAdapter(imageAdapter);
                    } else {
                        imageAdapter.notifyItemChanged(imageAdapter.getItemCount() - 1, sections.size());
                    }

                    imagePagerAdapter = new ImagePagerAdapter(activity, context, "custom_image", sections);
                    viewPager.setAdapter(imagePagerAdapter);
                    viewPager.setCurrentItem(position);
                    // With the limit at the list size, every loaded image page stays instantiated
                    // while the viewer is open.
                    viewPager.setOffscreenPageLimit(sections.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Cleared whether or not the setup above threw, so a failed open does not block
                // later taps.
                loadingImages = false;

                try {
                    if (!imageDialog.isShowing()) {
                        imageDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                progressBar.setVisibility(View.GONE);

                // Old listeners are removed first because the reused dialog keeps the same strip,
                // which would otherwise gain one listener per open. Scrolling within
                // prefetchThreshold of the strip's end shows its loader and calls loadPage for
                // currentPage, the same path the card pager uses, so new images arrive through
                // refreshAdapters.
                imageRecycler.clearOnScrollListeners();
                imageRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        totalItemCount = imageLayoutManager.getItemCount();
                        int firstVisibleItemPosition = imageLayoutManager.findLastVisibleItemPosition();
                        if (!noMorePages && NetworkUtil.isConnected(context) && !loadingMore && (totalItemCount <= (firstVisibleItemPosition + prefetchThreshold))) {
                            loadingMore = true;
                            generalHelper.printLog("loadmore_cat", "" + currentPage);
                            if (imageAdapter != null) {
                                if (!imageAdapter.loaderVisible) {
                                    imageAdapter.showLoader();
                                }
                            }

                            loadPage(currentPage, "view_pager_recycler");
                        }
                    }
                });


                viewPager.clearOnPageChangeListeners();
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // onPageScrolled fires during drags, so the strip's highlight and scroll
                        // follow the pager as soon as the reported page changes;
                        // currentImagePosition then names the image that save and share use.
                        if (currentImagePosition != position) {
                            currentImagePosition = position;
                            if (imageAdapter != null) {
                                imageAdapter.setSelectedPosition(position);
                            }
                            imageRecycler.scrollToPosition(position);
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });


                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing notifies pagerAdapter because refreshAdapters leaves it
                        // untouched while the dialog is showing.
                        imageDialog.dismiss();
                        if (pagerAdapter != null) {
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }
                });

                imgMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImageMenu(v);
                    }
                });

                // Replaced on each open; a selection in the strip moves the image pager, whose
                // scroll listener then updates currentImagePosition and the highlight.
                imageCallback = new ImageListAdapter.OnImageSelectedListener() {
                    @Override
                    public void onImageSelected(int index) {
                        if (viewPager != null) {
                            viewPager.setCurrentItem(index);
                        }
                    }
                };
            }
        };
        // execute runs onPreExecute at once on this thread, and onPostExecute follows on the main
        // thread after the empty background step returns.
        asyncTask.execute();
    }
}
