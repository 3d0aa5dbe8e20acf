package com.zenratia.video.popup.classes;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * One MediaObject of the given kind per cursor row, its path from the DATA column.
     */
    public static List<MediaObject> extractMediaList(Cursor cursor, MediaType mediaType) {
        List<MediaObject> list = new ArrayList<>();
        int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        for (int i = 0; cursor.moveToPosition(i); i++) {
            list.add(new MediaObject(cursor.getString(dataColumn), mediaType));
        }
        return list;
    }
}
