// Stand-in for Zoom's meeting SDK: the meeting the user is in, and the listeners that hear about it.
package us.zoom.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps one user's meeting state for one SDK instance. A join sets the meeting id, then creates a
 * user info with a rising id, either directly or after InMeetingEventHandler's registration
 * answer. Listeners are told later on the main thread, iterating over a copy of the list.
 */
public class InMeetingService {

    private final List<InMeetingServiceListener> listeners = new ArrayList<>();
    private final InMeetingAnnotationController annotationController = new InMeetingAnnotationController();
    private String meetingId = "";
    private InMeetingUserInfo myUserInfo;
    private String joiningName = "";
    private long nextUserId = 1;

    public void addListener(InMeetingServiceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public InMeetingAnnotationController getInMeetingAnnotationController() {
        return annotationController;
    }

    public boolean isMeetingConnected() {
        return myUserInfo != null;
    }

    /** The meeting joined or being joined, "" when none. */
    public String getCurrentMeetingID() {
        return meetingId;
    }

    /** The user in the joined meeting, null before the join completes. */
    public InMeetingUserInfo getMyUserInfo() {
        return myUserInfo;
    }

    /** Leaves the meeting: the listeners hear the user leave, then the leave complete. */
    public void leaveCurrentMeeting(boolean endMeeting) {
        // endMeeting is ignored in this stub, while in Zoom's SDK a host passing true ends the
        // meeting for everyone.
        if (myUserInfo == null) {
            return;
        }
        final long userId = myUserInfo.getUserId();
        myUserInfo = null;
        meetingId = "";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (InMeetingServiceListener listener : new ArrayList<>(listeners)) {
                    listener.onMeetingUserLeave(Collections.singletonList(userId));
                    listener.onMeetingLeaveComplete(0);
                }
            }
        });
    }

    void join(JoinMeetingParams params, boolean askForRegistration) {
        meetingId = params.meetingNo;
        myUserInfo = null;
        joiningName = params.displayName == null ? "" : params.displayName;
        if (askForRegistration) {
            final InMeetingEventHandler eventHandler = new InMeetingEventHandler(this);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (InMeetingServiceListener listener : new ArrayList<>(listeners)) {
                        listener.onJoinWebinarNeedUserNameAndEmail(eventHandler);
                    }
                }
            });
        } else {
            joined(joiningName, "");
        }
    }

    void registered(String name, String email) {
        joined(name, email);
    }

    private void joined(String name, String email) {
        final long userId = nextUserId++;
        myUserInfo = new InMeetingUserInfo(userId, name, email);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (InMeetingServiceListener listener : new ArrayList<>(listeners)) {
                    listener.onMeetingUserJoin(Collections.singletonList(userId));
                }
            }
        });
    }
}
