/*
 * Holds the language code that title queries read on each call; tests reassign it between queries.
 */
package com.sylerel.medical.app.data.models;

import java.util.Locale;

public class StaticData {
    /** The current language code, from the device locale. */
    public static String lang = Locale.getDefault().getLanguage();
}
