package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class TinyVideoMp3NameIdModel implements Serializable {
}
