/*
 * Checks that values written through KvStore still read back after the application's onCreate runs
 * again, and that keys never written read as false, 0 and the empty string.
 */
package prirovo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import prirovo.page.secret.test.SeedModel;
import prirovo.util.KvStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class StorageTest extends AppTestBase {

    @Test
    public void valuesSurviveAnAppRestart() {
        // Loading seed 4 is expected to store its index under select_seed_index, which is checked
        // after the restart.
        SafetyTool.instance.loadSeedKeys(new SeedModel(4, true, new byte[16]));
        KvStore.putBoolean("has_shown_policy_dialog", true);
        KvStore.putString("unSigmClipContentChcheKey", "{\"clipCacheDatas\":[\"x\"]}");

        RuntimeEnvironment.getApplication().onCreate();

        assertEquals(4, KvStore.getInt("select_seed_index"));
        assertEquals(true, KvStore.getBoolean("has_shown_policy_dialog"));
        assertEquals("{\"clipCacheDatas\":[\"x\"]}", KvStore.getString("unSigmClipContentChcheKey"));
    }

    @Test
    public void unwrittenKeysReadAsEmpty() {
        assertFalse(KvStore.getBoolean("never_written"));
        assertEquals(0, KvStore.getInt("never_written"));
        assertEquals("", KvStore.getString("never_written"));
    }
}
