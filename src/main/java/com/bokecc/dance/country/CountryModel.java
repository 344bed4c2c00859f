package com.bokecc.dance.country;

import java.io.Serializable;

/**
 * A country as handed back to the caller: its name, dialling code (e.g. "+86"), flag drawable
 * and English name.
 */
public class CountryModel implements Serializable {

    public String countryName;
    public String countryNumber;
    public int countrySource;
    public String englishName;

    public CountryModel(String countryName, String countryNumber, int countrySource, String englishName) {
        this.countryName = countryName;
        this.countryNumber = countryNumber;
        this.countrySource = countrySource;
        this.englishName = englishName;
    }
}
