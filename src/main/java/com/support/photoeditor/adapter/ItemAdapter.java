/*
 * Gives subclasses the context and the item list, and answers count, item and id from that list,
 * so subclasses only build views. setItems stores the caller's own list object, so later changes
 * to that list show only after another notifyDataSetChanged.
 */
package com.support.photoeditor.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * What the list adapters share: the caller's list, held by reference, and the context their views
 * are made in.
 */
public abstract class ItemAdapter<T> extends BaseAdapter {
    protected final Context context;
    /**
     * Starts empty, so an adapter with no items set shows zero rows.
     */
    protected ArrayList<T> items = new ArrayList<>();

    protected ItemAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when it moves in the list.
        return position;
    }
}
