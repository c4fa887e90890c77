package co.ab180.airbridge.internal.storage.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The event buffer: table "event" holds each packet waiting to be sent.
 */
internal class EventDatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, "airbridge-events.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // AUTOINCREMENT ids are never reused, so ascending id is the order packets were stored.
        db.execSQL("CREATE TABLE event (id INTEGER PRIMARY KEY AUTOINCREMENT, packet TEXT NOT NULL)")
    }

    /**
     * Version 1 only; a schema change needs a new version and a real upgrade here.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
}
