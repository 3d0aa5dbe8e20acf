/*
 * Shows a MaterialFeedback dialog, preset with the given email and rating, under the tag
 * "fragment_rate". The context must be an AppCompatActivity, because getFragManager casts it to
 * reach the support fragment manager.
 */
package com.zenratia.video.popup.ratingdialog;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

public class DialogManager {

    public static void showMaterialFeedback(Context context, float rating,
                                            String email) {

        FragmentManager fm = getFragManager(context);

        MaterialFeedback d = new MaterialFeedback(email);
        d.setRating(rating);

        d.show(fm, "fragment_rate");
    }

    private static FragmentManager getFragManager(Context context) {
        AppCompatActivity activity = (AppCompatActivity) context;
        return activity.getSupportFragmentManager();
    }
}
