/*
 * Orders countries by section letter: "@" sorts first, "#" sorts last and other letters compare as
 * strings, so "A" comes before "B" before "#". Equal letters compare as 0, so Collections.sort,
 * being stable, keeps the input order within a letter.
 */
package com.bokecc.dance.country;

import java.util.Comparator;

public class CountrySortComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        CountrySortModel o1 = (CountrySortModel) lhs;
        CountrySortModel o2 = (CountrySortModel) rhs;
        return compareModels(o1, o2);
    }

    public int compareModels(CountrySortModel o1, CountrySortModel o2) {
        if (o1.sortLetters.equals(o2.sortLetters)) {
            return 0;
        } else if (o1.sortLetters.equals("@") || o2.sortLetters.equals("#")) {
            return -1;
        } else if (o1.sortLetters.equals("#") || o2.sortLetters.equals("@")) {
            return 1;
        } else {
            return o1.sortLetters.compareTo(o2.sortLetters);
        }
    }
}
