/*
 * Shows the user's nickname, username and phone, and lets the user save the nickname or username
 * one at a time. The UserInfo arrives in the bundle under "entity", and the phone comes from
 * LoginCache. Pressing the keyboard's Next action in a field sends an UpdateIconRequest carrying
 * only that field. On success the in-memory entity is updated and isChange is set. Leaving through
 * the back icon or the hardware back key returns RESULT_OK only if at least one save succeeded, so
 * the caller can reload.
 */
package com.dalredex.xincheweishi.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.entity.UserInfo;
import com.dalredex.xincheweishi.bean.request.UpdateIconRequest;
import com.dalredex.xincheweishi.ui.core.CoreActivity;
import com.jalrator.lib.core.entity.response.GeneralResponse;
import com.jalrator.lib.util.StringUtils;

import org.kymjs.kjframe.LoginCache;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.IApiHttpCallBack;

/**
 * 个人的修改界面
 */
public class UserEditActivity extends CoreActivity {
    @BindView(id = R.id.edit_nike_name)
    EditText editNikeName;
    @BindView(id = R.id.edit_phone)
    TextView editPhone;
    @BindView(id = R.id.edit_name)
    EditText editName;
    @BindView(id = R.id.e_mail)
    EditText eMail;
    /**
     * Set to true by any successful save and never reset; only back() reads it.
     */
    private boolean isChange;
    /**
     * Changed in memory after a successful save, but it is not returned to the caller, since
     * setResult passes no data.
     */
    private UserInfo mEntity;
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_user_edit);
    }

    @BindView(id = R.id.back, click = true)
    ImageView back;
    @BindView(id = R.id.title)
    TextView title;

    @Override
    public void initWidget() {
        super.initWidget();
        title.setText("我的信息");
        // The caller must put a UserInfo under "entity"; the lines below dereference it without a
        // null check.
        mEntity = (UserInfo) myBundle.getSerializable("entity");
        editNikeName.setText(mEntity.getNick());
        String mobilePhone = LoginCache.getMobilePhone();
        // Without a cached phone the field keeps whatever text the layout gives it.
        if (mobilePhone!=null){
            editPhone.setText(mobilePhone);
        }
        editName.setText(mEntity.getUsername());
        // Cursors stay hidden until a field is touched, and are hidden again after that field
        // saves successfully.
        editName.setCursorVisible(false);
        editNikeName.setCursorVisible(false);
        initLinister();
    }

    private void initLinister() {
        editNikeName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Next action saves. Returning true for every action marks it handled, so
                // Next does not move focus on to the next field.
                if (actionId == EditorInfo.IME_ACTION_NEXT) { // “下一步”键
                    changeNickName();
                }
                return true;
            }
        });
        editName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) { // “下一步”键
                    changeUserName();
                }
                return true;
            }
        });
        editNikeName.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Compares against KeyEvent.ACTION_DOWN, which has the same value, 0, as
                // MotionEvent.ACTION_DOWN, so this matches the first touch. Returning false still
                // lets the EditText take focus and place the cursor.
                if(motionEvent.getAction()==KeyEvent.ACTION_DOWN){
                    editNikeName.setCursorVisible(true);
                }
                return false;
            }
        });
        editName.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()==KeyEvent.ACTION_DOWN){
                    editName.setCursorVisible(true);
                }
                return false;
            }
        });
    }

    private void changeNickName() {
        final String nick = editNikeName.getText().toString();
        // A blank nickname only shows a toast; no request is sent.
        if (StringUtils.isBlank(nick)){
            activity.showToast("请填写昵称");
        }else {
            UpdateIconRequest updateIconRequest = new UpdateIconRequest();
            updateIconRequest.setNick(nick);
            // nick is final so the callback can use it. The server status text is shown whatever
            // the outcome, but local state changes only on success.
            remote.queryForLoading(updateIconRequest, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>() {
                @Override
                public void callback(GeneralResponse bean) {
                    activity.showToast(bean.getStatus());
                    if (GeneralResponse.isSuccess(bean)){
                        mEntity.setNick(nick);
                        editNikeName.setCursorVisible(false);
                        isChange = true;
                    }
                }
            });
        }
    }
    private void changeUserName() {
        final String username = editName.getText().toString();
        if (StringUtils.isBlank(username)){
            activity.showToast("请填写用户名");
        }else {
            // Uses the same request type as the nickname save, but sets only the username.
            UpdateIconRequest updateIconRequest = new UpdateIconRequest();
            updateIconRequest.setUsername(username);
            remote.queryForLoading(updateIconRequest, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>() {
                @Override
                public void callback(GeneralResponse bean) {
                    activity.showToast(bean.getStatus());
                    if (GeneralResponse.isSuccess(bean)){
                        mEntity.setUsername(username);
                        editName.setCursorVisible(false);
                        isChange = true;
                    }
                }
            });
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.back:
                back();
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * When nothing was saved no result is set here, so the caller receives its default result.
     */
    private void back(){
        if (isChange){
            activity.setResult(Activity.RESULT_OK,null);
        }
        finish();
    }
}
