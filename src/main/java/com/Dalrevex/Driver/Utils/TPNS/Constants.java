/*
 * Holds shared constants for push diagnostics: a local notification title, one tag name used both
 * to set and to delete a tag, and six distinct integer codes, 1 to 6, that each identify one test
 * kind.
 */
package com.Dalrevex.Driver.Utils.TPNS;

/**
 * 推送功能测试相关常量定义
 */
public class Constants {
    public static final String LOCAL_NOTIFICATION_TITLE = "localtest"; // 本地推送通知的标题
    public static final String TEST_TAG_NAME = "DiagnosisTag"; // 用于设置和删除的测试标签名称
    public static final int TEST_LOCAL_NOTIFICATION = 1; // 本地通知测试
    public static final int TEST_NOTIFICATION = 2;       // 推送通知测试
    public static final int TEST_SET_TAG = 3;            // 设置标签测试
    public static final int TEST_DEL_TAG = 4;            // 删除标签测试
    public static final int TEST_SET_ACCOUNT = 5;        // 绑定账号测试
    public static final int TEST_DEL_ACCOUNT = 6;        // 反绑定账号测试
}
