/*
 * Robolectric tests of a question contest, which opens ContestResponseActivity rather than an
 * entry feed. The first test posts a response from a separate write screen and then deletes it.
 * The second likes and unlikes the contest and opens its owner's profile. The backend data these
 * tests change is snapshotted and restored around each test through ContestSteps.
 */
package com.torritra.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.torritra.AppDriver;
import com.torritra.activity.AttendeeProfileActivity;
import com.torritra.activity.ContestResponseActivity;
import com.torritra.preview.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContestResponsesTest {

    @Before
    public void keep() {
        ContestSteps.keep();
    }

    @After
    public void restore() {
        ContestSteps.restore();
    }

    @Test
    public void aResponseIsPostedFromTheResponseScreenAndItsAuthorCanRemoveIt() {
        Activity contest = ContestSteps.openContest("Question of the day");
        assertTrue(contest instanceof ContestResponseActivity);
        // Waits for a response that is already stored, then checks that the question itself is
        // shown.
        ContestSteps.waitFor(() -> ContestSteps.texts(contest).contains("The opening keynote: clear and practical."));
        assertTrue(ContestSteps.texts(contest).contains("Which talk did you like best so far, and why?"));
        View respond = contest.findViewById(R.id.linResponse);
        // The response bar is shown while the user has not yet responded.
        assertEquals(View.VISIBLE, respond.getVisibility());

        respond.performClick();
        // AppDriver.next gives the activity that the contest screen just started.
        Activity write = AppDriver.next(contest);
        ((EditText) write.findViewById(R.id.etResponse)).setText("The accessibility panel, full of ideas.");
        write.findViewById(R.id.btnSubmitResponse).performClick();
        // Submitting finishes the write screen.
        assertTrue(write.isFinishing());

        // The one response allowed is on top of the list, and the bar that offers it goes.
        ContestSteps.waitFor(() -> ContestSteps.texts(contest).contains("The accessibility panel, full of ideas."));
        List<String> texts = ContestSteps.texts(contest);
        assertTrue(texts.indexOf("The accessibility panel, full of ideas.") < texts.indexOf("The opening keynote: clear and practical."));
        // The new response sits above the existing one, and the bar is hidden.
        assertEquals(View.GONE, respond.getVisibility());
        JsonObject posted = ContestSteps.find("comments", "comment", "The accessibility panel, full of ideas.");
        // The backend stores the response under the contest c3 and the user att-1.
        assertEquals("c3", posted.get("feedId").getAsString());
        assertEquals("att-1", posted.get("userId").getAsString());

        // Only one's own response offers the delete action; removing it brings the bar back.
        RecyclerView list = contest.findViewById(R.id.commentList);
        // Child 0 is the user's own response and child 1 is someone else's. Only the other
        // person's row has its delete icon hidden.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.ivCommentDelete).getVisibility());
        list.getChildAt(0).findViewById(R.id.ivCommentDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContestSteps.waitFor(() -> !ContestSteps.texts(contest).contains("The accessibility panel, full of ideas."));
        // find returns null once the comment is gone from the backend.
        assertNull(ContestSteps.find("comments", "comment", "The accessibility panel, full of ideas."));
        assertEquals(View.VISIBLE, respond.getVisibility());
    }

    @Test
    public void theContestIsLikedAndItsAuthorsPictureOpensTheAuthorsProfile() {
        Activity contest = ContestSteps.openContest("Question of the day");
        ContestSteps.waitFor(() -> ContestSteps.texts(contest).contains("Which talk did you like best so far, and why?"));
        TextView counter = contest.findViewById(R.id.txtLikeCounts);
        contest.findViewById(R.id.ivLike).performClick();
        // The counter shows two digits, "01" after liking and "00" after unliking. The backend's
        // likes for c3 go from just att-1 to empty.
        ContestSteps.waitFor(() -> counter.getText().toString().equals("01"));
        assertEquals("[\"att-1\"]", ContestSteps.likes().get("c3").toString());
        contest.findViewById(R.id.ivLike).performClick();
        ContestSteps.waitFor(() -> counter.getText().toString().equals("00"));
        assertEquals(0, ContestSteps.likes().getAsJsonArray("c3").size());

        contest.findViewById(R.id.ivProfileImage).performClick();
        // The profile picture starts AttendeeProfileActivity, whose targetId extra is the
        // contest's ownerId.
        Intent profile = shadowOf(contest).getNextStartedActivity();
        assertEquals(AttendeeProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(ContestSteps.find("contests", "_id", "c3").get("ownerId").getAsString(), profile.getStringExtra("targetId"));
    }
}
