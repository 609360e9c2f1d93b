package com.torritra.fragment.feed;

import androidx.fragment.app.Fragment;

import com.torritra.listener.CommentListener;

/**
 * The event feed's selfie tab. The feed's tabs are not part of this app: the screens that change a
 * post (the entry screen, the upload callbacks) notify an open tab through these fields, which
 * stay null while none is shown.
 */
public class SelfieFeedFragment extends Fragment {
    public static CommentListener feedActionListener;
}
