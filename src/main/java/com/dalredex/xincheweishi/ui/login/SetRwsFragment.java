/*
 * Sets a password after the phone has been verified, in one of two modes chosen by the "tag"
 * argument. "reset" hides the password-login link and labels the button as confirm; any other tag
 * sets a first login password. The button is enabled once the trimmed input reaches 6 characters.
 * It submits a ReplacePwsRequest for the "mobile" argument, and on success opens HomeActivity with
 * refresh true and finishes the activity.
 */
package com.dalredex.xincheweishi.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.request.ReplacePwsRequest;
import com.dalredex.xincheweishi.common.utils.GeneralRemote;
import com.dalredex.xincheweishi.ui.home.HomeActivity;
import com.jalrator.lib.core.custom.CustomFragment;
import com.jalrator.lib.core.entity.response.GeneralResponse;
import com.jalrator.lib.util.StringUtils;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.IApiHttpCallBack;

public class SetRwsFragment extends CustomFragment {
    @BindView(id=R.id.us_pws)
    EditText usPws;
    @BindView(id=R.id.login,click = true)
    TextView login;
    @BindView(id=R.id.login_psw,click = true)
    TextView loginPsw;
    @BindView(id=R.id.set_point)
    TextView setPoint;
    private String mTag;
    private String mobile;
    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragemnt_set_pws,container,false);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // An arguments bundle is required; without one the getString calls below fail.
        Bundle bundle=getArguments();
        mTag=bundle.getString("tag");
        mobile=bundle.getString("mobile");
        // equals is called on the literal, so a null tag falls into the first-password branch.
        if("reset".equals(mTag)) {
            loginPsw.setVisibility(View.GONE);
            setPoint.setText("设置新密码");
            login.setText("确定");
        }else {
            loginPsw.setVisibility(View.VISIBLE);
            setPoint.setText("设置登录密码");
            login.setText("登录");
        }
        usPws.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Needs at least 6 characters after trimming, e.g. "  abcde " trims to 5 and stays
                // disabled; there is no upper limit here, unlike the 16 in LoginFragment.
                if(StringUtils.isNotBlank(s.toString())&&s.toString().trim().length()>=6)
                    login.setEnabled(true);
                else
                    login.setEnabled(false);
            }
        });
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            case R.id.login://登录
                setPassword();
                break;
            case R.id.login_psw:
                // Pops back to the entry named "login" without removing it (flags 0), so
                // LoginFragment shows again.
                activity.getSupportFragmentManager().popBackStack("login", 0);
                break;
        }
    }

    /**
     * 重置密码
     */
    private void setPassword() {
        // The password is sent untrimmed, although the length check above trims it.
        String pws=usPws.getText().toString();
        ReplacePwsRequest replacePwsRequest=new ReplacePwsRequest();
        replacePwsRequest.setMobile(mobile);
        replacePwsRequest.setPassword(pws);
        GeneralRemote<GeneralResponse> generalRemote=new GeneralRemote<GeneralResponse>();
        generalRemote.queryForLoading(replacePwsRequest, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>() {
            @Override
            public void callback(GeneralResponse response) {
                // Success leads to HomeActivity in both modes; failure shows the server status and
                // stays on this screen.
                if(GeneralResponse.isSuccess(response)){
                    Intent intent = new Intent(activity, HomeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("refresh", true);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    activity.finish();
                }
                else
                    activity.showToast(response.getStatus());
            }
        });
    }
}
