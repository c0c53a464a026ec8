// Stands in for com.simplify.ink.InkView (com.simplify:ink; the served 1.0.0 lacks isViewEmpty): a view the
// user signs on with a finger, keeping the strokes as a path.
package com.simplify.ink;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class InkView extends View {

    private final Path strokes = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean empty = true;

    public InkView(Context context) {
        this(context, null);
    }

    public InkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                strokes.moveTo(x, y);
                // A tap alone leaves a dot.
                strokes.lineTo(x + 0.1f, y);
                empty = false;
                break;
            // Strokes here are straight segments of one fixed width; the library smooths them into
            // curves and can vary the width with speed.
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    strokes.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                strokes.lineTo(x, y);
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(strokes, paint);
    }

    // Removes every stroke.
    public void clear() {
        strokes.reset();
        empty = true;
        invalidate();
    }

    // True while nothing has been drawn since creation or the last clear().
    public boolean isViewEmpty() {
        return empty;
    }

    // The strokes on a transparent bitmap of the view's size.
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPath(strokes, paint);
        return bitmap;
    }
}
