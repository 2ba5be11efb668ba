/*
 * Sends a GeneralRequest as a POST through KJHttp and gives the caller a response of class T. The
 * request object is turned into a map, and its fields become form parameters: files are attached
 * and other values are sent as text. The call goes to the address from getServerUrl. Both the
 * success and the failure path end in one callback with a T. When the request fails or the body
 * cannot be parsed, that T is a new instance carrying a failure message or code.
 */
package org.kymjs.kjframe.utils;

import com.jalrator.lib.core.entity.request.GeneralRequest;
import com.jalrator.lib.core.entity.response.GeneralResponse;
import com.jalrator.lib.util.GsonUtils;
import com.jalrator.lib.util.ParameterBaseUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 网络请求工具
 */
public class ApiHttpTool<T extends GeneralResponse> {

    private String Tag = getClass().getName();
    private final KJHttp kjh;

    public ApiHttpTool() {
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        config.allowAllHostNameVerifier = false;
        kjh = new KJHttp(config);
    }

    /**
     * 请求api接口
     * 
     * @param request
     *            请求参数
     */
    public void requestApi(final GeneralRequest request,
            final IApiHttpCallBack<T> callBack, final Class<T> responseClass) {

        final Map<String, Object> urlParams = ParameterBaseUtils.objToObjMap(
                request, true);// 转Map<>参数

        HttpParams httpParams = new HttpParams(urlParams.size() - 1);
        Set<String> keys = urlParams.keySet();
        String paramLog = "";
        for (String key : keys) {
            // serverUrl is the target address rather than a parameter, and serialVersionUID is the
            // serialization constant of the request class; without this skip both would be sent as
            // form fields.
            if (key.equals("serverUrl") || key.equals("serialVersionUID")) {
                continue;
            }
            Object obj = urlParams.get(key);

            // A File that cannot be opened is only printed and left out, and the request is still
            // sent without it.
            if (obj instanceof File) {
                try {
                    httpParams.put(key, (File) obj);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (obj instanceof List<?>) {
                // Each File element is put under the same key; elements that are not Files are
                // skipped.
                List<?> list = (List<?>) obj;
                for (Object o : list) {
                    if (o instanceof File) {
                        try {
                            httpParams.put(key, (File) o);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else {
                httpParams.put(key, obj.toString());
            }
            // The log line repeats every key that is not skipped, printing a list as a whole, and
            // leaves a trailing '&'.
            paramLog = paramLog + key + "=" + urlParams.get(key) + "&";
        }

        KJLoger.debug("requestUrl:" + request.getServerUrl() + "  urlParams:"
                + paramLog);

        kjh.post(request.getServerUrl(), httpParams, new HttpCallBack() {

            @Override
            public void onFailure(Throwable t, int errorNo, String msg) {
                super.onFailure(t, errorNo, msg);
                // A failure still produces a blank response whose status is the message when
                // one is given. The callback receives null only if T cannot be instantiated.
                T response = null;
                try {
                    response = responseClass.newInstance();
                    if (com.jalrator.lib.util.StringUtils.isNotBlank(msg)) {
                        response.setStatus(msg);
                    }
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                callBack.callback(response);
            }

            @Override
            public void onSuccess(int code, String result) {
                super.onSuccess(code, result);
                KJLoger.debug("Response: code:" + code + " content:" + result);
                T response = null;
                GeneralResponse r = null;
                try {
                    KJLoger.debug("Response: code:" + code + " content:" + result);
                    // A body ending in "data":[]} is parsed as the base GeneralResponse into r, so
                    // response stays null and the block below copies r's code and status onto a
                    // new T.
                    if (result.trim().endsWith("\"data\":[]}")) {
                        r = GsonUtils.fromJsonObject(result,
                                GeneralResponse.class);
                    } else {
                        response = GsonUtils.fromJsonObject(result,
                                responseClass);
                    }
                } catch (Exception e) {
                    // Parse errors are only logged; response stays null and the fallback below
                    // builds one.
                    KJLoger.debugLog(Tag, e.getMessage());
                }
                if (response == null) {
                    try {
                        response = responseClass.newInstance();
                        // FAIL_CODE2 and FAIL_MSG2 remain only when parsing gave nothing; for an
                        // empty-data reply they are replaced by r's values.
                        response.setCode(GeneralResponse.FAIL_CODE2);
                        response.setStatus(GeneralResponse.FAIL_MSG2);
                        if (r != null) {// 判断是否是空数据
                            response.setCode(r.getCode());
                            response.setStatus(r.getStatus());
                        }
                    } catch (InstantiationException e) {
                        KJLoger.debugLog(Tag, e.getMessage());
                    } catch (IllegalAccessException e) {
                        KJLoger.debugLog(Tag, e.getMessage());
                    }
                }
                if (callBack != null) {
                    callBack.callback(response);// 成功
                }
            }

        });
    }

}
