// Stand-in for Agora's RTC SDK UserInfo: the uid and user account of a user in the channel.
package io.agora.rtc.models;

public class UserInfo {
    public int uid;
    public String userAccount;

    public UserInfo() {
    }

    public UserInfo(int uid, String userAccount) {
        this.uid = uid;
        this.userAccount = userAccount;
    }
}
