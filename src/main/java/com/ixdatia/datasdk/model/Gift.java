package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class Gift implements Serializable {
    public static class Datas implements Serializable {
    }
}
