/*
 * Checks the launcher page. With no person selected, the secret line shows its placeholder in the
 * warning colour and the resource card is disabled. Each card starts its own page, and the policy
 * link fires an https view intent. The policy dialog's choice goes to KvStore: exiting finishes
 * the activity and stores nothing, while agreeing stores the flag so later launches show no
 * dialog.
 */
package prirovo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belvebex.trime.R;
import com.belvebex.trime.SettingsActivity;
import com.google.android.material.card.MaterialCardView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import prirovo.page.home.HomeActivity;
import prirovo.page.resource.ResourceActivity;
import prirovo.page.secret.SecretActivity;
import prirovo.util.KvStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    @Test
    public void launcherShowsCardsAndOpensEachPage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView secret = home.findViewById(R.id.tvSecret);
        assertEquals("还未选择试用密钥", text(secret));
        assertEquals(Color.parseColor("#D96156"), secret.getCurrentTextColor());
        MaterialCardView resource = home.findViewById(R.id.cardResource);
        assertFalse(resource.isEnabled());
        assertEquals("试用密钥暂不支持该功能", text(home.findViewById(R.id.tvResourceDesc)));

        home.findViewById(R.id.cardSecret).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // only the intent it started.
        assertEquals(SecretActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.cardInput).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.tvPolicy).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());
    }

    @Test
    public void selectedPersonEnablesResourceCard() {
        // The person is selected before the activity is built, so the page finds the selection
        // during setup and shows the name on the enabled card.
        selectPerson("alice");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("alice", text(home.findViewById(R.id.tvSecret)));
        MaterialCardView resource = home.findViewById(R.id.cardResource);
        assertTrue(resource.isEnabled());
        resource.performClick();
        assertEquals(ResourceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void policyDialogAgreeIsRememberedAndExitCloses() {
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(first.isFinishing());
        assertFalse(KvStore.getBoolean("has_shown_policy_dialog"));

        Robolectric.buildActivity(HomeActivity.class).setup();
        AlertDialog agreed = (AlertDialog) latestDialog();
        agreed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(KvStore.getBoolean("has_shown_policy_dialog"));

        Robolectric.buildActivity(HomeActivity.class).setup();
        // assertSame can hold only if setup showed no new dialog, since the latest dialog is still
        // the one that was agreed to.
        assertSame("no new dialog", agreed, latestDialog());
    }
}
