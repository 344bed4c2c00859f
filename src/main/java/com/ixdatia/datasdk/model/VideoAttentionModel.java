package com.ixdatia.datasdk.model;

public class VideoAttentionModel extends VideoUserProfile {
}
