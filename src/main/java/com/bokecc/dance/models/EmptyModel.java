package com.bokecc.dance.models;

import java.io.Serializable;

public class EmptyModel implements Serializable {
}
