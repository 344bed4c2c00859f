/*
 * Provides the section letter used to group countries and the search filter behind the country
 * list. getSortLetter reduces a string to one upper-case A to Z letter or "#", and filterCountries
 * picks matching countries while keeping their input order.
 */
package com.bokecc.dance.country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryMatcher {
    CharacterParser parser;
    String chineseRegex;

    public CountryMatcher() {
        parser = CharacterParser.getInstance();
        chineseRegex = "[\\u4E00-\\u9FA5]+";
    }

    public String getSortLetter(String content) {
        // Null or blank input gives null rather than "#", so callers can try another source; for
        // example "zhong guo" gives "Z" and "1abc" gives "#".
        if (content == null || "".equals(content.trim())) {
            return null;
        }
        String sortLetter = "#";
        String first = content.trim().substring(0, 1).toUpperCase(Locale.CHINESE);
        if (first.matches("[A-Z]")) {
            sortLetter = first.toUpperCase(Locale.CHINESE);
        }
        return sortLetter;
    }

    public List<CountrySortModel> filterCountries(String keywords,
                                                  List<CountrySortModel> countries) {
        List<CountrySortModel> filteredResult = new ArrayList<CountrySortModel>();
        // Input starting with a digit, '+' or '/' is treated as a number search; anything else is
        // a case-insensitive text search.
        if (keywords.matches("^([0-9]|[/+]).*")) {
            // the number is matched without dashes and whitespace, the name with the raw input
            String numberKeywords = keywords.replaceAll("\\-|\\s", "");
            for (CountrySortModel countryItem : countries) {
                if (countryItem.countryName != null
                        && countryItem.countryName != null) {
                    if (countryItem.simpleCountryNumber.contains(numberKeywords) || countryItem.countryName.contains(keywords)) {
                        if (!filteredResult.contains(countryItem)) {
                            filteredResult.add(countryItem);
                        }
                    }
                }
            }
        } else {
            for (CountrySortModel countryItem : countries) {
                if (countryItem.countryNumber != null && countryItem.countryName != null) {
                    // A text query matches the display name, the sort key with spaces removed, or
                    // the simple or whole spelling of the sort token; for example "Zh" is lowered
                    // to "zh" before each contains check.
                    if (countryItem.countryName.toLowerCase(Locale.CHINESE).contains(
                            keywords.toLowerCase(Locale.CHINESE))
                            || countryItem.countrySortKey.toLowerCase(Locale.CHINESE)
                            .replace(" ", "").contains(
                                    keywords.toLowerCase(Locale.CHINESE))
                            || countryItem.sortToken.simpleSpell.toLowerCase(Locale.CHINESE)
                            .contains(keywords.toLowerCase(Locale.CHINESE))
                            || countryItem.sortToken.wholeSpell.toLowerCase(Locale.CHINESE)
                            .contains(keywords.toLowerCase(Locale.CHINESE))) {
                        if (!filteredResult.contains(countryItem)) {
                            filteredResult.add(countryItem);
                        }
                    }
                }
            }
        }
        return filteredResult;
    }
}
