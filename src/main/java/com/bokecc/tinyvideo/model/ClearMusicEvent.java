package com.bokecc.tinyvideo.model;

/**
 * Posted when the chosen background music is dropped; the recorder goes back to the microphone.
 */
public class ClearMusicEvent {
}
