/*
 * Opens the SQLite file jdsupremesolarsystems.db at schema version 1. onCreate and onUpgrade do
 * nothing, so no tables are made here.
 */
package com.justdialpayui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, "jdsupremesolarsystems.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
