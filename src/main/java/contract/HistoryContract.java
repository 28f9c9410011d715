/*
 * Content URI of the provider's history item path, where a visit is inserted.
 */
package contract;

import android.net.Uri;

public class HistoryContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.dictionary.dinosaurs.history.museum.dinosaursnames.base/history_iem");
}
