/*
 * Lets the user invite someone to a device by phone number, either typed in or picked from
 * contacts. Device name, id and type come from the launch bundle in initWidget and are sent with
 * the number in an InvitationRequest when the confirm view is tapped. The contact path runs
 * checkPermission_, then openTelephone with request code 1, then onActivityResult and
 * getPhoneNumber, which fills the phone field. When a permission prompt is needed, it uses request
 * code 0 and resumes through onRequestPermissionsResult.
 */
package com.dalredex.xincheweishi.ui.device;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.request.InvitationRequest;
import com.dalredex.xincheweishi.common.utils.GeneralRemote;
import com.dalredex.xincheweishi.ui.core.CoreActivity;
import com.jalrator.lib.core.entity.response.GeneralResponse;
import com.jalrator.lib.util.DataValidatorUtils;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.IApiHttpCallBack;
import org.kymjs.kjframe.utils.KJLoger;

public class InviteMemberActivity extends CoreActivity {

    @BindView(id = R.id.phone)
    EditText mPhone;

    @BindView(id = R.id.title)
    TextView title;


    @BindView(id = R.id.back, click = true)
    ImageView back;

    @BindView(id = R.id.to_friends, click = true)
    ImageView to_friends;

    @BindView(id = R.id.confirm_invitation, click = true)
    TextView confirmInvitation;

    /**
     * Set once in initWidget from the launch bundle keys "id", "type" and "name"; a key the caller
     * left out gives null, which confirmInvitation sends as is.
     */
    private String deviceId;
    private String mType;
    private String deviceName;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_member);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Only the views bound with click = true reach this switch: back, to_friends and
        // confirm_invitation.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.to_friends:
                checkPermission_();
                break;
            case R.id.confirm_invitation:
                confirmInvitation();
                break;

        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        deviceName = myBundle.getString("name");
        deviceId = myBundle.getString("id");
        mType = myBundle.getString("type");
        title.setText("邀请新用户");
    }

    private void checkPermission_() {
        // Below API 23 READ_CONTACTS is granted at install time, so the picker opens straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果 API level 是大于等于 23(Android 6.0) 时
            //判断是否具有权限
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 0 must match the case in onRequestPermissionsResult, which opens
                // the picker once the user grants.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        0);
            } else {
                openTelephone();
            }
        } else {
            openTelephone();
        }
    }

    private void openTelephone() {
        // ACTION_PICK on the contacts table returns a contact URI, not a phone number, which is
        // why getPhoneNumber needs a second lookup.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // onActivityResult does not check request code 1; it treats any RESULT_OK result as a
        // contact pick.
        activity.startActivityForResult(intent, 1);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openTelephone();
                } else {
                    Toast.makeText(this, "拒绝权限,无法调用该功能", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    private void confirmInvitation() {
        String phone = mPhone.getText().toString().trim();
        // The number is trimmed first, so spaces at either end of a picked contact number do not
        // fail the check. A bad number stops here with a toast and sends no request.
        if (!DataValidatorUtils.isMobile(phone)) {
            Toast.makeText(activity.getApplication(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        InvitationRequest invitationRequest = new InvitationRequest();
        invitationRequest.setMobile(phone);
        invitationRequest.setDeviceId(deviceId);
        invitationRequest.setDeviceName(deviceName);
        invitationRequest.setDeviceType(mType);
        // The status text is shown on success and failure alike. Only success closes the screen;
        // otherwise the typed number stays in place for another try.
        new GeneralRemote<>().queryForLoading(invitationRequest, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>() {
            @Override
            public void callback(GeneralResponse response) {
                activity.showToast(response.getStatus());
                if (GeneralResponse.isSuccess(response)) {
                    activity.finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the field untouched, while a pick with no usable number shows a
        // toast instead.
        if (resultCode == Activity.RESULT_OK) {
            String number = getPhoneNumber(data);
            if (number != null) {
                mPhone.setText(number);
            } else {
                activity.showToast("丢失");
            }
        }

    }

    /**
     * Runs two queries: the picked URI gives the contact id and its HAS_PHONE_NUMBER flag, then
     * the phone table is filtered by that id. The loop overwrites on each row, so a contact with
     * numbers A then B yields B. Returns null when the contact row is missing, when the flag is 0
     * or when any exception is thrown. The finally block closes whichever cursors were opened.
     */
    private String getPhoneNumber(Intent data) {
        Cursor cursor = null;
        Cursor phone = null;
        try {
            String[] projects = {ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER};
            Uri contactData = data.getData();
            cursor = getContentResolver().query(contactData, projects, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int contactIdIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
                String contactID = cursor.getString(contactIdIndex);
                int hasPhoneIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                int hasPhone = cursor.getInt(hasPhoneIndex);
                if (hasPhone > 0) {
                    phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id="
                            + contactID, null, null);
                    String phoneNumber = null;
                    while (phone.moveToNext()) {
                        int phoneIdx = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        phoneNumber = phone.getString(phoneIdx);
                    }
                    return phoneNumber;
                }
            }
        } catch (Exception e) {
            KJLoger.debug(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (phone != null) {
                phone.close();
            }

        }
        return null;
    }
}
