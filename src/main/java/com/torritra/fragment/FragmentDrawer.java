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
import com.torritra.activity.EditProfileActivityWithFragment;
import com.torritra.activity.MainActivityWithSidePanel;
import com.torritra.api.ApiClient;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.listener.DrawerListener;
import com.torritra.preview.R;

/**
 * The side panel of MainActivityWithSidePanel: the user's name and picture, then one row per
 * section of the app, each opening the screen that serves it.
 */
public class FragmentDrawer extends Fragment implements DrawerListener {

    // Told by the profile screens when the user's name or picture changed.
    public static DrawerListener drawerListener;

    /**
     * One row of the panel: its title and the screen it opens.
     */
    private static class MenuRow {
        final int titleRes;
        final Class<? extends Activity> screen;

        MenuRow(int titleRes, Class<? extends Activity> screen) {
            this.titleRes = titleRes;
            this.screen = screen;
        }
    }

    // The sections, in the order shown. A new section is one more row here.
    private static final MenuRow[] MENU_ROWS = {
            new MenuRow(R.string.side_panel_my_profile, EditProfileActivityWithFragment.class),
    };

    private GeneralHelper helper;
    private ImageView profileImage;
    private TextView nameText, designationText;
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
        refreshPanel();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        drawerListener = this;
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
        if (getView() != null) {
            showProfile(profileImageUrl);
        }
    }

    /**
     * Builds the header and the rows again from what is stored.
     */
    public void refreshPanel() {
        showProfile("");
        menuLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final MenuRow row : MENU_ROWS) {
            TextView rowText = (TextView) inflater.inflate(R.layout.row_drawer_menu, menuLayout, false);
            rowText.setText(row.titleRes);
            rowText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainActivityWithSidePanel.drawerLayout != null) {
                        MainActivityWithSidePanel.drawerLayout.closeDrawer(GravityCompat.START);
                    }
                    startActivity(new Intent(getActivity(), row.screen));
                }
            });
            menuLayout.addView(rowText);
        }
    }

    /**
     * The logged-in user's name, designation and picture; a guest sees an empty header. An empty
     * profileImageUrl means the stored picture.
     */
    private void showProfile(String profileImageUrl) {
        if (!helper.getBooleanPreference(Utility.IS_LOGGED_IN)) {
            nameText.setText("");
            designationText.setText("");
            profileImage.setImageResource(R.drawable.ic_user_not_found);
            return;
        }
        String name = (helper.getPreference(Utility.FIRST_NAME) + " " + helper.getPreference(Utility.LAST_NAME)).trim();
        nameText.setText(name);
        designationText.setText(helper.getPreference(Utility.DESIGNATION));

        String imageUrl = profileImageUrl;
        if (imageUrl == null || imageUrl.isEmpty()) {
            String thumb = helper.getPreference(Utility.PROFILE_THUMB);
            imageUrl = thumb.isEmpty() ? "" : ApiClient.BASE_URL + "profile/" + thumb;
        }
        if (imageUrl.isEmpty()) {
            profileImage.setImageResource(R.drawable.ic_user_not_found);
        } else {
            Glide.with(this).load(imageUrl).placeholder(R.drawable.ic_user_not_found).into(profileImage);
        }
    }
}
