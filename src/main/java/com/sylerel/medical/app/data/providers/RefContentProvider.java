/*
 * Exposes a dictionary database through a content provider: URI paths are mapped to integer codes
 * in a static matcher, and query, insert, delete and getType switch on that code. Query, insert
 * and delete each first open the shared DictionaryDatabase instance obtained in onCreate. They
 * then read or write the dictionary, history, blocks and urlimage tables, taking the numeric id
 * from the last path segment. Favorites are kept as an is_favorites flag on dictionary rows:
 * insert sets it to 1 and delete sets it to 0, rather than adding or removing rows. Query catches
 * any exception, reports it and returns null, while insert and delete let exceptions propagate.
 */
package com.sylerel.medical.app.data.providers;

import contract.DictionaryContract;
import contract.HistoryContract;

import database.DictionaryDatabase;

import reporting.CrashReporter;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sylerel.medical.app.data.models.Languages;
import com.sylerel.medical.app.data.models.StaticData;

public class RefContentProvider extends ContentProvider {

    private static final String AUTHORITY = "com.dictionary.dinosaurs.history.museum.dinosaursnames.base";
    private static final String TITLES = "titles";
    private static final String DETAIL = "detail/*";
    private static final String TITLE = "title/*";
    private static final String FAVORITE = "favorite/*";
    private static final String SEARCH = "search";
    private static final String FAVORITES = "favorites";
    private static final String BLOCKCONTENT = "block_content/*";
    private static final String BASE_IMAGE4ITEM = "base_image4item/*";
    private static final String LIST_IMAGES4ITEM = "list_images4item/*";
    private static final String HISTORY = "history";
    private static final String HISTORY_ITEM = "history_iem/*";
    private static final String DETAIL_BY_URL = "detail_by_url/*";

    /**
     * Match codes returned by uriMatcher. Each must differ from the others and from
     * UriMatcher.NO_MATCH (-1), because every switch below routes on them.
     */
    private static final int H_HISTORY_ITEM = 8;
    private static final int H_SEARCH = 3;
    private static final int H_HISTORY = 7;
    private static final int H_DETAIL_BY_URL = 6;
    private static final int H_DETAIL = 2;
    private static final int H_TITLES = 1;
    private static final int H_FAVORITE = 5;
    private static final int H_FAVORITES = 4;
    private static final int H_BLOCK_CONTENT = 9;
    private static final int H_BASE_IMAGE4ITEM = 11;
    private static final int H_LIST_IMAGES4ITEM = 12;
    private static final int H_TITLE = 10;

    public static final UriMatcher uriMatcher;

    public DictionaryDatabase database;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, TITLES, H_TITLES);
        uriMatcher.addURI(AUTHORITY, DETAIL, H_DETAIL);
        uriMatcher.addURI(AUTHORITY, TITLE, H_TITLE);
        uriMatcher.addURI(AUTHORITY, DETAIL_BY_URL, H_DETAIL_BY_URL);
        uriMatcher.addURI(AUTHORITY, SEARCH, H_SEARCH);
        uriMatcher.addURI(AUTHORITY, FAVORITES, H_FAVORITES);
        uriMatcher.addURI(AUTHORITY, FAVORITE, H_FAVORITE);
        uriMatcher.addURI(AUTHORITY, HISTORY, H_HISTORY);
        uriMatcher.addURI(AUTHORITY, HISTORY_ITEM, H_HISTORY_ITEM);
        uriMatcher.addURI(AUTHORITY, BLOCKCONTENT, H_BLOCK_CONTENT);
        uriMatcher.addURI(AUTHORITY, BASE_IMAGE4ITEM, H_BASE_IMAGE4ITEM);
        uriMatcher.addURI(AUTHORITY, LIST_IMAGES4ITEM, H_LIST_IMAGES4ITEM);
    }

    @Override
    public boolean onCreate() {
        // Only the singleton is fetched here; the connection is opened by each operation calling
        // database.open().
        database = DictionaryDatabase.getInstance(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        try {
            // Because the open is inside the try, a failed open is logged and returns null like
            // any other error.
            database.open();
            int match = uriMatcher.match(uri);
            Cursor cursor = null;
            switch (match)
            {
                // Search, favorites and titles share one handler that reads only the "filter" and
                // "favorites" query parameters. For example, ".../titles?filter=ab&favorites=true"
                // passes ("ab", true). A missing favorites parameter, or any value other than
                // exactly "true", gives false. Selection, selectionArgs and sortOrder are ignored
                // in every branch, and projection is passed on only for a single favorite.
                case H_SEARCH:
                case H_FAVORITES:
                case H_TITLES:
                {
                    String filter = uri.getQueryParameter("filter");
                    boolean favorites = "true".equals(uri.getQueryParameter("favorites"));
                    cursor = database.getTitles(filter, favorites);
                    break;
                }
                case H_DETAIL:
                {
                    // Integer.parseInt throws NumberFormatException for a non-numeric segment such
                    // as "detail/abc", and the catch below turns that into a null cursor.
                    int id = Integer.parseInt(uri.getLastPathSegment());
                    String sql = "SELECT  _id, Name, Ref, is_favorites, Url, KwRef FROM dictionary WHERE _id="
                            + String.valueOf(id);
                    return database.db.rawQuery(sql, null);
                }
                case H_FAVORITE:
                {
                    int id = Integer.parseInt(uri.getLastPathSegment());
                    return database.getFavorite(id, projection);
                }
                case H_DETAIL_BY_URL:
                {
                    String keyword = uri.getLastPathSegment();
                    return database.getDetailByUrl(keyword);
                }
                case H_HISTORY:
                {
                    // Returns history rows for the current language only, newest first by
                    // history._id, capped at 300. The language id comes from the global
                    // StaticData.lang through Languages.langId.
                    String sql = "SELECT dictionary._id FROM history INNER JOIN dictionary ON dictionary._id=itemId WHERE Lang = "
                            + Integer.toString(Languages.langId(StaticData.lang)) + " ORDER BY history._id DESC  LIMIT 300";
                    // This branch checks db for null and returns null instead of throwing.
                    return database.db != null ? database.db.rawQuery(sql, null) : null;
                }
                case H_BLOCK_CONTENT:
                {
                    int blockContentId = Integer.parseInt(uri.getLastPathSegment());
                    String sql = "SELECT  Content FROM blocks WHERE _id=" + blockContentId;
                    return database.db.rawQuery(sql, null);
                }
                // Fetches one item's name, favorite flag and small image URL. The LEFT JOIN keeps
                // the row when no image matches, leaving urlSmall null.
                case H_TITLE: {
                    int id = Integer.parseInt(uri.getLastPathSegment());
                    // image ids are offset from dictionary ids by a fixed value
                    String sql = "SELECT  dictionary._id, Name, is_favorites, urlSmall FROM dictionary  LEFT JOIN urlimage ON dictionary._id=(urlimage._id-"
                            + Integer.valueOf(95168501).toString() + ") WHERE dictionary._id="
                            + String.valueOf(id);
                    return database.db.rawQuery(sql, null);
                }
                // The base and list image cases run the same query on urlimage._id; the base one
                // adds LIMIT 1, so it yields at most one row.
                case H_BASE_IMAGE4ITEM: {
                    int id = Integer.parseInt(uri.getLastPathSegment());
                    String sql = "SELECT  _id, urlFull, urlSmall, urlDescription FROM urlimage WHERE _id="
                            + String.valueOf(id) + " LIMIT 1";
                    return database.db.rawQuery(sql, null);
                }
                case H_LIST_IMAGES4ITEM:
                {
                    int id = Integer.parseInt(uri.getLastPathSegment());
                    String sql = "SELECT  _id, urlFull, urlSmall, urlDescription FROM urlimage WHERE _id="
                            + String.valueOf(id);
                    return database.db.rawQuery(sql, null);
                }
            }
            // Only the titles/search/favorites branch and an unmatched URI reach this line; for an
            // unmatched URI, cursor is still null.
            return cursor;
        } catch (Exception e) {
            CrashReporter.getInstance().log("expept!", e.toString());
            return null;
        }
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        switch (uriMatcher.match(uri)) {
            case H_SEARCH:
            case H_FAVORITES:
            case H_TITLES:
            case H_HISTORY:
            case H_LIST_IMAGES4ITEM:
                return "vnd.android.cursor.dir/" + TITLES;
            case H_DETAIL:
            case H_DETAIL_BY_URL:
            case H_FAVORITE:
            case H_BLOCK_CONTENT:
            case H_TITLE:
            case H_BASE_IMAGE4ITEM:
            case H_HISTORY_ITEM:
                return "vnd.android.cursor.item/detail";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        database.open();
        int match = uriMatcher.match(uri);
        switch (match)
        {
            // Marking a favorite updates the existing dictionary row and ignores the supplied
            // values. The returned URI is built from DictionaryContract.CONTENT_URI and the id,
            // even when no row has that id.
            case H_FAVORITE: {
                int id = Integer.parseInt(uri.getLastPathSegment());
                ContentValues favoriteValues = new ContentValues();
                favoriteValues.put("is_favorites", 1);
                database.db.update("dictionary", favoriteValues, "_id=" + id, null);
                return ContentUris.withAppendedId(DictionaryContract.CONTENT_URI, id);
            }
            // Records a visit while avoiding consecutive duplicates. Only the newest history row
            // is read (LIMIT 1), so the loop runs at most once, and a matching itemId returns that
            // row's URI without writing. For example, viewing item 7 twice in a row leaves one
            // row, while viewing 7, 9, 7 leaves three.
            case H_HISTORY_ITEM: {
                int id = Integer.parseInt(uri.getLastPathSegment());
                Cursor cursor = database.db.rawQuery("SELECT itemId, _id FROM history ORDER BY _id DESC LIMIT 1", null);
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            // the latest history entry already points to this item
                            if (cursor.getInt(0) == id) {
                                return ContentUris.withAppendedId(HistoryContract.CONTENT_URI, cursor.getInt(1));
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    // Closing in finally releases the cursor both on the early return and when
                    // falling through to the insert.
                    cursor.close();
                }
                ContentValues historyValues = new ContentValues();
                historyValues.put("itemId", id);
                // SQLiteDatabase.insert returns -1 on failure, and that value then appears as the
                // appended id.
                long rowId = database.db.insert("history", null, historyValues);
                return ContentUris.withAppendedId(HistoryContract.CONTENT_URI, rowId);
            }
        }
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Every update call reports zero rows changed and touches no data.
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        database.open();
        switch (uriMatcher.match(uri)) {
            case H_FAVORITE: {
                int id = Integer.parseInt(uri.getLastPathSegment());
                ContentValues favoriteValues = new ContentValues();
                favoriteValues.put("is_favorites", 0);
                // Returns the number of dictionary rows updated: 1 for an existing id and 0 for an
                // unknown one.
                return database.db.update("dictionary", favoriteValues, "_id=" + id, null);
            }
        }
        return 0;
    }

}
