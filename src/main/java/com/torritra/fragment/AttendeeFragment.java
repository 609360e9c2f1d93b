/*
 * Fetches the attendee list from the backend through the "attendee_list" state request and shows
 * it with an inner adapter that reads the fragment's attendees list directly. The filter and sort
 * come from preferences that the filter screen writes. The clear-filter link resets those
 * preferences, and setFilterApplied reloads after an apply. Each load also works out from the same
 * preferences whether the clear-filter link should show. While the view exists, the fragment sits
 * in two static slots. Through these, the filter screen and the profile screens call back into it,
 * and a bookmark change updates only the rows whose id matches.
 */
package com.torritra.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torritra.activity.AttendeeFilterActivity;
import com.torritra.activity.AttendeeProfileActivity;
import com.torritra.api.ApiCallback2;
import com.torritra.api.StateCallManager;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.listeners.BookmarkUpdateListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.models.statecall.offline.Attendee;
import com.torritra.preview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The attendee list. The attendee filter tells it whether a filter is applied, and the profile
 * screens tell it when an attendee was bookmarked or un-bookmarked.
 */
public class AttendeeFragment extends Fragment implements AttendeeFilterActivity.FilterAppliedListener, BookmarkUpdateListener {

    /**
     * Set in onCreateView and emptied in onDestroyView, but only if it still holds this instance.
     */
    public static AttendeeFilterActivity.FilterAppliedListener filterAppliedListener;
    public static BookmarkUpdateListener bookmarkUpdateListener;

    private Context context;
    private Activity activity;
    private GeneralHelper helper;
    private StateCallManager apiHelper;
    private ProgressBar progressBar;
    private TextView emptyText, clearFilterText;
    private AttendeeAdapter adapter;
    /**
     * Shared with AttendeeAdapter. It is replaced as a whole only after a successful load, and
     * bookmark updates change its items in place, so every change must be followed by a notify
     * call on the adapter.
     */
    private final List<Attendee> attendees = new ArrayList<>();
    private String sectionTitle = "";
    private String cameFrom = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendees, container, false);
        context = getContext();
        activity = getActivity();
        helper = new GeneralHelper(context);
        apiHelper = StateCallManager.getInstance(context);
        // Both arguments are optional; without them the toolbar gets empty strings.
        if (getArguments() != null) {
            sectionTitle = getArguments().getString("title", "");
            cameFrom = getArguments().getString("cameFrom", "");
        }
        // The filter screen and the profile screens read these while this list is shown.
        filterAppliedListener = this;
        bookmarkUpdateListener = this;

        progressBar = view.findViewById(R.id.progressBar);
        emptyText = view.findViewById(R.id.txtEmpty);
        clearFilterText = view.findViewById(R.id.tvAttendeeClearFilter);
        RecyclerView recyclerView = view.findViewById(R.id.recycleAttendee);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new AttendeeAdapter();
        recyclerView.setAdapter(adapter);

        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException.
        helper.setSectionToolbar((AppCompatActivity) activity, (Toolbar) view.findViewById(R.id.toolbar), sectionTitle, cameFrom);

        view.findViewById(R.id.tvAttendeeFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter screen stores its choices in the preferences that loadAttendees
                // reads, then calls back through filterAppliedListener.
                startActivity(new Intent(activity, AttendeeFilterActivity.class));
            }
        });
        clearFilterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cleared values are those the filter screen counts as no filter.
                helper.setPreference("selected_sort", "");
                helper.setPreference("filter_people_viewed", "0");
                helper.setPreference("filter_my_connection", "0");
                helper.setPreference("filter_my_favourites", "0");
                helper.setPreference("filter_active_users", "0");
                helper.setPreference("industry_ids", "");
                helper.setPreference("attendee_industry_ids", "");
                helper.setPreference("designation_ids", "");
                helper.setPreference("organisation_ids", "");
                // The reload reads the values just cleared, so it finds no filter and hides this
                // link again.
                loadAttendees();
            }
        });

        loadAttendees();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (filterAppliedListener == this) {
            filterAppliedListener = null;
        }
        if (bookmarkUpdateListener == this) {
            bookmarkUpdateListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Asks the backend for the attendees with the filter and sort that the filter screen stored.
     */
    private void loadAttendees() {
        BodyParameterClass body = new BodyParameterClass(helper);
        body.sort = helper.getPreference("selected_sort");
        body.filter_people_viewed = helper.getPreference("filter_people_viewed");
        body.filter_my_connection = helper.getPreference("filter_my_connection");
        body.filter_my_favourites = helper.getPreference("filter_my_favourites");
        body.filter_active_users = helper.getPreference("filter_active_users");
        body.industry_ids = helper.getPreference("industry_ids");
        // The filter screen keeps the interests picked under attendee_industry_ids.
        body.interests_ids = helper.getPreference("attendee_industry_ids");
        body.designation_ids = helper.getPreference("designation_ids");
        body.organisation_ids = helper.getPreference("organisation_ids");
        // A filter counts as applied when a sort is set, any of the four flags is "1", or any id
        // list is non-empty. For example, flags "0","0","1","0" join to "0010", which contains
        // "1", so the link shows. An empty sort, the flags "0000" and four empty id lists give
        // false.
        boolean filtered = !body.sort.isEmpty()
                || (body.filter_people_viewed + body.filter_my_connection + body.filter_my_favourites + body.filter_active_users).contains("1")
                || !(body.industry_ids + body.interests_ids + body.designation_ids + body.organisation_ids).isEmpty();
        clearFilterText.setVisibility(filtered ? View.VISIBLE : View.GONE);

        // Hidden before each attempt so a message from an earlier load does not stay on screen
        // during this one.
        emptyText.setVisibility(View.GONE);
        // When offline, no request is sent and the rows already shown stay under the message.
        if (!NetworkUtil.isConnected(context)) {
            emptyText.setText(R.string.internet_err);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        apiHelper.requestState("attendee_list", body, new ApiCallback2() {
            @Override
            public void onSuccess(StateCallResponse response) {
                progressBar.setVisibility(View.GONE);
                // Rows are replaced only on status "200" with data, so a failed load keeps the
                // previous rows. A reply with no attendee list empties the list and shows the
                // no-results text.
                if (response != null && "200".equals(response.getStatus()) && response.getData() != null) {
                    attendees.clear();
                    if (response.getData().getAttendees() != null) {
                        attendees.addAll(response.getData().getAttendees());
                    }
                    adapter.notifyDataSetChanged();
                    if (attendees.isEmpty()) {
                        emptyText.setText(R.string.sections_no_results);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } else if (response != null) {
                    helper.showApiError(activity, context, "" + response.getStatus(), "" + response.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                // The rows already shown stay; only the message and the progress bar change.
                progressBar.setVisibility(View.GONE);
                emptyText.setText(R.string.internet_err);
                emptyText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Apply stored the filter and sort; the list is asked for again with them.
     */
    @Override
    public void setFilterApplied(String value) {
        // The value is not used, because the choices are read back from preferences.
        loadAttendees();
    }

    /**
     * An attendee's bookmark changed on a profile screen; its row shows the new state.
     */
    @Override
    public void onBookmarkUpdated(String userType, String listType, int position, String id, String bookmark) {
        // Reports for any other user type are ignored. The position argument is not used either,
        // since rows are found by id.
        if (!userType.equalsIgnoreCase("ATTENDEE")) {
            return;
        }
        // Every row whose id matches is updated, not only the first. Any bookmark value other than
        // "YES" in any case is stored as "NO".
        for (int i = 0; i < attendees.size(); i++) {
            if (attendees.get(i).getId().equals(id)) {
                attendees.get(i).setIsFav(bookmark.equalsIgnoreCase("YES") ? "YES" : "NO");
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * An inner class, so it reads the fragment's attendees list and activity directly.
     */
    private class AttendeeAdapter extends RecyclerView.Adapter<AttendeeAdapter.AttendeeViewHolder> {

        @NonNull
        @Override
        public AttendeeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AttendeeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendee, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AttendeeViewHolder holder, int position) {
            final Attendee attendee = attendees.get(position);
            // Null name parts become empty strings and the result is trimmed: first name "Ana"
            // with a null last name gives "Ana " and then "Ana".
            final String name = (text(attendee.getFirstName()) + " " + text(attendee.getLastName())).trim();
            holder.nameText.setText(name);
            holder.designationText.setText(text(attendee.getDesignation()));
            // Both the selected state and the image are set on every bind, because recycled rows
            // would otherwise keep the previous attendee's bookmark.
            boolean bookmarked = "YES".equalsIgnoreCase(attendee.getIsFav());
            holder.bookmarkIcon.setSelected(bookmarked);
            holder.bookmarkIcon.setImageResource(bookmarked ? R.drawable.bookmark_filled : R.drawable.bookmark_hollow);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile finds its stored copy offline by the attendee's id.
                    Intent intent = new Intent(activity, AttendeeProfileActivity.class);
                    intent.putExtra("cameFrom", "AttendeeFragment");
                    intent.putExtra("targetId", attendee.getId());
                    intent.putExtra("name", name);
                    intent.putExtra("designation", text(attendee.getDesignation()));
                    intent.putExtra("organisation", text(attendee.getOrganisationName()));
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return attendees.size();
        }

        /**
         * Turns null into "" so that nothing is shown and nothing is concatenated as "null".
         */
        private String text(String value) {
            return value == null ? "" : value;
        }

        class AttendeeViewHolder extends RecyclerView.ViewHolder {
            final TextView nameText, designationText;
            final ImageView bookmarkIcon;

            AttendeeViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tvAttendeeListName);
                designationText = itemView.findViewById(R.id.tvAttendeeListDesignation);
                bookmarkIcon = itemView.findViewById(R.id.ivAttendeeListBookmark);
            }
        }
    }
}
