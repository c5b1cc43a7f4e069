/*
 * Lazily builds one Room database file, quartzlamp.db, and hands the same instance to every
 * caller, who reaches the rows through bleDao().
 */
package com.fenvara.quartzlamp.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.fenvara.quartzlamp.entity.BleListItem;

/**
 * The app's one database, holding the bound lamps. The screens query it on the main thread.
 */
@Database(entities = {BleListItem.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    // synchronized stops two first callers from building two databases; the application context
    // keeps the instance from holding on to an Activity.
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "quartzlamp.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }

    public abstract BleDao bleDao();
}
