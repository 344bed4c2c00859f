package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class SearchResult implements Serializable {
}
