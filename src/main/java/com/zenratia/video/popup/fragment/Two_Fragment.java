package com.zenratia.video.popup.fragment;

import android.net.Uri;
import android.provider.MediaStore;

import com.zenratia.video.popup.classes.MediaType;

/**
 * The Videos tab of GalleryActivity: the same album list over the phone's videos.
 */
public class Two_Fragment extends One_Fragment {

    @Override
    protected Uri contentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected MediaType mediaType() {
        return MediaType.VIDEO;
    }
}
