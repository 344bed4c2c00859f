package com.bokecc.dance.models;

import java.io.Serializable;

public class Beginner implements Serializable {
    public String pid;
}
