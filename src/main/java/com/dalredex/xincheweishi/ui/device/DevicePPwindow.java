/*
 * Builds a fixed 116 by 84 dp popup with an add-new-car entry and an add-new-group entry. Both
 * entries send clicks to the one listener passed in, so that listener must tell them apart by view
 * id. A transparent background combined with focusable and outside-touchable lets a touch outside
 * close the popup.
 */
package com.dalredex.xincheweishi.ui.device;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dalredex.xincheweishi.R;

import org.kymjs.kjframe.utils.DensityUtils;

public class DevicePPwindow extends PopupWindow {


    public DevicePPwindow(Context context, View.OnClickListener onClickListener) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popu_device_add, null, false);
        View addNewCar = view.findViewById(R.id.add_new_car);
        addNewCar.setOnClickListener(onClickListener);
        View addNewGroup = view.findViewById(R.id.add_new_group);
        addNewGroup.setOnClickListener(onClickListener);

        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);
        setContentView(view);
        setWidth(DensityUtils.dip2px(context, 116));
        setHeight(DensityUtils.dip2px(context, 84));
        setFocusable(true);
    }

    /**
     * Places the popup in screen coordinates, one anchor width to the left of the anchor and 10 px
     * above its bottom edge. For example, a 48x48 anchor at (600, 100) puts the popup at (552,
     * 138).
     */
    public void show(ImageView v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        showAtLocation(v, Gravity.NO_GRAVITY, location[0] - v.getWidth(), location[1] + v.getHeight() - 10);

    }
}
