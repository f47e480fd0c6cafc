/*
 * Declares the private license operations that a concrete manager must implement, on top of j,
 * which receives the context and config. These operations are querying a private license through
 * an asynchronous callback, setting up with a device ID and its type, creating and reading a
 * license token, and checking whether the license has expired.
 */
package com.tencent.tbs.license.manager;

import android.content.Context;

import com.tencent.tbs.license.LicenseManagerConfig;
import com.tencent.tbs.license.a.j;

/**
 * 提供LicenseManager的私有能力
 */
public abstract class AbstractPrivateManager extends j {

    /**
     * Forwards both arguments unchanged to j's constructor and stores nothing itself.
     */
    public AbstractPrivateManager(Context context, LicenseManagerConfig managerConfig) {
        super(context, managerConfig);
    }

    /**
     * 查询私有License
     *
     * @param isTamper 篡改标志
     * @param callback 查询结果回调
     */
    public abstract void queryPrivateLicense(boolean isTamper, RequestCallback callback);

    /**
     * The result arrives through exactly one of two methods: the response text on success, or an
     * int reason with a String error code on failure.
     */
    public interface RequestCallback {
        /**
         * 查询成功
         *
         * @param response 响应内容
         */
        void onResponse(String response);

        /**
         * 查询失败
         *
         * @param reason    失败原因
         * @param errorCode 错误码
         */
        void onFailed(int reason, String errorCode);
    }

    /**
     * 初始化
     *
     * @param DEVICE_ID    设备ID
     * @param deviceIDType 设备ID类型
     */
    public abstract void setUp(String DEVICE_ID, DeviceIDType deviceIDType);

    public abstract void createLicenseToken();

    public abstract String getLicenseToken();

    /**
     * Names where the device ID passed to setUp comes from.
     */
    public enum DeviceIDType {
        RANDOM,
        CPU_SERIAL,
        NONE
    }

    public abstract boolean isLicenseExpired();
}
