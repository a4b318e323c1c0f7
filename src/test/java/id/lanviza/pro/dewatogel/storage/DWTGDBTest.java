/*
 * Exercises DWTGDB on Robolectric's SQLite: a target's rows are created, read newest first in
 * pages, loaded by id and marked read, and different targets stay apart.
 */
package id.lanviza.pro.dewatogel.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DWTGDBTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final DWTGDB db = new DWTGDB();

    @Test
    public void storesReadsNewestFirstPagesAndMarksRead() throws Exception {
        db.CreateNotifDb(app, "news");
        assertTrue(db.isNotifEmpty(app, "news"));
        for (int id = 1; id <= 3; id++) {
            // Ids are passed explicitly, and getlastidnotif then reports the highest, 3.
            db.InsertNotif(app, "news", id, "title" + id, "body" + id, "1", "http://example.test/" + id, "m" + id);
        }

        assertFalse(db.isNotifEmpty(app, "news"));
        assertEquals(3, db.getlastidnotif(app, "news"));
        List<String[]> page = db.readNotif(app, "news", 2);
        assertEquals(2, page.size());
        assertEquals("3", page.get(0)[0]);
        assertEquals("2", page.get(1)[0]);
        // After a first page of two, this call returns the one remaining row, id 1.
        List<String[]> next = db.nextNotif(app, "news", 2, 2);
        assertEquals(1, next.size());
        assertEquals("1", next.get(0)[0]);
        // loadnotif returns only the title, body, fourth insert argument and link, in insert
        // order.
        assertArrayEquals(new String[]{"title2", "body2", "1", "http://example.test/2"}, db.loadnotif(app, "news", 2));

        db.readednotif(app, "news", 2);
        // CountNotif counts unread rows only (3 minus 1 read = 2), while CountAllNotif counts
        // every row.
        assertEquals(2, db.CountNotif(app, "news"));
        assertEquals(3, db.CountAllNotif(app, "news"));
        // Column 5 is the read flag, and the second-newest row is id 2.
        assertEquals("1", db.readNotif(app, "news", 3).get(1)[5]);
    }

    @Test
    public void eachTargetHasItsOwnTableEvenWithABacktick() throws Exception {
        // One row under "a`b" leaves "a" empty, and an empty target reports last id 0.
        db.CreateNotifDb(app, "a`b");
        db.CreateNotifDb(app, "a");
        db.InsertNotif(app, "a`b", 1, "t", "c", "0", "", "m1");

        assertEquals(1, db.CountNotif(app, "a`b"));
        assertTrue(db.isNotifEmpty(app, "a"));
        assertEquals(0, db.getlastidnotif(app, "a"));
    }
}
