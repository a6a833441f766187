/*
 * Reads and writes the clinique table. Each method opens the database through DAOBase, runs one
 * statement and closes it again, so no handle stays open between calls. Rows are written by idCli
 * and read by codCli; for clinics built by LoginActivity both hold the same code.
 */
package com.ixsalin.clinisys.transfert.pharmacie.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalin.clinisys.transfert.pharmacie.model.Clinique;

/**
 * Classe DAO de la table clinique.
 */
public class CliniqueDAO extends DAOBase {

    private static final String TABLE_NAME = "clinique";

    public CliniqueDAO(Context pContext) {
        super(pContext);
    }

    /**
     * Ajoute la clinique, ou remplace celle qui a le même idCli.
     */
    public void addClinique(Clinique clinique) {
        ContentValues values = new ContentValues();
        values.put("idCli", clinique.getIdCli());
        values.put("nomCli", clinique.getNomCli());
        values.put("codCli", clinique.getCodCli());
        // A null field is stored as SQL NULL; a clinic built from Config has no isActive or
        // urlLocalCli, so those columns stay NULL.
        values.put("isActive", clinique.getIsActive());
        values.put("urlCli", clinique.getUrlCli());
        values.put("urlLocalCli", clinique.getUrlLocalCli());
        this.open();
        mDb.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        this.close();
    }

    /**
     * Renvoie la clinique de ce code, ou une clinique vide s'il n'y en a pas.
     */
    public Clinique getCliniqueByCodeCli(String codCli) {
        // A missing code gives a Clinique whose fields are all null rather than a null reference,
        // so callers must test a field such as getCodCli.
        Clinique clinique = new Clinique();
        this.open();
        Cursor cursor = mDb.rawQuery("select idCli, nomCli, codCli, isActive, urlCli, urlLocalCli from " + TABLE_NAME + " where codCli = ?",
                new String[]{String.valueOf(codCli)});
        // If several rows share the code, only the first one the cursor returns is read.
        if (cursor.moveToFirst()) {
            clinique.setIdCli(cursor.getString(0));
            clinique.setNomCli(cursor.getString(1));
            clinique.setCodCli(cursor.getString(2));
            clinique.setIsActive(cursor.getString(3));
            clinique.setUrlCli(cursor.getString(4));
            clinique.setUrlLocalCli(cursor.getString(5));
        }
        // The cursor is closed before the database it reads from.
        cursor.close();
        this.close();
        return clinique;
    }
}
