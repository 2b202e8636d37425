package com.Dalrevex.Driver.Utils.LocalSetting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 文本存储和提取类
 */
public class LocalSetting {

    private SharedPreferences Local = null;
    private SharedPreferences.Editor LocalEditor = null;

    /**
     * 初始化数据
     *
     * @param LocalName 存储文件名称
     */
    public LocalSetting(Context context, String LocalName) {
        Local = context.getSharedPreferences(LocalName, Context.MODE_PRIVATE);
        // One editor is shared by all Put methods. Each Put calls apply(), which writes to disk
        // asynchronously while reads see the new value at once.
        LocalEditor = Local.edit();
    }

    /**
     * 存储小数据
     *
     * @param Name  存储的键
     * @param Value 存储的值
     */
    public void PutFloat(String Name, float Value) {
        LocalEditor.putFloat(Name, Value).apply();
    }

    /**
     * 获取小数据
     *
     * @param Name 读取的键
     * @return 读取的值
     */
    public double GetFloat(String Name) {
        // The stored float is widened to double. A missing key gives 0.
        return Local.getFloat(Name, 0f);
    }

    /**
     * 存储字符串
     *
     * @param Name  存储的键
     * @param Value 存储的值
     */
    public void PutString(String Name, String Value) {
        LocalEditor.putString(Name, Value).apply();
    }

    /**
     * 获取字符串
     *
     * @param Name 获取的键名
     * @return 存储的值
     */
    public String GetString(String Name) {
        // A missing key gives "", never null.
        return Local.getString(Name, "");
    }

    public long GetLong(String Name) {
        try {
            return Local.getLong(Name, 0L);
        } catch (ClassCastException ex) {
            // Used when the key holds an int, e.g. 42 becomes 42L. A value of any other type makes
            // getInt throw too.
            return Long.parseLong(Local.getInt(Name, 0) + "");
        }
    }

    /**
     * Has no int fallback, so a key stored as an int throws ClassCastException here.
     */
    public long GetLong(String Name, long Default) {
        return Local.getLong(Name, Default);
    }

    /**
     * 存储Int类型值
     *
     * @param Name  存储的键
     * @param Value 存储的值
     */
    public void PutInt(String Name, int Value) {
        LocalEditor.putInt(Name, Value).apply();
    }

    /**
     * 获取Int数字
     *
     * @param Name 获取的键名
     * @return 获取的Int数据值
     */
    public int GetInt(String Name) {
        return Local.getInt(Name, 0);
    }

    public int GetInt(String Name, int Default) {
        return Local.getInt(Name, Default);
    }

    /**
     * 存储布尔类型值
     *
     * @param Name  存储键名
     * @param Value 存储的值
     */
    public void PutBoolean(String Name, boolean Value) {
        LocalEditor.putBoolean(Name, Value).apply();
    }

    public void PutLong(String Name, long Value) {
        LocalEditor.putLong(Name, Value).apply();
    }

    /**
     * 获取布尔类型数据
     *
     * @param Name 获取的键名
     * @return 存储的布尔值
     */
    public boolean GetBoolean(String Name) {
        return Local.getBoolean(Name, false);
    }

    /**
     * 清空本地存储
     */
    public void Clear() {
        // Uses a fresh editor, so the shared one stays usable afterwards.
        Local.edit().clear().apply();
    }
}
