/*
 * Stand-in for the secret library's signature validation. The check stays in force: the app's
 * signing certificate must match the maker's release certificate. This stand-in does not hold that
 * fingerprint, so no build passes it; a failure is returned and logged.
 */
package com.renvozo.secret;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.security.MessageDigest;

public class MtSecret {
    /** SHA-1 of the maker's release certificate: not known here. */
    private static final String RELEASE_CERT_SHA1 = null;

    public static boolean mpValidate(Context context) {
        Context c = context != null ? context : MTCryptConfig.context;
        String sha1 = null;
        try {
            Signature[] signatures = c.getPackageManager()
                    .getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray())) {
                    sb.append(String.format("%02X", b));
                }
                sha1 = sb.toString();
            }
        } catch (Exception e) {
            Log.w("MtSecret", "cannot read the signature", e);
        }
        boolean valid = sha1 != null && sha1.equals(RELEASE_CERT_SHA1);
        if (!valid) {
            Log.w("MtSecret", "signature validation failed: " + sha1);
        }
        return valid;
    }
}
