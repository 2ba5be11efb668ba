/*
 * Lets the user switch alarm sound and alarm vibration on or off, keeping each choice in
 * LoginCache. initWidget reads both stored flags into mVoiceAram and mShakealarm and sets each
 * switch icon to on or off. widgetClick flips a switch by writing the opposite of the cached flag
 * and swapping its icon. It then inverts the cached field so that the field keeps matching what
 * was stored.
 */
package com.dalredex.xincheweishi.ui.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.ui.core.CoreActivity;

import org.kymjs.kjframe.LoginCache;
import org.kymjs.kjframe.ui.BindView;

/**
 * 消息设置界面
 */

public class SetMessageActivity extends CoreActivity{
    @BindView(id = R.id.back, click = true)
    ImageView back;
    @BindView(id = R.id.title)
    TextView title;
    @BindView(id = R.id.void_message, click = true)
    ImageView voidMessage;
    @BindView(id = R.id.shake_message, click = true)
    ImageView shakeMessage;
    /**
     * These two fields mirror the stored vibration and sound settings. widgetClick relies on them
     * staying in step with LoginCache instead of re-reading the cache on each tap.
     */
    private boolean mShakealarm;
    private  boolean mVoiceAram;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_setmessage);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        title.setText("消息设置");

        mShakealarm = LoginCache.getSHAKEALARM();
        if (mShakealarm){
            shakeMessage.setImageResource(R.mipmap.on);
        }else {
            shakeMessage.setImageResource(R.mipmap.off);
        }

        mVoiceAram = LoginCache.getVoiceAram();
        if(mVoiceAram){
            voidMessage.setImageResource(R.mipmap.on);
        }else {
            voidMessage.setImageResource(R.mipmap.off);
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Each case handled here is for a view bound with click = true.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.void_message:
                // The value saved is always the opposite of the cached flag, and the icon is set
                // to match the new value.
                if (mVoiceAram){
                    LoginCache.saveVoiceAram(false);
                    voidMessage.setImageResource(R.mipmap.off);
                }else {
                    LoginCache.saveVoiceAram(true);
                    voidMessage.setImageResource(R.mipmap.on);
                }
                // The field is flipped after the write so the next tap writes the opposite again.
                // For example, if the stored value is true, a tap saves false and the field
                // becomes false.
                mVoiceAram = mVoiceAram ? false : true;
                break;
            case R.id.shake_message:
                if (mShakealarm){
                    LoginCache.setAlarmShake(false);
                    shakeMessage.setImageResource(R.mipmap.off);
                }else {
                    LoginCache.setAlarmShake(true);
                    shakeMessage.setImageResource(R.mipmap.on);
                }
                // The vibration switch follows the same write-then-flip order through
                // setAlarmShake.
                mShakealarm = mShakealarm ? false : true;
                break;
        }
    }
}
