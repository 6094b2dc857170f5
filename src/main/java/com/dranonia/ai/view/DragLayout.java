/*
 * Provides a FrameLayout that the user drags by touch, moving it with view offsets rather than
 * layout parameters. On each move, onTouchEvent shifts the view along every axis whose new edges
 * stay inside the screen, and it adds each applied shift to lastOffsetX or lastOffsetY. onLayout
 * reapplies these totals, so the position survives relayouts until reset() or setVisibility(GONE)
 * clears them. Every touch event is consumed, and each finger lift calls the listener, which must
 * be set first.
 */
package com.dranonia.ai.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class DragLayout extends FrameLayout {

    public DragLayout(Context context) {
        super(context);
        screenHeight = getScreenHeight(context);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenHeight = getScreenHeight(context);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        screenHeight = getScreenHeight(context);
    }

    private int moveX;        // 移动的位置X坐标
    private int moveY;        // 移动的位置Y坐标
    private int lastOffsetX = 0;    // X轴偏移量
    private int lastOffsetY = 0;    // Y轴偏移量
    /**
     * The width comes from the display metrics, while screenHeight uses the real display size.
     */
    private int screenWidth = getResources().getDisplayMetrics().widthPixels;        // 屏幕的宽度
    private int screenHeight;       // 屏幕的高度

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A layout puts the view back in place; this reapplies the total drag offset recorded
        // since the last reset or GONE.
        offsetLeftAndRight(lastOffsetX);
        offsetTopAndBottom(lastOffsetY);
    }


    /**
     * Returns 0 if the lookup throws; then no vertical move can pass the bottom check.
     */
    private int getScreenHeight(Context context) {
        try {
            Point point = new Point();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealSize(point);
            return point.y;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Coordinates are relative to this view. Each applied move shifts the view by the same
        // delta, so the finger stays at its grab point in view coordinates and moveX/moveY need no
        // update during a drag.
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveX = x;
                moveY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int moveTemX = x - moveX;
                int moveTemY = y - moveY;
                int tem_left = getLeft() + moveTemX;
                int tem_right = getRight() + moveTemX;
                int tem_top = getTop() + moveTemY;
                int tem_bottom = getBottom() + moveTemY;

                // Clamping sets left to 0, so the later left > 0 test fails and the horizontal
                // move is dropped. Example: left 5 and delta -10 give -5, clamped to 0, and the
                // view stays at 5.
                if (tem_left < 0) {
                    tem_left = 0;
                    tem_right = getWidth();
                }
                if (tem_top < 0) {
                    tem_top = 0;
                    tem_bottom = getHeight();
                }

                // Each axis is checked on its own. Example: screenWidth 1080, a 200-wide view at
                // left 870, delta +20 gives right 1090, so the horizontal move is skipped while a
                // vertical one can still apply.
                if ((tem_left > 0 && tem_right < screenWidth) ||
                        (tem_top > 0 && tem_bottom < screenHeight)) {
                    if (tem_left > 0 && tem_right < screenWidth) {
                        offsetLeftAndRight(moveTemX);
                        lastOffsetX += moveTemX;
                    }
                    if (tem_top > 0 && tem_bottom < screenHeight) {
                        offsetTopAndBottom(moveTemY);
                        lastOffsetY += moveTemY;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Fires on every lift, including the end of a drag.
                mOnCustomClickListener.onCustomClick();
                break;

        }
        return true;
    }

    public interface OnCustomClickListener {
        void onCustomClick();
    }

    private OnCustomClickListener mOnCustomClickListener;

    public void setOnCustomClickListener(OnCustomClickListener customClickListener) {
        mOnCustomClickListener = customClickListener;
    }

    /**
     * Only clears the stored totals; the view keeps its place until the next layout puts it back.
     */
    public void reset(){
        lastOffsetY = 0;
        lastOffsetX = 0;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // A view hidden with GONE comes back at its laid-out position.
        if(visibility == View.GONE){
            lastOffsetY = 0;
            lastOffsetX = 0;
        }
    }
}
