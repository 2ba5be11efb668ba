/*
 * Profile screen that loads the user's info, shows avatar and display name, and links to editing,
 * password change, message settings, the rail screen and logout. initWidget creates the remote and
 * the avatar picker, then loads the data, and onResume loads it again so edits made elsewhere
 * appear on return. Tapping the avatar checks permissions before opening the picker. The picker's
 * result must be forwarded through photoResult, after which the image is base64-encoded and
 * uploaded. The fetched UserInfo is kept in mData and handed to UserEditActivity.
 */
package com.dalredex.xincheweishi.ui.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.entity.UserInfo;
import com.dalredex.xincheweishi.bean.request.GetUserInfoRequset;
import com.dalredex.xincheweishi.bean.request.LoginOutRequest;
import com.dalredex.xincheweishi.bean.request.UpdateIconRequest;
import com.dalredex.xincheweishi.bean.response.UserInfoResponse;
import com.dalredex.xincheweishi.common.utils.GeneralRemote;
import com.dalredex.xincheweishi.common.utils.ImageSelectTool;
import com.dalredex.xincheweishi.ui.home.MQTTUtils;
import com.dalredex.xincheweishi.ui.home.UnBindPPWindow;
import com.dalredex.xincheweishi.ui.login.LoginActivity;
import com.dalredex.xincheweishi.ui.message.SetMessageActivity;
import com.dalredex.xincheweishi.ui.rial.EleRailActivity;
import com.jalrator.lib.core.custom.CustomFragment;
import com.jalrator.lib.core.entity.response.GeneralResponse;
import com.jalrator.lib.util.ImageUtils;
import com.jalrator.lib.util.StringUtils;

import java.io.File;

import org.kymjs.kjframe.LoginCache;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.utils.IApiHttpCallBack;
import org.kymjs.kjframe.utils.ImageHttpTool;
import org.kymjs.kjframe.widget.RoundImageView;

/**
 * TODO 用户个人信息
 */
public class UserFragment extends CustomFragment {

    @BindView(id = R.id.show_image_pupowindow, click = true)
    RelativeLayout showImagePupowindow;
    @BindView(id = R.id.show_user_info, click = true)
    LinearLayout showUserInfo;
    private int index;
    @BindView(id = R.id.user_phone)
    TextView user_phone;
    @BindView(id = R.id.roundImageView)
    RoundImageView icon;
    @BindView(id = R.id.reset_pws, click = true)
    ImageView resetPws;
    @BindView(id = R.id.set_message, click = true)
    ImageView setMessage;
    @BindView(id = R.id.my_rail, click = true)
    ImageView myRail;
    @BindView(id = R.id.login_out, click = true)
    TextView login_out;
    private MQTTUtils mMqttUtils;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_user, container, false);
    }

    /**
     * Created by changeIcon during initWidget; showImageDailog and photoResult dereference it, so
     * both depend on initWidget having run first.
     */
    private ImageSelectTool imageSelectTool;
    private GeneralRemote mRemote;

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // Must be assigned before getUserData below, which uses it.
        mRemote = new GeneralRemote<>();
        // Makes the xiaodou folder, since the picked avatar is written to xiaodou/usertemp.png
        // inside it; showImageDailog makes it again, as storage may not be granted yet here.
        final File file = new File(Environment.getExternalStorageDirectory(), "xiaodou");
        if (!file.exists()) {
            file.mkdirs();
        }
        changeIcon();
        // First load; onResume repeats it on every later return to this screen.
        getUserData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the name and avatar after UserEditActivity or another
        // screen closes.
        getUserData();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.show_image_pupowindow:
                _checkPermission();
                break;
            case R.id.show_user_info:
                // mData stays null until the first successful fetch, so a tap before that does
                // nothing.
                if (mData!=null){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("entity",mData);
                   // UserEditActivity 视图
                    activity.showActivityForResult(UserEditActivity.class,bundle);
                }
                break;
            case R.id.reset_pws:
                activity.showActivity(ChangePswActivity.class);
                break;
            case R.id.set_message:
                activity.showActivity(SetMessageActivity.class);
                break;
            case R.id.my_rail:
                Intent intent = new Intent(activity, EleRailActivity.class);
                // Started on the host activity with request code 888, so the result goes to the
                // activity's onActivityResult, not to this fragment.
                activity.startActivityForResult(intent, 888);
                break;
            case R.id.login_out:
                loginOut();
                break;
        }
    }

    /**
     * On API 23 and up, the picker opens only if camera, read and write storage are all granted.
     * Otherwise all three are requested under code 1. Below 23 it opens without checking.
     */
    private void _checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        showImageDailog();
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    }
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }

            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        } else {
            showImageDailog();
        }
    }

    /**
     * Last user record fetched successfully; a failed fetch leaves it, and the views, as they
     * were.
     */
    private UserInfo mData;

    private void getUserData() {
        GetUserInfoRequset getUserInfoRequset = new GetUserInfoRequset();
        mRemote.query(getUserInfoRequset, UserInfoResponse.class, new IApiHttpCallBack<UserInfoResponse>() {
            @Override
            public void callback(UserInfoResponse bean) {
                if (GeneralResponse.isSuccess(bean)){
                    mData = bean.getData();
                    ImageHttpTool.display(icon,mData.getIcon());
                    // Display name fallback: nick, then username, then the cached phone, otherwise
                    // the text is left unchanged. For example, a blank nick with username "tom"
                    // shows "tom".
                    if (StringUtils.isNotBlank(mData.getNick())){
                        user_phone.setText(mData.getNick());
                    }else if (StringUtils.isNotBlank(mData.getUsername())){
                        user_phone.setText(mData.getUsername());
                    }else {
                        String mobilePhone = LoginCache.getMobilePhone();
                        if (mobilePhone!=null){
                            user_phone.setText(mobilePhone);
                        }
                    }
                }
            }
        });
    }
    /**
     * Built on the first logout tap and reused on later taps.
     */
    private UnBindPPWindow mUnBindPPWindow;
    private void loginOut() {
        if (mUnBindPPWindow==null){
            // The confirm click sends the logout request. On success it clears LoginCache and
            // opens LoginActivity; the current activity is not finished here.
            mUnBindPPWindow = new UnBindPPWindow("确定要退出登录吗?", activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginOutRequest loginOutRequest = new LoginOutRequest();
                    mRemote.queryForLoading(loginOutRequest, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>() {
                        @Override
                        public void callback(GeneralResponse bean) {
                            activity.showToast(bean.getStatus());
                            if (GeneralResponse.isSuccess(bean)){
                                LoginCache.logout();
                                activity.showActivity(LoginActivity.class);
                            }
                        }
                    });
                    // The popup is dismissed right after sending, before the response arrives.
                    mUnBindPPWindow.dismiss();
                }
            });
        }
        mUnBindPPWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void showImageDailog() {
        // 保存图片的路径
        String path = Environment.getExternalStorageDirectory() + "/xiaodou/usertemp.png";
        new File(path).getParentFile().mkdirs();
        imageSelectTool.filePath = path;

        imageSelectTool.menuWindow.showAtLocation(activity.getWindow()
                .getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /* 修改头像 */
    private void changeIcon() {
        // Passed to ImageSelectTool as its width and height.
        int width = 80;
        int height = 80;
        // 保存图片的路径
        String path = Environment.getExternalStorageDirectory() + "/xiaodou/usertemp.png";

        imageSelectTool = new ImageSelectTool(width, height, activity, path,
                new IApiHttpCallBack<String>() {
                    @Override
                    public void callback(final String url) {
                        // The picker returns a local file path, read here for upload and again
                        // below to show the bitmap.
                        File file = new File(url);
                        final String iconBase64 = FileUtils.fileStream2Base64(file);
                        // If encoding yields null, nothing is uploaded and the user sees no
                        // message.
                        if (iconBase64 != null) {
                            UpdateIconRequest updateIconRequest = new UpdateIconRequest();
                            updateIconRequest.setIcon(iconBase64);
                            // 上传头像
                            mRemote.queryForLoading(updateIconRequest, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>() {
                                @Override
                                public void callback(GeneralResponse bean) {
                                    activity.showToast(bean.getStatus());
                                    if (GeneralResponse.isSuccess(bean)) {
                                        // On success the avatar is set from the local file rather
                                        // than fetched again from the server.
                                        icon.setImageBitmap(ImageUtils.getBitmapByPath(url));
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /* 照片选择回调 */
    public void photoResult(int requestCode, int resultCode, Intent data) {
        // The host activity must call this with its activity results; otherwise the picker never
        // receives the chosen or captured image.
        imageSelectTool.onActivityResult(requestCode, resultCode, data);
    }

    /* 权限回调 */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Checks all three permissions again instead of reading grantResults. If any is
                // missing, the picker simply stays closed.
                if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showImageDailog();
                }
                break;
        }
        // The superclass still gets every request code, including ones not handled here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
