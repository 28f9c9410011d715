/*
 * Exercises the dictionary content provider through a ContentResolver, against the database that
 * the unzip service copies before each test. The assertions pin down the provider's paths, which
 * language it serves, and how favorites and history are written. They also fix what it returns for
 * bad ids, unknown URIs and an absent database file.
 */
package com.sylerel.medical.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.sylerel.medical.app.data.models.StaticData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RefContentProviderTest {
    private static final String A = "content://com.dictionary.dinosaurs.history.museum.dinosaursnames.base/";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void prepareDatabase() {
        // StaticData.lang is static and one test switches it to fr, so it is reset before every
        // copy.
        StaticData.lang = "en";
        ServiceHost.run(ServiceHost.start(app, ServiceHost.START_UNZIP));
    }

    private Cursor query(String path, String... projection) {
        return resolver.query(Uri.parse(A + path), projection.length == 0 ? null : projection, null, null, null);
    }

    /** The given column of every row, in order. */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        // The cursor is closed here, so each cursor can go through column only once.
        cursor.close();
        return values;
    }

    @Test
    public void titlesOfTheCurrentLanguage() {
        // English rows only, sorted by Name.
        assertEquals(List.of("Allosaurus", "Brachiosaurus", "Stegosaurus", "Tyrannosaurus"), column(query("titles"), "Name"));
        assertEquals(List.of("Stegosaurus"), column(query("search?filter=St"), "Name"));
        StaticData.lang = "fr";
        // The same path now serves the French rows, since the language is read per query.
        assertEquals(List.of("Stégosaure", "Tricératops"), column(query("titles"), "Name"));
    }

    @Test
    public void favoritesOnlyForExactlyTrue() {
        resolver.insert(Uri.parse(A + "favorite/2"), null);
        assertEquals(List.of("Brachiosaurus"), column(query("favorites?favorites=true"), "Name"));
        // Only the exact text true filters; TRUE gives all four English titles.
        assertEquals(4, query("favorites?favorites=TRUE").getCount());
    }

    @Test
    public void detailById() {
        Cursor cursor = query("detail/4");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // Index 4 is Url because the columns keep this fixed order.
        assertEquals("[_id, Name, Ref, is_favorites, Url, KwRef]", Arrays.toString(cursor.getColumnNames()));
        assertEquals("Tyrannosaurus", cursor.getString(1));
        assertEquals("tyrannosaurus", cursor.getString(4));
    }

    @Test
    public void detailByUrl() {
        assertEquals(List.of("4"), column(query("detail_by_url/tyrannosaurus"), "_id"));
    }

    @Test
    public void titleWithSmallImage() {
        assertEquals(List.of("images/allosaurus_1_small.png", "images/allosaurus_2_small.png"), column(query("title/1"), "urlSmall"));
    }

    @Test
    public void markAndUnmarkFavorite() {
        assertEquals(0, query("favorite/1", "_id", "Name").getCount());
        // Marking a favorite answers with the item's detail URI.
        assertEquals(Uri.parse(A + "detail/1"), resolver.insert(Uri.parse(A + "favorite/1"), null));
        assertEquals(List.of("Allosaurus"), column(query("favorite/1", "_id", "Name"), "Name"));
        assertEquals(1, resolver.delete(Uri.parse(A + "favorite/1"), null, null));
        assertEquals(0, query("favorite/1", "_id", "Name").getCount());
        // Deleting a favorite that matches no row reports 0 rows.
        assertEquals(0, resolver.delete(Uri.parse(A + "favorite/99"), null, null));
    }

    @Test
    public void visitsMakeTheHistory() {
        Uri first = resolver.insert(Uri.parse(A + "history_iem/1"), null);
        assertEquals(Uri.parse(A + "history_iem/1"), first);
        // Visiting the same item again right after gives back the same history URI and adds no
        // row.
        assertEquals(first, resolver.insert(Uri.parse(A + "history_iem/1"), null));
        resolver.insert(Uri.parse(A + "history_iem/2"), null);
        // The returned URI carries the history row number, 3 here, not the item id 1.
        assertEquals(Uri.parse(A + "history_iem/3"), resolver.insert(Uri.parse(A + "history_iem/1"), null));
        resolver.insert(Uri.parse(A + "history_iem/5"), null);
        // The visit to 5 does not appear; the list keeps visit order, oldest first, and keeps
        // repeats that are not back to back.
        assertEquals(List.of("1", "2", "1"), column(query("history"), "_id"));
    }

    @Test
    public void blockContent() {
        assertEquals(List.of("Late Jurassic, about 155 to 145 million years ago."), column(query("block_content/1"), "Content"));
    }

    @Test
    public void imagesOfAnItem() {
        assertEquals(1, query("base_image4item/95168502").getCount());
        assertEquals(List.of("Allosaurus skeleton", "Allosaurus skull"), column(query("list_images4item/95168502"), "urlDescription"));
    }

    @Test
    public void nonNumericId() {
        // A non-numeric id makes a query return null but makes an insert throw.
        assertNull(query("detail/abc"));
        assertThrows(NumberFormatException.class, () -> resolver.insert(Uri.parse(A + "favorite/abc"), null));
    }

    @Test
    public void typesAndUnknownUris() {
        // history answers with the titles list type, and a history item with the detail item type.
        assertEquals("vnd.android.cursor.dir/titles", resolver.getType(Uri.parse(A + "history")));
        assertEquals("vnd.android.cursor.item/detail", resolver.getType(Uri.parse(A + "history_iem/1")));
        Uri unknown = Uri.parse(A + "unknown");
        // Only getType throws on an unknown URI; the other calls return null or 0.
        assertThrows(UnsupportedOperationException.class, () -> resolver.getType(unknown));
        assertNull(resolver.query(unknown, null, null, null, null));
        assertNull(resolver.insert(unknown, new ContentValues()));
        assertEquals(0, resolver.delete(unknown, null, null));
        assertEquals(0, resolver.update(unknown, new ContentValues(), null, null));
    }

    @Test
    public void queryBeforeTheDatabaseIsPreparedGivesNull() {
        // Removing the copied file makes the provider answer null instead of throwing.
        app.deleteDatabase("dictionary.db");
        assertNull(query("titles"));
    }
}
