/*
 * Sends a verification code through LoginRemote and then turns a TextView into a 60-second
 * countdown button. The time of the last successful send is kept in the static
 * CustomApplication.lastSendTime, so the countdown survives across instances of this tool. A
 * Handler message re-posts itself every second, showing the remaining seconds before the button's
 * original text until the wait runs out. The button is enabled only when both the caller's enable
 * flag and the elapsed time allow sending.
 */
package com.dalredex.xincheweishi.common.weight;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.dalredex.xincheweishi.bean.request.SendVerifyCodeRequest;
import com.dalredex.xincheweishi.common.utils.LoginRemote;
import com.jalrator.lib.core.custom.CustomActivity;
import com.jalrator.lib.core.custom.CustomApplication;
import com.jalrator.lib.core.entity.response.GeneralResponse;
import com.jalrator.lib.util.DateUtils;

import java.util.Date;

import org.kymjs.kjframe.utils.IApiHttpCallBack;

public class SendMessageTool {

    private TextView btnSend;                  //倒计时按钮
    private static final int MAX_DEALYTIME = 60; //60秒为等待时间
    private boolean isEnable = true;
    private String btnSendName;

    /**
     * The button's text at construction becomes the suffix shown after the remaining seconds.
     */
    public SendMessageTool(TextView btnSend) {
        this.btnSend = btnSend;
        this.btnSendName = btnSend.getText().toString();
    }

    //发送验证码
    public void sendCode(CustomActivity activity, SendVerifyCodeRequest request, final IApiHttpCallBack<GeneralResponse> callBack) {
        LoginRemote loginRemote = new LoginRemote();
        // The caller's callback always runs after the button state is updated, whether the send
        // succeeded or not.
        loginRemote.updateSendVerifyCode(request, new IApiHttpCallBack<GeneralResponse>() {
            @Override
            public void callback(GeneralResponse response) {
                if (GeneralResponse.isSuccess(response)) {
                    CustomApplication.lastSendTime = new Date();
                    start();
                } else {
                    btnSend.setText("重新获取验证码");
                    btnSend.setEnabled(true);
                }
                callBack.callback(response);
            }
        });
    }


    /**
     * Clearing pending ticks first keeps only one countdown chain alive; two chains would update
     * the text twice per second.
     */
    public void start() {
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    public void stop() {
        handler.removeMessages(0);
    }

    /**
     * 是否能发送
     */

    public boolean canSend() {
        return CustomApplication.lastSendTime == null || timespan() <= 0;
    }


    /**
     * Seconds left in the wait: sent 15 s ago gives 60 - 15 = 45, and once more than 60 s have
     * passed the result is zero or negative.
     */
    private int timespan() {
        return CustomApplication.lastSendTime == null ? 0 : (int) (MAX_DEALYTIME - DateUtils.minusToSecond(new Date(), CustomApplication.lastSendTime));
    }


    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, so the
     * tool must be built on the UI thread to touch the TextView.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                int secondsLeft = timespan();
                if (secondsLeft > 0) {
                    btnSend.setText(secondsLeft + btnSendName);
                } else
                    btnSend.setText("重新获取验证码");
                // setEnable does not refresh the button by itself; a new value takes effect on the
                // next tick.
                btnSend.setEnabled(isEnable && canSend());
                if (secondsLeft > 0) {
                    // Ticks stop once no time is left, so the final state is the retry text with
                    // the button enabled if isEnable is true.
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

}
