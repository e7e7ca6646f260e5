/*
 * Exercises the native core through QcoreJni and through SafetyTool. Text encrypted for a selected
 * person still decrypts after a new SafetyTool reads the pool back from the config file, and files
 * round-trip byte for byte. Failures show up as a non-zero status or a null result. The tests also
 * check that removing a pool stops both decryption and encryption, that SafetyTool.decrypt hands
 * back its input when the core refuses, and that a new pool has no usable key until updatePool
 * gives it one.
 */
package prirovo;

import com.prirovo.qcore.JavaResult;
import com.prirovo.qcore.QcoreJni;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import prirovo.page.secret.quantum.PersonSecretModel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NativeCoreTest extends AppTestBase {

    @Test
    public void selectedPersonsTextGoesThroughItsPool() {
        PersonSecretModel person = selectPerson("carol");
        String cipher = SafetyTool.instance.encrypt("你好 abc");
        assertNotEquals("你好 abc", cipher);
        assertTrue(QcoreJni.instance.existCfgFile());
        // A new SafetyTool and core session read the pool back from the config file.
        SafetyTool.instance = org.robolectric.util.ReflectionHelpers.callConstructor(SafetyTool.class);
        assertEquals("你好 abc", SafetyTool.instance.decrypt(cipher));
        assertTrue(QcoreJni.instance.hasPool(person.uuid));
    }

    @Test
    public void fileRoundTripRestoresEveryByte() throws Exception {
        PersonSecretModel person = selectPerson("dave");
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        byte[] content = new byte[20000];
        // A Random with a fixed seed makes the 20000 bytes the same on every run.
        new java.util.Random(7).nextBytes(content);
        File plain = new File(dir, "photo.jpg");
        Files.write(plain.toPath(), content);

        String cipherPath = QcoreJni.instance.encryptFile(person.uuid, plain.getPath(), "photo.jpg.ics");
        // encryptFile returns the path of its output, which is placed in the app's files dir under
        // the given name.
        assertEquals(new File(dir, "photo.jpg.ics").getPath(), cipherPath);
        assertFalse(java.util.Arrays.equals(content, Files.readAllBytes(new File(cipherPath).toPath())));
        File restored = new File(dir, "restored.jpg");
        assertEquals(0, QcoreJni.instance.decryptFile(cipherPath, restored.getPath()));
        assertArrayEquals(content, Files.readAllBytes(restored.toPath()));

        // Decrypting a file that was never encrypted must fail with a non-zero status.
        assertNotEquals(0, QcoreJni.instance.decryptFile(plain.getPath(), restored.getPath()));
        assertNull(QcoreJni.instance.encryptFile(person.uuid, new File(dir, "missing").getPath(), "missing.ics"));
        // Encrypting for uuid 12345, which this test never made a pool for, is expected to return
        // null.
        assertNull(QcoreJni.instance.encryptFile(12345, plain.getPath(), "other.ics"));
    }

    @Test
    public void plainTextAndRemovedPoolsTextDoNotDecrypt() {
        PersonSecretModel person = selectPerson("erin");
        assertNotEquals(0, QcoreJni.instance.decryptText("just text").status);
        assertEquals("just text", SafetyTool.instance.decrypt("just text"));

        String cipher = SafetyTool.instance.encrypt("secret");
        assertEquals(0, QcoreJni.instance.removePool(person.uuid));
        // A second removal of the same pool fails, so removePool reports a pool that is absent.
        assertNotEquals(0, QcoreJni.instance.removePool(person.uuid));
        JavaResult result = QcoreJni.instance.decryptText(cipher);
        assertNotEquals(0, result.status);
        // When the core refuses, SafetyTool.decrypt returns its input unchanged.
        assertEquals(cipher, SafetyTool.instance.decrypt(cipher));
        // With the pool gone, encrypt returns null instead of passing the plain text on as cipher.
        assertNull("no plain text as cipher", SafetyTool.instance.encrypt("secret"));
        assertNotEquals(0, QcoreJni.instance.encryptText(person.uuid, "x").status);
    }

    @Test
    public void poolWithoutKeyRefusesAndUuidZeroGetsANewOne() {
        // uuid 0 asks for a new pool. Asking again with the returned uuid gives back that same
        // pool.
        JavaResult created = QcoreJni.instance.ensurePool(0, "frank");
        assertEquals(0, created.status);
        assertNotEquals(0, created.uuid);
        assertEquals(created.uuid, QcoreJni.instance.ensurePool(created.uuid, "frank").uuid);
        assertNotEquals(0, QcoreJni.instance.encryptText(created.uuid, "x").status);
        // updatePool on created.uuid + 1, which the test expects to have no pool, fails; on the
        // real uuid it succeeds and encryption starts to work.
        assertNotEquals(0, QcoreJni.instance.updatePool(created.uuid + 1, "key"));
        assertEquals(0, QcoreJni.instance.updatePool(created.uuid, "key"));
        assertEquals(0, QcoreJni.instance.encryptText(created.uuid, "x").status);
    }
}
