package com.brisatra.camera.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brisatra.camera.R;
import com.brisatra.camera.utils.PreferencesValues;

/**
 * Red text is set only when the view is built. Views already on screen keep their colour when
 * night mode changes later.
 */
public class NightModeTextView extends TextView {
    public NightModeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setColor(context);
    }

    /**
     * Constructor that is called when inflating a view from XML.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public NightModeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColor(context);
    }

    public NightModeTextView(Context context) {
        super(context);
        setColor(context);
    }

    private void setColor(Context context) {
        // Outside night mode the colour from XML or the theme is left as is.
        if(PreferencesValues.isNightMode(context)) {
            //Change color to red mode
            setTextColor(getContext().getResources().getColorStateList(R.color.color_red_controls_text));
        }
    }
}
