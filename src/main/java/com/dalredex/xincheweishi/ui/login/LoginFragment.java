/*
 * Shows the password login screen and its links to other login paths. Two text watchers share the
 * mPhoneOk and pswOk flags, and the login button is enabled only while both are true. The
 * forget-password, register and SMS-login links all reuse one InputPhoneFragment, telling it the
 * mode through a "tag" argument. Normal login and trial login both send their request through
 * GeneralRemote.queryForLoading. On success each saves four strings to LoginCache, sets the trial
 * flag, starts HomeActivity with refresh true and finishes the activity.
 */
package com.dalredex.xincheweishi.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.entity.LoginData;
import com.dalredex.xincheweishi.bean.entity.UserRight;
import com.dalredex.xincheweishi.bean.request.LoginRequest;
import com.dalredex.xincheweishi.bean.request.TasteLoginRequest;
import com.dalredex.xincheweishi.bean.request.UserRightRequest;
import com.dalredex.xincheweishi.bean.response.LoginResponse;
import com.dalredex.xincheweishi.bean.response.UserRightResponse;
import com.dalredex.xincheweishi.common.utils.GeneralRemote;
import com.dalredex.xincheweishi.ui.home.HomeActivity;
import com.jalrator.lib.core.custom.CustomFragment;
import com.jalrator.lib.core.entity.response.GeneralResponse;
import com.jalrator.lib.tool.SP;
import com.jalrator.lib.util.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.kymjs.kjframe.LoginCache;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.IApiHttpCallBack;

public class LoginFragment extends CustomFragment {
    @BindView(id = R.id.us_phone)
    EditText phone;
    @BindView(id = R.id.us_pws)
    EditText pws;
    @BindView(id = R.id.us_login, click = true)
    TextView login;
    @BindView(id = R.id.forget_pws, click = true)
    TextView forget_pws;
    @BindView(id = R.id.regist_id, click = true)
    TextView regist_id;
    @BindView(id = R.id.sms_login,click = true)
    TextView sms_login;
    @BindView(id=R.id.taste_login,click = true)
    TextView taste_login;
    /**
     * Created once and reused for three entry points; its arguments bundle is replaced before each
     * replace.
     */
    private InputPhoneFragment mRegistFragment;
    /**
     * Set by the two watchers below; each watcher reads the other's flag, so clearing either field
     * disables login.
     */
    private boolean mPhoneOk = false;
    private boolean pswOk = false;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mPhoneOk = StringUtils.isNotBlank(s.toString());
                // Checked after every edit, so typing in one field can enable the button only if
                // the other already has text.
                if (mPhoneOk && pswOk) {
                    login.setEnabled(true);
                } else {
                    login.setEnabled(false);
                }

            }
        });
        pws.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pswOk = StringUtils.isNotBlank(s.toString());
                if (mPhoneOk && pswOk) {
                    login.setEnabled(true);
                } else {
                    login.setEnabled(false);
                }


            }
        });
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.us_login:
                login();
                break;
            case R.id.forget_pws:
                // The transaction uses an empty tag and no addToBackStack, so this step is not on
                // the back stack.
                if (mRegistFragment == null)
                    mRegistFragment = new InputPhoneFragment();
                Bundle bundle = new Bundle();
                bundle.putString("tag", "forgetpws");
                mRegistFragment.setArguments(bundle);
                mFragmentTransaction.replace(R.id.login_framelayout, mRegistFragment, "").commit();
                break;
            case R.id.regist_id:
                if (mRegistFragment == null)
                    mRegistFragment = new InputPhoneFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putString("tag", "regist");
                mRegistFragment.setArguments(bundle1);
                mFragmentTransaction.replace(R.id.login_framelayout, mRegistFragment, "").commit();
                break;
            case R.id.sms_login:
                if (mRegistFragment == null)
                    mRegistFragment = new InputPhoneFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putString("tag", "smslogin");
                mRegistFragment.setArguments(bundle2);
                mFragmentTransaction.replace(R.id.login_framelayout, mRegistFragment, "").commit();
                break;
            case R.id.taste_login:
                tasteLogin();
                break;
        }
    }
    /**
     * 体验账号登录
     */
    private void tasteLogin() {
        // The trial request sends no phone or password fields from this screen.
        TasteLoginRequest tasteLoginRequest=new TasteLoginRequest();
        GeneralRemote<LoginResponse> generalRemote=new GeneralRemote<>();
        generalRemote.queryForLoading(tasteLoginRequest, LoginResponse.class, new IApiHttpCallBack<LoginResponse>() {

            @Override
            public void callback(LoginResponse response) {
                //服务器是否调通,成功
                if (GeneralResponse.isSuccess(response)) {
                    LoginData loginData = (LoginData) response.getData();
                    ArrayList<String> strings = new ArrayList<String>();
                    // The list order is fixed: index 0 key, 1 secret, 2 notify and 3 user id. In
                    // trial login, index 3 is a device-derived id instead of a server user id.
                    strings.add(0, loginData.getApiKey());
                    strings.add(1, loginData.getApiSecret());
                    strings.add(2, loginData.getNotify());
                    strings.add(3, getUniqueId(activity));//用户id
                    LoginCache.saveUserIds(strings);//将用户信息缓存到本地
                    // Marks the cached session as a trial session; normal login sets false.
                    LoginCache.setTaste(true);//标识是进入的体验账号
                    Intent intent = new Intent(activity, HomeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("refresh", true);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    activity.showToast(response.getStatus());
                }
                //查询权限
                UserRightRequest userRightRequest=new UserRightRequest();
                GeneralRemote<UserRightResponse> generalRemote1=new GeneralRemote<>();
                generalRemote1.queryForLoading(userRightRequest, UserRightResponse.class, new IApiHttpCallBack<UserRightResponse>() {
                    @Override
                    public void callback(UserRightResponse response) {
                        UserRight UserRight = response.getData();
                        SP.getInstance("userRight").edit().put("user_right", UserRight).commit();
                    }
                });
            }
        });

    }

    /**
     * 登录
     */
    private void login() {
        // The phone is trimmed, so input of only spaces counts as empty.
        String mPhone = phone.getText().toString().trim();
        if (StringUtils.isBlank(mPhone)) {
            Toast.makeText(activity.getApplication(), "手机号码或用户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String mPws = pws.getText().toString().trim();
        // The trimmed length must be 6 to 16 inclusive: a 5-character password is rejected and a
        // 16-character one passes.
        if (mPws.length() < 6 || mPws.length() > 16) {
            Toast.makeText(activity.getApplication(), "密码6~16位", Toast.LENGTH_SHORT).show();
            return;
        }
        LoginRequest loginrequest = new LoginRequest();
        // The trimmed phone and password are the values sent.
        loginrequest.setMobile(mPhone);
        loginrequest.setPassword(mPws);
        GeneralRemote<LoginResponse> generalRemote = new GeneralRemote<LoginResponse>();
        generalRemote.queryForLoading(loginrequest, LoginResponse.class, new IApiHttpCallBack<LoginResponse>() {

            @Override
            public void callback(LoginResponse response) {
                //服务器是否调通,成功
                if (GeneralResponse.isSuccess(response)) {
                    LoginData loginData = response.getData();
                    ArrayList<String> strings = new ArrayList<String>();
                    strings.add(0, loginData.getApiKey());
                    strings.add(1, loginData.getApiSecret());
                    strings.add(2, loginData.getNotify());
                    // Unlike the trial path, the user id comes from the server response.
                    strings.add(3, loginData.getUserClientId());//用户id
                    LoginCache.saveUserIds(strings);//将用户信息缓存到本地
                    LoginCache.setTaste(false);//标识不是进入的体验账号
                    Intent intent = new Intent(activity, HomeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("refresh", true);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    activity.showToast(response.getStatus());
                }
            }
        });
    }

    /**
     * Joins ANDROID_ID and Build.SERIAL and hashes the result; if MD5 is unavailable, the raw
     * joined string is returned.
     */
    private String getUniqueId(Context context){
    String android_id = Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ANDROID_ID);
    String androidID = (android_id + Build.SERIAL);
    try {
        androidID = toMD5(androidID);
    } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
    }
    return androidID;
}
    /**
     * Hex-encodes the 16-byte MD5 digest into 32 characters, then keeps the first 23. The input
     * bytes use the platform default charset.
     */
    private String toMD5(String text) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        byte[] digest = messageDigest.digest(text.getBytes());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            // The mask turns a signed byte into 0 to 255, e.g. -1 becomes 255 and prints "ff"
            // rather than "ffffffff".
            int temp = 0xff & digest[i];
            String hexString = Integer.toHexString(temp);
            // Pads single-digit values, e.g. 10 prints "a" and is written as "0a", keeping every
            // byte two characters wide.
            if(hexString.length()<2){
                sb.append(0);
            }
            sb.append(hexString);
        }
        String result = sb.toString();      // 32位md5后的密文
        if(result.length() > 23) {
            result=result.substring(0, 23);// 取前23位作为手机唯一标识
        }
        return result;
    }
}
