/*
 * Tests the person list page and SafetyTool's person handling. The page adds persons, refuses
 * empty and duplicate names, renames, and deletes by long press with a confirm dialog. Selecting a
 * bound person loads its key and clears any selected seed, and one single-machine person can
 * replace another. A key file picked in KeySelectActivity replaces the selected person's key and
 * raises its version. Stored persons are read back through PersonSecretCache, and rows are reached
 * through a laid-out RecyclerView.
 */
package prirovo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvebex.trime.R;
import com.prirovo.qcore.QcoreJni;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import prirovo.page.secret.key.KeySelectActivity;
import prirovo.page.secret.quantum.PersonSecretCache;
import prirovo.page.secret.quantum.PersonSecretModel;
import prirovo.page.secret.quantum.PersonSecretsActivity;
import prirovo.page.secret.test.SeedModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonsTest extends AppTestBase {

    /**
     * Lays the list out again on every call, so each row reflects the adapter's latest data.
     */
    private static View row(PersonSecretsActivity activity, int position) {
        return laidOut(activity.findViewById(R.id.secretsRecyclerView)).getChildAt(position);
    }

    /** Holds a finger on the row past the long-press timeout, then lifts it. */
    private static void longPress(View row) {
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Moves the looper past the long-press timeout so the long-press check posted at the down
        // event runs before the finger lifts.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        row.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    private static List<PersonSecretModel> saved() {
        return new PersonSecretCache().loadPersonSecrets();
    }

    @Test
    public void addRefuseRenameAndDelete() {
        PersonSecretsActivity activity = Robolectric.buildActivity(PersonSecretsActivity.class).setup().get();
        activity.findViewById(R.id.btnAdd).performClick();
        answerInput("alice");
        // Counting children checks that the new row appears without reopening the page.
        assertEquals("shown at once", 1, ((RecyclerView) activity.findViewById(R.id.secretsRecyclerView)).getChildCount());
        activity.findViewById(R.id.btnAdd).performClick();
        answerInput("");
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btnAdd).performClick();
        answerInput("alice");
        assertEquals("该用户已存在，请重新输入", ShadowToast.getTextOfLatestToast());
        // Neither refused add stored anything, so there is still one saved person.
        assertEquals(1, saved().size());

        row(activity, 0).performClick();
        // A person without a key cannot be selected: clicking the row only shows a toast and
        // leaves no person selected.
        assertEquals("该用户还未绑定密钥，请先绑定密钥", ShadowToast.getTextOfLatestToast());
        assertNull(SafetyTool.instance.getSelectedPerson());

        row(activity, 0).findViewById(R.id.btnEdit).performClick();
        answerInput("alicia");
        assertEquals("alicia", saved().get(0).name);

        ShadowToast.reset();
        longPress(row(activity, 0));
        // A long press must not also count as a click, so releasing the finger shows no toast.
        assertNull("no click on release", ShadowToast.getTextOfLatestToast());
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(saved().isEmpty());
    }

    @Test
    public void selectingABoundPersonImportsItsKeyAndDeleteRemovesItsPool() {
        PersonSecretModel person = selectPerson("bea");
        // bea is saved unselected, so the row click below is what selects her.
        person.isSelected = false;
        SafetyTool.instance.savePerson(person);
        SafetyTool.instance.savePerson(new PersonSecretModel(0, "cai"));
        assertEquals(2, saved().size());
        // Loads a seed's keys and saves a selected seed, so the test can check that choosing a
        // person clears the seed selection.
        SafetyTool.instance.loadSeedKeys(new SeedModel(0, false, new byte[16]));
        new prirovo.page.secret.test.SeedStore().saveSeeds(new prirovo.page.secret.test.SeedListData(
                java.util.Collections.singletonList(new SeedModel(0, true, new byte[16]))));

        PersonSecretsActivity activity = Robolectric.buildActivity(PersonSecretsActivity.class).setup().get();
        row(activity, 0).performClick();
        assertEquals("bea", SafetyTool.instance.getSelectedPerson().name);
        assertNull("seeds deselected", SafetyTool.instance.getSelectedSeed());
        // The round trip works only if the person's key was imported into the core.
        assertEquals("你好", SafetyTool.instance.decrypt(SafetyTool.instance.encrypt("你好")));

        row(activity, 0).performLongClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Deleting the row also removes the person's pool from the core.
        assertFalse(QcoreJni.instance.hasPool(person.uuid));
    }

    /** A single-machine person as the store keeps it: no pool, so uuid 0 like every other one. */
    private static PersonSecretModel singleMachinePerson(String name, boolean selected) {
        // The person is only saved, not registered, so its key reaches SafetyTool only through
        // import or selection.
        PersonSecretModel person = new PersonSecretModel(0, name, selected);
        person.isSingleMode = true;
        person.secretStr = deviceKey();
        SafetyTool.instance.savePerson(person);
        return person;
    }

    @Test
    public void anotherSingleMachinePersonCanBeSelectedAndItsKeyReplacesTheLoadedOne() {
        PersonSecretModel one = singleMachinePerson("one", false);
        PersonSecretModel two = singleMachinePerson("two", true);
        String cipher = SafetyTool.instance.encrypt("hello");

        // With a fresh SafetyTool, the cipher decrypts only if setCurrentPerson loads two's key in
        // place of the imported one.
        startFresh();
        SafetyTool.instance.importPerson(one);
        SafetyTool.instance.setCurrentPerson(two);
        assertEquals("hello", SafetyTool.instance.decrypt(cipher));

        startFresh();
        one.isSelected = true;
        two.isSelected = false;
        SafetyTool.instance.savePerson(one);
        SafetyTool.instance.savePerson(two);
        // Encrypting makes SafetyTool load the selected person's key, which is one's, so the later
        // row click must replace a key that is already loaded.
        SafetyTool.instance.encrypt("loads one's key");
        PersonSecretsActivity activity = Robolectric.buildActivity(PersonSecretsActivity.class).setup().get();
        // Row 1 is two, which was saved second.
        row(activity, 1).performClick();
        assertEquals("two", SafetyTool.instance.getSelectedPerson().name);
        assertEquals("hello", SafetyTool.instance.decrypt(cipher));
    }

    @Test
    public void keyFileUpdatesTheSelectedPersonsKey() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        File secrets = new File(files, "secrets");
        secrets.mkdirs();
        String newKey = deviceKey();
        File keyFile = new File(secrets, "new.key");
        Files.write(keyFile.toPath(), newKey.getBytes(StandardCharsets.UTF_8));
        // old.key lies directly in the files dir and notes.txt has another suffix. The list is
        // expected to show both .key files, the one in secrets first, and not the text file.
        Files.write(new File(files, "old.key").toPath(), "00".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(files, "notes.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));

        PersonSecretModel person = selectPerson("gina");
        String oldCipher = SafetyTool.instance.encrypt("hello");
        PersonSecretsActivity activity = Robolectric.buildActivity(PersonSecretsActivity.class).setup().get();
        row(activity, 0).findViewById(R.id.btnUpdate).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(KeySelectActivity.class.getName(), request.getComponent().getClassName());

        KeySelectActivity keySelect = Robolectric.buildActivity(KeySelectActivity.class, request).setup().get();
        ListView keys = keySelect.findViewById(R.id.keyListView);
        assertEquals(2, keys.getAdapter().getCount());
        assertEquals("new.key", ((Map<?, ?>) keys.getAdapter().getItem(0)).get("displayFileName"));
        assertEquals("old.key", ((Map<?, ?>) keys.getAdapter().getItem(1)).get("displayFileName"));
        // Picking a row asks for confirmation. The positive button then sets RESULT_OK with the
        // file's absolute path under fileFullName.
        shadowOf(keys).performItemClick(0);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent result = shadowOf(keySelect).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(keySelect).getResultCode());
        assertEquals(keyFile.getAbsolutePath(), result.getStringExtra("fileFullName"));

        // Hands the result back to the person page as if KeySelectActivity had returned it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("密钥已更新！", ShadowToast.getTextOfLatestToast());
        PersonSecretModel updated = SafetyTool.instance.getSelectedPerson();
        // The keys are compared without spaces, so only the key characters must match.
        assertEquals(newKey.replace(" ", ""), updated.secretStr.replace(" ", ""));
        assertEquals(person.version + 1, updated.version);
        assertEquals("hello", SafetyTool.instance.decrypt(SafetyTool.instance.encrypt("hello")));
        // Once the key has changed, the old cipher no longer decrypts to its text.
        assertNotEquals("hello", SafetyTool.instance.decrypt(oldCipher));

        // An empty key file makes the same update fail with the failure toast.
        Files.write(keyFile.toPath(), new byte[0]);
        row(activity, 0).findViewById(R.id.btnUpdate).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
        assertEquals("密钥更新失败！", ShadowToast.getTextOfLatestToast());
    }
}
