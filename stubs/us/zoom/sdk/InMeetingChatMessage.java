// Stand-in for Zoom's meeting SDK: a chat message in a meeting (the app only hears of them).
package us.zoom.sdk;

public class InMeetingChatMessage {
}
