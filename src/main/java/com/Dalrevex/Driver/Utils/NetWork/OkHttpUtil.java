/*
 * Lazily builds one shared OkHttpClient with a 15 s connect timeout and 30 s read and write
 * timeouts. The field is volatile and checked twice, once outside and once inside the class lock,
 * so callers racing on first use still create only one client.
 */
package com.Dalrevex.Driver.Utils.NetWork;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 全局共用的 OkHttpClient，所有请求共用同一个连接池和线程池。
 */
public final class OkHttpUtil {

    private static volatile OkHttpClient instance;

    private OkHttpUtil() {
    }

    public static OkHttpClient getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtil.class) {
                if (instance == null) {
                    instance = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return instance;
    }
}
