/*
 * Reads Android system properties through reflection on the android.os.SystemProperties class,
 * whose get(String) method is looked up once when this class initialises. If the lookup fails,
 * that method stays null and both getters fall back without throwing: get(key) returns an empty
 * string and get(key, def) returns def.
 */
package com.elbetia.nhwxshareserver;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class SystemProperties {

    /**
     * Resolved once at class initialisation; null when either the class or its get(String) method
     * cannot be found.
     */
    private static final Method getStringProperty = getMethod(getClass("android.os.SystemProperties"));


     /**
      * Tries Class.forName first and then the system class loader, returning null if both fail.
      */
     private static Class<?> getClass(String name) {
        Class value;
        try {
            value = Class.forName(name);
            if(value == null){
                throw new ClassNotFoundException();
            }
        } catch (ClassNotFoundException ex) {
            value = null;
            try{
                value = ClassLoader.getSystemClassLoader().loadClass(name);
            }catch (ClassNotFoundException e){}
        }
        return value;
    }

     private static Method getMethod(Class<?> clz) {
        Method method = null;
        try {
            if (clz != null) {
                method = clz.getMethod("get", String.class);
            }
        } catch (Exception e) {
        }
        return method;
    }

     /**
      * Returns an empty string when the method is missing, the property value is null or the call
      * throws; otherwise it returns the trimmed value.
      */
     public static String get(String key) {
        String value = "";
        try {
            if (getStringProperty != null) {
                Object o = getStringProperty.invoke(null, key);
                if (o == null) {
                    value = "";
                } else {
                    value = trimToEmpty(o.toString());
                }
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * A value that is null, empty or only whitespace yields def; for example "  " trims to "",
     * becomes null and is replaced by def, and any exception also yields def.
     */
    public static String get(String key, String def) {
        if (getStringProperty != null) {
            try {
                String value = (String) getStringProperty.invoke(null, key);
                value = trimToNull(value);
                value = defaultString(value, def);
                return value;
            } catch (Exception ex) {
            }
        }
        return def;
    }

    private static  String defaultString(String str, String defaultStr) {
        return str != null ? str : defaultStr;
    }

    private static  String trimToNull(String str) {
        String ts = trim(str);
        return TextUtils.isEmpty(ts) ? null : ts;
    }

   private static  String trimToEmpty(String str) {
        return str == null ? "" : str.trim();
    }

     private static  String trim(String str) {
        return str == null ? null : str.trim();
    }
}
