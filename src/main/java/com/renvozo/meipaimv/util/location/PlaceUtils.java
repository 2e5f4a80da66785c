/*
 * Converts the account SDK's country, province and city tree into the app's own Place types.
 * getCountries copies every SDK country, with its provinces and cities, into new Place objects.
 * loadPlace sends the ids in a Place to the SDK, lets it fill in the matching entries, and copies
 * them back into the same Place. The private copy methods copy id and name, then copy one level
 * down by appending to the target's child list.
 */
package com.renvozo.meipaimv.util.location;

import android.content.Context;

import com.renvozo.library.account.city.util.AccountSdkPlace;
import com.renvozo.library.account.city.util.AccountSdkPlaceHelper;
import com.renvozo.meipaimv.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaceUtils {
    /**
     * 获取国地址
     */
    public static List<Place.Country> getCountries(Context context) {
        // Returns an empty list, never null, when the SDK gives no countries.
        List<Place.Country> meipaimvCountries = new ArrayList<Place.Country>();
        List<AccountSdkPlace.Country> countries = AccountSdkPlaceHelper.getCountries(context);
        if (!CollectionUtils.isEmpty(countries)) {
            for (AccountSdkPlace.Country country : countries) {
                Place.Country meipaimvCountry = new Place.Country();
                copyCountry(country, meipaimvCountry);
                meipaimvCountries.add(meipaimvCountry);
            }
        }
        return meipaimvCountries;
    }

    private static void copyCity(AccountSdkPlace.City from, Place.City to) {
        to.id = from.id;
        to.name = from.name;
    }

    private static void copyCountry(AccountSdkPlace.Country from, Place.Country to) {
        to.id = from.id;
        to.name = from.name;
        if (from.provinceArrayList != null) {
            // Children are appended, not replaced. For example, copying two provinces into a
            // Country that already holds three leaves five.
            if (to.provinceArrayList == null) {
                to.provinceArrayList = new ArrayList<Place.Province>();
            }
            for (AccountSdkPlace.Province province : from.provinceArrayList) {
                Place.Province toProvince = new Place.Province();
                copyProvince(province, toProvince);
                to.provinceArrayList.add(toProvince);
            }
        }
    }

    private static void copyProvince(AccountSdkPlace.Province from, Place.Province to) {
        to.id = from.id;
        to.name = from.name;
        // A null source city list leaves the target's list untouched, including null.
        if (from.cityArrayList != null) {
            if (to.cityArrayList == null) {
                to.cityArrayList = new ArrayList<Place.City>();
            }
            for (AccountSdkPlace.City city : from.cityArrayList) {
                Place.City toCity = new Place.City();
                copyCity(city, toCity);
                to.cityArrayList.add(toCity);
            }
        }
    }

    /**
     * 根据Place的参数加载默认的Place
     */
    public static boolean loadPlace(Context context, Place place) {
        // A missing level is sent as a null id; a Place with only a country set sends (countryId,
        // null, null).
        Integer countryId = place.country == null ? null : place.country.id;
        Integer provinceId = place.province == null ? null : place.province.id;
        Integer cityId = place.city == null ? null : place.city.id;
        AccountSdkPlace accountSdkPlace = new AccountSdkPlace(countryId, provinceId, cityId);
        // The SDK fills the fields of accountSdkPlace. Its boolean is returned unchanged, and the
        // copy-back below runs whatever it is.
        boolean ret = AccountSdkPlaceHelper.loadPlace(context, accountSdkPlace);
        if (accountSdkPlace.country != null) {
            if (place.country == null) {
                place.country = new Place.Country();
            }
            // Because copyCountry appends, loading into a Place whose country already has
            // provinces adds the loaded provinces after the old ones.
            copyCountry(accountSdkPlace.country, place.country);
        }
        if (accountSdkPlace.province != null) {
            if (place.province == null) {
                place.province = new Place.Province();
            }
            copyProvince(accountSdkPlace.province, place.province);
        }
        if (accountSdkPlace.city != null) {
            if (place.city == null) {
                place.city = new Place.City();
            }
            copyCity(accountSdkPlace.city, place.city);
        }
        return ret;
    }
}
