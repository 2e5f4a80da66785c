/*
 * Stand-in for the account SDK's place lookup over its bundled place data: the countries with
 * their provinces and cities (a small set here), and the names of a place given by ids.
 */
package com.renvozo.library.account.city.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AccountSdkPlaceHelper {
    /** The bundled data, a fresh copy each time; every level's child list is set, empty when it has none. */
    public static List<AccountSdkPlace.Country> getCountries(Context context) {
        List<AccountSdkPlace.Country> countries = new ArrayList<>();
        countries.add(country(1, "China", province(11, "Beijing", 1101, "Dongcheng", 1102, "Xicheng"),
                province(31, "Shanghai", 3101, "Huangpu", 3104, "Xuhui"), province(35, "Fujian", 3501, "Fuzhou", 3502, "Xiamen")));
        countries.add(country(2, "Brazil"));
        countries.add(country(3, "Japan", province(13, "Tokyo", 1301, "Shinjuku", 1302, "Shibuya"), province(27, "Osaka")));
        return countries;
    }

    /** Fills the levels of place that its ids name and clears those not found; false when no country is found. */
    public static boolean loadPlace(Context context, AccountSdkPlace place) {
        AccountSdkPlace.Country country = null;
        AccountSdkPlace.Province province = null;
        AccountSdkPlace.City city = null;
        for (AccountSdkPlace.Country c : getCountries(context)) {
            if (place.country != null && c.id.equals(place.country.id)) {
                country = c;
            }
        }
        for (AccountSdkPlace.Province p : country == null ? new ArrayList<AccountSdkPlace.Province>() : country.provinceArrayList) {
            if (place.province != null && p.id.equals(place.province.id)) {
                province = p;
            }
        }
        for (AccountSdkPlace.City c : province == null ? new ArrayList<AccountSdkPlace.City>() : province.cityArrayList) {
            if (place.city != null && c.id.equals(place.city.id)) {
                city = c;
            }
        }
        place.country = country;
        place.province = province;
        place.city = city;
        return country != null;
    }

    private static AccountSdkPlace.Country country(int id, String name, AccountSdkPlace.Province... provinces) {
        AccountSdkPlace.Country country = new AccountSdkPlace.Country();
        country.id = id;
        country.name = name;
        country.provinceArrayList = new ArrayList<>();
        for (AccountSdkPlace.Province p : provinces) {
            country.provinceArrayList.add(p);
        }
        return country;
    }

    /** cities: id, name, id, name ... */
    private static AccountSdkPlace.Province province(int id, String name, Object... cities) {
        AccountSdkPlace.Province province = new AccountSdkPlace.Province();
        province.id = id;
        province.name = name;
        province.cityArrayList = new ArrayList<>();
        for (int i = 0; i + 1 < cities.length; i += 2) {
            AccountSdkPlace.City city = new AccountSdkPlace.City();
            city.id = (Integer) cities[i];
            city.name = (String) cities[i + 1];
            province.cityArrayList.add(city);
        }
        return province;
    }
}
