/*
 * Static helpers for network-related tasks: a Base64 MD5 fingerprint of a file, the Wi-Fi hardware
 * address read from sysfs, and a no-network alert. The class extends NetworkUtils, so those
 * connectivity checks can also be reached through it. Both string helpers swallow failures and
 * return an empty or partial string instead of throwing.
 */
package app.network;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.soldatra.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;

import app.util.IoUtils;

import app.util2.AppUtils;
import app.util2.DialogUtils;

public final class NetworkDialogs extends NetworkUtils{
    public static String getFileMd5Base64(String path) {
        System.currentTimeMillis();

        FileInputStream in = null;
        // A path that cannot be opened returns an empty string instead of throwing.
        try {
            in = new FileInputStream(path);
        } catch (Throwable e) {
            IoUtils.closeQuietly(in);
            return "";
        }

        try {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");

                byte[] buffer = new byte[8192];
                int bytesRead;
                // Hashes the file in 8 KB chunks, so memory use stays the same for any file size.
                // An empty file still gives the digest of zero bytes.
                while ((bytesRead = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, bytesRead);
                }
            } catch (NoSuchAlgorithmException e) {
                // The outer Throwable handler catches this RuntimeException, so a missing MD5
                // provider also ends in an empty string.
                throw new RuntimeException(e);
            }

            byte[] hash = digest.digest();
            System.currentTimeMillis();
            // The 16-byte MD5 digest becomes 24 Base64 characters, two of which are '=' padding.
            // NO_WRAP keeps the result on one line.
            return Base64.encodeToString(hash, Base64.NO_WRAP);

        } catch (Throwable e) {
            return "";
        }
        finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static String getWifiMacAddress() {
        String interfaceName = "wlan0";

        ExecutorService es = AppUtils.executorService;

        try {
            // The Wi-Fi interface name comes from the hidden SystemProperties API
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // The interface name stays wlan0 when the property is unset, through the default
            // argument, and also when reflection fails, through the initial value.
            interfaceName = (String)get.invoke(null, "wifi.interface", "wlan0");
        } catch (Exception ex) {
            Log.e("GetSystemProperty","Exception while getting system property: ", ex);
        }

        StringBuffer buf = new StringBuffer();
        BufferedInputStream in = null;
        try {
            String filePath = "/sys/class/net/" + interfaceName + "/address";
            File f = new File(filePath);
            in = new BufferedInputStream(new FileInputStream(f));

            int b;
            // Each byte becomes one char and nothing is trimmed, so a trailing newline in the file
            // stays in the result.
            while ((b = in.read()) != -1) {
                buf.append((char) b);
            }
        } catch (Throwable e) {
            // A read error returns whatever was read up to that point, which may be an empty
            // string.
            return buf.toString();
        }
        finally {
            IoUtils.closeQuietly(in);
        }

        return buf.toString();
    }



    // ошибка подключения

    public static void showNoNetworkDialog(Context context) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setMessage(R.string.error_no_network); // ошибка подключения
        b.setNegativeButton(R.string.close, null);
        b.setOnDismissListener(new DismissRunnableListener());
        DialogUtils.showDialog(b.create());
    }

}
