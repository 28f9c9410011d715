/*
 * Maps a language code to the Lang number that dictionary rows are filtered by.
 */
package com.sylerel.medical.app.data.models;

import java.util.Arrays;
import java.util.List;

/**
 * The app's language table: the Lang number of a language in the shipped database.
 */
public class Languages {
    private static final List<String> LANGUAGES = Arrays.asList("en", "fr");

    /** The place of the language code in LANGUAGES, the first for a code it doesn't know. */
    public static int langId(String lang) {
        // indexOf gives -1 for an unknown or null code, so "de" becomes 0 and "fr" becomes 1.
        return Math.max(LANGUAGES.indexOf(lang), 0);
    }
}
