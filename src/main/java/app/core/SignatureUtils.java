/*
 * Returns the uppercase hex SHA-1 of the app's first signing certificate. It returns null when
 * there are no signatures, when the package is not found or when SHA-1 is unavailable.
 */
package app.core;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import androidx.annotation.Nullable;

import com.google.common.io.BaseEncoding;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignatureUtils {

    @Nullable
    public static String getSignatureHash() {
        String signatureHash = null;

        try {
            PackageInfo packageInfo = BaseApplication.get().getPackageManager()
                    .getPackageInfo(BaseApplication.get().getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;

            // Only the first signature is hashed; an empty array leaves the result null.
            if (signatures.length > 0) {
                Signature signature = signatures[0];
                MessageDigest sha = MessageDigest.getInstance("SHA-1");
                sha.update(signature.toByteArray());

                // Guava's base16 gives uppercase hex, so the 20-byte SHA-1 digest becomes a
                // 40-character string.
                String sig1 = BaseEncoding.base16().encode(sha.digest());
                signatureHash = sig1;
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ex) {
            Debug.assertCause(ex);
        }

        return signatureHash;
    }
}
