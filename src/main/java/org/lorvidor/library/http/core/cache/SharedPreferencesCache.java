/*
 * Two separate preference stores. The instance methods keep string bodies in a private preferences
 * file keyed by the decimal text of an int key, which StringCache uses as its persistent layer.
 * The static get and put helpers read and write typed values in a different file, choosing the
 * getter or setter from the runtime type of the default or of the value. Static writes go through
 * apply, resolved reflectively with commit as the fallback.
 */
package org.lorvidor.library.http.core.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPreferencesCache {

    private SharedPreferences sp;

    public SharedPreferencesCache(Context context) {
        sp = context.getSharedPreferences("com.sydarel.http.core.cache", Context.MODE_PRIVATE);
    }

    public long getSize() {
        if (sp == null) {
            return 0;
        }
        // Size is the number of stored entries, not bytes.
        return sp.getAll().size();
    }

    public void clearAll() {
        if (sp != null) {
            // apply updates the in-memory copy at once and writes to disk in the background.
            sp.edit().clear().apply();
        }
    }

    public void save(int key, String json) {
        try {
            sp.edit().putString("" + key, json).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getJson(int key) {
        try {
            // A missing key returns null; a non-string value under the key makes getString throw,
            // which is printed and turned into null.
            return sp.getString(key + "", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 处理保存的数据类型，根据defaultObject的数据类型确定使用getString或getInt等方法
     *
     * @param context
     * @param key
     * @param defaultObject
     * @return 返回保存的数据
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        // The type of defaultObject picks the getter, so get(ctx, k, 0) calls getInt; a null or
        // unlisted type returns null without reading.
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
        } else {
            return null;
        }
    }

    /**
     * 保存数据的方法，根据保存的数据的类型调用不同的保存方法，否则吧保存的数据转换为String处理
     *
     * @param context
     * @param key
     * @param object
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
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
            // Any other type is stored as its toString text, which get can read back only with a
            // String default; a null object throws here.
            editor.putString(key, object.toString());
        }
        SharedPreferencesCompat.apply(editor);
    }


    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once when the class loads; null means the editor has no public apply method.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                // A missing method or any listed reflection failure falls through to commit, which
                // writes synchronously.
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }
    }
}
