/*
 * Stand-in for the antistatic.spinnerwheel library, which no registry here serves: only the members
 * the app calls. The wheel shows its current item; a vertical drag of at least one item's height
 * moves to the next item (upwards) or the previous one (downwards) and tells each listener.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheel extends FrameLayout {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private ArrayWheelAdapter<?> viewAdapter;
    private int currentItem;
    private float lastTouchY;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
        this.viewAdapter = viewAdapter;
        showCurrentItem();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setCurrentItem(int index) {
        if (viewAdapter == null || index == currentItem || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        showCurrentItem();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    private void showCurrentItem() {
        removeAllViews();
        if (viewAdapter != null && currentItem < viewAdapter.getItemsCount()) {
            addView(viewAdapter.getItem(currentItem, this));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            float itemHeight = Math.max(getHeight(), 1);
            int steps = (int) ((lastTouchY - event.getY()) / itemHeight);
            if (steps != 0) {
                lastTouchY -= steps * itemHeight;
                setCurrentItem(Math.max(0, Math.min(currentItem + steps, viewAdapter.getItemsCount() - 1)));
            }
        }
        return true;
    }
}
