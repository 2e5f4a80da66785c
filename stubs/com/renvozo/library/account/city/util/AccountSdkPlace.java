/* Stand-in for the account SDK's place (country, province, city), asked for by ids and filled by AccountSdkPlaceHelper. */
package com.renvozo.library.account.city.util;

import java.util.ArrayList;

public class AccountSdkPlace {
    public Country country;
    public Province province;
    public City city;

    /** The ids name the place to look up; with no place data here they are not kept. */
    public AccountSdkPlace(Integer countryId, Integer provinceId, Integer cityId) {
    }

    public static class Country {
        public Integer id;
        public String name;
        public ArrayList<Province> provinceArrayList;
    }

    public static class Province {
        public Integer id;
        public String name;
        public ArrayList<City> cityArrayList;
    }

    public static class City {
        public Integer id;
        public String name;
    }
}
