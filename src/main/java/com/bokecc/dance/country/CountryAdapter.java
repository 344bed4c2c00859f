/*
 * Feeds country rows to a list view and maps each row to an alphabet section, using the first char
 * of the item's sort letters as the section id. getView asks getSectionForPosition for a row's
 * section and getPositionForSection for where that section starts, and shows the letter header
 * only on that first row, so the list must be grouped by letter. updateCountries swaps in the list
 * object it is given and redraws; a null list, there or in the constructor, becomes an empty one.
 */
package com.bokecc.dance.country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bokecc.dance.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryAdapter extends BaseAdapter implements SectionIndexer {

    private List<CountrySortModel> countries;
    private Context context;

    public CountryAdapter(Context context, List<CountrySortModel> countries) {
        this.context = context;
        if (countries == null) {
            this.countries = new ArrayList<CountrySortModel>();
        } else {
            this.countries = countries;
        }
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        CountrySortModel country = countries.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.coogame_country_item, null);
            viewHolder.catalogText = (TextView) view.findViewById(R.id.country_catalog);
            viewHolder.nameText = (TextView) view.findViewById(R.id.country_name);
            viewHolder.numberText = (TextView) view.findViewById(R.id.country_number);
            viewHolder.flagImage = (ImageView) view.findViewById(R.id.country_img);
            viewHolder.divider = view.findViewById(R.id.v_country_line);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Example: sort letters A, A, B give row 1 section 'A', which starts at row 0, so row 1
        // shows the divider instead of a header; row 2 starts section 'B' and shows "B".
        int sectionId = getSectionForPosition(position);
        int sectionPosition = getPositionForSection(sectionId);
        if (position == sectionPosition) {
            viewHolder.catalogText.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.GONE);
            viewHolder.catalogText.setText(country.sortLetters);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
            viewHolder.catalogText.setVisibility(View.GONE);
        }
        viewHolder.nameText.setText(countries.get(position).countryName);
        viewHolder.numberText.setText(countries.get(position).countryNumber);
        viewHolder.flagImage.setImageResource(countries.get(position).countrySource);
        return view;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // A linear scan for the first row whose upper-cased first sort char equals the id,
        // returning -1 if none does; section id 42 always maps to row 0.
        if (sectionIndex != 42) {
            for (int i = 0; i < getCount(); i++) {
                String sortStr = countries.get(i).sortLetters;
                char firstChar = sortStr.toUpperCase(Locale.CHINESE).charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }
        } else {
            return 0;
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the raw char code, not upper-cased, which agrees with the scan above as long as
        // sort letters are "#" or already upper-case A to Z.
        return countries.get(position).sortLetters.charAt(0);
    }

    public void updateCountries(List<CountrySortModel> countries) {
        if (countries == null) {
            this.countries = new ArrayList<CountrySortModel>();
        } else {
            this.countries = countries;
        }
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public ImageView flagImage;
        public TextView catalogText;
        public TextView nameText;
        public TextView numberText;
        public View divider;
    }
}
