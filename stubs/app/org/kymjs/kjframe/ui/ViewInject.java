/*
 * A small replacement of the KJFrame library class ViewInject (not served by any registry),
 * written from its callers.
 */
package org.kymjs.kjframe.ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jalrator.lib.core.custom.CustomApplication;

public class ViewInject {

    /** Shows a short toast with the application context, on the main thread whatever the caller's. */
    public static void toast(final String msg) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CustomApplication.context, msg, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
