/*
 * A resizable rectangular selection frame that reshapes itself by calling layout() in response to
 * touch drags. ACTION_DOWN snapshots the finger's raw position and the view's bounds, and every
 * ACTION_MOVE recomputes the bounds from that snapshot. A drag that starts in a 70 px corner zone
 * resizes the box proportionally, with the opposite corner fixed. A drag from elsewhere moves the
 * one edge it started near. Each layout change passes through onLayout, which stores the new size
 * that onDraw uses to paint the border, the tinted fill and the eight handle bitmaps.
 */
package com.dalredex.xincheweishi.common.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dalredex.xincheweishi.R;

/**
 * The frame is drawn entirely in onDraw; the bitmap-fitting and two-finger helpers further down
 * keep their results in fields only.
 */
public class ZoomImageView extends View {

    /**
     * 控件宽
     */
    private int width;

    /**
     * 控件高
     */
    private int height;

    /**
     * 初始化状态常量
     */
    public static final int STATUS_INIT = 1;

    /**
     * Ratio of the dragged diagonal to the start diagonal; it stays -1 until the first corner
     * drag.
     */
    private float scaledRatio = -1;
    /**
     * Reset and rebuilt by initBitmap on each call, so it holds no transform between calls.
     */
    private Matrix matrix = new Matrix();

    /**
     * 当前图片的宽
     */
    private float currentBitmapWidth;

    /**
     * 当前图片的高
     */
    private float currentBitmapHeight;

    /**
     * 记录上次触摸屏幕的中点横坐标
     */
    private float centerPointX;

    /**
     * 记录上次触摸屏幕的中点纵坐标
     */
    private float centerPointY;

    private float lastXMove = -1;
    private float lastYMove = -1;

    /**
     * Offsets written by initBitmap when it centres the bitmap.
     */
    private float totalTranslateX;
    private float totalTranslateY;
    private Bitmap sourceBitmap;

    private int currentStatus;
    private int screenW;
    private int screenH;
    /**
     * Set once a move enters corner mode, so the rest of that gesture keeps scaling until up or
     * cancel.
     */
    private boolean isDoubleScan;
    /**
     * Set once a move enters side mode; it blocks corner mode until up or cancel.
     */
    private boolean isSingeScan;
    private float movedDistanceX;
    private float movedDistanceY;
    private float totalRatio;

    /**
     * 初始比例
     */
    private float initRatio;

    /**
     * Corner-zone flags computed at ACTION_DOWN; at most one is acted on, checked in the order LT,
     * RB, LB, RT.
     */
    private boolean mLT;
    /**
     * Left, top, width and height captured at ACTION_DOWN; every move computes new bounds from
     * these, not from the current bounds.
     */
    private int mLDown;
    private int mTDown;
    private int mWDown;
    private int mHDown;
    private boolean mLB;
    private boolean mRT;
    private boolean mRB;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN.
     */
    private float mXStar;
    private float mYStar;
    /**
     * Last raw position that was acted on, so a repeated identical move event is skipped; it is
     * not reset on ACTION_DOWN.
     */
    private float mRawX;
    private float mRawY;

    /**
     * Eight separate decodes of the same handle image, one per corner and side midpoint.
     */
    private final Bitmap sourceBitmapLT;
    private final Bitmap sourceBitmapLB;
    private final Bitmap sourceBitmapRT;
    private final Bitmap sourceBitmapRB;
    private final Bitmap sourceBitmapLZ;
    private final Bitmap sourceBitmapTZ;
    private final Bitmap sourceBitmapBZ;
    private final Bitmap sourceBitmapRZ;
    private final Paint mPaint;
    private final Paint mBgPaint;
    /**
     * The handle bitmap's height, used as both its width and height when placing handles and
     * insetting lines.
     */
    private final int mPointHeight;
    /**
     * Diagonal of the box at ACTION_DOWN; it is the divisor for scaledRatio.
     */
    private double mLineDis;
    private double lastFingerDis;
    /**
     * Diagonal of a 150 x 150 box, about 212.13.
     */
    private final double mMinLinesDic;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        sourceBitmapLT = BitmapFactory.decodeResource(context.getResources(), R.mipmap.point);
        sourceBitmapLB = BitmapFactory.decodeResource(context.getResources(), R.mipmap.point);
        sourceBitmapRT = BitmapFactory.decodeResource(context.getResources(), R.mipmap.point);
        sourceBitmapRB = BitmapFactory.decodeResource(context.getResources(), R.mipmap.point);
        sourceBitmapLZ = BitmapFactory.decodeResource(context.getResources(), R.mipmap.point);
        sourceBitmapTZ = BitmapFactory.decodeResource(context.getResources(), R.mipmap.point);
        sourceBitmapBZ = BitmapFactory.decodeResource(context.getResources(), R.mipmap.point);
        sourceBitmapRZ = BitmapFactory.decodeResource(context.getResources(), R.mipmap.point);

        screenW = getResources().getDisplayMetrics().widthPixels;
        screenH = getResources().getDisplayMetrics().heightPixels;

        mPaint = new Paint();
        // Opaque dark red, 7 px wide, for the border lines.
        mPaint.setARGB(255, 191, 0, 0);
        mPaint.setStrokeWidth(7);

        mBgPaint = new Paint();
        // Alpha 112 of 255 gives a semi-transparent pink fill.
        mBgPaint.setARGB(112, 255, 160, 160);
        mPointHeight = sourceBitmapLT.getHeight();
        currentStatus = STATUS_INIT;

        mMinLinesDic = distanceBetweenPoint(150, 150);
    }

    /**
     * 布局变化时记录控件宽高
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a real bounds change updates the stored size, and the layout() calls during a drag
        // cause exactly such changes.
        if (changed) {
            width = getWidth();
            height = getHeight();
        }
    }

    /**
     * 把扫描框重置到屏幕中间
     */
    public void setResertView() {
        // Centres a square whose side is one third of the screen width. On a 1080 x 1920 screen
        // that gives bounds (360, 780, 720, 1140), a 360 px square.
        layout(screenW / 3, screenH / 2 - screenW / 6, screenW / 3 * 2, screenH / 2 + screenW / 6);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * 拖动边或角来调整扫描框的位置和大小
     *
     * @param event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:

                mXStar = event.getRawX();
                mYStar = event.getRawY();

                mWDown = getWidth();
                mHDown = getHeight();

                mLDown = getLeft();
                mTDown = getTop();

                // Start diagonal: a 300 x 400 box gives 500.
                mLineDis = distanceBetweenPoint(mWDown, mHDown);

                // Each corner zone is a 70 x 70 square inside that corner, but the raw screen
                // point is compared with getLeft()/getTop(), which are parent coordinates, so the
                // zones line up only when the parent's origin is at the screen origin.
                mLT = mXStar < (mLDown + 70) && mYStar < (mTDown + 70);
                mLB = mXStar < (mLDown + 70) && mYStar > (mTDown + mHDown - 70);
                mRT = mXStar > (mLDown + mWDown - 70) && mYStar < (mTDown + 70);
                mRB = mXStar > (mLDown + mWDown - 70) && mYStar > (mTDown + mHDown - 70);

                break;


            case MotionEvent.ACTION_CANCEL:
                isDoubleScan = false;
                isSingeScan = false;
                break;

            case MotionEvent.ACTION_UP:
                // Clearing both mode flags (also on cancel) lets the next gesture choose corner or
                // side mode again.
                isDoubleScan = false;
                isSingeScan = false;
                break;

            case MotionEvent.ACTION_MOVE:

                float mEventRawX = event.getRawX();
                float mEventRawY = event.getRawY();

                // Travel is measured from the down point, not from the previous move event.
                float moveX = mEventRawX - mXStar;
                float moveY = mEventRawY - mYStar;

                if (mRawY != mEventRawY || mRawX != mEventRawX) {
                    // A 10 px dead zone on both axes keeps small jitters from starting either
                    // mode.
                    if (moveX > 10 || moveX < -10 || moveY > 10 || moveY < -10) {
                        mRawY = mEventRawY;
                        mRawX = mEventRawX;

                        // Corner mode is chosen only if no side drag has begun in this gesture,
                        // and it stays chosen once entered.
                        if ((mLT || mLB || mRT || mRB || isDoubleScan) && !isSingeScan) {
                            isDoubleScan = true;

                            double dragLineDis = 0;

                            // The new diagonal comes from the start size grown or shrunk by the
                            // travel toward the dragged corner. For RB on a 300 x 400 box dragged
                            // by (+60, +80): 360 x 480, diagonal 600.
                            if (mLT) {
                                dragLineDis = distanceBetweenPoint(mWDown - moveX, mHDown - moveY);
                            } else if (mRB) {
                                dragLineDis = distanceBetweenPoint(mWDown + moveX, mHDown + moveY);
                            } else if (mLB) {
                                dragLineDis = distanceBetweenPoint(mWDown - moveX, mHDown + moveY);
                            } else if (mRT) {
                                dragLineDis = distanceBetweenPoint(mWDown + moveX, mHDown - moveY);
                            }

                            // Continuing the example, 600 / 500 = 1.2, so the box becomes 360 x
                            // 480 with its aspect ratio kept.
                            scaledRatio = (float) (dragLineDis / mLineDis);

                            Log.d("scaledRatio", "scaledRatio=" + scaledRatio + " x =" + mEventRawX + " y=" + mEventRawY + "moveX = " + moveX + "moveY =" + moveY + " moveDis=" + dragLineDis);

                            // A zero ratio happens when the dragged corner reaches the opposite
                            // one; it is skipped so no size is computed from it.
                            if (scaledRatio > 0) {

                                int w1 = (int) (scaledRatio * mWDown);
                                int h1 = (int) (scaledRatio * mHDown);

                                // Width and height are clamped to [150, screen - 10] separately,
                                // so at a limit the aspect ratio is no longer kept.
                                if (w1 > (screenW - 10)) {
                                    w1 = screenW - 10;
                                }
                                if (w1 < 150) {
                                    w1 = 150;
                                }

                                if (h1 > (screenH - 10)) {
                                    h1 = screenH - 10;
                                }
                                if (h1 < 150) {
                                    h1 = 150;
                                }

                                // The corner opposite the dragged one stays fixed; only the
                                // dragged corner's coordinates change.
                                if (mLT) {
                                    layout(mLDown + mWDown - w1, mTDown + mHDown - h1, mLDown + mWDown, mTDown + mHDown);
                                } else if (mRB) {
                                    layout(mLDown, mTDown, mLDown + w1, mTDown + h1);
                                } else if (mLB) {
                                    layout(mLDown + mWDown - w1, mTDown, mLDown + mWDown, mTDown + h1);
                                } else if (mRT) {
                                    layout(mLDown, mTDown + mHDown - h1, mLDown + w1, mTDown + mHDown);
                                }
                            }
                        } else {
                            int moveWidth;
                            int moveHeight;

                            // Side mode is locked in even when the touch started near no edge, in
                            // which case no branch below calls layout() and the box stays still.
                            isSingeScan = true;

                            // The axis with the larger travel picks between a horizontal and a
                            // vertical edge drag.
                            if (Math.abs(moveX) > Math.abs(moveY)) {
                                // The edge moves two thirds of the finger travel, so a 90 px drag
                                // moves it 60 px.
                                moveWidth = (int) (moveX / 3 * 2);
                                // The minimum-size check applies to the shrinking side only and
                                // uses the full finger travel, not the two-thirds step. A 400 px
                                // wide box can shrink only while the drag is under 250 px.
                                if (moveX > 10) {
                                    if (mXStar < mLDown + 70 && (mWDown - moveX) > 150) {
                                        // When the left edge moves right, the left and top are
                                        // kept at least 10 px and the right and bottom at most
                                        // screen size - 10.
                                        layout(mLDown + moveWidth > 10 ? mLDown + moveWidth : 10
                                                , mTDown > 10 ? mTDown : 10,
                                                mWDown + mLDown < (screenW - 10) ? mWDown + mLDown : screenW - 10,
                                                mHDown + mTDown < (screenH - 10) ? mHDown + mTDown : screenH - 10);
                                    } else if (mXStar > mLDown + mWDown - 70) {
                                        layout(mLDown, mTDown,
                                                mWDown + mLDown + moveWidth,
                                                mHDown + mTDown);
                                    }
                                } else if (moveX < -10) {
                                    // A left edge dragged left and a right edge dragged right make
                                    // the box grow, so no minimum-size check is applied to them.
                                    if (mXStar < mLDown + 70) {
                                        layout(mLDown + moveWidth,
                                                mTDown,
                                                mWDown + mLDown,
                                                mHDown + mTDown);
                                    } else if (mXStar > mLDown + mWDown - 70 && (mWDown + moveX) > 150) {
                                        layout(mLDown, mTDown,
                                                mWDown + mLDown + moveWidth,
                                                mHDown + mTDown);
                                    }
                                }
                            } else {
                                // The vertical branch mirrors the horizontal one with top and
                                // bottom edges and the same 70 px zones, 150 px limit and
                                // two-thirds step.
                                moveHeight = (int) (moveY / 3 * 2);
                                if (moveY > 10) {

                                    if (mYStar < mTDown + 70 && (mHDown - moveY) > 150) {
                                        layout(mLDown,
                                                mTDown + moveHeight,
                                                mWDown + mLDown,
                                                mHDown + mTDown);
                                    } else if (mYStar > mTDown + mHDown - 70) {
                                        layout(mLDown, mTDown,
                                                mWDown + mLDown,
                                                mHDown + mTDown + moveHeight);
                                    }
                                } else if (moveY < -10) {
                                    if (mYStar < mTDown + 70) {
                                        layout(mLDown,
                                                mTDown + moveHeight,
                                                mWDown + mLDown,
                                                mHDown + mTDown);
                                    } else if (mYStar > mTDown + mHDown - 70 && (mHDown + moveY) > 150) {
                                        layout(mLDown, mTDown,
                                                mWDown + mLDown,
                                                mHDown + mTDown + moveHeight);
                                    }
                                }
                            }
                        }
                    }
                }

                break;
        }

        // Every event is consumed, so the view keeps receiving the move and up events of the
        // gesture it started.
        return true;
    }

    /**
     * 按缩放比例调整大小并在屏幕中居中
     */
    private void doubleScan() {
        // Scales the stored size by the last corner ratio and clamps each side to [300, screen
        // size].
        int w1 = (int) (scaledRatio * width);
        int h1 = (int) (scaledRatio * height);
        if (w1 > screenW) {
            w1 = screenW;
        }
        if (w1 < 300) {
            w1 = 300;
        }
        if (h1 > screenH) {
            h1 = screenH;
        }
        if (h1 < 300) {
            h1 = 300;
        }
        // Centres the box on the screen: a 600 x 450 box on 1080 x 1920 gets left 240, top 735.
        int l1 = (int) (Double.valueOf(screenW - w1) / 2);
        int t1 = (int) (Double.valueOf(screenH - h1) / 2);
        layout(l1, t1, l1 + w1, t1 + h1);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Lines and fill are inset by half a handle so they pass through the centres of the corner
        // handles drawn at the view's edges.
        int h = mPointHeight / 2;
        canvas.drawLine(0 + h, h, width - h, h, mPaint);
        canvas.drawLine(0 + h, height - h, width - h, height - h, mPaint);
        canvas.drawLine(width - h, 0 + h, width - h, height - h, mPaint);
        canvas.drawLine(h, h, h, height - h, mPaint);

        // The translucent fill covers the same inset rectangle as the border.
        canvas.drawRect(h, h, width - h, height - h, mBgPaint);

        // Each corner handle is flush with its corner of the view.
        canvas.drawBitmap(sourceBitmapLT, 0, 0, null);
        canvas.drawBitmap(sourceBitmapLB, 0, height - mPointHeight, null);
        canvas.drawBitmap(sourceBitmapRT, width - mPointHeight, 0, null);
        canvas.drawBitmap(sourceBitmapRB, width - mPointHeight, height - mPointHeight, null);

        // Side handles are centred on the midpoint of each edge.
        canvas.drawBitmap(sourceBitmapLZ, 0, (height - mPointHeight) / 2, null);
        canvas.drawBitmap(sourceBitmapTZ, (width - mPointHeight) / 2, 0, null);
        canvas.drawBitmap(sourceBitmapBZ, (width - mPointHeight) / 2, height - mPointHeight, null);
        canvas.drawBitmap(sourceBitmapRZ, width - mPointHeight, (height - mPointHeight) / 2, null);
    }

    /**
     * Fits sourceBitmap into the view and draws it; nothing is drawn while sourceBitmap is null.
     */
    private void initBitmap(Canvas canvas) {
        if (sourceBitmap != null) {
            matrix.reset();
            int bitmapWidth = sourceBitmap.getWidth();
            int bitmapHeight = sourceBitmap.getHeight();
            // A bitmap that fits on both axes is drawn at 1:1 and centred.
            if (bitmapWidth <= width && bitmapHeight <= height) {
                // 当图片的宽高都小于界面宽高时，将图片居中显示
                float translateX = (width - sourceBitmap.getWidth()) / 2f;
                float translateY = (height - sourceBitmap.getHeight()) / 2f;
                matrix.postTranslate(translateX, translateY);
                totalTranslateX = translateX;
                totalTranslateY = translateY;
                initRatio = 1f;
                totalRatio = 1f;
                currentBitmapWidth = bitmapWidth;
                currentBitmapHeight = bitmapHeight;
            } else {
                // 当图片的宽或高大于界面宽高时，将图片按一定比例缩放，然后居中显示
                if (bitmapWidth - width > bitmapHeight - height) {
                    // Scaling is by the axis that overflows more. A 2000 x 1000 bitmap in a 1000 x
                    // 800 view overflows 1000 against 200, so the ratio is 0.5, the result is 1000
                    // x 500 and it is shifted down 150.
                    float ratio = width / (bitmapWidth * 1.0f);
                    matrix.postScale(ratio, ratio);
                    float translateY = (height - (bitmapHeight * ratio)) / 2f;
                    matrix.postTranslate(0, translateY);
                    totalTranslateY = translateY;
                    initRatio = ratio;
                    totalRatio = ratio;
                } else {
                    float ratio = height / (bitmapHeight * 1.0f);
                    matrix.postScale(ratio, ratio);
                    float translateX = (width - (bitmapWidth * ratio)) / 2f;
                    matrix.postTranslate(translateX, 0);
                    totalTranslateX = translateX;
                    initRatio = ratio;
                    totalRatio = ratio;
                }
                // The displayed size is the source size times the chosen ratio, recorded for later
                // use.
                currentBitmapWidth = bitmapWidth * initRatio;
                currentBitmapHeight = bitmapHeight * initRatio;
            }
            canvas.drawBitmap(sourceBitmap, matrix, null);
        }
    }

    /**
     * 计算两个手指之间的距离。
     *
     * @param event
     * @return 两个手指之间的距离
     */
    private double distanceBetweenFingers(MotionEvent event) {
        // Requires an event with at least two pointers; the pointers at indices 0 and 1 are used.
        float disX = Math.abs(event.getX(0) - event.getX(1));
        float disY = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(disX * disX + disY * disY);
    }

    /**
     * 根据两条直角边计算斜边长度
     *
     * @param one
     * @param two
     * @return 斜边长度
     */
    private double distanceBetweenPoint(double one, double two) {
        // Hypotenuse of the two legs, for example 150 and 150 give about 212.13.
        return Math.sqrt(one * one + two * two);
    }

    /**
     * 计算两个手指之间中心点的坐标。
     *
     */
    private void centerPointBetweenFingers(MotionEvent event) {
        float xPoint0 = event.getX(0);
        float yPoint0 = event.getY(0);
        float xPoint1 = event.getX(1);
        float yPoint1 = event.getY(1);
        // The midpoint is stored in view-local coordinates, since getX/getY are relative to the
        // view.
        centerPointX = (xPoint0 + xPoint1) / 2;
        centerPointY = (yPoint0 + yPoint1) / 2;
    }
}
