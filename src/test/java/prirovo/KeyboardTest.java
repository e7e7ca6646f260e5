/*
 * Drives the input method service the way the system would. It creates the service, places the
 * service's keyboard view under an EditText in a plain activity, and plants that field's input
 * connection in the service; keys are then tapped with touch events at their centres. The tests
 * check that typed keys reach the field and that the lock edit bar collects text and commits it
 * encrypted. They also check that lock and clipboard refuse to work without a key, and that cipher
 * text copied to the clipboard is decrypted into a history capped at ten entries. A seed saved
 * through SeedStore stands for the selected key in the tests that need one.
 */
package prirovo;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvebex.trime.KMInputMethodService;
import com.belvebex.trime.KMKeyboardView;
import com.belvebex.trime.KeyboardView;
import com.belvebex.trime.R;
import com.belvebex.trime.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import prirovo.page.home.HomeActivity;
import prirovo.page.secret.test.SeedListData;
import prirovo.page.secret.test.SeedModel;
import prirovo.page.secret.test.SeedStore;
import prirovo.util.KvStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KeyboardTest extends AppTestBase {
    private HideRecordingService service;

    /** The system's side of hiding the keyboard, and the key releases, are recorded here. */
    public static class HideRecordingService extends KMInputMethodService {
        /**
         * Counts requestHideSelf calls; the shrink test expects exactly one after a single click.
         */
        int hides;
        int releases;

        @Override
        public void onRelease(int primaryCode) {
            // Counts key releases without calling super, so the base service's release handling
            // never runs in these tests.
            releases++;
        }

        @Override
        public void requestHideSelf(int flags) {
            hides++;
            super.requestHideSelf(flags);
        }
    }
    private KMKeyboardView keyboard;
    private EditText field;

    /** Creates the service and plays the system's part: shows its view below an app's field. */
    private void startKeyboard() {
        service = Robolectric.setupService(HideRecordingService.class);
        keyboard = (KMKeyboardView) service.onCreateInputView();
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(app);
        LinearLayout root = new LinearLayout(app);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(field);
        root.addView(keyboard);
        app.setContentView(root);
        // Set by reflection because nothing binds an input connection in the test. The keys under
        // test commit through this connection into field.
        ReflectionHelpers.setField(service, "mStartedInputConnection", field.onCreateInputConnection(new EditorInfo()));
        // Runs anything the view posted during setup before the first tap.
        ShadowLooper.idleMainLooper();
    }

    private static void selectSeed() {
        // Saves a single seed, flagged true as selected. Lock and clipboard then find a key;
        // without it they only toast.
        new SeedStore().saveSeeds(new SeedListData(Collections.singletonList(new SeedModel(0, true, new byte[16]))));
    }

    /** Touches the centre of the key with this label. */
    private void tap(String label) {
        KeyboardView grid = keyboard.findViewById(R.id.keyboardView);
        for (Keyboard.Key key : grid.getKeyboard().getKeys()) {
            if (label.equals(String.valueOf(key.label))) {
                // Key positions are relative to the grid's content area, so the grid's padding is
                // added. For example, a key at x 100 of width 60, with left padding 8, is touched
                // at 8 + 100 + 30 = 138.
                float x = grid.getPaddingLeft() + key.x + key.width / 2f;
                float y = grid.getPaddingTop() + key.y + key.height / 2f;
                long now = SystemClock.uptimeMillis();
                grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // The up event comes 50 ms after the down event at the same point, making a short
                // tap on that one key.
                grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no label matches, so a misspelt label fails the test instead of
        // silently doing nothing.
        throw new AssertionError("no key " + label);
    }

    private void click(int id) {
        keyboard.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void keysReachTheAppsField() {
        startKeyboard();
        tap("h");
        tap("i");
        tap("空格");
        tap("x");
        tap("删除");
        // The delete key removes the x and the space key adds a trailing space, leaving "hi ".
        // Each of the five taps also ends in one release.
        assertEquals("hi ", field.getText().toString());
        assertEquals(5, service.releases);
    }

    @Test
    public void unlockedEditBarCommitsCipherText() {
        selectSeed();
        startKeyboard();
        click(R.id.btnLock);
        assertEquals(View.VISIBLE, keyboard.findViewById(R.id.kmEditBar).getVisibility());
        tap("a");
        tap("b");
        assertEquals("ab", keyboard.getInputEditText().getText().toString());
        // While the edit bar is open, typed text stays in the bar's own field; the app's field
        // stays empty until complete is pressed.
        assertEquals("", field.getText().toString());
        click(R.id.toolBarCompleteTv);
        String committed = field.getText().toString();
        // The committed text carries a *** prefix and decrypts back to the typed text through the
        // same SafetyTool.
        assertTrue(committed, committed.startsWith("***"));
        assertEquals("ab", SafetyTool.instance.decrypt(committed));

        click(R.id.btnLock);
        assertEquals(View.GONE, keyboard.findViewById(R.id.kmEditBar).getVisibility());
    }

    @Test
    public void lockAndClipboardNeedAKeyLogoOpensHomeAndShrinkHides() {
        startKeyboard();
        click(R.id.btnLock);
        assertEquals("请先初始化密钥！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, keyboard.findViewById(R.id.kmEditBar).getVisibility());
        ShadowToast.reset();
        click(R.id.btnClipboard);
        assertEquals("请先初始化密钥！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, keyboard.findViewById(R.id.clipboardContentView).getVisibility());

        click(R.id.btnLogo);
        Intent home = shadowOf(service).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        click(R.id.btnShrink);
        assertEquals(1, service.hides);
    }

    @Test
    public void copiedCipherTextIsDecryptedIntoTheHistory() {
        selectSeed();
        startKeyboard();
        // Advances the main looper by one second after start, before the clipboard writes below.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ClipboardManager clipboard = service.getSystemService(ClipboardManager.class);
        String first = SafetyTool.instance.encrypt("first");
        clipboard.setPrimaryClip(ClipData.newPlainText(null, first));
        // The same cipher is copied twice and plain text is copied after it, yet only one entry
        // must be stored. Repeats and text that does not decrypt are therefore left out.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, first));
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "plain words"));
        assertEquals("{\"clipCacheDatas\":[\"first\"]}", KvStore.getString("unSigmClipContentChcheKey"));
        assertEquals(View.VISIBLE, keyboard.findViewById(R.id.imgRedpot).getVisibility());
        // Ten more ciphers make eleven in all. The history is expected to keep the newest ten with
        // the newest first, so "first" drops out.
        for (int i = 1; i <= 10; i++) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, SafetyTool.instance.encrypt("clip" + i)));
        }

        click(R.id.btnClipboard);
        assertEquals(View.INVISIBLE, keyboard.findViewById(R.id.imgRedpot).getVisibility());
        ListView history = keyboard.findViewById(R.id.clipboardLv);
        assertEquals(10, history.getAdapter().getCount());
        assertEquals("clip10", history.getAdapter().getItem(0));
        assertEquals("clip1", history.getAdapter().getItem(9));

        click(R.id.clearClipboardTv);
        assertEquals(0, history.getAdapter().getCount());
        assertEquals("", KvStore.getString("unSigmClipContentChcheKey"));
        // After clear, the clipboard must hold no text at all: either no clip, or a clip without
        // text.
        assertFalse(clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemAt(0).getText() != null);

        ((ViewGroup) keyboard.getParent()).removeView(keyboard);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, SafetyTool.instance.encrypt("late")));
        assertEquals("a discarded view no longer listens", "", KvStore.getString("unSigmClipContentChcheKey"));
    }

    @Test
    public void settingsOpenTheSystemsInputMethodSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings screen only redirects: it starts the system's input method settings and
        // finishes at once.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        assertTrue(settings.isFinishing());
    }
}
