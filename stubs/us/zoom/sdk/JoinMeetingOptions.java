// Stand-in for Zoom's meeting SDK: how to join. With no_webinar_register_dialog the app itself answers a webinar's request for the attendee's name and email.
package us.zoom.sdk;

public class JoinMeetingOptions {
    public boolean no_webinar_register_dialog;
}
