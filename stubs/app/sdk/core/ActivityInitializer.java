// Stand-in for an unknown outside SDK that prepares the lounge call screen: it keeps the screen on
// while the call runs and lets the volume keys set the call volume.
package app.sdk.core;

import android.app.Activity;
import android.media.AudioManager;
import android.view.WindowManager;

public final class ActivityInitializer {

    private ActivityInitializer() {
    }

    public static void init(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }
}
