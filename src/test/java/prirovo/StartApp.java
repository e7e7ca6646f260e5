/*
 * Launches whatever activity the package manager gives as the launch entry for com.belvebex.trime,
 * lets queued main-thread work run, and dumps the visible text of its window and of the latest
 * dialog as an indented tree. start resolves the intent, classOf turns the component name into a
 * class, and print walks the view hierarchy recursively.
 */
package prirovo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app on its host: the manifest's launcher activity under Robolectric, then prints what
 * its windows show. Run with: mvn test -Dtest=StartApp (the normal test run skips it).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.belvebex.trime");
        // setup() runs create, start and resume, so the activity is on screen before its views are
        // read.
        Activity activity = Robolectric.buildActivity(classOf(launch), launch).setup().get();
        // Idling runs tasks posted to the main thread, such as a dialog shown from a post, so they
        // appear in the output.
        ShadowLooper.idleMainLooper();
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
        // Only the most recent dialog is printed; earlier dialogs that are still showing are not.
        if (ShadowDialog.getLatestDialog() != null) {
            System.out.println("== dialog");
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent launch) {
        try {
            return (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A hidden or gone view is skipped with its whole subtree. Indent grows by two spaces only
     * below groups that have an id, so a TextView in an id-less FrameLayout inside a LinearLayout
     * with an id prints at two spaces.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText() + (view.isEnabled() ? "" : "  (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + (view.getId() == View.NO_ID ? "" : "  "));
            }
        }
    }
}
