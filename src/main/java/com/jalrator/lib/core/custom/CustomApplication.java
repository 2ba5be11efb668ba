package com.jalrator.lib.core.custom;

import android.app.Application;
import android.content.Context;

import java.util.Date;

/**
 * Base application. It keeps the application context for code that has no Context of its own
 * (SP, Picasso, toasts) and the time the last SMS code was asked for.
 */
public class CustomApplication extends Application {
	/** 应用上下文, set in onCreate */
	public static Context context;
	/** 上次发送验证码的时间 */
	public static Date lastSendTime;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}
}
