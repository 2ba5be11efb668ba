package com.jalrator.lib.core.entity.request;

import org.kymjs.kjframe.LoginCache;

import java.io.Serializable;

/**
 * Base of every request. Each non-null field, inherited ones included, is sent as a form field;
 * serverUrl is the post target and is not sent. apiKey is the key that login stored (null before
 * login, so not sent), which tells the server who calls.
 */
public class GeneralRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 请求地址 */
	private String serverUrl;
	/** 登录后保存的apiKey */
	private String apiKey;

	public GeneralRequest() {
		apiKey = LoginCache.getApiKey();
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
}
