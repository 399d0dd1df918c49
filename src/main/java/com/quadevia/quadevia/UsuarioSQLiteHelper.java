/*
 * Manages the local Usuario table, whose profile columns are all stored as TEXT. The table is
 * created on first open. Any version change drops it and creates it again, so every stored row is
 * lost on upgrade.
 */
package com.quadevia.quadevia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UsuarioSQLiteHelper extends SQLiteOpenHelper {

    String sqlCreate = "CREATE TABLE Usuario (iduser TEXT, name TEXT, lastname TEXT, email TEXT, picture TEXT, company TEXT, category TEXT, position TEXT, phone TEXT, facebook TEXT, twitter TEXT, linkedin TEXT, web TEXT, elevator TEXT, logo TEXT, address TEXT)";

    public UsuarioSQLiteHelper(Context contexto, String nombre,
        SQLiteDatabase.CursorFactory factory, int versión) {
        super(contexto, nombre, factory, versión);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(sqlCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {

        db.execSQL("DROP TABLE IF EXISTS Usuario");

        db.execSQL(sqlCreate);
    }
}
