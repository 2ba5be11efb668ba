/*
 * Animates an ImageView's layout height from a start value to an end value over 500 ms. Each frame
 * interpolates the height with ValueUtil.evalute, rounds it, writes it into the view's layout
 * params and requests a new layout.
 */
package com.dalredex.xincheweishi.common.weight;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class ResetAnimation extends Animation {

    private ImageView mImageView;
    private int mStartHeight;
    private int mEndHeight;

    public ResetAnimation(ImageView imageView, int startHeight, int endHeight) {
        this.mImageView = imageView;
        this.mStartHeight = startHeight;
        this.mEndHeight = endHeight;

        setDuration(500);
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Adding 0.5 before the int cast rounds to nearest: start 0, end 10 at time 0.25 gives 2.5
        // + 0.5 = 3.0, so 3.
        int newHeight = (int) (ValueUtil.evalute(interpolatedTime, mStartHeight, mEndHeight) + 0.5f);
        ViewGroup.LayoutParams params = mImageView.getLayoutParams();
        params.height = newHeight;
        mImageView.requestLayout();
        super.applyTransformation(interpolatedTime, t);
    }
}
