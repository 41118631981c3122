/*
 * Shows SettingItem rows in a RecyclerView, each as a name beside its display value. The adapter
 * keeps the caller's list object itself. addItem and deleteItem change that list, then notify the
 * view of the single position affected. Changes made to the list elsewhere reach the screen only
 * with a notify call. Taps are forwarded, with the row's adapter position, to the listener set by
 * setOnItemClickListener.
 */
package com.brisatra.camera.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisatra.camera.R;
import com.brisatra.camera.model.SettingItem;

import java.util.ArrayList;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettingItemHolder> {
    private static String LOG_TAG = "SettingsAdapter";
    private ArrayList<SettingItem> mDataset;
    /**
     * Read at click time, so it can be set after the holders are built; while it is null, taps are
     * ignored.
     */
    private MyClickListener myClickListener;

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    /**
     * Inner, not static, so onClick can see the adapter's listener field.
     */
    public class SettingItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView item;
        TextView value;

        public SettingItemHolder(View itemView) {
            super(itemView);
            item = (TextView) itemView.findViewById(R.id.tv_item);
            value = (TextView) itemView.findViewById(R.id.tv_value);
            Log.i(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (myClickListener != null) {
                myClickListener.onItemClick(getPosition(), v);
            }
        }
    }

    public SettingAdapter(ArrayList<SettingItem> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public SettingItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_setting, parent, false);

        SettingItemHolder settingItemHolder = new SettingItemHolder(view);
        return settingItemHolder;
    }

    @Override
    public void onBindViewHolder(SettingItemHolder holder, int position) {
        // Both texts come from the same list entry, so the list must match what the view was last
        // told about, or get(position) can go out of range.
        holder.item.setText(mDataset.get(position).getItem());
        holder.value.setText(mDataset.get(position).getDisplayValue());
    }

    /**
     * index runs from 0 to the list size; beyond that ArrayList.add throws before any notify.
     * Example: with 3 items, addItem(x, 3) appends x and inserts row 3.
     */
    public void addItem(SettingItem dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * index must be 0 to size-1. notifyItemRemoved lets the RecyclerView drop that one row and
     * shift later rows up without rebinding everything.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }
}
