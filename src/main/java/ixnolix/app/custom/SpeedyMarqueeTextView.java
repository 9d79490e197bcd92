/*
 * Draws a single-line text view with its own ValueAnimator-driven marquee instead of the platform
 * one. setEllipsize(MARQUEE) calls startMarquee, which posts scrollRunnable so the text is
 * measured after layout. restartAnimation then animates scrollOffset from 0 to loopDistance over
 * and over. onDraw shifts the text left by scrollOffset and draws a second copy loopDistance
 * further on, so the loop looks continuous. Any other ellipsize value, new text, or detaching from
 * the window calls stopMarquee, which drops the animator and restores end truncation.
 */
package ixnolix.app.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class SpeedyMarqueeTextView extends AppCompatTextView {
    private boolean running = false;
    /**
     * Pixels the text is shifted left. At 0, onDraw falls back to normal TextView drawing.
     */
    private float scrollOffset = 0;
    private ValueAnimator animator;
    /**
     * Text width plus the gap. It is both the spacing between the two copies and the animator's
     * end value.
     */
    private float loopDistance = 0;

    public SpeedyMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupMarquee();
    }

    private void setupMarquee() {
        setSingleLine(true);
        // Use end truncation until the marquee is started
        super.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopMarquee();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The plain path covers a stopped marquee, text that fits, and the frame at offset 0.
        if (!running || scrollOffset <= 0) {
            super.onDraw(canvas);
            return;
        }

        CharSequence text = getText();
        if (text == null || TextUtils.isEmpty(text)) {
            super.onDraw(canvas);
            return;
        }

        String str = text.toString();
        Paint paint = getPaint();
        
        // Get proper baseline for centering vertically
        int baseline = getBaseline();
        // getBaseline returns -1 when there is no layout yet, so the baseline is worked out from
        // font metrics.
        if (baseline == -1) {
            // No baseline available: center the text vertically within the padding
             int textHeight = paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top;
             int paddingTop = getPaddingTop();
             int paddingBottom = getPaddingBottom();
             int textY = (getHeight() - paddingTop - paddingBottom - textHeight) / 2 - paint.getFontMetricsInt().top;
             baseline = paddingTop + textY;
        }

        float xPadding = getPaddingLeft();
        
        canvas.save();
        // Clip to the view's content area to avoid drawing over other items
        canvas.clipRect(xPadding, 0, getWidth() - getPaddingRight(), getHeight());

        float startX = xPadding - scrollOffset;
        
        // Draw the main text
        canvas.drawText(str, startX, baseline, paint);

        // Draw the second copy for seamless loop
        if (startX + loopDistance < getWidth()) {
            canvas.drawText(str, startX + loopDistance, baseline, paint);
        }

        canvas.restore();
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        if (where == TextUtils.TruncateAt.MARQUEE) {
            startMarquee();
        } else {
            stopMarquee();
            super.setEllipsize(where);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Stops the scroll because the new text would otherwise use the old loopDistance. The
        // marquee stays off until startMarquee is called again.
        if (running) {
            stopMarquee();
        }
        super.setText(text, type);
    }

    public void startMarquee() {
        if (running) return;
        running = true;
        // Clearing ellipsize lets the whole string be drawn rather than a truncated one.
        super.setEllipsize(null); // Disable system ellipsize
        
        // Removing any queued run first keeps at most one scrollRunnable pending.
        removeCallbacks(scrollRunnable);
        post(scrollRunnable);
    }

    public void stopMarquee() {
        running = false;
        removeCallbacks(scrollRunnable);
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator = null;
        }
        scrollOffset = 0;
        // Goes back to the end truncation that setupMarquee set.
        super.setEllipsize(TextUtils.TruncateAt.END); // Restore standard behavior
        invalidate();
    }

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            restartAnimation();
        }
    };

    private void restartAnimation() {
        if (!running) return;

        CharSequence text = getText();
        if (text == null || TextUtils.isEmpty(text)) return;

        Paint paint = getPaint();
        float textWidth = paint.measureText(text.toString());
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        // If text fits, do not scroll.
        if (textWidth <= viewWidth || viewWidth <= 0) {
            scrollOffset = 0;
            invalidate();
            return;
        }

        float gap = viewWidth / 3.0f;
        loopDistance = textWidth + gap;

        // Example: viewWidth 300 and textWidth 600 give gap 100 and loopDistance 700. The duration
        // is (700+300)/300*6000/2 = 10000 ms, which is 70 px per second.
        long durationMs = (long) ((loopDistance + viewWidth) / viewWidth * 6000.0f / 2.0f);
        
        // Cleanup old animator
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
        }

        animator = ValueAnimator.ofFloat(0, loopDistance);
        animator.setDuration(durationMs);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // On restart, scrollOffset jumps from loopDistance back to 0. At that moment the second
        // copy sat exactly at the left padding, so the jump does not show.
        animator.setRepeatMode(ValueAnimator.RESTART);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Guards against a stray update arriving after stopMarquee.
                if (!running) return;
                scrollOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });

        animator.start();
    }
}
