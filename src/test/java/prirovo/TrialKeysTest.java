/*
 * Exercises the trial-seed screen end to end. Picking a row selects that seed in SafetyTool and
 * clears any selected person, and text encrypted with it round-trips. Editing a seed pads or cuts
 * its UTF-8 bytes to sixteen and refuses empty input, and decrypt gives back unchanged any input
 * it cannot open. Activities are built with Robolectric, with the inherited helpers selectPerson,
 * laidOut, text and answerInput.
 */
package prirovo;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvebex.trime.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import prirovo.page.home.HomeActivity;
import prirovo.page.secret.test.SeedModel;
import prirovo.page.secret.test.SeedSelectActivity;
import prirovo.util.KvStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TrialKeysTest extends AppTestBase {

    /**
     * Rows are read with getChildAt, which only sees views the list has laid out, so the list goes
     * through laidOut first.
     */
    private static RecyclerView seedList(SeedSelectActivity activity) {
        return laidOut(activity.findViewById(R.id.secretsRecyclerView));
    }

    @Test
    public void selectedSeedEncryptsAndDecryptsText() {
        // A person is selected first so the test can show that choosing a seed clears it.
        selectPerson("bob");
        SeedSelectActivity activity = Robolectric.buildActivity(SeedSelectActivity.class).setup().get();
        RecyclerView list = seedList(activity);
        assertEquals(20, list.getAdapter().getItemCount());
        // Row position 2 shows 编号：3 and selects seed no 2, so the label is one above the stored
        // number.
        assertEquals("编号：3", text(list.getChildAt(2).findViewById(R.id.tvName)));

        list.getChildAt(2).performClick();

        assertEquals(2, SafetyTool.instance.getSelectedSeed().no);
        assertNull("persons deselected", SafetyTool.instance.getSelectedPerson());
        String cipher = SafetyTool.instance.encrypt("你好 abc");
        // The second number in the tail counts encryptions: 0 on the first, after which
        // select_small_no reads 1 and the next cipher ends in ##0##1===.
        assertTrue(cipher, cipher.startsWith("***") && cipher.endsWith("##0##0==="));
        assertEquals("你好 abc", SafetyTool.instance.decrypt(cipher));
        assertEquals(1, KvStore.getInt("select_small_no"));
        assertTrue(SafetyTool.instance.encrypt("x").endsWith("##0##1==="));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home screen labels the same seed as 试用密钥 plus its one-based number.
        assertEquals("试用密钥3", text(home.findViewById(R.id.tvSecret)));
    }

    @Test
    public void editedSeedIsExactlySixteenBytesAndEmptyIsRefused() {
        SeedSelectActivity activity = Robolectric.buildActivity(SeedSelectActivity.class).setup().get();
        RecyclerView list = seedList(activity);

        list.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        answerInput("abc");
        // A fresh SeedStore reads what the edit persisted, so the check covers storage and not
        // just the row.
        SeedModel first = new prirovo.page.secret.test.SeedStore().loadSeeds().get(0);
        assertArrayEquals(Arrays.copyOf("abc".getBytes(StandardCharsets.UTF_8), 16), first.seed);

        list.getChildAt(1).findViewById(R.id.btnEdit).performClick();
        answerInput("你好你好你好");
        SeedModel second = new prirovo.page.secret.test.SeedStore().loadSeeds().get(1);
        // The six characters are 18 UTF-8 bytes, so the last two are dropped, while abc's 3 bytes
        // above are followed by 13 zeros.
        assertArrayEquals(Arrays.copyOf("你好你好你好".getBytes(StandardCharsets.UTF_8), 16), second.seed);

        // The stored cache is taken before the empty edit so the test can show nothing was
        // written.
        String saved = KvStore.getString("SeedSelectCacheData");
        list.getChildAt(2).findViewById(R.id.btnEdit).performClick();
        answerInput("");
        assertEquals("种子不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(saved, KvStore.getString("SeedSelectCacheData"));
    }

    @Test
    public void textThatIsNotCipherOrNotOursComesBackUnchanged() {
        // Ciphers made under another seed, including the one for empty text, must come back
        // unchanged under seed 0.
        SafetyTool.instance.loadSeedKeys(new SeedModel(1, true, Arrays.copyOf("another".getBytes(StandardCharsets.UTF_8), 16)));
        String othersCipher = SafetyTool.instance.encrypt("made with another seed");
        String emptyCipher = SafetyTool.instance.encrypt("");
        SafetyTool.instance.loadSeedKeys(new SeedModel(0, true, new byte[16]));
        assertEquals(othersCipher, SafetyTool.instance.decrypt(othersCipher));
        assertEquals(emptyCipher, SafetyTool.instance.decrypt(emptyCipher));
        assertEquals("plain text", SafetyTool.instance.decrypt("plain text"));
        // A framed string whose body is not a valid cipher, and one without the ## fields, also
        // come back as given.
        assertEquals("***abc##25##0===", SafetyTool.instance.decrypt("***abc##25##0==="));
        assertEquals("***abc===", SafetyTool.instance.decrypt("***abc==="));
    }
}
