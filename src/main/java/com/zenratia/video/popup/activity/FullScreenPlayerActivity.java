package com.zenratia.video.popup.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenratia.video.popup.AppConstants;
import com.zenratia.video.popup.R;
import com.zenratia.video.popup.service.VideoService4;

/**
 * Plays the video whose path comes in the "id" extra full screen; its popup button hands the video
 * at its current position to the popup service.
 */
public class FullScreenPlayerActivity extends AppCompatActivity {
    /**
     * Read by the popup services, which go on from this view's position with this path.
     */
    public static VideoView full_screen_video_view;
    public static String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        setContentView(R.layout.activity_full_screen_player);
        url = getIntent().getStringExtra("id");
        full_screen_video_view = findViewById(R.id.full_screen_video_view);
        full_screen_video_view.setVideoURI(Uri.parse(url));
        full_screen_video_view.start();

        findViewById(R.id.btn_popup_play).setOnClickListener(v -> {
            // Paused, not stopped, so the service can still read the position.
            full_screen_video_view.pause();
            Intent popup = new Intent(this, VideoService4.class);
            popup.putExtra("mode", "fullscreen");
            startService(popup);
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppConstants.overridePendingTransitionExit(this);
    }
}
