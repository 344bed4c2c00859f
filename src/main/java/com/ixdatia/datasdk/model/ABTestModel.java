package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class ABTestModel implements Serializable {
}
