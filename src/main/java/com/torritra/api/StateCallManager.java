/*
 * Fetches the event state from the server, stores it for the app, and tells the side panel whether
 * the server's event is newer than the stored one. getInstance keeps one manager for the
 * application context. loadState wraps requestState and accepts only status 200. It then copies
 * the reply's preferences and the derived show flags into preferences, saves the update time, and
 * replaces the stored StateCallResponse in Realm. requestState compares the server's update time
 * with the stored one before loadState's success handler overwrites it, so in loadState the
 * comparison sees the time from the previous load.
 */
package com.torritra.api;

import android.content.Context;

import com.torritra.activity.MainActivityWithSidePanel;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.interfaces.EventRefreshListener;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.StateCallResponse;

import java.util.Map;

import io.realm.Realm;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StateCallManager {

    // Settings that their readers take as true/false under their own names, and the state's names for them.
    private static final String[][] FLAGS = {{"show_card", "attendee_is_business_card_show"}, {"show_favourites", "attendee_is_bookmark_show"},
            {"show_sessions", "attendee_is_session_show"}, {"show_notes", "attendee_is_note_list_show"},
            {"show_meeting", "attendee_is_meeting_show"}, {Utility.PASSWORD_LOGIN, Utility.PASSWORD_LOGIN}};

    private Context context;
    private ApiService apiService;
    private GeneralHelper helper;
    private static StateCallManager instance;
    /**
     * Only the latest request is held, so cancelRequest cancels that one and not earlier requests
     * still running.
     */
    private Call<StateCallResponse> stateCall;
    /**
     * Listener published statically by the main screen; it may be null, and each use checks for
     * that.
     */
    private EventRefreshListener sidePanel;


    public StateCallManager(Context context) {
        this.context = context;
        helper = new GeneralHelper(context);
        sidePanel = MainActivityWithSidePanel.eventRefreshListener;
    }

    public static StateCallManager getInstance(Context context) {
        // One manager per application object, on its context: a screen's would outlive the screen
        // and keep its dialogs from showing.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new StateCallManager(context.getApplicationContext());
        }
        return instance;
    }

    public void cancelRequest(){
        if (stateCall!=null){
            stateCall.cancel();
        }
    }

    /**
     * Loads the event's state and stores it where the screens read it (the preferences and Realm),
     * at the start and again when the event was updated. A failed request keeps the stored state.
     */
    public void loadState(final ApiCallback2 listener) {
        requestState("state_call", new BodyParameterClass(helper), new ApiCallback2() {
            @Override
            public void onSuccess(StateCallResponse response) {
                // A non-200 reply stops here and leaves preferences and Realm unchanged.
                if (!"200".equals(response.getStatus())) {
                    listener.onError(response.getMessage());
                    return;
                }
                if (response.getData() != null && response.getData().getPreferences() != null) {
                    for (Map.Entry<String, String> preference : response.getData().getPreferences().entrySet()) {
                        helper.setPreference(preference.getKey(), preference.getValue());
                    }
                }
                // Runs after the reply's preferences are copied, so each flag reads the value just
                // received. The PASSWORD_LOGIN pair rewrites its own key with the boolean the
                // helper reads from it.
                for (String[] flag : FLAGS) {
                    helper.setPreference(flag[0], String.valueOf(helper.getBooleanPreference(flag[1])));
                }
                // Later replies are compared with the time of the state stored here.
                if (response.getEventLastUpdatedAt() != null) {
                    helper.setPreference("event_last_updated_at", response.getEventLastUpdatedAt());
                }
                // The old state rows are deleted and the new reply is inserted in one transaction,
                // so Realm holds only the latest state. On a runtime error the transaction is
                // cancelled and the error rethrown; the instance is closed in every case.
                Realm realm = Realm.getDefaultInstance();
                try {
                    realm.beginTransaction();
                    realm.where(StateCallResponse.class).findAll().deleteAllFromRealm();
                    realm.insertOrUpdate(response);
                    realm.commitTransaction();
                } catch (RuntimeException e) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    throw e;
                } finally {
                    realm.close();
                }
                listener.onSuccess(response);
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });
    }

    public void requestState(String url, BodyParameterClass bodyParameter, ApiCallback2 listener) {

        // The service is created on first use and reused after that.
        if (apiService == null) {
            apiService = ApiClient.getClient().create(ApiService.class);
        }


        stateCall = apiService.getState(url, bodyParameter);
        stateCall.enqueue(new Callback<StateCallResponse>() {
            @Override
            public void onResponse(Call<StateCallResponse> call, Response<StateCallResponse> response) {
                // The main screen registers when it shows, mostly after this manager was made.
                sidePanel = MainActivityWithSidePanel.eventRefreshListener;

                // Zero means no stored time; otherwise the stored string must be a decimal that
                // Long.parseLong accepts.
                long event_updated_at_user=0;
                if (new GeneralHelper(StateCallManager.this.context).getPreference("event_last_updated_at")!=null && !new GeneralHelper(StateCallManager.this.context).getPreference("event_last_updated_at").equalsIgnoreCase("")) {
                    event_updated_at_user=Long.parseLong(new GeneralHelper(StateCallManager.this.context).getPreference("event_last_updated_at"));
                }


                if (response.body() != null) {
                    String flag = "";
                    if (response.body().getFlag() != null && !response.body().getFlag().isEmpty()) {
                        flag = flag + response.body().getFlag();
                    }

                    String title = "";
                    if (response.body().getTitle() != null) {
                        title = title + response.body().getTitle();
                    }

                    String message = "";
                    if (response.body().getMessage() != null) {
                        message = message + response.body().getMessage();
                    }
                    String link = "";
                    if (response.body().getLink() != null) {
                        link = link + response.body().getLink();
                    }
                    String buttonTitle = "";
                    if (response.body().getButtonTitle() != null) {
                        buttonTitle = buttonTitle + response.body().getButtonTitle();
                    }
                    // Absent flag fields are passed to the helper as empty strings.
                    helper.handleResponseFlag(context, flag, link, title, message, buttonTitle);


                    // The server time is zero when it is absent or empty, so it never counts as
                    // newer than a stored time.
                    long event_updated_at_server=0;
                    if (response.body().getEventLastUpdatedAt()!=null && !response.body().getEventLastUpdatedAt().equalsIgnoreCase("")) {
                        event_updated_at_server=Long.parseLong(response.body().getEventLastUpdatedAt());
                    }

                    // Tell the side panel whether the server has a newer event update than the stored one
                    if (event_updated_at_user!=0) {
                        // Only a later server timestamp counts as updated: an equal one is the
                        // state stored by the last load. For example, stored 1000 and server 1001
                        // gives true, while server 1000 gives false.
                        if (event_updated_at_server > event_updated_at_user) {
                            if (sidePanel!=null)
                                sidePanel.onEventUpdated(true,url);
                        } else{
                            if (sidePanel!=null)
                                sidePanel.onEventUpdated(false,url);
                        }
                    }else{
                        // With no stored time nothing counts as updated, so the first load reports
                        // false.
                        if (sidePanel!=null)
                            sidePanel.onEventUpdated(false,url);
                    }


                }

                // Any reply with a body goes to onSuccess whatever its status; callers such as
                // loadState do the status check.
                if (response != null && response.body() != null) {
                    listener.onSuccess(response.body());
                } else {
                    listener.onError("");
                }
            }

            @Override
            public void onFailure(Call<StateCallResponse> call, Throwable t) {
                // A failure passes on the exception's message, which can be null.
                listener.onError(t.getMessage());
            }
        });
    }
}
