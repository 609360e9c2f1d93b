package com.torritra.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.torritra.AppDriver;
import com.torritra.api.ApiCallback2;
import com.torritra.api.StateCallManager;
import com.torritra.helper.GeneralHelper;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class StateCallManagerTest {

    @After
    public void clearNotice() {
        AppDriver.backend().state().setEventSetting("noticeFlag", "");
        AppDriver.backend().state().setEventSetting("noticeTitle", "");
        AppDriver.backend().state().setEventSetting("noticeMessage", "");
    }

    @Test
    public void stateRequestPassesTheBodyShowsTheNoticeAndTellsTheMainScreenOfAnUpdate() {
        Activity main = Onboarding.login("asha@example.com", "asha123");
        View firstRow = ((ViewGroup) main.findViewById(R.id.linearDrawerMenu)).getChildAt(0);
        String storedAt = new GeneralHelper(main).getPreference("event_last_updated_at");
        AppDriver.backend().state().setEventSetting("noticeFlag", "1");
        AppDriver.backend().state().setEventSetting("noticeTitle", "Programme changed");
        AppDriver.backend().state().setEventSetting("noticeMessage", "Two sessions moved to day 2.");

        StateCallResponse answer = requestState(main);
        assertEquals("Torritra Summit", answer.getData().getEventSetting().getName());
        assertEquals("Programme changed", shadowOf(Onboarding.openDialog()).getTitle().toString());
        assertNotSame(firstRow, ((ViewGroup) main.findViewById(R.id.linearDrawerMenu)).getChildAt(0));
        // The stored state and its time stay those of the start until the app loads the state again.
        assertEquals(storedAt, new GeneralHelper(main).getPreference("event_last_updated_at"));
        assertEquals(storedAt, Realm.getDefaultInstance().where(StateCallResponse.class).findFirst().getEventLastUpdatedAt());
    }

    @Test
    public void anEqualTimestampCountsAsAnUpdateAndAnOlderOneDoesNot() {
        Activity main = Onboarding.login("asha@example.com", "asha123");
        View firstRow = ((ViewGroup) main.findViewById(R.id.linearDrawerMenu)).getChildAt(0);
        requestState(main);
        View rebuiltRow = ((ViewGroup) main.findViewById(R.id.linearDrawerMenu)).getChildAt(0);
        assertNotSame(firstRow, rebuiltRow);

        GeneralHelper helper = new GeneralHelper(main);
        helper.setPreference("event_last_updated_at", String.valueOf(Long.parseLong(helper.getPreference("event_last_updated_at")) + 1));
        requestState(main);
        assertSame(rebuiltRow, ((ViewGroup) main.findViewById(R.id.linearDrawerMenu)).getChildAt(0));
    }

    private static StateCallResponse requestState(Activity main) {
        StateCallResponse[] answer = new StateCallResponse[1];
        StateCallManager.getInstance(main).requestState("state_call", new BodyParameterClass(new GeneralHelper(main)), new ApiCallback2() {
            @Override
            public void onSuccess(StateCallResponse response) {
                answer[0] = response;
            }

            @Override
            public void onError(String error) {
                throw new AssertionError("state request failed: " + error);
            }
        });
        AppDriver.idleUntil(() -> answer[0] != null);
        return answer[0];
    }
}
