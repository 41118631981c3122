/*
 * Stand-in for the antistatic.spinnerwheel library (see AbstractWheel): the vertical wheel the
 * layouts use.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

public class WheelVerticalView extends AbstractWheelView {

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
