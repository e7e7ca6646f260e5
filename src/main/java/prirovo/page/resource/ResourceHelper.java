/*
 * Handles the files behind the resource page. Key files are written, renamed and deleted under
 * filesDir/FileUtils.secretsDirName, and the item list is kept as Gson JSON in KvStore. A picked
 * document is copied into the cache folder so that it has a file path. Only saveFile needs the
 * singleton instance; the other methods are static. IOExceptions in saveFile and getPathFromUri
 * are printed rather than rethrown.
 */
package prirovo.page.resource;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import prirovo.MyApplication;
import prirovo.page.resource.model.ResourceData;
import prirovo.page.resource.model.ResourceDataItem;
import prirovo.util.KvStore;

/**
 * Files of the resource page: key files in the secrets folder and the saved item list.
 */
public class ResourceHelper {
    /**
     * The KvStore key under which the item list's JSON is stored.
     */
    private static final String RESOURCE_CACHE_KEY = "ResourceCacheData";
    private static final ResourceHelper instance = new ResourceHelper();

    public static ResourceHelper getInstance() {
        return instance;
    }

    private static File secretsDir() {
        // Built from the application's files folder on every call; the folder itself is not
        // created here.
        return new File(MyApplication.getInstance().getFilesDir(), FileUtils.secretsDirName);
    }

    /**
     * Writes the text to filesDir/secrets/name, replacing a file of that name.
     */
    public void saveFile(String name, String content) {
        File dir = secretsDir();
        // Creates the folder and any missing parents. The result is ignored, so if creation fails
        // the error shows up as an IOException when the file is opened.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            // content must be non-null; it is written as UTF-8 bytes.
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean deleteFile(String path) {
        // Returns false for a null or empty path or when the file cannot be deleted, and true only
        // when the delete succeeds.
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    /**
     * Renames a file inside the secrets folder and returns its new path.
     */
    public static String renameFile(String oldName, String newName) {
        File newFile = new File(secretsDir(), newName);
        // The new path is built before renaming and returned whatever renameTo's result is.
        new File(secretsDir(), oldName).renameTo(newFile);
        return newFile.getAbsolutePath();
    }

    public static void saveResourceData(ResourceData data) {
        // Replaces any saved list. Gson writes null data as the text null, which loadResourceData
        // reads back as an empty list.
        KvStore.putString(RESOURCE_CACHE_KEY, new Gson().toJson(data));
    }

    /**
     * Always returns a list, empty when nothing is saved.
     */
    public static ArrayList<ResourceDataItem> loadResourceData() {
        String json = KvStore.getString(RESOURCE_CACHE_KEY);
        // An empty or missing value skips Gson; malformed JSON makes fromJson throw.
        ResourceData data = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, ResourceData.class);
        // The list is parsed afresh on each call, so edits to it are kept only if saveResourceData
        // is called.
        return data == null || data.getData() == null ? new ArrayList<>() : data.getData();
    }

    /**
     * A file uri gives its own path. Any other document is copied under its display name into the
     * app's cache folder, and the copy's path is returned; null when it can't be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // A file: uri already names a local path, so nothing is copied.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The last path segment is the fallback name when the provider gives no display name.
        String name = uri.getLastPathSegment();
        // try-with-resources closes the cursor; a null cursor keeps the fallback name.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                name = cursor.getString(0);
            }
        }
        // getName keeps only the part after the last slash, so a display name of a/b.txt is saved
        // as cacheDir/b.txt. A file of the same name in the cache folder is overwritten.
        File copy = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            // openInputStream may return null, and then no path is returned.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
