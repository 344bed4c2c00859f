package com.ixdatia.datasdk.utils;

import java.io.File;

public class FilePercent {
    public File mFile;
    public float mPercent;
}
