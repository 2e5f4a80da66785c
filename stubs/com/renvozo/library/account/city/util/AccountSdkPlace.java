/* Stand-in for the account SDK's place (country, province, city), asked for by ids and filled by AccountSdkPlaceHelper. */
package com.renvozo.library.account.city.util;

import java.util.ArrayList;

public class AccountSdkPlace {
    public Country country;
    public Province province;
    public City city;

    /** The ids name the place to look up (AccountSdkPlaceHelper.loadPlace); a null id leaves its level null. */
    public AccountSdkPlace(Integer countryId, Integer provinceId, Integer cityId) {
        country = countryId == null ? null : new Country();
        province = provinceId == null ? null : new Province();
        city = cityId == null ? null : new City();
        if (country != null) {
            country.id = countryId;
        }
        if (province != null) {
            province.id = provinceId;
        }
        if (city != null) {
            city.id = cityId;
        }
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
