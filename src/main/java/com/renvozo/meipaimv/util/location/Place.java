package com.renvozo.meipaimv.util.location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A user's place as three levels, any of which may be missing: country, province, city. Each
 * level has an id and, once loaded (see PlaceUtils.loadPlace), a name and its sub-levels.
 */
public class Place implements Serializable {

    private static final long serialVersionUID = 1L;

    public Country country;
    public Province province;
    public City city;

    public Place(Country country, Province province, City city) {
        this.country = country;
        this.province = province;
        this.city = city;
    }

    /**
     * Levels with a null id stay null; the others get only their id until loaded.
     */
    public Place(Integer countryId, Integer provinceId, Integer cityId) {
        if (countryId != null) {
            country = new Country();
            country.id = countryId;
        }
        if (provinceId != null) {
            province = new Province();
            province.id = provinceId;
        }
        if (cityId != null) {
            city = new City();
            city.id = cityId;
        }
    }

    /**
     * The known names from country down to city, separated by spaces, e.g. "China Fujian Xiamen".
     */
    public String getText() {
        StringBuilder text = new StringBuilder();
        append(text, country == null ? null : country.name);
        append(text, province == null ? null : province.name);
        append(text, city == null ? null : city.name);
        return text.toString();
    }

    private static void append(StringBuilder text, String name) {
        if (name != null && name.length() > 0) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(name);
        }
    }

    /**
     * Two places are equal when each level has the same id (a missing level counts as a null id),
     * whatever names are loaded; the profile editor compares the chosen place with the stored one.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Place)) {
            return false;
        }
        Place other = (Place) o;
        return Arrays.equals(ids(), other.ids());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(ids());
    }

    private Integer[] ids() {
        return new Integer[]{country == null ? null : country.id, province == null ? null : province.id,
                city == null ? null : city.id};
    }

    public static class Country implements Serializable {
        private static final long serialVersionUID = 1L;
        public Integer id;
        public String name;
        public ArrayList<Province> provinceArrayList;
    }

    public static class Province implements Serializable {
        private static final long serialVersionUID = 1L;
        public Integer id;
        public String name;
        public ArrayList<City> cityArrayList;
    }

    public static class City implements Serializable {
        private static final long serialVersionUID = 1L;
        public Integer id;
        public String name;
    }
}
