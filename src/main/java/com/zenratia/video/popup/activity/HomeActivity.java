package com.zenratia.video.popup.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;

import com.zenratia.video.popup.AppConstants;
import com.zenratia.video.popup.R;
import com.zenratia.video.popup.classes.AppSetting;

/**
 * The launcher screen: opens Full screen mode or Popup mode, and sets whether several popups may
 * play at once.
 */
public class HomeActivity extends AppCompatActivity {
    /**
     * The running home screen; a popup's home button finishes it before it starts a fresh one.
     */
    public static HomeActivity home_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        home_activity = this;

        final AppSetting settings = AppSetting.getSettings(this);
        SwitchCompat multiple = findViewById(R.id.switch_multiple_popup);
        multiple.setChecked(settings.getMultipleView());
        multiple.setOnCheckedChangeListener((button, checked) -> settings.setMultipleView(checked));

        findViewById(R.id.btn_full_screen_mode).setOnClickListener(v -> open(FullScreenModeActivity.class));
        findViewById(R.id.btn_popup_mode).setOnClickListener(this::openPopupMode);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Popups draw over other apps, so the phone's setting for that is asked for first.
     */
    private void openPopupMode(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        } else {
            open(PopupModeActivity.class);
        }
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
        AppConstants.overridePendingTransitionEnter(this);
    }

    @Override
    protected void onDestroy() {
        if (home_activity == this) {
            home_activity = null;
        }
        super.onDestroy();
    }
}
