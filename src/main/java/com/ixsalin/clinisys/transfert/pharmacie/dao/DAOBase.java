/*
 * Gives each DAO its own helper for the file NOM at VERSION. open stores a writable handle in mDb
 * and close closes it; subclasses call the two as a pair around each statement.
 */
package com.ixsalin.clinisys.transfert.pharmacie.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base des classes DAO : ouvre et ferme la base de l'application.
 */
public abstract class DAOBase {

    protected final static int VERSION = 1;
    protected final static String NOM = "transfert_pharmacie.db";

    /**
     * mDb stays null until open runs, so calling close before open throws a NullPointerException.
     */
    protected SQLiteDatabase mDb = null;
    protected DatabaseHandler mHandler = null;

    public DAOBase(Context pContext) {
        this.mHandler = new DatabaseHandler(pContext, NOM, null, VERSION);
    }

    public SQLiteDatabase open() {
        mDb = mHandler.getWritableDatabase();
        return mDb;
    }

    public void close() {
        mDb.close();
    }
}
