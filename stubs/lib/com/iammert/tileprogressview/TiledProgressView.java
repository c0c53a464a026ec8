// Stands in for com.iammert.tileprogressview.TiledProgressView (served only by JitPack): a horizontal bar
// filled from the left in the loading colour over the bar colour, by a progress of 0 to 100.
package com.iammert.tileprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public class TiledProgressView extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint loadingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile float progress = 0f;

    public TiledProgressView(Context context) {
        this(context, null);
    }

    public TiledProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TiledProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barPaint.setColor(Color.LTGRAY);
        loadingPaint.setColor(Color.DKGRAY);
    }

    public void setColorRes(int colorRes) {
        barPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void setLoadingColorRes(int colorRes) {
        loadingPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    // progress in percent, 0 to 100; may be called from any thread.
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (8 * getResources().getDisplayMetrics().density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, barPaint);
        if (progress > 0f) {
            canvas.drawRoundRect(0, 0, Math.max(h, w * progress / 100f), h, h / 2, h / 2, loadingPaint);
        }
    }
}
