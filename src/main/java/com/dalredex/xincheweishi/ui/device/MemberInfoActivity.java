/*
 * Shows one device member to a viewer and lets the viewer rename the member, make them manager or
 * unbind them from the device. initWidget reads the member entity, the viewer's admin flag and the
 * device id from the launch bundle, then decides which controls show. Each action sends a request
 * and sets isChange on success. Both the back view and the hardware back key go through back(),
 * which returns RESULT_OK to the caller only when isChange is set.
 */
package com.dalredex.xincheweishi.ui.device;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.entity.MemberUser;
import com.dalredex.xincheweishi.bean.request.ChangeNikeNameRequest;
import com.dalredex.xincheweishi.bean.request.RemoveManagerRequest;
import com.dalredex.xincheweishi.bean.request.UnBindRequest;
import com.dalredex.xincheweishi.common.utils.GeneralRemote;
import com.dalredex.xincheweishi.ui.core.CoreActivity;
import com.jalrator.lib.core.entity.response.GeneralResponse;
import com.jalrator.lib.util.StringUtils;

import org.kymjs.kjframe.LoginCache;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.IApiHttpCallBack;

public class MemberInfoActivity extends CoreActivity {

    @BindView(id = R.id.title)
    TextView title;

    @BindView(id = R.id.back, click = true)
    ImageView back;

    @BindView(id = R.id.unbing, click = true)
    TextView unbing;

    @BindView(id = R.id.setManager, click = true)
    ImageView setManager;

    @BindView(id = R.id.edit_name)
    EditText editName;

    @BindView(id = R.id.user_phone)
    TextView userPhone;

    @BindView(id = R.id.manager_view)
    LinearLayout managerView;

    /**
     * Set by a successful rename, manager change or unbind, and read only in back() to choose the
     * result code.
     */
    private boolean isChange;
    private GeneralRemote mRemote;
    private MemberUser mMemberuser;
    private String mDeviceId;
    /**
     * Set only to true, from the bundle flag "meIsAdmim"; it is read in the self-check further
     * down.
     */
    private boolean meIsAdimn;
    private boolean entityIsAdmin;
    private boolean isCurrentUser;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_memberinfo);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mMemberuser = (MemberUser) myBundle.getSerializable("entity");
        String role = mMemberuser.getRole();
        String mobile = mMemberuser.getMobile();
        boolean meIsAdmim = myBundle.getBoolean("meIsAdmim");
        mDeviceId = myBundle.getString("deviceId");

        // Cases: a viewer who is not admin sees neither the manager row nor unbind. An admin
        // viewing a plain member sees both. An admin viewing another admin sees unbind only,
        // because the role check below hides the manager row.
        if (meIsAdmim) {
            meIsAdimn = true;
            managerView.setVisibility(View.VISIBLE);
            unbing.setVisibility(View.VISIBLE);
        } else {
            managerView.setVisibility(View.GONE);
            unbing.setVisibility(View.GONE);
        }
        if ("admin".equals(role)) {
            entityIsAdmin = true;
            managerView.setVisibility(View.GONE);
        }

        // An admin viewing their own admin entry also loses unbind. So with meIsAdmim true, role
        // "admin" and a matching mobile, both controls end up hidden.
        if (mobile.equals(LoginCache.getMobilePhone())) {
            isCurrentUser = true;
            if (meIsAdimn&&entityIsAdmin){
                unbing.setVisibility(View.GONE);
            }

        }
        mRemote = new GeneralRemote<>();
        userPhone.setText(mMemberuser.getMobile());
        String text;
        // The display name falls back from remark to nick to mobile. For example, a blank remark
        // and a nick of "Tom" put "Tom" in both the title and the edit box.
        if (StringUtils.isNotBlank(mMemberuser.getRemark())){
            text = mMemberuser.getRemark();
        }else  if(StringUtils.isNotBlank(mMemberuser.getNick())){
            text = mMemberuser.getNick();
        }else {
            text = mMemberuser.getMobile();
        }
        title.setText(text);
        editName.setText(text);
        // The cursor stays hidden until the field is touched, and the rename reply hides it again.
        editName.setCursorVisible(false);
        editName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Next action submits. Returning true consumes every action,
                // so Done or Enter does nothing further.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    changeNickName();
                }
                return true;
            }
        });
        editName.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        editName.setCursorVisible(true);
                        break;
                }
                // Returning false lets the EditText still take focus and open the keyboard after
                // the cursor is shown.
                return false;
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.back:
               back();
                break;

            case R.id.setManager:
                setManager();
                break;

            case R.id.unbing:
                unbing();
                break;
        }
    }

    private void changeNickName() {
        ChangeNikeNameRequest nikeNameRequest;
        final String s = editName.getText().toString();
        // A blank name is refused locally. The request carries only the member's mobile and the
        // new remark, not the device id.
        if (StringUtils.isBlank(s)) {
            activity.showToast("请填写昵称");
        } else {
            nikeNameRequest = new ChangeNikeNameRequest();
            nikeNameRequest.setMobile(mMemberuser.getMobile());
            nikeNameRequest.setRemark(s);
            remote.queryForLoading(nikeNameRequest, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>() {
                @Override
                public void callback(GeneralResponse response) {
                    activity.showToast(response.getStatus());
                    editName.setCursorVisible(false);
                    // The title and isChange take the new text only on success.
                    if (GeneralResponse.isSuccess(response)){
                        title.setText(s);
                        isChange = true;
                    }
                }
            });
        }
    }

    private void unbing() {
        UnBindRequest unBindRequest = new UnBindRequest();
        unBindRequest.setDeviceId(mDeviceId);
        unBindRequest.setMobile(mMemberuser.getMobile());
        // On success the screen closes through back(), so the caller gets RESULT_OK; on failure it
        // stays open with the status toast.
        mRemote.queryForLoading(unBindRequest, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>() {
            @Override
            public void callback(GeneralResponse response) {
                activity.showToast(response.getStatus());
                if (GeneralResponse.isSuccess(response)) {
                    isChange = true;
                    back();
                }
            }
        });
    }

    private void setManager() {
        RemoveManagerRequest managerRequest = new RemoveManagerRequest();
        managerRequest.setDeviceId(mDeviceId);
        managerRequest.setMobile(mMemberuser.getMobile());
        // Unlike the other actions, this one shows the status toast only on failure. Success
        // silently hides both the manager row and unbind.
        mRemote.queryForLoading(managerRequest, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>() {
            @Override
            public void callback (GeneralResponse response){
                if (GeneralResponse.isSuccess(response)) {
                    isChange = true;
                    managerView.setVisibility(View.GONE);
                    unbing.setVisibility(View.GONE);
                } else {
                    activity.showToast(response.getStatus());
                }
            }
        });

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routing the hardware back key through back() makes it report the same result code as the
        // back view; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
    private void back(){
        // When nothing changed no result is set, so the caller sees the default RESULT_CANCELED.
        if (isChange){
            activity.setResult(RESULT_OK,null);
        }
        finish();
    }
}
