/*
 * Shared Robolectric base for the app tests. Before each test it replaces the SafetyTool
 * singleton, so key state from earlier tests does not leak into later ones. Its static helpers
 * build a selected person with a fresh random key, lay out lists so rows exist as children, and
 * drive framework and MaterialDialog dialogs. Each dialog helper idles the main looper, before
 * reading a dialog or after a click, because dialogs and click handlers are posted there and would
 * not yet have run when the test checks their effect.
 */
package prirovo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.prirovo.qcore.QcoreJni;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.security.SecureRandom;

import prirovo.page.secret.quantum.PersonSecretModel;
import prirovo.util.BytesUtil;

/**
 * Each test is a fresh start of the app on Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Runs before every test of each subclass. A test that needs a second clean start within one
     * test can also call it directly.
     */
    @Before
    public void startFresh() {
        // SafetyTool keeps key blocks and counters for the life of the process.
        SafetyTool.instance = ReflectionHelpers.callConstructor(SafetyTool.class);
    }

    /** A key as the device sends it: hex text of random bytes. */
    static String deviceKey() {
        // A new SecureRandom fills 64 bytes on every call, so two persons never share a key.
        byte[] bytes = new byte[64];
        new SecureRandom().nextBytes(bytes);
        return BytesUtil.toHexString(bytes, bytes.length);
    }

    /** A person bound to a new pool and selected, as PersonSecretsActivity leaves one. */
    static PersonSecretModel selectPerson(String name) {
        // ensurePool with uuid 0 asks the core for a new pool, and the person takes that pool's
        // uuid. The person is then given a key, stored with savePerson and bound with
        // registerPerson, which is the starting state the page tests assume.
        PersonSecretModel person = new PersonSecretModel(QcoreJni.instance.ensurePool(0, name).uuid, name, true);
        person.secretStr = deviceKey();
        SafetyTool.instance.savePerson(person);
        SafetyTool.instance.registerPerson(person);
        return person;
    }

    static Dialog latestDialog() {
        // Idles first so that a dialog posted by the last click is already shown when the latest
        // one is read; otherwise an older dialog, or null, would come back.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** A list laid out tall enough to hold all its rows as children. */
    static RecyclerView laidOut(RecyclerView list) {
        // Measures with zero specs, then lays the list out in a fixed 1080 by 20000 box. Without
        // this layout pass, getChildAt finds no rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** Presses a button of a framework AlertDialog, whose click arrives through the looper. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    /** Types into the latest MaterialDialog's input and presses its positive button. */
    static void answerInput(String input) {
        MaterialDialog dialog = (MaterialDialog) latestDialog();
        DialogInputExtKt.getInputField(dialog).setText(input);
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
