/*
 * Turns a user's stored country, province and city ids into the display text for their place. Each
 * missing id is replaced by -1. PlaceUtils.loadPlace fills in the place, and Place.getText gives
 * the string.
 */
package com.renvozo.meipaimv.community.location;

import android.content.Context;

import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.util.location.Place;
import com.renvozo.meipaimv.util.location.PlaceUtils;

public class UserPlaceHelper {

    public static String getPlaceText(Context context, UserBean userBean) {
        Integer country = userBean.getCountry();
        // For example, country 1 with no province or city builds Place(1, -1, -1).
        int countryId = country != null ? country.intValue() : -1;

        Integer province = userBean.getProvince();
        int provinceId = province != null ? province.intValue() : -1;

        Integer city = userBean.getCity();
        int cityId = city != null ? city.intValue() : -1;

        Place place = new Place(Integer.valueOf(countryId), Integer.valueOf(provinceId), Integer.valueOf(cityId));
        PlaceUtils.loadPlace(context, place);
        return place.getText();
    }

}
