/*
 * Builds a lowercase pinyin spelling of a string one character at a time with an ICU
 * Transliterator. The result goes into the shared singleton's spelling field, which getSpelling
 * returns until the next convert.
 */
package com.dorbetor.tool.search;

import android.icu.text.Transliterator;

/**
 * 汉字转全拼（小写、无空格），非汉字原样保留。
 */
public class CharacterParser {

    private static CharacterParser instance;
    /**
     * The chain converts Han to Latin, strips accents down to ASCII, then lowercases.
     */
    private Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
    private String spelling = "";

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    public String getSpelling() {
        return spelling;
    }

    public void convert(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (FirstLetterUtil.isChinese(c)) {
                // trim drops any whitespace the transliterator puts around a single character, so
                // the syllables join with no gap.
                builder.append(transliterator.transliterate(String.valueOf(c)).trim());
            } else {
                builder.append(c);
            }
        }
        spelling = builder.toString();
    }
}
