/*
 * Checks that starting the library copies values from the "Library_pref" SharedPreferences into
 * the MMKV-backed SharedPreUtils and empties the old store. A later start must not copy again,
 * even with a fresh SharedPreUtils instance.
 */
package com.privador.library.util.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.privador.library.LibraryTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPreUtilsTest {

    @Test
    public void oldPreferencesMoveToMmkvOnce() throws Exception {
        Application app = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        SharedPreferences old = app.getSharedPreferences("Library_pref", Context.MODE_MULTI_PROCESS);
        // commit() writes synchronously, so both values are stored before the library starts.
        old.edit().putString("token", "t-1").putLong("id", 99L).commit();

        // LibraryTestEnv.start nulls SharedPreUtils' singleton field, so getInstance() builds a
        // new instance here.
        LibraryTestEnv.start("http://127.0.0.1/");
        SharedPreUtils prefs = SharedPreUtils.getInstance();
        assertEquals("t-1", prefs.getString("token"));
        assertEquals(99L, prefs.getLong("id", 0));
        // After the copy the old store is expected to be empty.
        assertTrue(old.getAll().isEmpty());

        // a later start does not import again
        old.edit().putString("token", "stale").commit();
        LibraryTestEnv.start("http://127.0.0.1/");
        // "stale" sits in the old store, yet the new instance still reads "t-1", so the copy ran
        // only on the first start.
        assertEquals("t-1", SharedPreUtils.getInstance().getString("token"));
    }
}
