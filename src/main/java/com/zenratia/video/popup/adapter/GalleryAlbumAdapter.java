/*
 * Fills list rows with an album's trimmed bucket name and a video count label. A holder is kept in
 * each row's tag, so recycled rows skip the view lookups. Rows are inflated from row_gallery_album
 * only when no recycled view is offered.
 */
package com.zenratia.video.popup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratia.video.popup.R;
import com.zenratia.video.popup.classes.GalleryPhotoAlbum;

public class GalleryAlbumAdapter extends CommonAdapter<GalleryPhotoAlbum>{

    public LayoutInflater mInflater;
    private Context mContext;

    public GalleryAlbumAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder albumViewHolder  = null;
        if (convertView == null) {
            albumViewHolder = new AlbumViewHolder();
            convertView = mInflater.inflate(R.layout.row_gallery_album, null);

            albumViewHolder.rel_main = convertView
                    .findViewById(R.id.row_album_rel_main);

            albumViewHolder.txt_album_name = convertView
                    .findViewById(R.id.row_album_txt_name);

            albumViewHolder.txt_video_count = convertView
                    .findViewById(R.id.row_album_txt_video_count);

        } else {
            albumViewHolder = (AlbumViewHolder)convertView.getTag();
        }
        GalleryPhotoAlbum album = getItem(position);
        // A null item leaves the labels unchanged, so a recycled row keeps the previous album's
        // text.
        if(album != null){
            String albumName = album.getBucketName().trim();
            // A total count of 12 becomes "12 videos", and a count of 1 gives "1 videos".
            String totalCount = album.getTotalCount() + " videos";

            albumViewHolder.txt_album_name.setText(albumName);
            albumViewHolder.txt_video_count.setText(totalCount);
        }

        albumViewHolder.txt_album_name.setSelected(true);
        // Set again on every bind. For recycled rows it is the same holder.
        convertView.setTag(albumViewHolder);
        return convertView;

    }

    public class AlbumViewHolder {
        RelativeLayout rel_main;
        TextView txt_album_name;
        TextView txt_video_count;
    }

    private class ViewHolder {
        private TextView albumName;
        private TextView albumCount;
    }

}
