/*
 * Starts the password-change flow by placing the phone-input fragment, with argument tag "reset",
 * in the change_pws_fragment container. The back icon and the hardware back key both go through
 * back(). back() closes the activity while the phone fragment is visible and otherwise pops one
 * fragment off the back stack.
 */
package com.dalredex.xincheweishi.ui.user;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.ui.core.CoreActivity;
import com.dalredex.xincheweishi.ui.login.InputPhoneFragment;

import org.kymjs.kjframe.ui.BindView;

public class ChangePswActivity extends CoreActivity {

    @BindView(id = R.id.change_pws_fragment)
    FrameLayout change_pws_fragment;


    /**
     * The first screen of the flow; back() uses its visibility to choose between closing the
     * activity and popping the stack.
     */
    private InputPhoneFragment mPhoneFragment;
    private FragmentManager mManager;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_change_psw);
    }

    @BindView(id = R.id.back,click = true)
    ImageView back;

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            case R.id.back:
                back();
                break;
        }
    }

    /* 初始化控件 */
    @Override
    public void initWidget() {
        super.initWidget();
        mManager = getSupportFragmentManager();
        // Reuses the existing instance if initWidget runs again instead of creating a second one.
        if (mPhoneFragment == null) {
            mPhoneFragment = new InputPhoneFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("tag","reset");
        mPhoneFragment.setArguments(bundle);
        // Because this first transaction is on the back stack, popBackStack in back() can return
        // to it from a later fragment in the same container.
        mManager.beginTransaction().replace(R.id.change_pws_fragment, mPhoneFragment, "").addToBackStack(null).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            back();
            // Returning true consumes the key so the default back handling does not also run after
            // back().
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        if (mPhoneFragment.isVisible()) {
            activity.finish();
        } else {
            mManager.popBackStack();
        }
    }



}
