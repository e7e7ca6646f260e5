/*
 * Static wrapper over the MMKV default instance for int, boolean and string values. getInt returns
 * 0 and getString returns an empty string for absent keys. Passing a null Boolean to putBoolean
 * throws NullPointerException on unboxing.
 */
package prirovo.util;

import com.tencent.mmkv.MMKV;

public class KvStore {

    public static void putInt(String key, int value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static void putBoolean(String key, Boolean value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static void putString(String key, String value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static boolean getBoolean(String key) {
        return MMKV.defaultMMKV().decodeBool(key);
    }

    public static int getInt(String key) {
        return MMKV.defaultMMKV().decodeInt(key, 0);
    }

    public static String getString(String key) {
        return MMKV.defaultMMKV().decodeString(key, "");
    }

}
