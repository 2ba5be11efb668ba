/*
 * First step of the phone-based flow. It collects a phone number, enables the get-code button once
 * the number is valid, and opens InputCodePagerFragment with that phone and the tag it was given.
 * The tag shapes the page. For regist, it shows the protocol area and asks the server whether the
 * number already exists before enabling the button. For reset, it hides the password-login link
 * and puts the next fragment in the change-password container instead of the login one.
 */
package com.dalredex.xincheweishi.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.request.CheckUserRequest;
import com.dalredex.xincheweishi.bean.response.CheckUserResponse;
import com.dalredex.xincheweishi.common.utils.GeneralRemote;
import com.dalredex.xincheweishi.common.weight.MyEditText;
import com.jalrator.lib.core.custom.CustomFragment;
import com.jalrator.lib.core.entity.response.GeneralResponse;
import com.jalrator.lib.util.DataValidatorUtils;
import com.jalrator.lib.util.StringUtils;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.IApiHttpCallBack;

/**
 * 输入电话号码布局
 */

public class InputPhoneFragment extends CustomFragment {


    /*界面类型标记*/
    private String mTag;

    @BindView(id = R.id.us_phone)
    MyEditText phone;
    @BindView(id = R.id.get_code, click = true)
    TextView getCode;
    @BindView(id = R.id.login_psw, click = true)
    TextView loginPsw;
    @BindView(id = R.id.protocol)
    LinearLayout protocol;
    @BindView(id = R.id.protocal, click = true)
    TextView protocal;
    /*验证码界面*/
    private InputCodePagerFragment inputcodepagerfragment;
    @BindView(id = R.id.has_rejister)
    ImageView hasRejister;
    /**
     * One request object is reused, and its mobile number is overwritten on each check.
     */
    private CheckUserRequest mUserRequest;
    private GeneralRemote mRemote;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_regist, container, false);
    }

    @Override
    protected void initData() {
        super.initData();
        mRemote = new GeneralRemote<>();
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        Bundle arguments = getArguments();
        mTag = arguments.getString("tag");

        if ("regist".equals(mTag)) {
            protocol.setVisibility(View.VISIBLE);
        } else {
            protocol.setVisibility(View.GONE);
        }

        if ("reset".equals(mTag)) {
            loginPsw.setVisibility(View.GONE);
        } else {
            loginPsw.setVisibility(View.VISIBLE);
        }
        // The already-registered marker starts hidden and is shown only by checkUser.
        hasRejister.setVisibility(View.GONE);
        phone.requestFocus();
        // Called with the number's validity. An invalid number disables get-code and hides the
        // already-registered marker.
        phone.setOnPhoneLinistener(new MyEditText.OnPhoneLinistener() {
            @Override
            public void isPhone(boolean is) {
                if (is) {
                    if ("regist".equals(mTag)) {
                        // For regist, the button waits for checkUser's reply; other tags enable it
                        // immediately.
                        checkUser();
                    } else {
                        getCode.setEnabled(true);
                    }
                } else {
                    if (hasRejister.getVisibility() == View.VISIBLE) {
                        hasRejister.setVisibility(View.GONE);
                    }
                    getCode.setEnabled(false);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the number each time the page resumes, for example after coming back from the
        // code page.
        phone.setText("");
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.login_psw:
                // Pops a single back-stack entry.
                activity.getSupportFragmentManager().popBackStack();
                break;
            case R.id.get_code:
                /*跳转到验证码界面*/
                toInputCodePagerFragment();
                break;
            case R.id.protocal:
                activity.showActivity(ProtocolActivity.class);
                break;
        }
    }

    /*跳转到验证码界面*/
    private void toInputCodePagerFragment() {

        // Validation runs again here and reports through toasts, instead of relying only on the
        // button's enabled state.
        String userMobile = phone.getPhone();

        if (StringUtils.isBlank(userMobile)) {
            activity.showToast("手机号码不能为空!");
            return;
        }

        if (!DataValidatorUtils.isMobile(userMobile)) {
            activity.showToast("请输入正确的手机号码!");
            return;
        }
        // One code fragment is reused; its arguments are replaced on each tap.
        if (inputcodepagerfragment == null) {
            inputcodepagerfragment = new InputCodePagerFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("phone", userMobile);
        bundle.putString("tag", mTag);
        inputcodepagerfragment.setArguments(bundle);
        // The fragment is added under the tag code, in whichever container matches the flow.
        if ("reset".equals(mTag)) {
            mFragmentTransaction.replace(R.id.change_pws_fragment, inputcodepagerfragment, "code").commit();

        } else {
            mFragmentTransaction.replace(R.id.login_framelayout, inputcodepagerfragment, "code").commit();

        }
    }

    /*确认用户是否已经注册*/
    private void checkUser() {
        String phone = this.phone.getPhone();
        // Re-checks the number before any network call, so an invalid number never reaches the
        // server.
        if (!DataValidatorUtils.isMobile(phone)) {
            activity.showToast("请输入正确的手机号码!");
            return;
        }
        if (mUserRequest == null) {
            mUserRequest = new CheckUserRequest();
        }
        mUserRequest.setMobile(phone);
        new GeneralRemote<>().query(mUserRequest, CheckUserResponse.class, new IApiHttpCallBack<CheckUserResponse>() {
            @Override
            public void callback(CheckUserResponse response) {
                if (GeneralResponse.isSuccess(response)) {
                    // exist 0 means the number is not registered yet, so a code may be requested.
                    // Any other value shows the marker and keeps the button off. A failed request
                    // shows the status and leaves the button as it was.
                    if (response.getData().getExist() == 0) {
                        getCode.setEnabled(true);
                    } else {
                        hasRejister.setVisibility(View.VISIBLE);
                        getCode.setEnabled(false);
                    }
                } else {
                    activity.showToast(response.getStatus());
                }
            }
        });

    }


}
