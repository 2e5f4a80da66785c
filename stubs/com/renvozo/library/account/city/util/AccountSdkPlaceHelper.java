/*
 * Stand-in for the account SDK's place lookup. The SDK's bundled place data is not part of the
 * stand-in, so there are no countries and no place is found.
 */
package com.renvozo.library.account.city.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AccountSdkPlaceHelper {
    public static List<AccountSdkPlace.Country> getCountries(Context context) {
        return new ArrayList<>();
    }

    /** Fills the levels of place that its ids name; false when none is found. */
    public static boolean loadPlace(Context context, AccountSdkPlace place) {
        return false;
    }
}
