/*
 * Returns a Base64 text form of the SHA-1 digest of the app's first signing certificate, read from
 * the PackageManager for its own package name. Every failure path ends in null: a null context, an
 * unknown package, a missing digest algorithm, or any other Throwable.
 */
package com.renvozo.meipaimv.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppSignature {

    /**
     * 获取当前application的Signature
     * @param context
     * @return Signature 转换成的字符串，如果转换失败，返回null
     */
    public static String getAppSignature(Context context){
        if (context == null) {
            return null;
        }
        try{
            String packageName =context.getPackageName();
            String signature = null;
            PackageManager packageManager = context.getPackageManager();
            try {
                // GET_SIGNATURES fills packageInfo.signatures; an empty array makes signs[0]
                // throw, and the outer Throwable catch turns that into null.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                Signature[] signs = packageInfo.signatures;
                Signature sig = signs[0];
                try {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(sig.toByteArray());
                    byte[] digest = md.digest();
                    // Flag 0 is Base64.DEFAULT, so the 20-byte digest becomes 28 characters
                    // followed by a line terminator.
                    signature = Base64.encodeToString(digest, 0);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            return signature;
        } catch (Throwable e) {
        }
        return null;
    }
}
