/*
 * Shows a color swatch whose content is clipped to rounded corners. The constructor inflates a
 * layout, finds the hook image, the colored container and the tip label, then hides the hook and
 * clears the label. Drawing paints a white rounded shape into an offscreen layer and draws the
 * normal view content over it with SRC_IN, so the corners come out transparent. onLayout sets the
 * rect that draw uses. Setters change hook visibility, the label preset and the container's RGB
 * background.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvara.quartzlamp.R;

/** 颜色按钮 */
public class ColorBtn extends RelativeLayout
{
    private final RectF roundRect = new RectF();
    /**
     * Starts in dp and init turns it into px, e.g. 20 at density 3.0 becomes 60 px; setCorner
     * stores its argument as given, with no scaling.
     */
    private float cornerRadius = 20;
    private final Paint maskPaint = new Paint();
    private final Paint zonePaint = new Paint();
    ImageButton hook;
    RelativeLayout relativeLayout;
    TextView textView;
    public ColorBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.button_color,this);
        init();
        hook = findViewById(R.id.hook);
        relativeLayout = findViewById(R.id.container_color_btn);
        textView = findViewById(R.id.text_tip);
        // The child views must be found before these calls, since both setters use them.
        setShowHook(false);
        setBtnType(1);
    }

    private void init()
    {
        maskPaint.setAntiAlias(true);
        // SRC_IN keeps source pixels only where the destination already has pixels, which here is
        // the white rounded shape.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        zonePaint.setAntiAlias(true);
        zonePaint.setColor(0xFFFFFFFF);

        // DisplayMetrics 类,用于描述一般的与显示有关的信息，如显示大小、密度、字体等。
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        //还可以作为画素(px)和 dp(以及 sp)之间的换算。
        // 根据手机屏幕分辨率动态设置半径。
        cornerRadius *= metrics.density;
    }

    /**
     * 设置绘制区域 圆角大小
     */
    public void setCorner(float radius)
    {
        this.cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Local coordinates covering the whole view; before the first layout the rect is empty.
        roundRect.set(0, 0, getWidth(), getHeight());
    }

    @Override
    public void draw(Canvas canvas)
    {
        canvas.saveLayer(roundRect, zonePaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius,
                zonePaint);
        // Children draw into this layer; when it is restored, maskPaint's SRC_IN merges them onto
        // the rounded shape below.
        canvas.saveLayer(roundRect, maskPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
    }

    /**
     * 设置是否选中
     * @param isShow
     */
    public void setShowHook(boolean isShow){
        if(isShow){
            hook.setVisibility(VISIBLE);
        }else{
            // INVISIBLE, unlike GONE, keeps the hook's space in the layout.
            hook.setVisibility(INVISIBLE);
        }
    }
    /**
     * 设置显示文字内容和颜色
     * @param btnType 1： "" ; 2;"CCT"  3:"W"
     * */
    public void setBtnType(int btnType){
        // Values other than 1 to 3 change nothing.
        switch (btnType){
            case 1:
                textView.setText("");
                break;
            case 2:
                textView.setText("CCT");
                textView.setTextColor(Color.argb(66,66,66,66));
                setBackGroundColor(255,255,0);
                break;
            case 3:
                textView.setText("W");
                textView.setTextColor(Color.argb(66,66,66,66));
                setBackGroundColor(255,255,255);
                break;
        }
    }
    /**
     * 设置颜色
     * */
    public void setBackGroundColor(int r,int g,int b){
        relativeLayout.setBackgroundColor(Color.rgb(r,g,b));
    }
    /**
     * 设置颜色
     * */
    public void setBackGroundColor(int [] rgb){
        // rgb needs at least three entries, used as red, green and blue in 0 to 255.
        relativeLayout.setBackgroundColor(Color.rgb(rgb[0],rgb[1],rgb[2]));
        Log.d("颜色ss" + rgb[0]+":" + rgb[1],rgb[2] + "2");
    }

}
