package com.bokecc.dance.country;

import android.icu.text.Transliterator;

/**
 * Spells Chinese text in pinyin without tones, one word per character: "中国" becomes
 * "zhong guo". Other characters are kept.
 */
public class CharacterParser {

    private static CharacterParser instance;
    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    public String parse(String text) {
        if (text == null) {
            return "";
        }
        return transliterator.transliterate(text).trim();
    }
}
