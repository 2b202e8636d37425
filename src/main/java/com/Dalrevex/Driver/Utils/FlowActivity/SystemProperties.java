/*
 * Reads Android system properties by reflection on the platform's android.os.SystemProperties
 * get(String) method, which is resolved once when the class loads. Each public getter falls back
 * to an empty string or the caller's default when the class or method was not found or the
 * invocation throws.
 */
package com.Dalrevex.Driver.Utils.FlowActivity;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 得到系统属性
 */
public class SystemProperties {
    /**
     * Resolved once during static initialisation and null if the lookup failed; each getter checks
     * it before invoking.
     */
    private static final Method getStringProperty =
            getMethod(getClass("android.os.SystemProperties"));

    /**
     * Falls back to the system class loader when Class.forName fails, and returns null if both
     * fail.
     */
    private static Class<?> getClass(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            if (clazz == null) {
                throw new ClassNotFoundException();
            }
            return clazz;
        } catch (ClassNotFoundException e) {
            try {
                return ClassLoader.getSystemClassLoader().loadClass(className);
            } catch (ClassNotFoundException e1) {
                return null;
            }
        }
    }

    private static Method getMethod(Class<?> clazz) {
        if (clazz == null) {
            return null;
        } else {
            try {
                return clazz.getMethod("get", String.class);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * A null result becomes "", and any other result is trimmed, so " 1 " yields "1".
     */
    public static String get(String key) {
        if (getStringProperty != null) {
            try {
                Object value = getStringProperty.invoke(null, key);
                return value == null ? "" : trimToEmpty(value.toString());
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * A blank or whitespace-only value yields def; for example, "  " trims to null, and
     * defaultString then returns def.
     */
    public static String get(String key, String def) {
        if (getStringProperty != null) {
            try {
                return defaultString(trimToNull((String)getStringProperty.invoke(null, key)), def);
            } catch (Exception e) {
                return def;
            }
        } else {
            return def;
        }
    }

    private static String trimToNull(String arg) {
        String ts = trim(arg);
        return TextUtils.isEmpty(ts) ? null : ts;
    }

    private static String trimToEmpty(String arg) {
        return arg == null ? "" : arg.trim();
    }

    private static String trim(String arg) {
        return arg == null ? null : arg.trim();
    }

    private static String defaultString(String input, String defaultString) {
        return input == null ? defaultString : input;
    }
}
