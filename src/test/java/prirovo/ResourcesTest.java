/*
 * Tests the resource page, which encrypts documents picked through the system picker and decrypts
 * cipher files. Here a fake document provider serves those documents from a private docs folder. A
 * picked plain file is encrypted into a .ics file in the app files dir and listed with a .kkm
 * display name, its type and its size. A picked .ics file is listed for decryption, preview and
 * sharing through FileProvider content URIs. The other tests cover saving a decrypted file to
 * external storage behind the write permission, renaming and deleting with the list restored after
 * a restart, and the empty list shown when no person is selected.
 */
package prirovo;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.belvebex.trime.R;
import com.prirovo.qcore.QcoreJni;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import prirovo.page.resource.ResourceActivity;
import prirovo.page.resource.ResourceHelper;
import prirovo.page.resource.adapter.ResourceAdapter;
import prirovo.page.secret.quantum.PersonSecretModel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResourcesTest extends AppTestBase {
    private File files;
    private File docs;

    /** Plays the document provider: serves the files of the docs folder. */
    public static class Documents extends ContentProvider {
        static File folder;
        static String mimeType;

        @Override public boolean onCreate() {
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI's last path segment is taken as a file name inside folder.
            File file = new File(folder, uri.getLastPathSegment());
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                    DocumentsContract.Document.COLUMN_LAST_MODIFIED, DocumentsContract.Document.COLUMN_MIME_TYPE});
            // Returns one row: the file's name and real length, a fixed last-modified value, and
            // the mime type the test chose.
            cursor.addRow(new Object[]{file.getName(), file.length(), 1700000000000L, mimeType});
            return cursor;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The file is opened read-only, because the page only needs to read the documents that
            // are picked.
            return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) {
            return mimeType;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void documents() {
        files = RuntimeEnvironment.getApplication().getFilesDir();
        docs = RuntimeEnvironment.getApplication().getDir("docs", 0);
        Documents.folder = docs;
        // Registers the provider under the authority docs, which is the authority the URIs built
        // in pick use.
        Robolectric.setupContentProvider(Documents.class, "docs");
        // FileProvider keeps the folders of the first test's app for the life of the process.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private static RecyclerView list(ResourceActivity activity) {
        return laidOut(activity.findViewById(R.id.recouseRv));
    }

    /** Picks a document through the menu's document picker. */
    private static void pick(ResourceActivity activity, String name, String mimeType) {
        // Set before picking, because query and getType report this type for the picked file.
        Documents.mimeType = mimeType;
        shadowOf(activity).clickMenuItem(R.id.menu_select);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Feeds a document URI back as the picker's result, without a real picker.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/" + name)));
    }

    private static void click(ResourceActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String name(RecyclerView list, int position) {
        return text(list.getChildAt(position).findViewById(R.id.fileNameTv));
    }

    @Test
    public void pickedDocumentIsEncryptedAndACipherFileDecrypts() throws Exception {
        PersonSecretModel person = selectPerson("kim");
        Files.write(new File(docs, "report.txt").toPath(), "hello report".getBytes(StandardCharsets.UTF_8));
        byte[] photo = "jpeg bytes".getBytes(StandardCharsets.UTF_8);
        File plainPhoto = new File(docs, "photo.jpg");
        Files.write(plainPhoto.toPath(), photo);
        // The cipher is made directly by the core and then moved into docs, so it can be picked
        // like any other document.
        new File(QcoreJni.instance.encryptFile(person.uuid, plainPhoto.getPath(), "photo.jpg.ics"))
                .renameTo(new File(docs, "photo.jpg.ics"));

        ResourceActivity activity = Robolectric.buildActivity(ResourceActivity.class).setup().get();
        assertEquals("当前选择密钥：kim", text(activity.findViewById(R.id.tvCurSecret)));
        pick(activity, "report.txt", "text/plain");
        // Encryption writes the picked file's name plus .ics into the app's files dir.
        assertTrue(new File(files, "report.txt.ics").exists());
        RecyclerView list = list(activity);
        assertEquals("report.kkm", name(list, 0));
        assertEquals("txt", text(list.getChildAt(0).findViewById(R.id.fileTypeNameTv)));
        // The size shown is the plain file's: "hello report" has 12 characters, hence 12B.
        assertEquals("12B", text(list.getChildAt(0).findViewById(R.id.fileSizeTv)));
        // The new item starts selected, and the bottom tools are shown for it.
        assertTrue(list.getChildAt(0).findViewById(R.id.resourceItemSelectFlag).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomToolsRootView).getVisibility());

        // The cipher file is listed as a second item, and its preview action starts hidden.
        pick(activity, "photo.jpg.ics", "text/calendar");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.recousePreviewTv).getVisibility());
        click(activity, R.id.unSignTv);
        // Decrypting writes the plain file into the files dir under its name without .ics, then
        // asks whether to save a copy; the negative button declines.
        assertArrayEquals(photo, Files.readAllBytes(new File(files, "photo.jpg").toPath()));
        assertEquals("是否保存解密文件到本地目录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

        click(activity, R.id.recousePreviewTv);
        Intent preview = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        // Preview and share both start chooser intents that wrap the real intent in EXTRA_INTENT.
        // Preview opens the decrypted file, while share sends the cipher through the
        // FileProvider's cache path.
        assertEquals("content://com.belvebex.trime.fileprovider/files/photo.jpg", preview.getData().toString());
        click(activity, R.id.shareTv);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.belvebex.trime.fileprovider/cache/photo.jpg.ics"), share.getParcelableExtra(Intent.EXTRA_STREAM));

        Files.write(new File(docs, "sheet.xls").toPath(), new byte[]{3});
        pick(activity, "sheet.xls", "application/vnd.ms-excel");
        // The newest pick appears first, shown with its xls type.
        assertEquals("xls", text(list(activity).getChildAt(0).findViewById(R.id.fileTypeNameTv)));
    }

    @Test
    public void savingToExternalStorageAsksForThePermissionWhenMissing() throws Exception {
        PersonSecretModel person = selectPerson("lee");
        File plain = new File(docs, "song.mp3");
        Files.write(plain.toPath(), new byte[]{1, 2, 3});
        new File(QcoreJni.instance.encryptFile(person.uuid, plain.getPath(), "song.mp3.ics")).renameTo(new File(docs, "song.mp3.ics"));
        ResourceActivity activity = Robolectric.buildActivity(ResourceActivity.class).setup().get();
        pick(activity, "song.mp3.ics", "text/calendar");
        // Saved decrypted files are expected under QuaKey in external storage.
        File quaKey = new File(Environment.getExternalStorageDirectory(), "QuaKey");

        click(activity, R.id.unSignTv);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Without the permission, saving first asks for it and writes nothing.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(quaKey.list() == null || quaKey.list().length == 0);
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // Calls the permission result directly with request code 1, as the system would after a
        // grant.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, granted);
        // The permission is granted but the storage is not mounted, so the save fails with a
        // toast. Once mounted, the same result writes one file.
        assertEquals("SD卡保护无法写入", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, granted);
        assertEquals(1, quaKey.list().length);

        // With the permission already held, the save goes straight through and adds a second file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.unSignTv);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存解密文件成功"));
        assertEquals(2, quaKey.list().length);
    }

    @Test
    public void renameDeleteAndTheListAfterARestart() throws Exception {
        selectPerson("max");
        new File(files, "secrets").mkdirs();
        // A key file in secrets is expected to head the list before anything is picked.
        Files.write(new File(files, "secrets/mine.key").toPath(), "69 69 01".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(docs, "a.pdf").toPath(), new byte[]{1});
        Files.write(new File(docs, "b.zip").toPath(), new byte[]{2});
        ResourceActivity activity = Robolectric.buildActivity(ResourceActivity.class).setup().get();
        RecyclerView list = list(activity);
        assertEquals("mine.key", name(list, 0));
        pick(activity, "a.pdf", "application/pdf");
        pick(activity, "b.zip", "application/zip");
        list = list(activity);
        // The newest pick comes first, so b.zip shows as b.kkm.
        assertEquals("b.kkm", name(list, 0));

        click(activity, R.id.renameTv);
        answerInput("");
        // The empty name is refused with a toast. The next answer then renames the selected item
        // to archive.kkm.
        assertEquals("文件名不能空", ShadowToast.getTextOfLatestToast());
        answerInput("archive");
        assertEquals("archive.kkm", name(list(activity), 0));

        // Selects the second row before deleting it.
        list(activity).getChildAt(1).performClick();
        click(activity, R.id.deleteTv);
        // One saved entry is left after the delete.
        assertEquals(2, ResourceHelper.loadResourceData().size() + 1);

        ResourceActivity restarted = Robolectric.buildActivity(ResourceActivity.class).setup().get();
        list = list(restarted);
        // After a restart the list holds the key file and the renamed cipher, with the key file
        // first.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("mine.key", name(list, 0));
        assertEquals("archive.kkm", name(list, 1));

        list.getChildAt(0).performClick();
        click(restarted, R.id.renameTv);
        answerInput("ours");
        click(restarted, R.id.shareTv);
        Intent share = shadowOf(restarted).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing a renamed key file shares its .ics cipher from the files path, not the key
        // itself.
        assertEquals("the cipher, not the key file", Uri.parse("content://com.belvebex.trime.fileprovider/files/ours.key.ics"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutAPersonTheListIsEmpty() {
        ResourceActivity activity = Robolectric.buildActivity(ResourceActivity.class).setup().get();
        // Without a selected person, the page shows a toast and lists no rows.
        assertEquals("出现异常，请检查用户选择", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ResourceAdapter) list(activity).getAdapter()).getItemCount());
    }
}
