/*
 * Keeps favourites in one table: onCreate builds it from sqlCreate when the database is first
 * created, and onUpgrade rebuilds it from sqlCreate on a version change.
 */
package com.quadevia.quadevia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores the favourites in a single Agenda table whose columns are all TEXT.
 */
public class AgendaSQLiteHelper extends SQLiteOpenHelper {

    String sqlCreate = "CREATE TABLE Agenda (iduser TEXT, lat TEXT, lon TEXT, date TEXT)";

    public AgendaSQLiteHelper(Context contexto, String nombre,
        SQLiteDatabase.CursorFactory factory, int versión) {
        super(contexto, nombre, factory, versión);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(sqlCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {

        // The drop comes first so that sqlCreate does not fail on an existing table, and no stored
        // favourite survives an upgrade.
        db.execSQL("DROP TABLE IF EXISTS Agenda");

        db.execSQL(sqlCreate);
    }
}
