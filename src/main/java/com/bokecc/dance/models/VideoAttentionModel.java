package com.bokecc.dance.models;

public class VideoAttentionModel extends VideoUserProfile {
}
