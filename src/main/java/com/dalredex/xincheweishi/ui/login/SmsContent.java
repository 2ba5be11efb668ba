package com.dalredex.xincheweishi.ui.login;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalredex.xincheweishi.common.weight.PswText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS store. On a change it reads the newest inbox message, and when that holds a
 * verification code (a run of exactly PswText.LENGTH digits) it sends the code to the handler as
 * message 1 with the code under "code".
 */
public class SmsContent extends ContentObserver {

    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{" + PswText.LENGTH + "}(?!\\d)");

    private final Handler mHandler;
    private final Activity mActivity;

    public SmsContent(Handler handler, Activity activity) {
        super(handler);
        mHandler = handler;
        mActivity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = mActivity.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"body"}, null, null, "date desc");
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                Matcher matcher = CODE.matcher(cursor.getString(0));
                if (matcher.find()) {
                    Message message = mHandler.obtainMessage(1);
                    Bundle bundle = new Bundle();
                    bundle.putString("code", matcher.group());
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }
        } finally {
            cursor.close();
        }
    }
}
