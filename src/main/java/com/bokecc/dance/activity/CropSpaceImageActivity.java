package com.bokecc.dance.activity;

/**
 * Crops a picture for the space background, the same way as an avatar.
 */
public class CropSpaceImageActivity extends CropImageActivity {
}
