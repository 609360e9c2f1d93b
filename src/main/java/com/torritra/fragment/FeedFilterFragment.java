package com.torritra.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torritra.activity.AttendeeFilterActivity;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.preview.R;
import com.torritra.reponsemodels.Feed;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed's filter bar. A tap opens the filter screen in feed mode (sort by likes or comments,
 * tags); the filter screen reports through filterAppliedListener whether a filter is on, and the
 * bar shows it. feedItems lists the open feed tabs, so new and changed posts can be pushed to
 * each of them.
 */
public class FeedFilterFragment extends Fragment implements AttendeeFilterActivity.FilterAppliedListener {

    public static AttendeeFilterActivity.FilterAppliedListener filterAppliedListener;
    public static List<FeedItem> feedItems = new ArrayList<>();

    /**
     * A feed tab: its tag (the contest or feed it shows), the role whose posts it takes ("ADMIN"
     * takes all), the text key that a post's info must contain to belong to it, and the listener
     * that updates its list.
     */
    public static class FeedItem {
        public String tag;
        public String role;
        public String infoKey;
        public FeedUpdateListener listener;
    }

    public interface FeedUpdateListener {
        // A new post to add to the tab.
        void onFeedUpdated(Feed feed);

        // The post at position changed (votes, likes, comments).
        void onFeedUpdated(int position, Feed feed);
    }

    private GeneralHelper helper;
    private ImageView filterIcon;
    private TextView filterAppliedText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feed_filter, container, false);
        helper = new GeneralHelper(requireContext());
        // The filter screen reads this static in its onCreate, so it is set for as long as the
        // bar is shown and cleared with the view.
        filterAppliedListener = this;

        LinearLayout filterLayout = rootView.findViewById(R.id.linFeedFilter);
        filterIcon = rootView.findViewById(R.id.ivFeedFilter);
        filterAppliedText = rootView.findViewById(R.id.tvFeedFilterApplied);

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AttendeeFilterActivity.class);
                intent.putExtra("cameFrom", "feed_advance_filter");
                intent.putExtra("type", "FEED");
                startActivity(intent);
            }
        });

        // A sort or tag kept from an earlier Apply counts as an applied filter.
        if (helper.getPreference("selected_sort").isEmpty() && helper.getPreference("selected_feed_custom_tag").isEmpty()) {
            setFilterApplied("NO");
        } else {
            setFilterApplied("YES");
        }
        return rootView;
    }

    @Override
    public void setFilterApplied(String value) {
        if (filterIcon == null) {
            return;
        }
        if (value.equalsIgnoreCase("YES")) {
            filterIcon.setColorFilter(Color.parseColor(helper.getPreferenceOrDefault(Utility.PRIMARY_COLOR, "#000000")), PorterDuff.Mode.SRC_IN);
            filterAppliedText.setVisibility(View.VISIBLE);
        } else {
            filterIcon.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_IN);
            filterAppliedText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (filterAppliedListener == this) {
            filterAppliedListener = null;
        }
        filterIcon = null;
        filterAppliedText = null;
    }
}
