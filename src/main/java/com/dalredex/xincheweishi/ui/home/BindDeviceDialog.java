package com.dalredex.xincheweishi.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dalredex.xincheweishi.R;

import org.kymjs.kjframe.LoginCache;

/**
 * 绑定设备弹框
 */

public class BindDeviceDialog extends PopupWindow {
    /**
     * isShow starts false, so the first tap on the toggle shows the solid circle and stores false
     * through LoginCache.setBindDevice; each later tap flips both.
     */
    private boolean isShow;

    public BindDeviceDialog(Context context, final View.OnClickListener listener){
        View inflate = LayoutInflater.from(context).inflate(R.layout.popu_bind_device_diolog, null);
        inflate.findViewById(R.id.cancle_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The root fills the screen, so a tap on it outside the buttons closes the dialog like an
        // outside touch.
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        inflate.findViewById(R.id.confirm_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null; confirm still dismisses.
                if (listener!=null){
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        final ImageView isShowImg = (ImageView) inflate.findViewById(R.id.show_bind_dialog);
        isShowImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isShow){
                    isShowImg.setImageResource(R.mipmap.circle_solid);
                    LoginCache.setBindDevice(false);
                }else {
                    isShowImg.setImageResource(R.mipmap.circle_empty);
                    LoginCache.setBindDevice(true);
                }
                isShow=!isShow;
            }
        });
        // Focusable with outside touch lets back and outside taps dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        setContentView(inflate);
        // 设置弹窗的宽和高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
    }
}
