/*
 * Stand-in for recyclerview-v7's LinearLayoutManager (see RecyclerView): one row a line.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
        super(1);
    }
}
