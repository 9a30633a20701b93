package app.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;

import java.security.MessageDigest;

/**
 * The SHA-1 fingerprint of the certificate that signed this app, as upper-case hex pairs joined by
 * colons (the form keytool prints).
 */
public final class AppSignature {
    @Nullable
    public static String getSignatureHash() {
        try {
            Context context = BaseApplication.get();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // An app without a signature (as in a test host) has no fingerprint.
            if (signatures == null || signatures.length == 0)
                return null;
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0)
                    sb.append(':');
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
