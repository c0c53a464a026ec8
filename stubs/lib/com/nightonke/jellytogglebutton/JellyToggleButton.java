// Stands in for com.nightonke.jellytogglebutton.JellyToggleButton (com.nightonke:jellytogglebutton, served only by
// jcenter): a two-state switch whose thumb slides between left (process 0) and right (process 1) on a tap,
// telling the listener each step of the slide.
package com.nightonke.jellytogglebutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class JellyToggleButton extends View {

    public interface OnStateChangeListener {
        void onStateChange(float process, State state, JellyToggleButton jtb);
    }

    private static final int LEFT_COLOR = Color.GRAY;
    private static final int RIGHT_COLOR = Color.rgb(0x2E, 0x7D, 0x32);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float process = 0f;
    private OnStateChangeListener listener;

    public JellyToggleButton(Context context) {
        this(context, null);
    }

    public JellyToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JellyToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                slideTo(process < 0.5f ? 1f : 0f);
            }
        });
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    private void slideTo(final float target) {
        ValueAnimator animator = ValueAnimator.ofFloat(process, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (value == process) {
                    return;
                }
                process = value;
                State state = process == 0f ? State.LEFT : process == 1f ? State.RIGHT
                        : target == 1f ? State.LEFT_TO_RIGHT : State.RIGHT_TO_LEFT;
                invalidate();
                if (listener != null) {
                    listener.onStateChange(process, state, JellyToggleButton.this);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (56 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        paint.setColor(process < 0.5f ? LEFT_COLOR : RIGHT_COLOR);
        canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        float radius = h / 2 - h / 10;
        // The thumb is always a plain circle here, while the library deforms it into its jelly
        // shape as it slides.
        canvas.drawCircle(h / 2 + process * (w - h), h / 2, radius, paint);
    }
}
