package com.bokecc.dance.models;

public class VideoMp3TinyVideoModel extends VideoUserProfile {
}
