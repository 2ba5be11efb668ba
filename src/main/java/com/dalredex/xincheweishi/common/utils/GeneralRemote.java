package com.dalredex.xincheweishi.common.utils;

import android.app.Activity;

import com.jalrator.lib.core.custom.CustomActivity;
import com.jalrator.lib.core.entity.request.GeneralRequest;
import com.jalrator.lib.core.entity.response.GeneralResponse;

import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.ApiHttpTool;
import org.kymjs.kjframe.utils.IApiHttpCallBack;

/**
 * Sends every request of the screens through ApiHttpTool. The answer reaches the callback on the
 * main thread and is never null: a failed call still delivers a responseClass instance.
 */
public class GeneralRemote<T extends GeneralResponse> {

    public <E extends GeneralResponse> void query(GeneralRequest request, Class<E> responseClass, IApiHttpCallBack<E> callBack) {
        new ApiHttpTool<E>().requestApi(request, callBack, responseClass);
    }

    /**
     * Like query, but the loading dialog of the top activity shows while the request is in flight.
     * The dialog is hidden before the callback runs, on the same activity it was shown on.
     */
    public <E extends GeneralResponse> void queryForLoading(GeneralRequest request, Class<E> responseClass, final IApiHttpCallBack<E> callBack) {
        Activity top = KJActivityStack.create().topActivity();
        final CustomActivity loading = top instanceof CustomActivity ? (CustomActivity) top : null;
        if (loading != null) {
            loading.showLoadingDialog();
        }
        query(request, responseClass, new IApiHttpCallBack<E>() {
            @Override
            public void callback(E response) {
                if (loading != null) {
                    loading.hideLoadingDialog();
                }
                callBack.callback(response);
            }
        });
    }
}
