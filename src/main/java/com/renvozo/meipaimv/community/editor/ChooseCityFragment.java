/*
 * Shows the cities of one province and reports the tapped city to the host activity. newInstance
 * puts the province in the arguments, and onCreate reads its city list from there. CityAdapter
 * renders that list, and onItemClick passes the chosen City to the OnCityChosenListener that
 * onAttach takes from the activity. curChoice and shownChoice are written to the saved state and
 * read back in onCreateView.
 */
package com.renvozo.meipaimv.community.editor;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.util.location.Place;

import java.util.ArrayList;

public class ChooseCityFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Tag under which the host adds this fragment and names its back stack entry.
     */
    public static String TAG = ChooseCityFragment.class.getName();
    ArrayList<Place.City> cities;
    /**
     * curChoice holds the last tapped position. shownChoice starts at -1 and is only saved and
     * restored in this class.
     */
    int curChoice = 0, shownChoice = -1;
    private OnCityChosenListener listener;
    private static String ARG_PROVINCE = "PROVINCE";

    /**
     * The province lives in the arguments, which survive recreation, so the list is rebuilt from
     * the same province.
     */
    public static ChooseCityFragment newInstance(Place.Province province) {
        ChooseCityFragment f = new ChooseCityFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PROVINCE, province);
        f.setArguments(bundle);
        return f;
    }

    public interface OnCityChosenListener {
        void onCityChosen(Place.City city);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (OnCityChosenListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnItemClick");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the province argument that newInstance sets.
        cities = ((Place.Province) (getArguments().getSerializable(ARG_PROVINCE))).cityArrayList;
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflator.inflate(R.layout.city_select, parent, false);
        ListView lv = (ListView) v.findViewById(R.id.city_select_lv);
        CityAdapter adapter = new CityAdapter();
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
        // A position at or past the end of the city list sends nothing to the host.
        if (pos < cities.size()) {
            Place.City city = cities.get(pos);
            if (listener != null) {
                listener.onCityChosen(city);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    class CityAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list shows as an empty list.
            return ChooseCityFragment.this.cities != null ? ChooseCityFragment.this.cities.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return ChooseCityFragment.this.cities != null ? ChooseCityFragment.this.cities.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // The row id is the city's id, or 0 for an out-of-range or null entry.
            if (ChooseCityFragment.this.cities != null && ChooseCityFragment.this.cities.size() > i) {
                Place.City city = ChooseCityFragment.this.cities.get(i);
                if (city != null)
                    return city.id;
            }
            return 0L;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A holder is made once per inflated row and kept in the view's tag, so a recycled row
            // skips the findViewById lookup.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(ChooseCityFragment.this.getActivity()).inflate(R.layout.city_select_city_item, viewGroup, false);
                holder.titleView = (TextView) view.findViewById(R.id.tvw_item_title);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Place.City item = (Place.City) getItem(i);
            if (item != null) {
                holder.titleView.setText(item.name);
            } else {
                // Clears the text so a recycled row does not keep the previous city's name.
                holder.titleView.setText("");
            }
            return view;
        }

        class ViewHolder {
            TextView titleView;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", curChoice);
        outState.putInt("shownChoice", shownChoice);
    }
}
