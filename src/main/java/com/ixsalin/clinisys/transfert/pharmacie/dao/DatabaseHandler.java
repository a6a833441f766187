/*
 * Creates and upgrades the app's SQLite database: the clinique, user and recuperation tables. The
 * recuperation table's SQL comes from RecuperationDAO's constants, so both places share one schema
 * definition.
 */
package com.ixsalin.clinisys.transfert.pharmacie.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Classe de l'objet databaseHandler.
 * Déclaration de base et de ses tables
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Name, cursor factory and version are passed straight to SQLiteOpenHelper; raising the
     * version triggers onUpgrade.
     */
    public DatabaseHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // These statements are repeated in onUpgrade and must be changed in both places to stay
        // identical.
        db.execSQL("CREATE TABLE IF NOT EXISTS clinique(idCli TEXT PRIMARY KEY,nomCli TEXT, codCli TEXT, isActive TEXT, urlCli TEXT, urlLocalCli TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS user(id integer PRIMARY KEY AUTOINCREMENT,userName TEXT, passWord TEXT, codeMed TEXT, codeCli TEXT, statu TEXT, active TEXT, isInf TEXT, islocal TEXT, description TEXT, etage TEXT, codePin TEXT , isBlocked TEXT , DateBlockage TEXT , token TEXT )");
        db.execSQL(RecuperationDAO.TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Réinitialiser la BD lors du passage d'une version à l'autre de l'app
        db.execSQL("DROP TABLE IF EXISTS clinique;");
        db.execSQL("CREATE TABLE IF NOT EXISTS clinique(idCli TEXT PRIMARY KEY,nomCli TEXT, codCli TEXT, isActive TEXT, urlCli TEXT, urlLocalCli TEXT)");
        db.execSQL("DROP TABLE IF EXISTS user;");
        db.execSQL("CREATE TABLE IF NOT EXISTS user(id integer PRIMARY KEY AUTOINCREMENT,userName TEXT, passWord TEXT, codeMed TEXT, codeCli TEXT, statu TEXT, active TEXT, isInf TEXT, islocal TEXT, description TEXT, etage TEXT, codePin TEXT , isBlocked TEXT , DateBlockage TEXT , token TEXT )");
        db.execSQL(RecuperationDAO.TABLE_DROP);
        db.execSQL(RecuperationDAO.TABLE_CREATE);
    }
}
