package prirovo.util;

import com.tencent.mmkv.MMKV;

/**
 * Static wrappers that pass keys and values straight to MMKV; no key is checked, prefixed or
 * namespaced here.
 */
public class KvStore {

    public static void putInt(String key, int value) {
        MMKV.a().b(key, value);
    }

    public static void putBoolean(String key, Boolean value) {
        MMKV.a().a(key, value);
    }

    public static void putString(String key, String value) {
        MMKV.a().b(key, value);
    }

    public static boolean getBoolean(String key) {
        return MMKV.a().b(key);
    }

    public static int getInt(String key) {
        return MMKV.a().a(key, 0);
    }

    public static String getString(String key) {
        return MMKV.a().a(key, "");
    }

}
