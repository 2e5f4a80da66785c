/*
 * Runs a three-step place picker: a country list, then a province list, then a city list, each
 * swapped into the same content frame. Each fragment reports a tap to this activity through its
 * listener interface. The activity remembers the chosen country and province, and either opens the
 * next list or, when the chosen item has no children, returns at once. The result goes back as
 * RESULT_OK with a serialized Place under EXTRA_PLACE. The top bar's back button pops one step, or
 * closes the activity on the country list.
 */
package com.renvozo.meipaimv.community.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.util.location.Place;
import com.renvozo.meipaimv.widget.TopActionBar;

public class ChooseCityActivity extends BaseActivity implements ChooseCityFragment.OnCityChosenListener, ChooseCountryFragment.OnCountryChosenListener, ChooseProvinceFragment.OnProvinceChosenListener {
    String currentFragmentTag = null;
    /**
     * The country and province are held here until the last step so the final Place can combine
     * all three levels. They go into the saved state because each fragment reports only its own
     * level.
     */
    private Place.Country selectedCountry;
    private Place.Province selectedProvince;
    /**
     * Key under which the caller finds the chosen Place in the returned intent's extras.
     */
    public static String EXTRA_PLACE = "place";
    private static final String STATE_COUNTRY = "selected_country";
    private static final String STATE_PROVINCE = "selected_province";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored so that a choice made after recreation still pairs with the country and
        // province picked before it.
        if (savedInstanceState != null) {
            selectedCountry = (Place.Country) savedInstanceState.getSerializable(STATE_COUNTRY);
            selectedProvince = (Place.Province) savedInstanceState.getSerializable(STATE_PROVINCE);
        }
        setContentView(R.layout.account_choose_city);
        TopActionBar tabBarHeader = (TopActionBar) findViewById(R.id.topbar);
        tabBarHeader.setMenuListeners(new TopActionBar.LeftMenuListener() {
            @Override
            public void onLeftMenuClick() {
                goBack();
            }
        }, null);
        // Runs only on first creation. After recreation the fragment manager restores the current
        // list and its back stack itself, and adding here would stack a second country list.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The country list is not put on the back stack, so it stays the base step that
            // popping returns to.
            fragmentTransaction.replace(R.id.content_frame, ChooseCountryFragment.newInstance(), ChooseCountryFragment.TAG);
            fragmentTransaction.commit();
            currentFragmentTag = ChooseCountryFragment.TAG;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_COUNTRY, selectedCountry);
        outState.putSerializable(STATE_PROVINCE, selectedProvince);
    }


    private void goBack() {
        // When the country list is the resumed step there is no earlier step, so the activity
        // closes. Otherwise the top province or city step is popped.
        if(getSupportFragmentManager().findFragmentByTag(ChooseCountryFragment.TAG).isResumed()) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCityChosen(Place.City city) {
        // A null city is ignored and the picker stays open.
        if ((city != null)) {
            // For example, country A, then province B, then city C returns Place(A, B, C).
            finishWithPlace(new Place(selectedCountry, selectedProvince, city));
        }
    }

    @Override
    public void onCountryChosen(Place.Country country) {
        if (country != null) {
            this.selectedCountry = country;
            // A country with provinces opens the province list on the back stack. A country
            // without provinces returns at once with a null province and city.
            if (country.provinceArrayList.size() > 0) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, ChooseProvinceFragment.newInstance(country), ChooseProvinceFragment.TAG);
                fragmentTransaction.addToBackStack(ChooseProvinceFragment.TAG);
                fragmentTransaction.commit();
                currentFragmentTag = ChooseProvinceFragment.TAG;
            } else {
                finishWithPlace(new Place(selectedCountry, null, null));
            }
        }
    }

    @Override
    public void onProvinceChosen(Place.Province province) {
        if (province != null) {
            this.selectedProvince = province;
            // Same branching one level down: a province with cities opens the city list, and one
            // without returns the stored country and this province with a null city.
            if (province.cityArrayList.size() > 0) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, ChooseCityFragment.newInstance(province), ChooseCityFragment.TAG);
                fragmentTransaction.addToBackStack(ChooseCityFragment.TAG);
                fragmentTransaction.commit();
                currentFragmentTag = ChooseCityFragment.TAG;
            } else {
                finishWithPlace(new Place(selectedCountry, this.selectedProvince, null));
            }
        }
    }

    /**
     * A null result ends with RESULT_CANCELED. Each choose callback here passes a new non-null
     * Place, so those paths always end with RESULT_OK.
     */
    public void finishWithPlace(Place result) {
        if (result != null) {
            Intent i = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(ChooseCityActivity.EXTRA_PLACE, result);
            i.putExtras(bundle);
            setResult(Activity.RESULT_OK, i);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
}
