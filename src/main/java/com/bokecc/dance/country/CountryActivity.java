/*
 * Lets the user pick a country or region from a letter-indexed, searchable list built from a
 * string array resource, and returns the picked item to the caller as an activity result. onCreate
 * creates the list, helpers and adapter first, then sets up the title bar and listeners, and loads
 * the data last because loading writes into the list and adapter made earlier. The countries field
 * always holds the full sorted list, while the adapter shows either that list or a filtered one.
 * Search edits, side bar taps and row clicks all work from this shared state.
 */
package com.bokecc.dance.country;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.views.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryActivity extends BaseActivity {
    String TAG = "CountryActivity";
    private ImageView backImage;
    private ImageView finishImage;
    private TextView backText;
    private TextView finishText;
    private TextView titleText;
    private ImageView clearButton;
    private EditText searchEditText;
    private ListView listView;
    private SideBar sideBar;
    private TextView dialogText;
    private CountryAdapter adapter;
    private List<CountrySortModel> countries;
    private CharacterParser pinyinParser;
    private CountrySortComparator comparator;
    private CountryMatcher searchMatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coogame_country);
        initViews();
        initTitleBar();
        initListeners();
        loadCountries();
    }

    private void initTitleBar() {
        backText = (TextView) this.findViewById(com.bokecc.tinyvideo.R.id.tv_back);
        backImage = (ImageView) this.findViewById(com.bokecc.tinyvideo.R.id.ivback);
        titleText = (TextView) this.findViewById(com.ixdatia.libijk.R.id.title);
        finishText = (TextView) this.findViewById(com.bokecc.tinyvideo.R.id.tvfinish);
        finishImage = (ImageView) this.findViewById(com.bokecc.tinyvideo.R.id.ivfinish);

        // The back control is an empty text view with the back icon hidden; tapping it closes the
        // screen without setting a result, so the caller gets a cancel.
        backText.setText("");
        backText.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.GONE);
        titleText.setText("选择国家或地区");
        titleText.setVisibility(View.VISIBLE);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        searchEditText = (EditText) this.findViewById(R.id.country_et_search);
        listView = (ListView) this.findViewById(R.id.country_lv_list);
        clearButton = (ImageView) this.findViewById(R.id.country_iv_cleartext);
        dialogText = (TextView) this.findViewById(R.id.country_dialog);
        sideBar = (SideBar) this.findViewById(R.id.country_sidebar);
        sideBar.setTextView(dialogText);
        countries = new ArrayList<CountrySortModel>();
        comparator = new CountrySortComparator();
        searchMatcher = new CountryMatcher();
        pinyinParser = new CharacterParser();
        Collections.sort(countries, comparator);
        adapter = new CountryAdapter(this, countries);
        listView.setAdapter(adapter);
    }

    private void initListeners() {
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                Collections.sort(countries, comparator);
                adapter.updateCountries(countries);
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the clear button's setText: a non-empty query
                // shows the clear button and swaps in the matcher's filtered list, an empty one
                // restores the full list.
                String keywords = searchEditText.getText().toString();
                if (keywords.equals("")) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                if (keywords.length() > 0) {
                    List<CountrySortModel> filteredResult = searchMatcher
                            .filterCountries(keywords, countries);
                    adapter.updateCountries(filteredResult);
                } else {
                    adapter.updateCountries(countries);
                }
                listView.setSelection(0);
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The touched letter's first char is the section id; the adapter returns the first
                // row with that sort letter, or -1 when no country has it, in which case the list
                // stays put.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index whatever list the adapter shows, so with a query the same filter
                // is rerun on the same full list to rebuild a list with matching indexes; without
                // one the full list is indexed directly.
                CountryModel item = null;
                String keywords = searchEditText.getText().toString();
                if (keywords.length() > 0) {
                    List<CountrySortModel> filteredResult = searchMatcher
                            .filterCountries(keywords, countries);
                    item = filteredResult.get(position);
                } else {
                    item = countries.get(position);
                }
                Intent resultIntent = new Intent();
                // The picked item goes back under the extra key "country".
                resultIntent.putExtra("country", item);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils2.hideKeyboard(activity);
                // Returning false lets the list still scroll and handle row clicks after the
                // keyboard is hidden.
                return false;
            }
        });
    }


    private void loadCountries() {
        // Each entry is split on single spaces and needs at least three tokens, or the indexing
        // below throws: token 0 names the flag drawable and doubles as the English name, token 1
        // is the display name and token 2 the number.
        String[] countryArray = getResources().getStringArray(R.array.countrys);
        for (String it : countryArray) {
            String[] item = it.split(" ");
            int id = AppUtils2.getDrawableId(this, item[0]);
            String englishName = item[0];
            String countryNumber = item[2];
            String countryName = item[1];
            String sortKey = pinyinParser.parse(countryName);
            String sortLetters = null;
            CountrySortModel sortModel = new CountrySortModel(countryName, countryNumber, sortKey, id,

                    englishName);
            sortLetters = searchMatcher.getSortLetter(sortKey);
            // getSortLetter gives null only for a null or blank key, so the display name is the
            // fallback source; otherwise the key's upper-cased first letter is used, or "#" if it
            // is not A to Z.
            if (sortLetters != null) {
                sortModel.sortLetters = sortLetters;
            } else {
                sortLetters = searchMatcher.getSortLetter(countryName);
                sortModel.sortLetters = sortLetters;
            }
            countries.add(sortModel);
        }
        // Sorting by letter must come before the refresh, since the adapter draws a section header
        // only on the first row of each letter and would miss headers for letters split across the
        // list.
        Collections.sort(countries, comparator);
        adapter.updateCountries(countries);
        Log.e(TAG, "changdu" + countries.size());
    }

}
