/*
 * Builds a full-screen confirmation popup from popu_divice_delete that shows the given title. The
 * no button dismisses it, and the yes button runs the caller's listener.
 */
package com.dalredex.xincheweishi.ui.home;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalredex.xincheweishi.R;
import com.jalrator.lib.core.custom.CustomActivity;

/**
 * 解绑车辆提示框
 */


public class UnBindPPWindow extends PopupWindow {


    private final CustomActivity mCustomActivity;

    /**
     * @param title 标题
     */
    public UnBindPPWindow(String title, CustomActivity mContext, View.OnClickListener listener) {
        this.mCustomActivity = mContext;
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.popu_divice_delete, null);
        TextView titleT = (TextView) contentView.findViewById(R.id.pp_title);
        titleT.setText(title);
        contentView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The caller's listener is attached unchanged, so closing the popup after a yes tap is
        // left to that listener.
        contentView.findViewById(R.id.yes).setOnClickListener(listener);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup takes key events instead of the window behind it.
        setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x50000000);
        // 0x50000000 is ARGB: alpha 0x50 (80 of 255, about 31%) over black, which dims whatever
        // lies behind.
        setBackgroundDrawable(dw);
    }


}
