/*
 * Opens the SQLite file room_guide.db through one process-wide helper and hands out the single
 * UserChatInRoomDao bound to it. getInstance builds the helper lazily with double-checked locking.
 * The DAO asks this helper for its connections, so onCreate, which makes the table, runs on the
 * DAO's first query.
 */
package com.melnotia.maimai.db.roomguide;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of the room guide: when the user was last prompted to chat in each room.
 */
public class RoomGuideDataBase extends SQLiteOpenHelper {

    private static final String DB_NAME = "room_guide.db";
    private static final int VERSION = 1;
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built helper.
     */
    private static volatile RoomGuideDataBase sInstance;

    private final UserChatInRoomDao userChatInRoomDao = new UserChatInRoomDao(this);

    private RoomGuideDataBase(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    public static RoomGuideDataBase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RoomGuideDataBase.class) {
                if (sInstance == null) {
                    // The application context is used so the singleton holds no Activity.
                    sInstance = new RoomGuideDataBase(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public UserChatInRoomDao getUserChatInRoomDao() {
        return userChatInRoomDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(UserChatInRoomDao.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and builds it again, so stored chat times are lost on
        // upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + UserChatInRoomDao.TABLE);
        onCreate(db);
    }
}
