// Stand-in for Zoom's meeting SDK: which meeting to join, under which name, with which token.
package us.zoom.sdk;

public class JoinMeetingParams {
    public String meetingNo;
    public String displayName;
    public String join_token;
}
