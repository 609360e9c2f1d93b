package com.torritra.activity;

import com.torritra.listeners.BookmarkUpdateListener;
import com.torritra.preview.R;

/**
 * The attendees suggested to a user, opened from a profile's "view all" ("targetId").
 */
public class PeopleYouShouldKnowActivity extends TitledScreenActivity {

    // Told by the profile screens when an attendee of this list was bookmarked or un-bookmarked.
    public static BookmarkUpdateListener bookmarkUpdateListener;

    @Override
    protected String screenTitle() {
        return getResources().getString(R.string.people_you_should_know);
    }
}
