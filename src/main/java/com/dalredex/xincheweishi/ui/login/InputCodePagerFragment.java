/*
 * Second step of the phone-based flow. It shows the phone number passed in, asks for an SMS code
 * when it opens and when resend is tapped, and acts once code entry finishes. The tag argument
 * picks the route. With reset, the phone and code are handed to SetRwsFragment in the
 * change-password container. With any other tag, the fragment first logs in with the code; after
 * that, regist and forgetpws continue to SetRwsFragment and the rest open HomeActivity. The phone
 * and code are validated again before each request.
 */
package com.dalredex.xincheweishi.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.entity.LoginData;
import com.dalredex.xincheweishi.bean.request.LoginRequest;
import com.dalredex.xincheweishi.bean.request.SendVerifyCodeRequest;
import com.dalredex.xincheweishi.bean.response.LoginResponse;
import com.dalredex.xincheweishi.common.utils.GeneralRemote;
import com.dalredex.xincheweishi.common.weight.MyEditText;
import com.dalredex.xincheweishi.common.weight.PswText;
import com.dalredex.xincheweishi.common.weight.SendMessageTool;
import com.dalredex.xincheweishi.ui.home.HomeActivity;
import com.jalrator.lib.core.custom.CustomFragment;
import com.jalrator.lib.core.entity.response.GeneralResponse;
import com.jalrator.lib.util.DataValidatorUtils;
import com.jalrator.lib.util.StringUtils;

import java.util.ArrayList;

import org.kymjs.kjframe.LoginCache;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.IApiHttpCallBack;

public class InputCodePagerFragment extends CustomFragment {
    @BindView(id = R.id.us_phone)
    MyEditText usPhone;
    @BindView(id = R.id.psw_view)
    PswText pswView;
    @BindView(id = R.id.re_code, click = true)
    TextView reCode;
    @BindView(id = R.id.login_psw, click = true)
    TextView loginPsw;

    /**
     * Flow tag from the arguments; reset, regist and forgetpws are checked, and any other value is
     * treated as a plain code login.
     */
    private String mTag;
    private Animation mShakeAnimation;
    private String mPhone;
    /**
     * One SetRwsFragment is reused; inputCodeEnd replaces its arguments on every submit, and the
     * login callback reuses it with those arguments.
     */
    private SetRwsFragment mSetRwsFragment;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_input_code, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rewrites the phone field from the arguments each time the page returns, which discards
        // any edits.
        usPhone.setPhoneNumber(mPhone);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        /*获取tag*/
        Bundle arguments = getArguments();
        // getArguments must not return null here.
        mPhone = arguments.getString("phone");
        mTag = arguments.getString("tag");
        usPhone.setPhoneNumber(mPhone);
        if ("reset".equals(mTag)) {
            loginPsw.setVisibility(View.GONE);
        } else {
            loginPsw.setVisibility(View.VISIBLE);
        }
        mShakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
        /*验证码输入结束*/
        pswView.setInputCallBack(new PswText.InputCallBack() {
            @Override
            public void onInputFinish(String psw, int length) {
                // A callback that reports length 1 submits straight away. Any other callback
                // submits only while the fragment is resumed, and at most once per three-second
                // gap.
                if (length == 1) {
                    /*验证验证码*/
                    inputCodeEnd();
                } else if (isResumed()) {
                    /* A code the field only gets back as its page shows again is not submitted. */
                    long millis = System.currentTimeMillis();
                    // Integer division rounds the gap down to whole seconds: 2.9 s gives 2 and is
                    // skipped, 3.0 s gives 3 and passes. lastMillis starts at 0, so the first
                    // callback passes. It is updated on every checked callback, so callbacks that
                    // keep arriving less than three seconds apart keep being skipped.
                    long seconds = (millis - lastMillis) / 1000;
                    if (seconds > 2) {
                        inputCodeEnd();
                    }
                    lastMillis = millis;
                }
            }


        });

        /*发送验证码*/
        sendCode();
    }

    /*设置验证码*/
    public void updateCode(String code) {
        pswView.setText(code);
    }


    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.login_psw:
                // Pops back to the entry named login and, with flags 0, leaves that entry on top.
                activity.getSupportFragmentManager().popBackStack("login", 0);
                break;
            case R.id.re_code:
                sendCode();
                break;
        }
    }

    /*发送验证码*/
    private void sendCode() {

        String mobilePhone = usPhone.getPhone();
        if (StringUtils.isBlank(mobilePhone)) {
            activity.showDialogError("手机号码不能为空!");
            return;
        }
        if (!DataValidatorUtils.isMobile(mobilePhone)) {
            activity.showDialogError("请输入正确的手机号码!");
            return;
        }

        // A new SendMessageTool is bound to the resend view on every send.
        SendMessageTool sendTool = new SendMessageTool(reCode);
        SendVerifyCodeRequest request = new SendVerifyCodeRequest();
        request.setMobile(mobilePhone);
        request.setSmsFor("dou");
        sendTool.sendCode(activity, request, new IApiHttpCallBack<GeneralResponse>() {

            @Override
            public void callback(GeneralResponse response) {
                // The server status text is shown whatever the outcome.
                activity.showToast(response.getStatus());
            }
        });
    }

    /**
     * Time in epoch milliseconds of the last throttled code callback; 0 until the first one.
     */
    private long lastMillis;

    /*验证码输入结束*/
    private void inputCodeEnd() {

        String mobilePhone = usPhone.getPhone();
        if (StringUtils.isBlank(mobilePhone)) {
            activity.showDialogError("手机号码不能为空!");
            return;
        }
        if (!DataValidatorUtils.isMobile(mobilePhone)) {
            activity.showDialogError("请输入正确的手机号码!");
            return;
        }
        String code = pswView.getPsw();
        if (StringUtils.isBlank(code)) {
            activity.showDialogError("手机验证码不能为空!");
            return;
        }

        if (mSetRwsFragment == null) {
            mSetRwsFragment = new SetRwsFragment();
        }

        Bundle bundle = new Bundle();
        bundle.putString("tag", mTag);
        bundle.putString("mobile", mobilePhone);
        bundle.putString("code", code);
        mSetRwsFragment.setArguments(bundle);
        /*重置密码*/
        if ("reset".equals(mTag)) {
            // Reset does not log in here; the code reaches SetRwsFragment through its arguments.
            mFragmentTransaction.replace(R.id.change_pws_fragment, mSetRwsFragment, "").commit();
        } else {
            login(mobilePhone, code);

        }

    }

    /*验证码登录*/
    private void login(final String mobilePhone, String code) {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setMobile(mobilePhone);
        loginRequest.setVerifyCode(code);
        new GeneralRemote<>().queryForLoading(loginRequest, LoginResponse.class, new IApiHttpCallBack<LoginResponse>() {
            @Override
            public void callback(LoginResponse response) {
                if (GeneralResponse.isSuccess(response)) {

                    LoginData data = response.getData();
                    ArrayList<String> list = new ArrayList<>();
                    // Explicit indices fix the order handed to LoginCache: 0 API key, 1 API
                    // secret, 2 phone, 3 user client id.
                    list.add(0, data.getApiKey());
                    list.add(1, data.getApiSecret());
                    list.add(2, mobilePhone);
                    list.add(3, data.getUserClientId());
                    LoginCache.saveUserIds(list);
                    if ("regist".equals(mTag) || "forgetpws".equals(mTag)) {
                        // regist and forgetpws log in first and then move on to SetRwsFragment,
                        // whose arguments inputCodeEnd set before this request.
                        mFragmentTransaction.replace(R.id.login_framelayout, mSetRwsFragment, "").commit();
                    } else {
                        Intent it = new Intent(activity, HomeActivity.class);
                        Bundle bundle = new Bundle();
                        // HomeActivity is started with refresh set to true, and this login
                        // activity is finished.
                        bundle.putBoolean("refresh",true);
                        it.putExtras(bundle);
                        activity.startActivity(it);
                        activity.finish();
                    }

                } else {
                    // Error 1003 also shakes the code field and clears it; the status text is
                    // shown on every failure.
                    if (response.getCode() == 1003) {
                        /*验证码错误*/
                        playAnimation();
                    }
                    activity.showToast(response.getStatus());
                }
            }
        });

    }


    private void playAnimation() {
        pswView.startAnimation(mShakeAnimation);
        mShakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the entered code when the shake ends, so the user types it again.
                pswView.clearPsw();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
