/*
 * A RelativeLayout that inflates a week-day button layout, clips everything it draws to a rounded
 * rectangle, and offers setters for its background colour, text colour and label. The setters use
 * the container and label that only the two-argument constructor inflates and looks up. onLayout
 * sizes the rectangle that draw later uses as both layer bounds and mask shape.
 */
package com.fenvara.quartzlamp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvara.quartzlamp.R;

public class WeekBtn extends RelativeLayout {
    private final RectF roundRect = new RectF();
    /**
     * Held in dp until init multiplies it by screen density, e.g. 40 at density 2.0 becomes 80 px;
     * setCorner stores its argument as given, without scaling.
     */
    private float cornerRadius = 40;
    private final Paint maskPaint = new Paint();
    private final Paint zonePaint = new Paint();
    RelativeLayout relativeLayout;
    TextView textView;

    public WeekBtn(Context context) {
        super(context);
    }

    public WeekBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.button_week, this);
        init();
        relativeLayout = findViewById(R.id.container);
        textView = findViewById(R.id.text_tip);
        // Runs after both views are found, so every inflated button starts in the unselected look.
        setSelect(false);
    }

    public WeekBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        zonePaint.setAntiAlias(true);
        zonePaint.setColor(Color.WHITE);
        float density = getResources().getDisplayMetrics().density;
        cornerRadius = cornerRadius * density;
    }

    public void setCorner(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Kept equal to the view's full bounds after each layout, so the mask follows size
        // changes.
        roundRect.set(0, 0, getWidth(), getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        // Draw a rounded-rect mask, then draw the children with SRC_IN so they are clipped to it
        canvas.saveLayer(roundRect, zonePaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, zonePaint);
        // This inner layer is composited with SRC_IN when restored, keeping child pixels only
        // where the rounded mask below is opaque.
        canvas.saveLayer(roundRect, maskPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
    }

    public void setSelect(boolean isSelect) {
        if (isSelect) {
            relativeLayout.setBackgroundColor(getResources().getColor(R.color.blue));
            textView.setTextColor(Color.BLACK);
        } else {
            relativeLayout.setBackgroundColor(getResources().getColor(R.color.gray_line));
            textView.setTextColor(Color.BLACK);
        }
    }

    public void setSelect(byte isSelect) {
        // Only exactly 0x01 counts as selected; any other byte gives the unselected look.
        if (isSelect == 0x01) {
            relativeLayout.setBackgroundColor(Color.rgb(0,0,255));
            textView.setTextColor(Color.WHITE);
        } else {
            relativeLayout.setBackgroundColor(Color.argb(0x42,0x42,0x42,0x42));
            textView.setTextColor(Color.BLACK);
        }
    }

    public void setWeekString(String weekStr) {
        textView.setText(weekStr);
    }
    public void setBackGroundColor(int[] mRGB){
        // Reads red, green and blue from indexes 0 to 2, so the array needs at least three
        // entries.
        relativeLayout.setBackgroundColor(Color.rgb(mRGB[0], mRGB[1], mRGB[2]));
        Log.d("颜色ss"+mRGB[0]+":"+mRGB[1],mRGB[2]+"2");
    }
}
