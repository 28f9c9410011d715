package com.bumptech.glide;

import java.util.Arrays;
import java.util.List;

/**
 * The app's own language table (not Glide's): the Lang number of a language in the shipped database.
 */
public class e_2 {
    private static final List<String> LANGUAGES = Arrays.asList("en", "fr");

    /** The place of the language code in LANGUAGES, the first for a code it doesn't know. */
    public static int c(String lang) {
        return Math.max(LANGUAGES.indexOf(lang), 0);
    }
}
