/*
 * Content URI of the provider's detail path, the base for item detail URIs.
 */
package contract;

import android.net.Uri;

public class DictionaryContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.dictionary.dinosaurs.history.museum.dinosaursnames.base/detail");
}
