/*
 * Builds the side panel from MENU_ROWS. Fixed rows open an activity and pass the row's title, plus
 * its "cameFrom" extra when it has one. Section rows turn into one row for each matching event
 * section found in the stored Realm state, sorted by position. Tapping a section row hands that
 * section's fragment to MainActivityWithSidePanel.showSection. The header shows the logged-in
 * user's name, designation and picture from preferences. The static drawerListener is set on each
 * resume and cleared on destroy, so the profile screens can push a new picture URL. refreshPanel
 * writes to the views found in onCreateView, so it needs them to exist first.
 */
package com.torritra.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.torritra.activity.ChooseLanguageActivity;
import com.torritra.activity.ContestListActivity;
import com.torritra.activity.EditProfileActivityWithFragment;
import com.torritra.activity.MainActivityWithSidePanel;
import com.torritra.activity.PushNotificationsActivity;
import com.torritra.activity.SlotSettingsActivity;
import com.torritra.activity.SpeakerCategories;
import com.torritra.api.ApiClient;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.listener.DrawerListener;
import com.torritra.models.statecall.EventSection;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.preview.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import io.realm.Realm;

/**
 * The side panel of MainActivityWithSidePanel: the user's name and picture, then one row per
 * section of the app, each opening the screen that serves it.
 */
public class FragmentDrawer extends Fragment implements DrawerListener {

    // Told by the profile screens when the user's name or picture changed.
    public static DrawerListener drawerListener;

    /**
     * One row of the panel: its title, the screen it opens and the "cameFrom" extra it passes, if
     * any.
     */
    private static class MenuRow {
        /**
         * A section row has titleRes 0 and a null screen. refreshPanel tells the two kinds apart
         * by fragmentFactory alone, not by these fields.
         */
        final int titleRes;
        final Class<? extends Activity> screen;
        final String cameFrom;

        /**
         * A fixed row with no "cameFrom" extra.
         */
        MenuRow(int titleRes, Class<? extends Activity> screen) {
            this(titleRes, screen, null);
        }

        MenuRow(int titleRes, Class<? extends Activity> screen, String cameFrom) {
            this.titleRes = titleRes;
            this.screen = screen;
            this.cameFrom = cameFrom;
            // Fixed rows leave the section fields null. shows() is only reached for rows that have
            // a factory, so it never reads a null sectionTypeIds.
            this.sectionType = null;
            this.sectionTypeIds = null;
            this.fragmentFactory = null;
        }

        // A row for each of the event's sections of this kind (and of these type ids, when any are
        // given), named as the section, showing its fragment in the main screen's content.
        final String sectionType;
        final int[] sectionTypeIds;
        final SectionFragmentFactory fragmentFactory;

        /**
         * Called with no ids, the varargs array is empty rather than null. shows() reads an empty
         * array as "any type id".
         */
        MenuRow(String sectionType, SectionFragmentFactory fragmentFactory, int... sectionTypeIds) {
            this.titleRes = 0;
            this.screen = null;
            this.cameFrom = null;
            this.sectionType = sectionType;
            this.sectionTypeIds = sectionTypeIds;
            this.fragmentFactory = fragmentFactory;
        }

        /**
         * The type matches without regard to case, and a null type never matches. For example, a
         * CUSTOM section with sectionTypeId "3" fits the row with ids 3, 4, 5, 6, 8 but not the
         * row with id 2. " 3" fits neither, because the id is compared as exact text.
         */
        boolean shows(EventSection section) {
            if (section.getType() == null || !section.getType().equalsIgnoreCase(sectionType)) {
                return false;
            }
            // With no listed ids, every section of this type gets a row, for example every
            // SPONSORS section.
            if (sectionTypeIds.length == 0) {
                return true;
            }
            for (int typeId : sectionTypeIds) {
                // The id is compared as text, so a null sectionTypeId never equals a listed id.
                if (String.valueOf(typeId).equals(section.getSectionTypeId())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Makes a section's fragment, as the sections' newInstance methods do.
     */
    interface SectionFragmentFactory {
        /**
         * sectionTypeId and sectionId come through toInt, so they are -1 when the stored text is
         * missing or not a number.
         */
        Fragment newInstance(String title, String cameFrom, int sectionTypeId, int sectionId);
    }

    /**
     * Makes the fragment with the section's title and "cameFrom", the only arguments that the
     * attendee and exhibitor lists read.
     */
    private static SectionFragmentFactory titled(final Supplier<Fragment> make) {
        // The type id and section id are dropped; only the title and "cameFrom" reach the
        // fragment's arguments.
        return (title, cameFrom, sectionTypeId, sectionId) -> {
            Fragment fragment = make.get();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("cameFrom", cameFrom);
            fragment.setArguments(bundle);
            return fragment;
        };
    }

    // The sections, in the order shown. A new section is one more row here.
    private static final MenuRow[] MENU_ROWS = {
            new MenuRow("EVENT_INFO", EventInfoFragment::newInstance),
            new MenuRow("SPONSORS", SponsorListFragment::newInstance),
            new MenuRow("CUSTOM", SponsorListFragment::newInstance, 2),
            new MenuRow("CUSTOM", CustomSectionFragment::newInstance, 3, 4, 5, 6, 8),
            new MenuRow("EXHIBITORS", titled(ExhibitorsListFragment::new)),
            new MenuRow("BREAKOUT_ROOMS", (title, cameFrom, sectionTypeId, sectionId) -> new BreakoutRoomsFragment()),
            new MenuRow("ATTENDEES", titled(AttendeeFragment::new)),
            new MenuRow("LOUNGE", (title, cameFrom, sectionTypeId, sectionId) -> new LoungeFragment()),
            new MenuRow(R.string.sections_speaker_categories, SpeakerCategories.class),
            new MenuRow(R.string.sections_choose_language, ChooseLanguageActivity.class),
            new MenuRow(R.string.side_panel_my_profile, EditProfileActivityWithFragment.class),
            new MenuRow(R.string.side_panel_agenda, ScheduleFragmentHolder.class),
            new MenuRow(R.string.contests, ContestListActivity.class),
            new MenuRow(R.string.slot_settings_title, SlotSettingsActivity.class),
            new MenuRow(R.string.push_notifications, PushNotificationsActivity.class, "pushnotification"),
            new MenuRow(R.string.sms_notifications, PushNotificationsActivity.class, "smsnotification"),
            new MenuRow(R.string.email_notifications, PushNotificationsActivity.class, "emailnotification"),
    };

    private GeneralHelper helper;
    private ImageView profileImage;
    private TextView nameText, designationText;
    /**
     * Holds the generated rows; refreshPanel empties it and fills it again on every call.
     */
    private LinearLayout menuLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        helper = new GeneralHelper(requireContext());
        profileImage = view.findViewById(R.id.ivDrawerProfile);
        nameText = view.findViewById(R.id.tvDrawerName);
        designationText = view.findViewById(R.id.tvDrawerDesignation);
        menuLayout = view.findViewById(R.id.linearDrawerMenu);
        // Runs after the views above are found, because both the header and the rows write into
        // them.
        refreshPanel();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the drawer most recently shown receives profile changes.
        // onDestroy clears it only while it still points here, which keeps a newer drawer's
        // registration.
        drawerListener = this;
        // An empty URL makes showProfile read the stored picture again.
        showProfile("");
    }

    @Override
    public void onDestroy() {
        if (drawerListener == this) {
            drawerListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onProfileUpdated(String profileImageUrl) {
        // A new picture is applied only while the view exists; otherwise the next resume reads the
        // header from preferences anyway.
        if (getView() != null) {
            showProfile(profileImageUrl);
        }
    }

    /**
     * Builds the header and the rows again from what is stored.
     */
    public void refreshPanel() {
        showProfile("");
        // Emptied first, so calling refreshPanel again replaces the rows instead of adding them
        // twice.
        menuLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final MenuRow row : MENU_ROWS) {
            // A section row may produce no rows or several. storedSections is read once for each
            // of the eight section rows. Rows are grouped in MENU_ROWS order and sorted by
            // position only within a group. Sponsor sections at positions 5 and 1 show 1 first,
            // yet both come before any exhibitor row, whatever its position.
            if (row.fragmentFactory != null) {
                for (final EventSection section : storedSections()) {
                    if (row.shows(section)) {
                        addSectionRow(inflater, row, section);
                    }
                }
                continue;
            }
            TextView rowText = (TextView) inflater.inflate(R.layout.row_drawer_menu, menuLayout, false);
            rowText.setText(row.titleRes);
            rowText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // drawerLayout is a static of the activity and can be null. Closing is then
                    // skipped, but the screen still opens.
                    if (MainActivityWithSidePanel.drawerLayout != null) {
                        MainActivityWithSidePanel.drawerLayout.closeDrawer(GravityCompat.START);
                    }
                    Intent intent = new Intent(getActivity(), row.screen);
                    // Every fixed screen gets the row's title text as "title".
                    intent.putExtra("title", getString(row.titleRes));
                    if (row.cameFrom != null) {
                        intent.putExtra("cameFrom", row.cameFrom);
                    }
                    startActivity(intent);
                }
            });
            menuLayout.addView(rowText);
        }
    }

    private void addSectionRow(LayoutInflater inflater, final MenuRow row, final EventSection section) {
        TextView rowText = (TextView) inflater.inflate(R.layout.row_drawer_menu, menuLayout, false);
        rowText.setText(section.getName());
        rowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivityWithSidePanel.drawerLayout != null) {
                    MainActivityWithSidePanel.drawerLayout.closeDrawer(GravityCompat.START);
                }
                // A custom section is served by its own id, the others by the section's.
                String id = section.getCustomSectionId() != null && !section.getCustomSectionId().isEmpty()
                        ? section.getCustomSectionId() : section.getId();
                ((MainActivityWithSidePanel) getActivity()).showSection(row.fragmentFactory.newInstance(section.getName(),
                        "MainActivityWithSidePanel", toInt(section.getSectionTypeId()), toInt(id)));
            }
        });
        menuLayout.addView(rowText);
    }

    /**
     * " 12 " gives 12. A null string throws inside trim and, like "abc", gives -1.
     */
    private static int toInt(String number) {
        try {
            return Integer.parseInt(number.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The event's sections in their order, from the stored state.
     */
    private List<EventSection> storedSections() {
        List<EventSection> sections = new ArrayList<>();
        // Realm is opened and closed within this method. copyFromRealm detaches the sections, so
        // they stay readable after close().
        Realm realm = Realm.getDefaultInstance();
        // Only the first stored StateCallResponse is consulted. With none, or with no sections,
        // the list stays empty and no section rows appear.
        StateCallResponse state = realm.where(StateCallResponse.class).findFirst();
        if (state != null && state.getData() != null && state.getData().getSections() != null) {
            sections.addAll(realm.copyFromRealm(state.getData().getSections()));
        }
        realm.close();
        Collections.sort(sections, new Comparator<EventSection>() {
            @Override
            public int compare(EventSection first, EventSection second) {
                // A null position counts as 0, so it sorts before positive positions.
                // Collections.sort is stable, so ties keep their stored order.
                int a = first.getPosition() == null ? 0 : first.getPosition();
                int b = second.getPosition() == null ? 0 : second.getPosition();
                return Integer.compare(a, b);
            }
        });
        return sections;
    }

    /**
     * The logged-in user's name, designation and picture; a guest sees an empty header. An empty
     * profileImageUrl means the stored picture.
     */
    private void showProfile(String profileImageUrl) {
        // A guest gets a blank header and the placeholder picture, whatever URL is passed in.
        if (!helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
            nameText.setText("");
            designationText.setText("");
            profileImage.setImageResource(R.drawable.ic_user_not_found);
            return;
        }
        // trim removes the joining space when a part is empty: "Ann" plus an empty last name gives
        // "Ann", and two empty names give "".
        String name = (helper.getPreference(Utility.FIRST_NAME) + " " + helper.getPreference(Utility.LAST_NAME)).trim();
        nameText.setText(name);
        designationText.setText(helper.getPreference(Utility.DESIGNATION));

        String imageUrl = profileImageUrl;
        if (imageUrl == null || imageUrl.isEmpty()) {
            String thumb = helper.getPreference(Utility.PROFILE_THUMB);
            // The stored thumb name is appended to BASE_URL plus "profile/thumb/". With no stored
            // thumb the URL stays empty and the placeholder is used.
            imageUrl = thumb.isEmpty() ? "" : ApiClient.BASE_URL + "profile/thumb/" + thumb;
        }
        if (imageUrl.isEmpty()) {
            profileImage.setImageResource(R.drawable.ic_user_not_found);
        } else {
            // Glide.with(this) ties the load to this fragment's lifecycle; the placeholder shows
            // until the image arrives.
            Glide.with(this).load(imageUrl).placeholder(R.drawable.ic_user_not_found).into(profileImage);
        }
    }
}
