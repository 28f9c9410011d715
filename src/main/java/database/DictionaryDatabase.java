/*
 * Single per-process handle to the dictionary database. unzipAndCopy must run before open, because
 * open only opens a file already at the database path. The copy closes any open handle first, so a
 * later open sees the new file. Queries go through the public db field and need open to have
 * succeeded. Title queries filter by the Lang number of StaticData.lang at call time. The copy
 * reports to a ProgressListener as status 0 first, then one status 1 call per new percentage.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sylerel.medical.app.data.models.Languages;
import com.sylerel.medical.app.data.models.StaticData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import listeners.ProgressListener;

/**
 * The dictionary database: shipped zipped in the assets, copied to the app's database path by
 * unzipAndCopy and opened there read-write.
 */
public class DictionaryDatabase {
    private static final String DATABASE_NAME = "dictionary.db";
    private static final String DATABASE_ZIP = DATABASE_NAME + ".zip";

    /**
     * Replaced when a different application context comes in, as with a new Robolectric
     * application per test.
     */
    private static DictionaryDatabase instance;

    private final Context context;
    public SQLiteDatabase db;

    private DictionaryDatabase(Context context) {
        this.context = context;
    }

    /** One instance for the application context of this process. */
    public static synchronized DictionaryDatabase getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Compared by identity: one application context keeps one instance and its open handle.
        if (instance == null || instance.context != applicationContext) {
            instance = new DictionaryDatabase(applicationContext);
        }
        return instance;
    }

    /** Opens the database file when it isn't open; a missing or broken file throws SQLiteException. */
    public void open() {
        if (db == null || !db.isOpen()) {
            db = SQLiteDatabase.openDatabase(context.getDatabasePath(DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        }
    }

    public void close() {
        if (db != null) {
            db.close();
        }
        // Nulling the field lets open reopen instead of reusing a closed handle.
        db = null;
    }

    /** Writes the one database file of the shipped zip to the database path, reporting each new percentage copied. */
    public void unzipAndCopy(ProgressListener listener) throws IOException {
        // Closed first so the next open reads the copied file, not a handle on the old one.
        close();
        listener.publishProgress(0, 0, "");
        File target = context.getDatabasePath(DATABASE_NAME);
        target.getParentFile().mkdirs();
        try (InputStream asset = context.getAssets().open(DATABASE_ZIP);
             ZipInputStream zip = new ZipInputStream(asset);
             OutputStream out = new FileOutputStream(target)) {
            ZipEntry entry = zip.getNextEntry();
            long size = entry.getSize();
            long copied = 0;
            // Starts at -1 so the first buffer always reports, even at 0 percent.
            int reported = -1;
            byte[] buffer = new byte[8192];
            int read;
            while ((read = zip.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                copied += read;
                // Multiplied in long before dividing: with size 200000, the first 8192 bytes give
                // 819200 / 200000 = 4, and the last buffer gives exactly 100.
                int percent = (int) (100 * copied / size);
                // each percentage is reported once, not once per buffer
                if (percent != reported) {
                    reported = percent;
                    listener.publishProgress(percent, 1, "");
                }
            }
        }
    }

    /** _id, Name, is_favorites of the current language, by Name, starting with filter unless it is null. */
    public Cursor getTitles(String filter, boolean favorites) {
        String sql = "SELECT _id, Name, is_favorites FROM dictionary WHERE Lang = ?";
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(Languages.langId(StaticData.lang)));
        if (filter != null) {
            // A prefix match: filter "St" becomes "St%", keeping Stegosaurus; SQLite LIKE ignores
            // ASCII case and treats % and _ in filter as wildcards.
            sql += " AND Name LIKE ?";
            args.add(filter + "%");
        }
        if (favorites) {
            sql += " AND is_favorites = 1";
        }
        // Arguments follow placeholder order: the Lang number first, then the prefix when given.
        return db.rawQuery(sql + " ORDER BY Name", args.toArray(new String[0]));
    }

    /** The projection of the item when it is a favorite, else an empty cursor. */
    public Cursor getFavorite(int id, String[] projection) {
        // Gives no row when the item exists but is not a favorite, so the row count tells whether
        // it is one.
        return db.query("dictionary", projection, "_id = ? AND is_favorites = 1", new String[]{String.valueOf(id)}, null, null, null);
    }

    public Cursor getDetailByUrl(String url) {
        // Matches Url exactly and across all languages; the column order is the one the detail
        // tests expect.
        return db.rawQuery("SELECT _id, Name, Ref, is_favorites, Url, KwRef FROM dictionary WHERE Url = ?", new String[]{url});
    }
}
