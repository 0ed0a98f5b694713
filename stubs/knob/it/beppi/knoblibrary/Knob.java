// Stand-in for the Knob view library (not served by any registry here): a dial of a fixed number
// of states; each tap while enabled turns it to the next state, wrapping round.
package it.beppi.knoblibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Knob extends View {
    /**
     * Fixed at six states, and the XML attributes are ignored, whereas the Knob library reads its
     * number of states and look from those attributes.
     */
    private static final int STATES = 6;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state;
    private OnStateChanged onStateChanged;

    public interface OnStateChanged {
        void onState(int state);
    }

    public Knob(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setOnStateChanged(OnStateChanged onStateChanged) {
        this.onStateChanged = onStateChanged;
    }

    @Override
    public boolean performClick() {
        if (isEnabled()) {
            setState((state + 1) % STATES);
            if (onStateChanged != null) {
                onStateChanged.onState(state);
            }
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.9f;
        paint.setColor(isEnabled() ? Color.rgb(106, 27, 154) : Color.GRAY);
        canvas.drawCircle(cx, cy, r, paint);
        double angle = 2 * Math.PI * state / STATES;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(r / 8);
        canvas.drawLine(cx, cy, cx + (float) (Math.sin(angle) * r), cy - (float) (Math.cos(angle) * r), paint);
    }
}
