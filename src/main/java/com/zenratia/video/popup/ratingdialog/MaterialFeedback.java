/*
 * A dialog that collects feedback text and hands it to a mail app as a message to the address
 * given at construction. The rating must be set before Send is tapped, because it is read into the
 * subject and body at that moment.
 */
package com.zenratia.video.popup.ratingdialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.zenratia.video.popup.R;

/**
 * Asks the user for feedback and sends it, with the rating given, as an e-mail to the address it
 * was made with, through the phone's mail app.
 */
public class MaterialFeedback extends DialogFragment {
    private final String email;
    /**
     * Stays 0 unless `setRating` is called.
     */
    private float rating;

    public MaterialFeedback(String email) {
        this.email = email;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_feedback, container, false);
        final EditText text = view.findViewById(R.id.feedback_text);
        view.findViewById(R.id.feedback_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.feedback_send).setOnClickListener(v -> {
            String feedback = text.getText().toString().trim();
            // Text that is empty after trimming shows an error on the field, and the dialog stays
            // open.
            if (feedback.isEmpty()) {
                text.setError(getString(R.string.feedback_empty));
                return;
            }
            // ACTION_SENDTO with a mailto Uri is handled only by mail apps, with the address as
            // recipient.
            Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
            // With a rating of 4.0 the subject ends "feedback (rating 4.0)".
            mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " feedback (rating " + rating + ")");
            mail.putExtra(Intent.EXTRA_TEXT, feedback + "\n\nRating: " + rating);
            try {
                // The dialog closes only when a mail app opened; without one a toast explains this
                // and the text stays in the field.
                startActivity(mail);
                dismiss();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), R.string.feedback_no_mail_app, Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
}
