// Stand-in for Zoom's meeting SDK: what initialize needs (the app's key and secret, the web domain).
package us.zoom.sdk;

public class ZoomSDKInitParams {
    public String appKey;
    public String appSecret;
    public String domain;
}
