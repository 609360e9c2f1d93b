// Stand-in for Facebook's SDK: Graph API requests, answered from the FacebookTestAccount that the
// request's access token was issued to (GET /me with its fields, GET and DELETE /me/permissions).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null)
                    callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
    }

    /**
     * The answer is delivered on the calling thread's looper (the main one from other threads),
     * after the current message, as the SDK's async task does.
     */
    public void executeAsync() {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                // The answer is computed on the looper thread from the in-process record of issued
                // tokens, and no HTTP request is made, while the SDK sends the request to the
                // Graph API server.
                GraphResponse response = answer();
                if (callback != null)
                    callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        if (accessToken == null)
            return new GraphResponse(this, 400, 2500, "OAuthException",
                    "An active access token must be used to query information about the current user.");
        FacebookTestAccount account = FacebookTestAccount.forToken(accessToken.getToken());
        if (account == null)
            return new GraphResponse(this, 400, 190, "OAuthException",
                    "Error validating access token: The session has been invalidated.");
        String path = graphPath == null ? "" : graphPath.replaceAll("^/+|/+$", "");
        try {
            if (path.equals("me") && httpMethod == HttpMethod.GET)
                return new GraphResponse(this, profile(account, accessToken));
            if (path.equals("me/permissions") && httpMethod == HttpMethod.GET)
                return new GraphResponse(this, permissions(accessToken));
            if (path.equals("me/permissions") && httpMethod == HttpMethod.DELETE) {
                FacebookTestAccount.revokeToken(accessToken.getToken());
                return new GraphResponse(this, new JSONObject().put("success", true));
            }
        } catch (JSONException e) {
            return new GraphResponse(this, 500, 1, "GraphMethodException", e.getMessage());
        }
        // Every path and method other than GET me, GET me/permissions and DELETE me/permissions
        // gets this error, though the Graph API serves many more.
        return new GraphResponse(this, 400, 2500, "OAuthException", "Unknown path components: /" + path);
    }

    private JSONObject profile(FacebookTestAccount account, AccessToken token) throws JSONException {
        String fields = parameters.getString("fields");
        if (fields == null || fields.trim().isEmpty())
            fields = "id,name";
        JSONObject object = new JSONObject();
        for (String field : fields.split(",")) {
            // "picture.type(large)" and "picture{url}" name the field before the modifier.
            String name = field.trim().split("[.{]")[0];
            switch (name) {
                case "id":
                    object.put("id", account.id);
                    break;
                case "name":
                    object.put("name", account.getName());
                    break;
                case "first_name":
                    if (account.firstName != null)
                        object.put("first_name", account.firstName);
                    break;
                case "last_name":
                    if (account.lastName != null)
                        object.put("last_name", account.lastName);
                    break;
                case "email":
                    if (account.email != null && token.getPermissions().contains("email"))
                        object.put("email", account.email);
                    break;
                case "picture":
                    if (account.pictureUrl != null) {
                        JSONObject data = new JSONObject();
                        data.put("url", account.pictureUrl);
                        data.put("is_silhouette", false);
                        object.put("picture", new JSONObject().put("data", data));
                    }
                    break;
                default:
                    // Fields the account has no value for are left out, as Graph does.
                    break;
            }
        }
        return object;
    }

    private JSONObject permissions(AccessToken token) throws JSONException {
        JSONArray data = new JSONArray();
        for (String permission : token.getPermissions())
            data.put(new JSONObject().put("permission", permission).put("status", "granted"));
        for (String permission : token.getDeclinedPermissions())
            data.put(new JSONObject().put("permission", permission).put("status", "declined"));
        return new JSONObject().put("data", data);
    }

    @Override
    public String toString() {
        return "{Request:  accessToken: " + (accessToken == null ? "null" : accessToken) + ", graphPath: " + graphPath
                + ", httpMethod: " + httpMethod + ", parameters: " + parameters + "}";
    }
}
