/*
 * Makes a horizontal scroller whose single child is a ViewGroup holding a left panel and a content
 * view. Width rules set on those two grandchildren either reveal the left panel at 50dp or
 * collapse it to zero, while the content view always spans the screen width. onMeasure reapplies
 * the chosen widths before each measure pass, so the showLeftView flag stays in force whatever
 * else changes the layout params. On finger lift while the panel is shown, the view smooth-scrolls
 * back to x = 0 instead of handling the gesture as a normal scroll.
 */
package com.dalredex.xincheweishi.common.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import org.kymjs.kjframe.utils.DensityUtils;

public class MyHorizontalScrollView extends HorizontalScrollView {

    private int mLeftViewWidth;
    private ViewGroup mParent;

    private boolean showLeftView = false;
    private int mScreenW;
    private boolean isFirst;
    private float originalX;

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Screen width and the 50dp panel width are read once here, so a later change in screen width
     * is not picked up by this instance.
     */
    private void init(Context context) {
        mScreenW = DensityUtils.getScreenW(context);
        mLeftViewWidth = DensityUtils.dip2px(context, 50);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Requires child 0 to be a ViewGroup with at least two children; otherwise the cast or
     * getChildAt(1) fails.
     */
    public void showLeftView() {
        Log.e("showLeftView", "showLeftView");
        mParent = (ViewGroup) getChildAt(0);
        mParent.getChildAt(0).getLayoutParams().width = mLeftViewWidth;
        mParent.getChildAt(1).getLayoutParams().width = mScreenW;
        mParent.requestLayout();
    }

    /**
     * hideLeftView only edits layout params, so the false branch must request a layout itself for
     * the collapse to show at once.
     */
    public void setShowLeftView(boolean show) {
        showLeftView = show;
        if (show) {
            showLeftView();
        } else {
            hideLeftView();
            mParent.requestLayout();
        }
    }

    /**
     * Writing the widths before super.onMeasure means this pass already measures the grandchildren
     * at the sizes the flag asks for.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (showLeftView) {
            mParent = (ViewGroup) getChildAt(0);
            mParent.getChildAt(0).getLayoutParams().width = mLeftViewWidth;
            mParent.getChildAt(1).getLayoutParams().width = mScreenW;
        } else {
            hideLeftView();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets mParent as a side effect, which setShowLeftView relies on before calling requestLayout.
     */
    public void hideLeftView() {
        mParent = (ViewGroup) getChildAt(0);
        mParent.getChildAt(0).getLayoutParams().width = 0;
        mParent.getChildAt(1).getLayoutParams().width = mScreenW;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        switch (ev.getAction()) {
            // Only the lift is intercepted, so down and move events still scroll normally until
            // the finger is released.
            case MotionEvent.ACTION_UP:
                if (showLeftView) { // 左边菜单显示时，不允许移动，立即缓慢恢复菜单初始位置
                    smoothScrollTo(0, 0);
                } else {
                    result = super.onTouchEvent(ev);
                }
                break;
            default:
                result = super.onTouchEvent(ev);
                break;
        }
        return result;
    }
}
