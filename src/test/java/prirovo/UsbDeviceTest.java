/*
 * Drives SecretActivity through each way of getting a key. Single-machine mode writes the received
 * frame to a key file, master mode binds it to a chosen person, and slave mode takes a hex command
 * and binds through the person list. It also checks the answers to a missing device, refused
 * permission, no USB host and a device-attached intent. attachDevice registers a device,
 * chooseKeyMethod opens the activity and answers the first dialog, and joinReadThread waits for
 * the background read before running main-looper work.
 */
package prirovo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belvebex.trime.R;
import com.prirovo.qcore.QcoreJni;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import prirovo.page.secret.SecretActivity;
import prirovo.page.secret.key.KeySelectActivity;
import prirovo.page.secret.quantum.PersonSecretCache;
import prirovo.page.secret.quantum.PersonSecretData;
import prirovo.page.secret.quantum.PersonSecretModel;
import prirovo.page.secret.quantum.PersonSecretsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UsbDeviceTest extends AppTestBase {

    /**
     * Every test starts with USB host reported as supported; the no-host case turns it off itself.
     */
    @Before
    public void usbHost() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
    }

    private static void attachDevice(boolean permission) {
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The device name is set by reflection on the bare instance. addOrUpdateUsbDevice lists
        // the device in getDeviceList, and the flag decides whether permission is reported for it.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        shadowOf(usb).addOrUpdateUsbDevice(device, permission);
    }

    /** Starts SecretActivity and answers the key-method dialog. */
    private static SecretActivity chooseKeyMethod(int which) {
        // The key-method dialog is shown during setup, so it is the latest dialog once setup
        // returns; the title check makes sure the right one is answered.
        SecretActivity activity = Robolectric.buildActivity(SecretActivity.class).setup().get();
        AlertDialog keyMethod = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择量子密钥获取方式", shadowOf(keyMethod).getTitle().toString());
        press(keyMethod, which);
        return activity;
    }

    /** Waits for SecretActivity's read thread to hand on the burst and end. */
    private static void joinReadThread() throws InterruptedException {
        // The thread is found by its name; if it has already ended, nothing is joined. Each join
        // waits at most five seconds, and idling afterwards runs what the thread posted back, such
        // as dialogs and toasts.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("read_usb_data")) {
                thread.join(5000);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static View personRow(PersonSecretsActivity persons, int position) {
        return laidOut(persons.findViewById(R.id.secretsRecyclerView)).getChildAt(position);
    }

    private static void savePersons(PersonSecretModel... persons) {
        // The varargs go into a new ArrayList, which can grow, unlike the fixed-size list
        // Arrays.asList returns.
        new PersonSecretCache().savePersonSecrets(new PersonSecretData(new java.util.ArrayList<>(Arrays.asList(persons))));
    }

    @Test
    public void singleMachineModeSavesTheKeyFile() throws Exception {
        attachDevice(true);
        // The negative button picks single-machine mode, as the key file saved below shows.
        chooseKeyMethod(DialogInterface.BUTTON_NEGATIVE);
        joinReadThread();
        assertTrue(latestDialog() instanceof MaterialDialog);
        // An empty name is refused with a toast, and the input is then answered again with k1.
        answerInput("");
        assertEquals("请输入密钥文件名字", ShadowToast.getTextOfLatestToast());
        answerInput("k1");

        File keyFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "secrets/k1.key");
        String key = new String(Files.readAllBytes(keyFile.toPath()));
        assertTrue(key.startsWith("eb 90 00 00 ") && key.endsWith(" 69 69 "));
        // Each byte is two hex digits and a space: 4 header, 0x300 key and 2 trailer bytes give (4
        // + 768 + 2) × 3 = 2322 characters.
        assertEquals((4 + 0x300 + 2) * 3, key.length());
        ListView keys = Robolectric.buildActivity(KeySelectActivity.class).setup().get().findViewById(R.id.keyListView);
        assertEquals(1, keys.getAdapter().getCount());
    }

    @Test
    public void masterBindsTheKeyToTheChosenPerson() throws Exception {
        savePersons(new PersonSecretModel(0, "hana"));
        attachDevice(true);
        SecretActivity activity = chooseKeyMethod(DialogInterface.BUTTON_POSITIVE);
        // The positive key-method button leads to a role dialog. There, negative takes the master
        // path and asks the person list for a person with type 2, while positive takes slave input
        // and sends type 1.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, request.getIntExtra("type", 0));

        PersonSecretsActivity persons = Robolectric.buildActivity(PersonSecretsActivity.class, request).setup().get();
        personRow(persons, 0).performClick();
        // Robolectric does not deliver the result by itself, so the person list's result intent is
        // handed to SecretActivity here, after which the read thread runs.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(persons).getResultIntent());
        joinReadThread();
        assertEquals("已为主机用户（hana）绑定该密钥", ShadowToast.getTextOfLatestToast());

        PersonSecretModel hana = SafetyTool.instance.getSelectedPerson();
        // The command shown is the bound person's uuid as lower-case hex without leading zeros.
        assertEquals("指令：" + Integer.toHexString(hana.uuid),
                ((android.widget.TextView) activity.findViewById(R.id.tvQuantumCommand)).getText().toString());
        assertTrue(hana.secretStr.startsWith("eb 90 "));
        assertTrue(QcoreJni.instance.hasPool(hana.uuid));
        assertEquals("你好", SafetyTool.instance.decrypt(SafetyTool.instance.encrypt("你好")));
    }

    @Test
    public void slaveTakesTheCommandAndBindsThroughThePersonList() throws Exception {
        // jack's uuid 99 cannot match the command, so clicking him is refused; ivy, with uuid 0,
        // is accepted.
        savePersons(new PersonSecretModel(99, "jack"), new PersonSecretModel(0, "ivy"));
        attachDevice(true);
        SecretActivity activity = chooseKeyMethod(DialogInterface.BUTTON_POSITIVE);
        AlertDialog role = ShadowAlertDialog.getLatestAlertDialog();
        press(role, DialogInterface.BUTTON_POSITIVE);
        // zz is not hex, so a toast asks to check the command and the role dialog is pressed
        // again; 1a2b parses to 0x1a2b, which is 6699.
        answerInput("zz");
        assertEquals("请检查指令", ShadowToast.getTextOfLatestToast());
        press(role, DialogInterface.BUTTON_POSITIVE);
        answerInput("1a2b");
        joinReadThread();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, request.getIntExtra("type", 0));
        assertEquals(0x1a2b, request.getIntExtra("uuid", 0));

        PersonSecretsActivity persons = Robolectric.buildActivity(PersonSecretsActivity.class, request).setup().get();
        personRow(persons, 0).performClick();
        assertEquals("您选择的用户uuid不匹配，请重新选择", ShadowToast.getTextOfLatestToast());
        personRow(persons, 1).performClick();
        // Confirming the bind dialog writes the command's uuid and the received secret into ivy's
        // saved record and returns isBind.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        PersonSecretModel ivy = new PersonSecretCache().loadPersonSecrets().get(1);
        assertEquals(0x1a2b, ivy.uuid);
        assertEquals(request.getStringExtra("secret"), ivy.secretStr);
        assertTrue(shadowOf(persons).getResultIntent().getBooleanExtra("isBind", false));
        assertTrue(QcoreJni.instance.hasPool(0x1a2b));
    }

    @Test
    public void missingDeviceRefusedPermissionAndNoUsbHostAreAnswered() {
        // With no device attached, single-machine mode ends in an Open failed! toast; with a
        // device but no permission, a 未授权限 dialog appears instead.
        chooseKeyMethod(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Open failed!", ShadowToast.getTextOfLatestToast());

        attachDevice(false);
        chooseKeyMethod(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("未授权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_USB_HOST, false);
        // The no-USB-host notice is looked for among all dialogs shown so far rather than only the
        // latest one.
        Robolectric.buildActivity(SecretActivity.class).setup();
        boolean noticed = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            noticed |= dialog instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains("不支持USB HOST");
        }
        assertTrue(noticed);
    }

    @Test
    public void attachedDeviceStartsTheKeyMethodDialog() {
        // Starting with ACTION_USB_DEVICE_ATTACHED alone brings the 设备插入 toast and the key-method
        // dialog, even with no device added.
        Robolectric.buildActivity(SecretActivity.class, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).setup();
        assertEquals("设备插入", ShadowToast.getTextOfLatestToast());
        assertEquals("请选择量子密钥获取方式", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
