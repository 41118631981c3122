/*
 * Stand-in for recyclerview-v7's RecyclerView, which no registry here serves: only the members the
 * app calls. Rows are laid out by a GridView (one column, or the GridLayoutManager's span count);
 * each row keeps its ViewHolder, and a row scrolled away is bound again for another position.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class RecyclerView extends GridView {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The hint is ignored here, while the real RecyclerView uses it to skip remeasuring itself
     * when adapter changes leave its size unchanged.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layout) {
        setNumColumns(layout.spanCount);
    }

    public void setAdapter(Adapter<?> adapter) {
        setAdapter(adapter == null ? null : adapter.rows);
    }

    public abstract static class LayoutManager {
        final int spanCount;

        LayoutManager(int spanCount) {
            this.spanCount = spanCount;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getPosition() {
            return position;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final BaseAdapter rows = new BaseAdapter() {
            @Override
            public int getCount() {
                return getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            @SuppressWarnings("unchecked")
            public View getView(int position, View convertView, ViewGroup parent) {
                VH holder = convertView == null ? onCreateViewHolder(parent, 0) : (VH) convertView.getTag();
                holder.itemView.setTag(holder);
                holder.position = position;
                onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /**
         * Every visible row is rebound and the position is ignored, unlike the real RecyclerView,
         * which rebinds only that item.
         */
        public final void notifyItemChanged(int position) {
            rows.notifyDataSetChanged();
        }

        public final void notifyItemInserted(int position) {
            rows.notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            rows.notifyDataSetChanged();
        }
    }
}
