/*
 * Stand-in for recyclerview-v7's GridLayoutManager (see RecyclerView): spanCount rows a line.
 */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
        super(spanCount);
    }
}
