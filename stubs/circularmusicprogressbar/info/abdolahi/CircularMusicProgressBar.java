// Stand-in for the CircularMusicProgressBar library (not served by any registry here): an image
// with a progress ring round it; a touch reports the percent that its angle from the top gives.
package info.abdolahi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CircularMusicProgressBar extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float value;
    private OnCircularSeekBarChangeListener listener;

    public CircularMusicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(255, 179, 0));
    }

    /** Progress in percent. */
    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public void setOnCircularBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only lifting a finger reports progress here, and onClick and onLongPress are never
        // called, unlike the library, which calls them on taps and long presses.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
            listener.onProgressChanged(this, (int) (((angle + 360) % 360) * 100 / 360), true);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.max(4, Math.min(getWidth(), getHeight()) / 30f);
        paint.setStrokeWidth(stroke);
        RectF ring = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(ring, -90, value * 360 / 100, false, paint);
    }
}
