package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class VideoHeaderModel implements Serializable {
}
