/*
 * Shows the provinces of one country and reports the tapped province to the host activity.
 * newInstance puts the country in the arguments, and onCreate reads its province list from there.
 * ProvinceAdapter renders each name with an arrow for provinces that have cities. onItemClick
 * passes the chosen Province to the OnProvinceChosenListener that onAttach takes from the
 * activity. curChoice and shownChoice go into the saved state and are read back in onCreateView.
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

import java.util.ArrayList;

public class ChooseProvinceFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Tag under which the host adds this fragment and names its back stack entry.
     */
    public static String TAG = ChooseProvinceFragment.class.getName();
    ArrayList<Place.Province> provinces;
    /**
     * curChoice starts at 0 and shownChoice at -1. Both are only saved and restored here.
     */
    int curChoice = 0, shownChoice = -1;
    private OnProvinceChosenListener listener;
    private static String ARG_COUNTRY = "COUNTRY";

    /**
     * The country lives in the arguments, which survive recreation, so the list is rebuilt from
     * the same country.
     */
    public static ChooseProvinceFragment newInstance(Place.Country country) {
        ChooseProvinceFragment f = new ChooseProvinceFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_COUNTRY, country);
        f.setArguments(bundle);
        return f;
    }

    public interface OnProvinceChosenListener {
        void onProvinceChosen(Place.Province province);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnProvinceChosenListener. Otherwise attaching throws
            // ClassCastException with a message naming the activity.
            this.listener = (OnProvinceChosenListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnItemClick");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Needs the country argument that newInstance sets; the list shown is that country's
        // provinceArrayList.
        provinces = ((Place.Country) args.getSerializable(ARG_COUNTRY)).provinceArrayList;

    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflator.inflate(R.layout.city_select, parent, false);
        ListView lv = (ListView) v.findViewById(R.id.city_select_lv);
        ProvinceAdapter adapter = new ProvinceAdapter();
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
        // A tap here leaves curChoice unchanged, unlike the city and country lists, so the saved
        // value is its default or restored one.
        int pos = i;
        // A position at or past the end of the province list sends nothing to the host.
        if (pos < provinces.size()) {
            Place.Province province = provinces.get(pos);
            if (listener != null) {
                // The host opens the city list or returns the place, depending on this province's
                // cities.
                listener.onProvinceChosen(province);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    class ProvinceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null province list shows as an empty list.
            return ChooseProvinceFragment.this.provinces != null ? ChooseProvinceFragment.this.provinces.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return ChooseProvinceFragment.this.provinces != null ? ChooseProvinceFragment.this.provinces.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // The row id is the province's id, or 0 for an out-of-range or null entry.
            if (ChooseProvinceFragment.this.provinces != null && ChooseProvinceFragment.this.provinces.size() > i) {
                Place.Province province = ChooseProvinceFragment.this.provinces.get(i);
                if(province != null){
                    return province.id;
                }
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
                view = LayoutInflater.from(ChooseProvinceFragment.this.getActivity()).inflate(R.layout.city_select_city_item, viewGroup, false);
                holder.titleView = (TextView) view.findViewById(R.id.tvw_item_title);
                holder.arrowView = (ImageView) view.findViewById(R.id.ivw_arrow);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Place.Province item = (Place.Province) getItem(i);
            if (item != null) {
                holder.titleView.setText(item.name);
            } else {
                // Clears the text so a recycled row does not keep the previous province's name.
                holder.titleView.setText("");
            }
            // The arrow shows only for a province that has cities. When the item or its list is
            // null, the arrow is hidden.
            if (item != null && item.cityArrayList != null) {
                holder.arrowView.setVisibility((item.cityArrayList.size() > 0) ? View.VISIBLE : View.INVISIBLE);
            } else {
                holder.arrowView.setVisibility(View.INVISIBLE);
            }
            return view;
        }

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
}
