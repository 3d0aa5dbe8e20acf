/*
 * Checks the rating feedback dialog from show to send. It starts HomeActivity, shows the feedback
 * dialog for a rating of 2f and presses send twice, first with the text empty and then filled. The
 * empty send must set an error on the field and start no activity. The filled send must start a
 * SENDTO mail intent whose body holds both the text and the rating, after which the fragment_rate
 * dialog is gone.
 */
package com.zenratia.video.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.zenratia.video.popup.activity.HomeActivity;
import com.zenratia.video.popup.ratingdialog.DialogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void feedbackIsSentByMailWithTheRatingAndAnEmptyTextIsRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DialogManager.showMaterialFeedback(home, 2f, "feedback@example.com");
        // Fragment transactions commit asynchronously, so the main looper has to run before
        // findFragmentByTag can see the dialog.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("fragment_rate");
        EditText text = dialog.getDialog().findViewById(R.id.feedback_text);

        dialog.getDialog().findViewById(R.id.feedback_send).performClick();
        // An empty text is refused by an error on the field, and the next assertion shows that no
        // mail activity was started for it.
        assertNotNull(text.getError());
        assertNull(shadowOf(home).getNextStartedActivity());

        text.setText("Popups are great");
        dialog.getDialog().findViewById(R.id.feedback_send).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Popups are great"));
        // The rating 2f appears in the body as 2.0, the way a float prints.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("2.0"));
        // Idling lets the dismissal run, so the tag lookup then finds nothing.
        ShadowLooper.idleMainLooper();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("fragment_rate"));
    }
}
