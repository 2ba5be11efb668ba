package com.dalredex.xincheweishi.common.weight;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

/**
 * Animates a TextView's width from its current width to targetWidth, the width counterpart of
 * ResetAnimation. It sets the width through setWidth, as the rows' reset at bind does.
 */
public class ViewSizeAnimation extends Animation {

    private TextView mView;
    private int mStartWidth;
    private int mTargetWidth;

    public ViewSizeAnimation(TextView view, int targetWidth) {
        this.mView = view;
        this.mStartWidth = view.getWidth();
        this.mTargetWidth = targetWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        mView.setWidth((int) (ValueUtil.evalute(interpolatedTime, mStartWidth, mTargetWidth) + 0.5f));
        super.applyTransformation(interpolatedTime, t);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
