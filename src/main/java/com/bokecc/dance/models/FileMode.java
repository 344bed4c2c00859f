package com.bokecc.dance.models;

import java.io.Serializable;

public class FileMode implements Serializable {
}
