package com.ixdatia.datasdk.model;

public class VideoMp3TinyVideoBaseModel extends VideoUserProfile {
}
