/*
 * Serializable holder that keeps a scheme URI in string form so it can travel in intent extras and
 * bundles; getSchemeUri parses the string again on each call.
 */
package com.renvozo.meipaimv.scheme;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.Serializable;

public class SchemeData implements Serializable {

    @NonNull
    public final String scheme;

    public SchemeData(@NonNull final Uri scheme){
        this.scheme = scheme.toString();
    }


    @NonNull
    public Uri getSchemeUri(){
        return Uri.parse(scheme);
    }

}
