/*
 * Reduces text to pinyin initials: each character whose Unicode script is Han is replaced by the
 * first character of the spelling CharacterParser gives it, and all other characters are copied
 * unchanged. containsChinese applies the same Han-script test to report whether any such character
 * occurs.
 */
package com.dorbetor.tool.search;

/**
 * 汉字拼音首字母
 */
public class FirstLetterUtil {

    static boolean isChinese(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }

    public static boolean containsChinese(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (isChinese(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 每个汉字取拼音首字母，其余字符原样保留
     */
    public static String getFirstLetters(String text) {
        StringBuilder builder = new StringBuilder();
        CharacterParser parser = new CharacterParser();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isChinese(c)) {
                parser.convert(String.valueOf(c));
                String spelling = parser.getSpelling();
                // A Han character whose spelling comes back empty adds nothing, so the result can
                // be shorter than the input.
                if (spelling.length() > 0) {
                    builder.append(spelling.charAt(0));
                }
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
