/*
 * Stand-in for the antistatic.spinnerwheel library (see AbstractWheel): draws the selection divider
 * above and below the current item.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public abstract class AbstractWheelView extends AbstractWheel {
    private Drawable selectionDivider;

    public AbstractWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setSelectionDivider(Drawable selectionDivider) {
        this.selectionDivider = selectionDivider;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selectionDivider != null) {
            // Dividers are a fixed 2 pixels here; the library's vertical wheel sizes them from its
            // selectionDividerHeight attribute.
            selectionDivider.setBounds(0, 0, getWidth(), 2);
            selectionDivider.draw(canvas);
            selectionDivider.setBounds(0, getHeight() - 2, getWidth(), getHeight());
            selectionDivider.draw(canvas);
        }
    }
}
