package com.zenratia.video.popup.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * A BaseAdapter over one list; subclasses bind the rows in getView.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    private List<T> data;

    /**
     * Replaces the list and redraws the views that show it.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
