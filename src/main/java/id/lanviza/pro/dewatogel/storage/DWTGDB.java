/*
 * Stores notifications in one SQLite file, with a separate table per target string. Each public
 * method opens the database by name, runs its statements, and returns plain ints, booleans or
 * String arrays rather than cursors. CreateNotifDb must run for a target before the other methods,
 * since they all query that target's table. Row ids are chosen by the caller as getlastidnotif
 * plus one, lists come newest first by id, and readednotif moves a row from unread to read.
 */
package id.lanviza.pro.dewatogel.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DWTGDB {
    // Database Name
    public static final String DATABASE_NAME = "DWTGDB-1.db";
    // SQLite Connect
    private SQLiteDatabase db;

    /**
     * id is a caller-supplied primary key and messageID is unique, so a repeated value of either
     * makes InsertNotif throw. Column order matters because readNotif and nextNotif read by
     * position, from 0 for id to 7 for date, skipping messageID at 1.
     */
    public void CreateNotifDb(Context context, String target){
        //SQLite Init
        db = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
        //Notification DB Table notif_targetname
        String notifTableCreate = "CREATE TABLE IF NOT EXISTS " + notifTable(target) + " (" +
                "`id` int(255), " +
                "`messageID` VARCHAR(255) not null unique ," +
                "`title` VARCHAR(255)," +
                "`content` longtext," +
                "`isLink` int(2)," +
                "`LinkURI` longtext, " +
                "`is_read` int(2)," +
                "`date` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                "PRIMARY KEY (`id`));";
        // date needs no value on insert; SQLite fills CURRENT_TIMESTAMP in UTC.
        db.execSQL(notifTableCreate);
        db.close();
    }

    /**
     * Counts rows whose is_read is still 0. InsertNotif writes 0 and readednotif writes 1, so this
     * is the unread total that feeds the launcher badge.
     */
    public int CountNotif(Context context, String target){
        db = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
        String countQuery = "SELECT count(*) FROM " + notifTable(target) + " WHERE `is_read` = '0'";
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    /**
     * WHERE 1 is always true, so this counts every row, the same count isNotifEmpty takes.
     */
    public int CountAllNotif(Context context, String target){
        db = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
        String countQuery = "SELECT count(*) FROM " + notifTable(target) + " WHERE 1";
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    /**
     * count(*) is never negative, so the <= 0 test works as == 0 and returns true only for a table
     * with no rows.
     */
    public boolean isNotifEmpty(Context context, String target){
        db = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
        String countQuery = "SELECT count(*) FROM " + notifTable(target);
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        if(count <= 0){
            return true;
        }
        return false;
    }

    /**
     * Returns the largest id, so stored ids 2, 7 and 4 give 7; an empty table gives 0. The count
     * check comes first so that no row is read from an empty result.
     */
    public int getlastidnotif(Context context, String target){
        db = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
        String countQuery = "SELECT count(*) FROM " + notifTable(target);
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        if(cursor.getInt(0) > 0){
            cursor.close();
            String idQuery = "SELECT ";
                   idQuery += "`id` ";
                   idQuery += "FROM " + notifTable(target) + " WHERE 1 ORDER BY `id` DESC LIMIT 1;";
            cursor = db.rawQuery(idQuery, null);
            cursor.moveToFirst();
            if(cursor == null){
                return 0;
            } else {
                int lastId = cursor.getInt(0);
                cursor.close();
                db.close();
                return lastId;
            }
        } else {
            cursor.close();
            db.close();
            return 0;
        }
    }

    /**
     * Throws on a duplicate id or messageID. String.valueOf turns a null argument into the text
     * "null" rather than SQL NULL, which keeps the not-null messageID column satisfied. The id
     * column has integer affinity, so the bound "10" is stored as a number and sorts after 9.
     */
    public void InsertNotif (Context context,String target, int id, String title, String content, String isLink, String LinkURI, String messageID) throws Exception {
        db = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
        String NotifInsertQuery = "INSERT INTO " + notifTable(target) + " (";
               NotifInsertQuery += "`id`,";
               NotifInsertQuery += "`title`, `content`, `isLink`, `LinkURI`, `is_read`, `messageID`";
               NotifInsertQuery += ") VALUES (?,?,?,?,?,'0',?)";
        // values are bound so quotes in the message text cannot break the statement
        db.execSQL(NotifInsertQuery, new Object[]{
                String.valueOf(id),
                String.valueOf(title),
                String.valueOf(content),
                String.valueOf(isLink),
                String.valueOf(LinkURI),
                String.valueOf(messageID)
        });
        db.close();
    }

    /**
     * Returns up to limit of the newest rows as seven-string arrays: id, title, content, isLink,
     * LinkURI, is_read, date. An empty table gives an empty list because isAfterLast is true at
     * once.
     */
    public List<String[]> readNotif(Context context,String target, int limit){
        db = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
        // LIMIT 0,n means offset 0 and count n, so this matches nextNotif called with offset 0.
        String notifQuery = "SELECT * FROM " + notifTable(target) + " WHERE 1 ORDER BY `id` DESC LIMIT 0,"+limit+";";
        Cursor cursor = db.rawQuery(notifQuery, null);
        cursor.moveToFirst();
        List<String[]> posts = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(0);
            String title = cursor.getString(2);
            String content = cursor.getString(3);
            int isLink = cursor.getInt(4);
            String linkURI = cursor.getString(5);
            int is_read = cursor.getInt(6);
            String date = cursor.getString(7);
            posts.add(new String[]{Integer.toString(id), title, content, Integer.toString(isLink), linkURI, Integer.toString(is_read), date});
            cursor.moveToNext();
        }

        cursor.close();
        db.close();
        return posts;
    }
    /**
     * Pages through the same ordering, so offset 20 with limit 10 returns the 21st to 30th highest
     * ids in readNotif's seven-field layout.
     */
    public List<String[]> nextNotif(Context context,String target, int limit, int offset){
        db = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
        String notifQuery = "SELECT * FROM " + notifTable(target) + " WHERE 1 ORDER BY `id` DESC LIMIT "+offset+","+limit+";";
        Log.d("MIME", notifQuery);
        Cursor cursor = db.rawQuery(notifQuery, null);
        cursor.moveToFirst();
        List<String[]> posts = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(0);
            String title = cursor.getString(2);
            String content = cursor.getString(3);
            int isLink = cursor.getInt(4);
            String linkURI = cursor.getString(5);
            int is_read = cursor.getInt(6);
            String date = cursor.getString(7);
            posts.add(new String[]{Integer.toString(id), title, content, Integer.toString(isLink), linkURI, Integer.toString(is_read), date});
            cursor.moveToNext();
        }

        cursor.close();
        db.close();
        return posts;
    }

    /**
     * Returns title, content, isLink and LinkURI as strings for one id. A row with that id must
     * exist, since the cursor is read without checking what moveToFirst returned.
     */
    public String[] loadnotif(Context context, String target, int id){
        db = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
        String NotifQuery = "SELECT `title`,`content`,`isLink`,`LinkURI` FROM " + notifTable(target) + " WHERE `id` = "+id;
        Cursor cursor = db.rawQuery(NotifQuery, null);
        cursor.moveToFirst();
        String[] notificationArr = new String[]{
                cursor.getString(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3)
        };
        cursor.close();
        db.close();
        return notificationArr;
    }

    /**
     * Marks one row read so CountNotif stops counting it; an id with no row updates nothing and
     * raises no error.
     */
    public void readednotif(Context context, String target, int id){
        db = context.openOrCreateDatabase(DATABASE_NAME,Context.MODE_PRIVATE, null);
        String NotifQuery = "UPDATE " + notifTable(target) + " SET `is_read` = '1' WHERE `id` = "+id;
        db.execSQL(NotifQuery);
        db.close();
    }

    /**
     * Quotes the target as an identifier by doubling backticks, so "a`b" becomes `notif_a``b`; a
     * null target yields the table `notif_null`.
     */
    private static String notifTable(String target){
        return "`notif_" + String.valueOf(target).replace("`", "``") + "`";
    }
}
