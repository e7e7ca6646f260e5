/*
 * Loads native-lib when the class initializes and exposes one shared instance whose native methods
 * handle pools and text or file content. Each Java wrapper calls QCoreOpen, makes one or two
 * native calls, then calls QCoreClose. It then returns the native result as-is or reduces it to a
 * status, a path or a boolean.
 */
package com.prirovo.qcore;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import prirovo.MyApplication;

public class QcoreJni {
   /**
    * Assigned in the static initializer, after the library has loaded; the private constructor
    * blocks other instances.
    */
   public static QcoreJni instance;

   static {
      // Must run before any native method is invoked, which class initialization guarantees for
      // calls made through instance.
      System.loadLibrary("native-lib");
      instance = new QcoreJni();
   }

   private QcoreJni() {
   }

   public native JavaResult CreatePool(int uuid, String name);

   public native PoolCfg GetPoolByUUID(int uuid);

   public native void QCoreClose();

   public native FileResult QCoreDecryptFile(String inputPath, String outputPath);

   public native JavaResult QCoreDecryptText(String text);

   public native FileResult QCoreEncryptFile(int uuid, String inputPath, String outputPath);

   public native JavaResult QCoreEncryptText(String text, int uuid);

   public native void QCoreOpen();

   public native void QCoreReset(int code);

   public native int RemovePool(int uuid);

   public native int UpdatePool(int uuid, boolean flag, String name);

   public native boolean existCfgFile();

   public int decryptFile(String inputPath, String outputPath) {
      QCoreOpen();
      FileResult fileResult = QCoreDecryptFile(inputPath, outputPath);
      QCoreClose();
      // A null native result maps to -1; otherwise the native status passes through unchanged.
      return fileResult == null ? -1 : fileResult.status;
   }

   public JavaResult decryptText(String text) {
      QCoreOpen();
      JavaResult javaResult = QCoreDecryptText(text);
      QCoreClose();
      return javaResult;
   }

   public JavaResult encryptText(int uuid, String text) {
      QCoreOpen();
      JavaResult javaResult = QCoreEncryptText(text, uuid);
      QCoreClose();
      return javaResult;
   }

   /**
    * The output path is built under the application's files directory; the full path is returned
    * on success, null on any failure.
    */
   public String encryptFile(int uuid, String unSignFile, String signFileName) {
      try {
         String signFileFullName = MyApplication.getInstance().getFilesDir() + "/" + signFileName;
         Log.i("QcoreJni", "--------- encryptFile>>> unSignFile = " + unSignFile + ", signFileFullName = " + signFileFullName);
         File signFile = new File(signFileFullName);
         try {
            // A failed file creation is only logged, and the native encryption call still runs.
            signFile.createNewFile();
         } catch (IOException e) {
            e.printStackTrace();
         }
         QCoreOpen();
         FileResult fileResult = QCoreEncryptFile(uuid, unSignFile, signFileFullName);
         QCoreClose();
         // Only status 0 counts as success; a null result or any other status yields null.
         if (fileResult == null || fileResult.status != 0) {
            return null;
         }
         return signFileFullName;
      } catch (Exception unused) {
         return null;
      }
   }

   /**
    * Existence is judged solely by a non-null config; the config object itself is discarded.
    */
   public boolean hasPool(int uuid) {
      QCoreOpen();
      PoolCfg poolCfg = GetPoolByUUID(uuid);
      QCoreClose();
      return poolCfg != null;
   }

   public int removePool(int uuid) {
      QCoreOpen();
      int result = RemovePool(uuid);
      QCoreClose();
      return result;
   }

   public JavaResult ensurePool(int uuid, String name) {
      // QCoreReset(8) runs before the core is opened, and only when existCfgFile reports false.
      if (!existCfgFile()) {
         QCoreReset(8);
      }
      QCoreOpen();
      JavaResult javaResult = CreatePool(uuid, name);
      // status 8: retry once
      if (javaResult.status == 8) {
         // The retry result replaces the first one even if it also reports status 8.
         javaResult = CreatePool(uuid, name);
      }
      QCoreClose();
      return javaResult;
   }

   public int updatePool(int uuid, String name) {
      QCoreOpen();
      // The flag argument is always false from this wrapper; only uuid and name vary.
      int result = UpdatePool(uuid, false, name);
      QCoreClose();
      return result;
   }
}
