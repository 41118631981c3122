package com.brisatra.camera.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.brisatra.camera.R;

public class GridLines extends View {

    /**
     * Divides the height, and also counts the horizontal lines; the last one lies on the bottom
     * edge.
     */
    private static int TOTAL_GRID_HORIZONTAL_LINES = 5;
    Paint paint;
    Paint sidePaint;
    /**
     * Stroke width in px; the grey line is drawn PRIMARY_STROKE_WIDTH - 1 px past each primary
     * line.
     */
    private int PRIMARY_STROKE_WIDTH = 3;

    public GridLines(Context context) {
        super(context);
        init(context);
    }

    public GridLines(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridLines(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(PRIMARY_STROKE_WIDTH);

        //Border colors
        sidePaint = new Paint();
        sidePaint.setColor(context.getResources().getColor(R.color.grid_secondry_grey));
        sidePaint.setAntiAlias(true);
        sidePaint.setStyle(Paint.Style.STROKE);
        sidePaint.setStrokeWidth(1);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Log.d("BrisaTra", "onDraw GridLines");
        int cHeight = canvas.getHeight();
        int cWidth = canvas.getWidth();
        int total_grid_vertical_lines;
        // Needs a canvas at least 5 px tall; below that the spacing is 0 and the division on the
        // next line throws ArithmeticException. Example: a 720 x 1000 canvas gives a spacing of
        // 200, and 720 / 200 gives 3.
        int squareLineLength = cHeight/TOTAL_GRID_HORIZONTAL_LINES;

        total_grid_vertical_lines = cWidth/squareLineLength;

        //Show horizontal lines
        for (int i = 1; i <= TOTAL_GRID_HORIZONTAL_LINES; i++) {
            // For a 1000 px height these fall at y = 200, 400, 600, 800 and 1000; none is drawn at
            // y = 0.
            canvas.drawLine(0, i * squareLineLength, cWidth, i * squareLineLength, paint);
            //Grey colour primary grid
            canvas.drawLine(0, i * squareLineLength + PRIMARY_STROKE_WIDTH - 1, cWidth, i * squareLineLength + PRIMARY_STROKE_WIDTH - 1, sidePaint);
        }

        //Show vertical lines
        int widthOffset = (cWidth % squareLineLength) / 2;
        // Starting at 0 draws total + 1 lines. Continuing the example, the offset is (720 % 200) /
        // 2 = 60, so lines fall at x = 60, 260, 460 and 660, leaving 60 px on each side.
        for (int i = 0; i <= total_grid_vertical_lines; i++) {
            canvas.drawLine(i * squareLineLength + widthOffset, 0, i * squareLineLength + widthOffset, cHeight, paint);
            //Grey colour primary grid
            canvas.drawLine(i * squareLineLength + widthOffset + PRIMARY_STROKE_WIDTH - 1, 0, i * squareLineLength + widthOffset + PRIMARY_STROKE_WIDTH - 1, cHeight, sidePaint);
        }
    }
}
