package com.zenratia.video.popup.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenratia.video.popup.service.VideoService1;
import com.zenratia.video.popup.service.VideoService2;
import com.zenratia.video.popup.service.VideoService3;
import com.zenratia.video.popup.service.VideoService4;

/**
 * Opened from the minimised popup's notification: every minimised popup is started again, its
 * marker moved so that it plays its saved video from its saved position. Shows nothing.
 */
public class StartServiceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (VideoService1.start_service1 == 100) {
            VideoService1.start_service1 = 200;
            startService(new Intent(this, VideoService1.class));
        }
        if (VideoService2.start_service2 == 300) {
            VideoService2.start_service2 = 400;
            startService(new Intent(this, VideoService2.class));
        }
        if (VideoService3.start_service3 == 500) {
            VideoService3.start_service3 = 600;
            startService(new Intent(this, VideoService3.class));
        }
        if (VideoService4.start_service4 == 1000) {
            VideoService4.start_service4 = 2000;
            startService(new Intent(this, VideoService4.class));
        }
        finish();
    }
}
