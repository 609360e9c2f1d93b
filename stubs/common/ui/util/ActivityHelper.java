// Stand-in for an unknown outside SDK that prepares the breakout room screen: it keeps the screen
// on while the room is open and lets the volume keys set the call volume.
package common.ui.util;

import android.app.Activity;
import android.media.AudioManager;
import android.view.WindowManager;

public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static void init(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }
}
