/*
 * Application entry point. It keeps a static reference to itself, initialises MMKV storage at
 * start-up and reads this app's own targetSdkVersion from the package manager.
 */
package prirovo;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mmkv.MMKV;

import usb.serial.driver.AppHelper;

public class MyApplication extends Application {
    public static AppHelper appHelper;
    private static MyApplication instance;
    /**
     * Stays -1 when the package lookup fails.
     */
    private int targetSdk = -1;

    public static MyApplication getInstance() {
        return instance;
    }

    public int getTargetSdk() {
        return targetSdk;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is the only assignment, so getInstance returns null until onCreate has run.
        instance = this;
        // 存储库初始化
        MMKV.initialize(this);

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            targetSdk = packageInfo.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            // 保持默认值 -1
        }
    }
}
