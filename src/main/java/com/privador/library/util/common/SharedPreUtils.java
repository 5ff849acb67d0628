/*
 * Key-value settings store backed by an MMKV instance in multi-process mode, reached through a
 * lazily created singleton. On first creation it copies the SharedPreferences file of the same
 * name into MMKV, clears the old file and sets a flag so the copy runs only once. Getters read
 * MMKV directly, and setters go through the editor that MMKV returned.
 */
package com.privador.library.util.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.privador.library.LibraryConfig;
import com.tencent.mmkv.MMKV;

public class SharedPreUtils {

    private static volatile SharedPreUtils sInstance;
    private static final String SHARED_NAME = "Library_pref";

    private MMKV preferencesMk;
    private SharedPreferences.Editor sharedWritable;

    private final String keyIsCopyOldPrf = "isCopyOldPrf";


    private SharedPreUtils() {
        // The same name is used for both the MMKV id and the old SharedPreferences file, which
        // lets the migration below find the old data.
        preferencesMk = MMKV.mmkvWithID(SHARED_NAME, MMKV.MULTI_PROCESS_MODE);
        sharedWritable = preferencesMk.edit();

        //获取旧sp
        Boolean isCopyOldPrf = preferencesMk.getBoolean(keyIsCopyOldPrf, false);
        // The flag is stored in MMKV itself, so once it is true later instances skip the import.
        // LibraryConfig.mContext must be set before the first getInstance call.
        if (!isCopyOldPrf) {
            SharedPreferences oldPrf = LibraryConfig.mContext.getSharedPreferences(SHARED_NAME, Context.MODE_MULTI_PROCESS);
            preferencesMk.importFromSharedPreferences(oldPrf);
            // The old file is cleared with a synchronous commit after its contents have been
            // imported.
            oldPrf.edit().clear().commit();
            putBoolean(keyIsCopyOldPrf, true);
        }

    }

    /**
     * Double-checked locking on the volatile field creates at most one instance, even when the
     * first calls come from several threads.
     */
    public static SharedPreUtils getInstance() {
        if (sInstance == null) {
            synchronized (SharedPreUtils.class) {
                if (sInstance == null) {
                    sInstance = new SharedPreUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * 提供接口供每次调用 PreUtils 根据数据类型进行封装取值
     */
    public String getString(String key) {
        // Returns "" for a missing key. LogUtil.getDeviceId treats that empty result as "not
        // stored yet".
        return preferencesMk.getString(key, "");
    }

    public String getString(String key, String defaultStr) {
        return preferencesMk.getString(key, defaultStr);
    }


    public void putString(String key, String value) {
        sharedWritable.putString(key, value);
    }


    public void putInt(String key, int value) {
        sharedWritable.putInt(key, value);
    }

    public void putBoolean(String key, boolean value) {
        sharedWritable.putBoolean(key, value);
    }


    public int getInt(String key, int def) {
        return preferencesMk.getInt(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferencesMk.getBoolean(key, def);
    }


    public void putLong(String key, long value) {
        sharedWritable.putLong(key, value);
    }

    public long getLong(String key, long def) {
        return preferencesMk.getLong(key, def);
    }

    public void putFloat(String key, float value) {
        sharedWritable.putFloat(key, value);
    }

    public float getFloat(String key, float def) {
        return preferencesMk.getFloat(key, def);
    }

    /**
     * Removal goes through the same shared editor as the put methods.
     */
    public void removeKey(String key) {
        sharedWritable.remove(key);
    }

}
