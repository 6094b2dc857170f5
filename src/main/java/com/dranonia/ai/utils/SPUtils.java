/*
 * Wraps the single private SharedPreferences file "share_data" through the given Context. Each
 * method picks a typed setter or getter from the runtime type of the value or the default. Writes
 * go through SharedPreferencesCompat, which calls apply when reflection finds it and falls back to
 * commit.
 */
package com.dranonia.ai.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class SPUtils {

    public static final String FILE_NAME = "share_data";

    /**
     * 保存数据的方法,拿到数据保存数据的基本类型，然后存对应的值
     *
     * @param context
     * @param key
     * @param object
     */

    public static void put(Context context, String key, Object object) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // String, Integer, Boolean, Float and Long are stored natively. Any other type is stored
        // as its toString text, so it reads back as a String, and a null object throws at
        // toString.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }

        SharedPreferencesCompat.apply(editor);

    }


    // 获取保存的数据

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        // The default's type chooses the getter, so it must match the stored type; for example, a
        // key saved as an Integer and read with a String default throws ClassCastException.
        if (defaultObject instanceof String) {

            return sp.getString(key, (String) defaultObject);

        } else if (defaultObject instanceof Integer) {

            return sp.getInt(key, (Integer) defaultObject);

        } else if (defaultObject instanceof Boolean) {

            return sp.getBoolean(key, (Boolean) defaultObject);

        } else if (defaultObject instanceof Float) {

            return sp.getFloat(key, (Float) defaultObject);

        } else if (defaultObject instanceof Long) {

            return sp.getLong(key, (Long) defaultObject);

        }

        // A null default or a default of any other type returns null without reading the file.
        return null;

    }

    /**
     * 移除key对应的数据
     *
     * @param context
     * @param key
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removing a key that is not present leaves the file unchanged.
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有数据
     *
     * @param context
     */


    public static void clear(Context context) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        editor.clear();

        SharedPreferencesCompat.apply(editor);

    }


    /**
     * 查询key是否含有对应的数据
     *
     * @param context
     * @param key
     * @return
     */

    public static boolean contains(Context context, String key) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        return sp.contains(key);

    }

    /**
     * 返回所有的键值对
     *
     * @param context
     * @return
     */

    public static Map<String, ?> getAll(Context context) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        return sp.getAll();

    }


    /**
     * Editor.apply is looked up once when the class initializes and cached. apply writes to disk
     * asynchronously, while commit writes synchronously.
     */
    private static class SharedPreferencesCompat {
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            Method method = null;

            try {
                Class cls = SharedPreferences.Editor.class;
                method = cls.getMethod("apply", new Class[0]);
            } catch (NoSuchMethodException exception) {
            }

            return method;
        }

        /**
         * Reflection errors are swallowed and fall through to commit, so the edit is still
         * written.
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor, new Object[0]);
                    return;
                }
            } catch (IllegalArgumentException exception) {

            } catch (IllegalAccessException exception) {

            } catch (InvocationTargetException exception) {

            }
            editor.commit();
        }
    }

}
