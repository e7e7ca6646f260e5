/*
 * Static helpers for files on device storage: building shareable URIs, launching view and send
 * intents, copying into a QuaKey folder, listing folders, formatting sizes and timestamps, and
 * reading text files. openFile and shareFile both go through toContentUri, which picks the URI
 * form by SDK level and adds the read grant to the caller's intent. saveToDownloads builds a
 * timestamped name and hands off to copyFile.
 */
package prirovo.page.resource;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import prirovo.MyApplication;

public class FileUtils {
    /**
     * These constants are not final, so reassigning keyExtension changes what listKeyFiles keeps,
     * and reassigning quaKeyDirName changes where saveToDownloads writes.
     */
    public static String kkmExtension = ".kkm";
    public static String icsExtension = ".ics";
    public static String keyExtension = ".key";
    public static String secretsDirName = "secrets";
    public static String tempSecretsDirName = "tempSecrets";
    public static String userKeyName = "userKey";
    public static String quaKeyDirName = "QuaKey";

    /**
     * Android 7.0以上uri共享需要FileProvider
     */
    public static Uri toContentUri(Intent intent, File file) {
        Uri uri;
        // From API 24, handing a file URI to another app throws FileUriExposedException, so a
        // content URI is used. The authority must match the declared FileProvider, or
        // getUriForFile throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(MyApplication.getInstance(), MyApplication.getInstance().getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * The extention argument is used as the MIME type, not a suffix; null means any type. Only a
     * null path is rejected, and a failure to start the chooser shows a toast instead of throwing.
     */
    public static void openFile(String extention, String shareFile, Activity activity) {
        if (shareFile == null) {
            Toast.makeText(activity, "分享文件为不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "*/*";
        if (extention != null) {
            type = extention;
        }
        Uri uri = toContentUri(intent, new File(shareFile));
        activity.grantUriPermission(activity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Set together, as setData alone would clear the type.
        intent.setDataAndType(uri, type);

        try {
            activity.startActivity(Intent.createChooser(intent, "选中应用打开："));
        } catch (Exception ex) {
            Toast.makeText(activity, "打开失败，请选中合适的应用打开！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * TextUtils.isEmpty rejects both null and empty paths. Exceptions from startActivity are not
     * caught here, so they reach the caller.
     */
    public static void shareFile(String extention, String shareFile, Activity activity, String weakText) {
        if (TextUtils.isEmpty(shareFile)) {
            Toast.makeText(activity, "分享文件为不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("*/*");
        Uri uri = toContentUri(sendIntent, new File(shareFile));
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.grantUriPermission(activity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(sendIntent, "分享到："));
    }

    public static boolean isExternalStorageMounted() {
        // Only read-write mounted storage gives true; MEDIA_MOUNTED_READ_ONLY and every other
        // state give false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Writes to QuaKey at the external storage root, inserting the current milliseconds before the
     * suffix so repeated saves don't collide: /x/report.kkm becomes report, millis, .kkm. A name
     * without a dot makes substring(-1) throw StringIndexOutOfBoundsException.
     */
    public static boolean saveToDownloads(String filePath) {
        String destFilderPath = Environment.getExternalStorageDirectory() + "/" + quaKeyDirName;
        String srcFileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        int index = srcFileName.lastIndexOf(".");
        String suffix = srcFileName.substring(srcFileName.lastIndexOf("."), srcFileName.length());
        // 重命名文件为 文件名+当前时间毫秒+后缀名
        String destFileName = srcFileName.substring(0, index) + System.currentTimeMillis() + suffix;

        return copyFile(filePath, destFilderPath, destFileName);
    }

    /**
     * An existing target is overwritten, since FileOutputStream truncates it. Any IOException,
     * including a missing source, gives false, and a failure while closing also returns false from
     * finally, overriding the earlier true.
     */
    public static boolean copyFile(String srcFilePath, String destFilderPath, String destFileName) {
        File srcFile = new File(srcFilePath);

        File destFilder = new File(destFilderPath);
        // The mkdirs result is ignored; if the folder can't be made, opening the output stream
        // fails and false is returned.
        if (!destFilder.exists()) {
            destFilder.mkdirs();
        }

        String destFilePath = destFilderPath + "/" + destFileName;
        File newFile = new File(destFilePath);
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(srcFile).getChannel();
            outChannel = new FileOutputStream(newFile).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }


    /**
     * Returns absolute paths of regular files directly inside dir, without entering subfolders. A
     * missing path or a file path gives an empty list, never null.
     */
    public static List<String> listFiles(String dir) {
        List<String> fileList = new ArrayList<>();
        File dirFile = new File(dir);
        if (dirFile.isFile() || !dirFile.exists()) {
            return fileList;
        }

        File[] files = dirFile.listFiles();
        // A folder that can't be read gives an empty list too.
        if (files == null) {
            return fileList;
        }
        for (File f : files) {
            if (f.isFile()) {
                fileList.add(f.getAbsolutePath());
            }
        }

        return fileList;
    }


    public static List<String> listKeyFiles(String dir) {
        List<String> fileList = new ArrayList<>();
        File dirFile = new File(dir);
        if (dirFile.isFile() || !dirFile.exists()) {
            return fileList;
        }

        File[] files = dirFile.listFiles();
        // A folder that can't be read gives an empty list too.
        if (files == null) {
            return fileList;
        }
        for (File f : files) {
            // endsWith is case sensitive, so a file named A.KEY is left out.
            if (f.isFile() && f.getAbsolutePath().endsWith(keyExtension)) {
                fileList.add(f.getAbsolutePath());
            }
        }

        return fileList;
    }


    /**
     * The limits are 1024, 1024² and 1024³ bytes. Values are divided as float and rounded up to
     * one decimal, so 1536 gives 1.5KB and 1025 gives 1.1KB. Below 1024 the input text itself gets
     * B, so 0012 stays 0012B. Unparsable text also ends in the unknown-size text.
     */
    public static String formatFileSize(String size) {
        if (TextUtils.isEmpty(size) || "Unknown".toLowerCase().equals(size)) {
            return "未知大小";
        }

        try {
            long filesize = Long.parseLong(size);
            if (filesize < (1 << 10)) {
                return size + "B";
            } else if (filesize < (1 << 20)) {
                return new BigDecimal(((float) filesize) / (1 << 10)).setScale(1, BigDecimal.ROUND_UP).toString() + "KB";
            } else if (filesize < (1 << 30)) {
                return new BigDecimal(((float) filesize) / (1 << 10) / (1 << 10)).setScale(1, BigDecimal.ROUND_UP).toString() + "M";
            } else {
                return new BigDecimal(((float) filesize) / (1 << 10) / (1 << 10) / (1 << 10)).setScale(1, BigDecimal.ROUND_UP).toString() + "G";
            }
        } catch (Exception e) {
            return "未知大小";
        }
    }

    /**
     * The input is epoch milliseconds as text, formatted in the default time zone and locale.
     * Empty or non-numeric input gives an empty string.
     */
    public static String formatDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        try {
            long attDate = Long.parseLong(date);
            Date d = new Date(attDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return sdf.format(d);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * readLine drops line ends and none are added back, so a, newline, b reads as ab. On any
     * IOException, including a missing file, the text read so far is returned, possibly empty.
     */
    public static String readFileText(String filePath) {
        File file = new File(filePath);
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            String temp = null;
            while ((temp = bufferedReader.readLine()) != null) {
                stringBuffer.append(temp);
            }
            bufferedReader.close();
            return stringBuffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return stringBuffer.toString();
    }
}
