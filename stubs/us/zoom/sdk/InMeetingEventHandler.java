// Stand-in for Zoom's meeting SDK: the answer to the meeting's requests while joining (a webinar's name and email).
package us.zoom.sdk;

public class InMeetingEventHandler {

    private final InMeetingService service;
    private boolean answered;

    InMeetingEventHandler(InMeetingService service) {
        this.service = service;
    }

    /**
     * Registers the attendee under name and email and lets the join go on; a second answer is ignored.
     */
    public boolean setRegisterWebinarInfo(String name, String email, boolean cameraOn) {
        if (answered || name == null || name.trim().isEmpty() || email == null || email.trim().isEmpty()) {
            return false;
        }
        answered = true;
        service.registered(name.trim(), email.trim());
        return true;
    }
}
