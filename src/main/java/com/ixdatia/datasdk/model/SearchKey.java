package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class SearchKey implements Serializable, Comparable<SearchKey> {
    public boolean isEnd;
    public boolean isShowMore;
    public String keyword;
    public long lastSearchTime;
    public String type;
    public String uid;

    @Override
    public boolean equals(Object o) {
        return o instanceof SearchKey && keyword != null && keyword.equals(((SearchKey) o).keyword);
    }

    @Override
    public int hashCode() {
        return keyword == null ? 0 : keyword.hashCode();
    }

    @Override
    public int compareTo(SearchKey other) {
        return Long.compare(other.lastSearchTime, lastSearchTime);
    }
}
