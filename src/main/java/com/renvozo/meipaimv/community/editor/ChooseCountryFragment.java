/*
 * Shows the country list that begins the place picker and reports the tapped country to the host
 * activity. onAttach loads the countries from PlaceUtils and casts the activity to
 * OnCountryChosenListener. CountryAdapter renders each name with an arrow for countries that have
 * provinces. onItemClick hands the chosen Country to the host, which decides the next step.
 * curChoice and shownChoice go into the saved state and are read back in onCreateView.
 */
package com.renvozo.meipaimv.community.editor;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.util.location.Place;
import com.renvozo.meipaimv.util.location.PlaceUtils;

import java.util.List;

public class ChooseCountryFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Tag the host uses both to add this fragment and to check in goBack whether it is resumed.
     */
    public static String TAG = ChooseCountryFragment.class.getName();
    List<Place.Country> countries;
    /**
     * curChoice holds the last tapped position. shownChoice starts at -1 and is only saved and
     * restored here.
     */
    int curChoice = 0, shownChoice = -1;
    private OnCountryChosenListener listener;

    /**
     * The platform recreates fragments through this public empty constructor. No arguments are
     * needed because the list is loaded from PlaceUtils.
     */
    public ChooseCountryFragment() {
    }

    public static ChooseCountryFragment newInstance() {
        ChooseCountryFragment f = new ChooseCountryFragment();
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The countries are reloaded on every attach, after super.onAttach so that getActivity is
        // available, and before the listener cast.
        countries = PlaceUtils.getCountries(getActivity());
        try {
            // The host must implement OnCountryChosenListener. Otherwise attaching throws
            // ClassCastException with a message naming the activity.
            this.listener = (OnCountryChosenListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnItemClick");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflator.inflate(R.layout.city_select, parent, false);
        ListView lv = (ListView) v.findViewById(R.id.city_select_lv);
        CountryAdapter adapter = new CountryAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        if (savedInstanceState != null) {
            curChoice = savedInstanceState.getInt("curChoice", 0);
            shownChoice = savedInstanceState.getInt("shownChoice", -1);
        }
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        curChoice = i;
        int pos = i;
        // A position at or past the end of the country list sends nothing to the host.
        if (pos < countries.size()) {
            Place.Country country = countries.get(pos);
            if (listener != null) {
                // The host opens the province list or returns the place, depending on this
                // country's provinces.
                listener.onCountryChosen(country);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    class CountryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null country list shows as an empty list.
            return ChooseCountryFragment.this.countries != null ? ChooseCountryFragment.this.countries.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return ChooseCountryFragment.this.countries != null ? ChooseCountryFragment.this.countries.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // The row id is the country's id, or 0 for an out-of-range or null entry.
            if (ChooseCountryFragment.this.countries != null && ChooseCountryFragment.this.countries.size() > i) {
                Place.Country country = ChooseCountryFragment.this.countries.get(i);
                if (country != null)
                    return country.id;
            }
            return 0L;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A holder is made once per inflated row with both child views found, then reused
            // through the tag when the row is recycled.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(ChooseCountryFragment.this.getActivity()).inflate(R.layout.city_select_city_item, viewGroup, false);
                holder.titleView = (TextView) view.findViewById(R.id.tvw_item_title);
                holder.arrowView = (ImageView) view.findViewById(R.id.ivw_arrow);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Place.Country item = (Place.Country) getItem(i);
            if (item != null) {
                holder.titleView.setText(item.name);
            } else {
                // Clears the text so a recycled row does not keep the previous country's name.
                holder.titleView.setText("");
            }
            // The arrow shows only for a country that has provinces. When the item or its list is
            // null, the arrow is hidden.
            if (item !=null&&item.provinceArrayList != null) {
                holder.arrowView.setVisibility((item.provinceArrayList.size() > 0) ? View.VISIBLE : View.INVISIBLE);
            } else {
                holder.arrowView.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        /**
         * Caches the title and arrow views of one row.
         */
        class ViewHolder {
            TextView titleView;
            ImageView arrowView;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", curChoice);
        outState.putInt("shownChoice", shownChoice);
    }

    public interface OnCountryChosenListener {
        void onCountryChosen(Place.Country country);
    }
}
