// Stand-in for the MMKV key-value store (native in the real SDK): a working replacement over
// SharedPreferences, with only the members this app calls. It is its own editor, and every write
// is stored at once, as MMKV does without apply or commit.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one cached instance per ID, backed by private SharedPreferences named mmkv_ plus the ID;
 * initialize must run first, and a different application context empties the cache.
 */
public class MMKV implements SharedPreferences, SharedPreferences.Editor {
    public static final int MULTI_PROCESS_MODE = 2;

    private static Context sContext;
    private static final Map<String, MMKV> sInstances = new HashMap<>();

    private final SharedPreferences store;

    private MMKV(SharedPreferences store) {
        this.store = store;
    }

    public static synchronized String initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != sContext) sInstances.clear();
        sContext = app;
        return sContext.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    /**
     * mode is ignored, so MULTI_PROCESS_MODE gives plain single-process preferences, unlike MMKV,
     * which shares one store across processes.
     */
    public static synchronized MMKV mmkvWithID(String mmapID, int mode) {
        if (sContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        MMKV kv = sInstances.get(mmapID);
        if (kv == null) {
            kv = new MMKV(sContext.getSharedPreferences("mmkv_" + mmapID, Context.MODE_PRIVATE));
            sInstances.put(mmapID, kv);
        }
        return kv;
    }

    /** Copies every entry of the given preferences into this store; returns how many were copied. */
    @SuppressWarnings("unchecked")
    public int importFromSharedPreferences(SharedPreferences preferences) {
        Map<String, ?> all = preferences.getAll();
        if (all == null || all.isEmpty()) return 0;
        SharedPreferences.Editor e = store.edit();
        for (Map.Entry<String, ?> en : all.entrySet()) {
            Object v = en.getValue();
            String k = en.getKey();
            if (k == null || v == null) continue;
            if (v instanceof Boolean) e.putBoolean(k, (Boolean) v);
            else if (v instanceof Integer) e.putInt(k, (Integer) v);
            else if (v instanceof Long) e.putLong(k, (Long) v);
            else if (v instanceof Float) e.putFloat(k, (Float) v);
            else if (v instanceof String) e.putString(k, (String) v);
            else if (v instanceof Set) e.putStringSet(k, (Set<String>) v);
        }
        e.commit();
        return all.size();
    }

    // SharedPreferences
    @Override public Map<String, ?> getAll() { return store.getAll(); }
    @Override public String getString(String key, String defValue) { return store.getString(key, defValue); }
    @Override public Set<String> getStringSet(String key, Set<String> defValues) { return store.getStringSet(key, defValues); }
    @Override public int getInt(String key, int defValue) { return store.getInt(key, defValue); }
    @Override public long getLong(String key, long defValue) { return store.getLong(key, defValue); }
    @Override public float getFloat(String key, float defValue) { return store.getFloat(key, defValue); }
    @Override public boolean getBoolean(String key, boolean defValue) { return store.getBoolean(key, defValue); }
    @Override public boolean contains(String key) { return store.contains(key); }
    @Override public SharedPreferences.Editor edit() { return this; }
    /**
     * MMKV itself throws UnsupportedOperationException here; this stub passes the listener to the
     * backing preferences.
     */
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { store.registerOnSharedPreferenceChangeListener(listener); }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { store.unregisterOnSharedPreferenceChangeListener(listener); }

    // Editor: each write is stored at once
    @Override public SharedPreferences.Editor putString(String key, String value) { store.edit().putString(key, value).commit(); return this; }
    @Override public SharedPreferences.Editor putStringSet(String key, Set<String> values) { store.edit().putStringSet(key, values).commit(); return this; }
    @Override public SharedPreferences.Editor putInt(String key, int value) { store.edit().putInt(key, value).commit(); return this; }
    @Override public SharedPreferences.Editor putLong(String key, long value) { store.edit().putLong(key, value).commit(); return this; }
    @Override public SharedPreferences.Editor putFloat(String key, float value) { store.edit().putFloat(key, value).commit(); return this; }
    @Override public SharedPreferences.Editor putBoolean(String key, boolean value) { store.edit().putBoolean(key, value).commit(); return this; }
    @Override public SharedPreferences.Editor remove(String key) { store.edit().remove(key).commit(); return this; }
    @Override public SharedPreferences.Editor clear() { store.edit().clear().commit(); return this; }
    @Override public boolean commit() { return true; }
    @Override public void apply() { }
}
