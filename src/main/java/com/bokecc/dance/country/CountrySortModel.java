package com.bokecc.dance.country;

/**
 * A country in the picker, with what the list sorts and searches by: the section letter, the
 * spelling of the name (words separated by spaces), its initials and whole spelling, and the
 * dialling code without "+", dashes or spaces.
 */
public class CountrySortModel extends CountryModel {

    public String sortLetters;
    public String countrySortKey;
    public String simpleCountryNumber;
    public SortToken sortToken = new SortToken();

    public static class SortToken implements java.io.Serializable {
        public String simpleSpell = "";
        public String wholeSpell = "";
    }

    public CountrySortModel(String countryName, String countryNumber, String countrySortKey, int countrySource,
                            String englishName) {
        super(countryName, countryNumber, countrySource, englishName);
        this.countrySortKey = countrySortKey == null ? "" : countrySortKey;
        this.simpleCountryNumber = countryNumber == null ? "" : countryNumber.replaceAll("[+\\-\\s]", "");
        StringBuilder initials = new StringBuilder();
        for (String word : this.countrySortKey.trim().split("\\s+")) {
            if (word.length() > 0) {
                initials.append(word.charAt(0));
            }
        }
        sortToken.simpleSpell = initials.toString();
        sortToken.wholeSpell = this.countrySortKey.replace(" ", "");
    }
}
