package com.torritra.agora.models;

import android.view.SurfaceView;

/**
 * One user of a call as the video grids show it: the uid the engine gave (ownUid for the local user,
 * whose tile is keyed by uid 0), the account, the video view and the user's profile and states.
 */
public class UsersChatList {
    public int uid;
    public int ownUid;
    public boolean isLocalUser;
    public String userAccountName;
    public SurfaceView surfaceView;
    // 1 for a screen share stream, 0 for a camera
    public int isScreenShare;
    public boolean isAudioMute;
    public boolean isVideoMute;
    public boolean isSpeaking;
    public String name;
    public String company;
    public String designation;
    public String profileThumb;
    public String profileOrignal;
    public String raiseHandStatus;
}
