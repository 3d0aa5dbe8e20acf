/*
 * Tests the home screen as the phone's launcher opens it, in native graphics mode so that a real
 * picture can be drawn. launch finds the app's launcher activity through the package manager,
 * starts it, draws its decor view into a bitmap and writes target/home.png. PopupTest reuses
 * launch as its way in. The tests check the storage permission request, where the two mode buttons
 * lead, the multiple popup switch stored through AppSetting, and the overlay permission screen
 * that popup mode opens when drawing over apps is refused.
 */
package com.zenratia.video.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.zenratia.video.popup.activity.FullScreenModeActivity;
import com.zenratia.video.popup.activity.HomeActivity;
import com.zenratia.video.popup.activity.PopupModeActivity;
import com.zenratia.video.popup.classes.AppSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

    /**
     * Starts the app the way the phone's launcher does and saves a picture of its first screen
     * as target/home.png.
     */
    static HomeActivity launch() throws Exception {
        // Limiting the query to this package makes the resolved activity the app's own launcher
        // entry. get(0) takes the first match and throws if there is none.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Intent start = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The class is loaded from the resolved name, so the cast fails the test if the launcher
        // entry is not HomeActivity.
        HomeActivity home = (HomeActivity) Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), start).setup().get();
        View screen = home.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this depends on the decor view having
        // a real size once setup has run.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory has to exist in the working directory. try-with-resources closes
        // the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", "home.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return home;
    }

    @Test
    public void launcherOpensHomeWithBothModesAndThePopupSwitch() throws Exception {
        // Drawing over apps is allowed here, so the popup button goes straight to
        // PopupModeActivity.
        ShadowSettings.setCanDrawOverlays(true);
        HomeActivity home = launch();
        // HomeActivity keeps a static reference to itself, and it must point at this new instance.
        assertSame(home, HomeActivity.home_activity);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        home.findViewById(R.id.btn_full_screen_mode).performClick();
        assertEquals(FullScreenModeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btn_popup_mode).performClick();
        assertEquals(PopupModeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        SwitchCompat multiple = home.findViewById(R.id.switch_multiple_popup);
        // The switch starts checked, so the first click turns it off and the stored multiple view
        // setting reads false. The second click turns it back on.
        multiple.setChecked(true);
        multiple.performClick();
        assertFalse(AppSetting.getSettings(home).getMultipleView());
        multiple.performClick();
        assertTrue(AppSetting.getSettings(home).getMultipleView());
    }

    @Test
    public void popupModeAsksToDrawOverAppsFirst() throws Exception {
        // With overlays refused, the popup button opens the system's overlay permission screen
        // instead of PopupModeActivity.
        ShadowSettings.setCanDrawOverlays(false);
        HomeActivity home = launch();
        home.findViewById(R.id.btn_popup_mode).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(home).getNextStartedActivity().getAction());
    }
}
