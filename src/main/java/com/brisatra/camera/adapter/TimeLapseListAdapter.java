/*
 * Lists a fixed array of strings as rows and ticks only the row at the selected position, reusing
 * any row passed back as convertView.
 */
package com.brisatra.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisatra.camera.R;

public class TimeLapseListAdapter extends BaseAdapter {
    private final Context context;
    private final String[] values;
    private int selectedPosition;

    public TimeLapseListAdapter(Context context, String[] values, int selectedPosition) {
        this.context = context;
        this.values = values;
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * This only stores the index; the caller must call notifyDataSetChanged for the tick to move,
     * since nothing is redrawn here.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Object getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_timelapse_list, parent, false);
        }
        ((TextView) row.findViewById(R.id.tv_item)).setText(values[position]);
        // INVISIBLE rather than GONE keeps the tick's space in every row, so reused rows line up
        // the same. A selected position outside 0 to count-1, such as -1, ticks no row.
        row.findViewById(R.id.iv_tick).setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
