package org.kymjs.kjframe.utils;

/**
 * 请求回调接口
 *
 */
public interface IApiHttpCallBack<T> {
    /**
     * 请求回调
     * 
     */
    public abstract void callback(T response);
}
