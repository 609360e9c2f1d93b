// Stand-in for Zoom's meeting SDK: the user as the meeting knows them.
package us.zoom.sdk;

public class InMeetingUserInfo {

    private final long userId;
    private final String userName;
    private final String email;

    InMeetingUserInfo(long userId, String userName, String email) {
        this.userId = userId;
        this.userName = userName;
        this.email = email;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }
}
