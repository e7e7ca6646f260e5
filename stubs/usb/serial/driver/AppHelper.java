package usb.serial.driver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.security.SecureRandom;
import java.util.Iterator;

/**
 * Stand-in for the USB serial driver of the quantum random-number device (a serial bridge chip),
 * which can't be had here. Permission and the attached device come from the system's UsbManager;
 * the device's part is played here: a config frame (eb 90, role number, role, sub-command, 00,
 * length high, length low) is answered with one frame: the header eb 90 and frame number 00 00,
 * the requested number of key bytes from SecureRandom, and the trailer 69 69.
 */
public class AppHelper {
    private final UsbManager usbManager;
    private final Context context;
    private final String permissionAction;
    private final SecureRandom random = new SecureRandom();
    private int connectionState;
    private byte[] burst = new byte[0];
    private int burstOffset;

    public AppHelper(UsbManager usbManager, Context context, String permissionAction) {
        this.usbManager = usbManager;
        this.context = context;
        this.permissionAction = permissionAction;
    }

    public boolean isUsbHostSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    /**
     * 0 while the device is not open.
     */
    public int getConnectionState() {
        return connectionState;
    }

    public UsbDevice getDevice() {
        Iterator<UsbDevice> devices = usbManager.getDeviceList().values().iterator();
        return devices.hasNext() ? devices.next() : null;
    }

    /**
     * -1 with no device, 0 when permission is held, 1 after asking the system for it.
     */
    public int requestPermission() {
        UsbDevice device = getDevice();
        if (device == null) {
            return -1;
        }
        if (usbManager.hasPermission(device)) {
            return 0;
        }
        Intent intent = new Intent(permissionAction).setPackage(context.getPackageName());
        usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        return 1;
    }

    public boolean openDevice() {
        UsbDevice device = getDevice();
        if (device == null || !usbManager.hasPermission(device)) {
            return false;
        }
        connectionState = 1;
        return true;
    }

    public boolean openPort(int baudRate, byte dataBit, byte stopBit, byte parity, byte flowControl) {
        return connectionState != 0;
    }

    public synchronized int writePort(byte[] data, int length) {
        if (connectionState == 0) {
            return -1;
        }
        if (length >= 8 && (data[0] & 0xff) == 0xeb && (data[1] & 0xff) == 0x90) {
            int keyLength = ((data[6] & 0xff) << 8) | (data[7] & 0xff);
            byte[] key = new byte[keyLength];
            random.nextBytes(key);
            burst = new byte[4 + keyLength + 2];
            burst[0] = (byte) 0xeb;
            burst[1] = (byte) 0x90;
            System.arraycopy(key, 0, burst, 4, keyLength);
            burst[burst.length - 2] = 0x69;
            burst[burst.length - 1] = 0x69;
            burstOffset = 0;
            notifyAll();
        }
        return length;
    }

    /**
     * Hands out the pending burst, then returns 0; waits briefly for data, as a serial read does.
     */
    public synchronized int readPort(byte[] buffer, int length) {
        if (burstOffset >= burst.length) {
            try {
                wait(50);
            } catch (InterruptedException e) {
                return 0;
            }
        }
        int count = Math.min(length, burst.length - burstOffset);
        System.arraycopy(burst, burstOffset, buffer, 0, count);
        burstOffset += count;
        return count;
    }

    public synchronized void close() {
        connectionState = 0;
        burst = new byte[0];
        burstOffset = 0;
    }
}
