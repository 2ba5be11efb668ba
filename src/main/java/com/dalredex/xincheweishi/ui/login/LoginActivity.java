/*
 * Runs the login flow: fragments are swapped inside the login frame layout, starting with a
 * LoginFragment placed on the back stack under the name "login". When READ_SMS is usable, an
 * SmsContent observer is registered on the SMS provider with a NoLeakHandler. A message with what
 * 1 carries a "code" string, which is passed to the InputCodePagerFragment tagged "code" if it is
 * showing. The back key closes every activity in the stack while the login fragment is visible,
 * and otherwise steps back one fragment.
 */
package com.dalredex.xincheweishi.ui.login;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.ui.core.CoreActivity;
import com.dalredex.xincheweishi.ui.home.MQTTUtils;

import java.lang.ref.WeakReference;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;

public class LoginActivity extends CoreActivity {
    @BindView(id = R.id.login_framelayout)
    FrameLayout mFrameLayout;
    public FragmentManager mFragmentManager;
    /**
     * Must exist before registerSMSContent runs, because SmsContent is built with this handler.
     */
    public NoLeakHandler mHandler;
    private LoginFragment mLoginFragment;
    private boolean isFirse=true;
    /**
     * Kept so onDestroy can unregister the observer; stays null if registration never happened.
     */
    private SmsContent content;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mHandler = new NoLeakHandler(this);
        // On API 24 and above, registration needs READ_SMS granted with no rationale pending;
        // otherwise a request with code 1 is made and finished in onRequestPermissionsResult.
        // Below 24 the observer is registered directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS);
            if (hasPermission == PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_SMS)) {
                registerSMSContent();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_SMS}, 1);
            }

        } else {
            registerSMSContent();

        }
        mFragmentManager=getSupportFragmentManager();
        mLoginFragment = new LoginFragment();
        // The back stack name "login" is the target that SetRwsFragment pops back to.
        mFragmentManager.beginTransaction().replace(R.id.login_framelayout,mLoginFragment,"login").addToBackStack("login").commit();
        // Any open MQTT connection is dropped on entering the login screen.
        MQTTUtils.getInstance().disConnection();

    }
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        if(v.getId()==R.id.back){
            mFragmentManager.popBackStack();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Because && binds tighter than ||, this reads requestCode != 1 || (granted && no
        // rationale); super is only called inside this branch.
        if(requestCode!=1||ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED&&!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_SMS)){
            registerSMSContent();
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown=true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns true for the back key in both branches, so the default back handling never
            // runs.
            if(mLoginFragment.isVisible())
            KJActivityStack.create().finishAllActivity();
            else
                mFragmentManager.popBackStack();
        } else {
            isDown=super.onKeyDown(keyCode, event);
        }
        return isDown;
    }
    /**
     * 获取到验证码
     */
    private void updateCode(String code) {
        // The code is dropped unless the "code" fragment exists, is an InputCodePagerFragment and
        // is visible.
        Fragment fragment=mFragmentManager.findFragmentByTag("code");
        if(fragment!=null&&fragment instanceof InputCodePagerFragment&&fragment.isVisible()){
            InputCodePagerFragment codePagerFragment=(InputCodePagerFragment)fragment;
            codePagerFragment.updateCode(code);
        }
    }
    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive.
     */
    public static class NoLeakHandler extends Handler {
        private WeakReference<LoginActivity> weakreference;

        public NoLeakHandler(LoginActivity activity) {
            weakreference = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the activity has been collected, every message is ignored.
            if (weakreference.get() == null ) {
                return;
            }

            switch (msg.what) {
                case 1:
                    String code;
                   code = msg.getData().getString("code");
                    final LoginActivity loginActivity = weakreference.get();
                   loginActivity.updateCode(code);
                    break;
                default:
                    break;

            }

        }
    }
    private void registerSMSContent() {

        content = new SmsContent(mHandler,activity);
        // The second argument is true, so changes to any URI under the SMS root are also reported.
        activity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"),true, content);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(content!=null)
           activity.getContentResolver().unregisterContentObserver(content);
    }
}
