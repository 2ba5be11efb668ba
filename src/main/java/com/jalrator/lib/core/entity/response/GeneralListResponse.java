package com.jalrator.lib.core.entity.response;

/**
 * 网络请求返回的对象列表
 * 
 */
public class GeneralListResponse<T> extends GeneralEntityResponse<T> {}
