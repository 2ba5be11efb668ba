package com.dalredex.xincheweishi.ui;

import android.os.Handler;

import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.ui.core.CoreActivity;
import com.dalredex.xincheweishi.ui.home.HomeActivity;
import com.dalredex.xincheweishi.ui.login.LoginActivity;

import org.kymjs.kjframe.LoginCache;

public class LunchActivity extends CoreActivity {

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_start_page);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        showDelay();
    }

    /**
     * Waits 2000 ms on the current thread's looper, then opens HomeActivity when a login is cached
     * and LoginActivity otherwise, unless the user has left this screen meanwhile. Login state is
     * read when the delay ends, not when it starts.
     */
    private void showDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                if (LoginCache.isLogin()) {
                    activity.skipActivity(activity, HomeActivity.class);
                } else {
                    activity.skipActivity(activity, LoginActivity.class);
                }
            }
        }, 2000);
    }

}
