/*
 * Stores and retrieves recuperation lists in SQLite, one row per save. Each row holds the
 * Quittance list and the Recuperation list as Gson JSON text, keyed by user name, client code and
 * deposit code. Each method opens the connection from DAOBase and closes it before returning,
 * including on error paths. Errors are logged through MessageLog and reported as false or an empty
 * result, never thrown.
 */
package com.ixsalin.clinisys.transfert.pharmacie.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixsalin.clinisys.transfert.pharmacie.helper.MessageLog;
import com.ixsalin.clinisys.transfert.pharmacie.model.Quittance;
import com.ixsalin.clinisys.transfert.pharmacie.model.Recuperation;
import com.ixsalin.clinisys.transfert.pharmacie.model.Recuperations;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Classe DAO de la table recuperation.
 * Classe contenant les constantes et les méthodes CRUD de base.
 **/
public class RecuperationDAO extends DAOBase {

    private static final String TABLE_NAME = "recuperation";
    private static final String KEY_IDDEMANDE = "idDemande";
    private static final String KEY_CODDEP = "codDep";
    private static final String KEY_NUMBONS = "listNumBon";
    private static final String KEY_JSON = "json";
    private static final String KEY_USERNAME = "userName";
    private static final String KEY_CODCLI = "codCli";
    /**
     * Column order here fixes the indexes read back in getListRecupByUserAndCodCliAndCodDep: 1
     * codDep, 2 listNumBon, 3 json, 4 userName, 5 codCli.
     */
    public static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + KEY_IDDEMANDE + " integer PRIMARY KEY AUTOINCREMENT,"
            + KEY_CODDEP + " TEXT, "
            + KEY_NUMBONS + " TEXT, "
            + KEY_JSON + " TEXT, "
            + KEY_USERNAME + " TEXT, "
            + KEY_CODCLI + " TEXT"
            + ")";
    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

    /**
     * One Gson instance serves both writing and reading, so the JSON format matches in both
     * directions.
     */
    Gson gson = new Gson();

    public RecuperationDAO(Context pContext) {
        super(pContext);
    }

    /**
     * Ajouter une liste de recup dans l'application
     *
     * @param recuperations
     * @param listNumBon
     * @param userName
     * @param codDep
     * @param codCli
     * @return
     */
    public Boolean addListRecup(ArrayList<Recuperation> recuperations, ArrayList<Quittance> listNumBon, String userName, String codDep, String codCli) {
        Boolean retour = false;
        try {
            this.open();
            ContentValues values = new ContentValues();
            // A null id lets SQLite's AUTOINCREMENT assign it, so the same lists can be saved more
            // than once, each as a new row.
            values.putNull(KEY_IDDEMANDE);
            values.put(KEY_NUMBONS, gson.toJson(listNumBon));
            values.put(KEY_JSON, gson.toJson(recuperations));
            values.put(KEY_USERNAME, userName);
            values.put(KEY_CODDEP, codDep);
            values.put(KEY_CODCLI, codCli);

            // SQLiteDatabase.insert returns -1 on failure; true is returned only for an inserted
            // row.
            if (mDb.insert(TABLE_NAME, null, values) != -1L) {
                //INSERTION REUSSI
                retour = true;
                this.close();
            } else {
                this.close();
            }
        } catch (Exception exception) {
            // A fresh exception supplies the current stack trace as context for the logger.
            MessageLog.CatchMessage(new Exception().getStackTrace(), exception);
            this.close();
        }
        return retour;
    }


    /**
     * Renvoint la liste des demandes pour un codDep, user et codCli spécifique
     *
     * @param codDep
     * @param userName
     * @param codCli
     * @return
     */
    public Recuperations getListRecupByUserAndCodCliAndCodDep(String codDep, String userName, String codCli) {
        // An empty Recuperations is returned when no row matches or an error occurs, so callers
        // receive an object rather than null.
        Recuperations recuperations = new Recuperations();
        Cursor cursor = null;
        try {
            this.open();
            // Values are bound as parameters rather than concatenated; String.valueOf turns a null
            // argument into the text "null".
            cursor = mDb.rawQuery("select * from " + TABLE_NAME + " where " + KEY_CODDEP + " = ? and " + KEY_USERNAME + " = ? and " + KEY_CODCLI + " = ?",
                    new String[]{String.valueOf(codDep), String.valueOf(userName), String.valueOf(codCli)});
            // Each pass fills the same object, so with several matching rows only the last row's
            // values remain.
            for (int i = 0; i < cursor.getCount(); i++) {
                if (cursor != null && cursor.moveToFirst()) {
                    // moveToFirst then move(i) places the cursor on row i; for i = 2 it ends on
                    // the third row.
                    cursor.move(i);
                    recuperations.setCodDep(cursor.getString(1));
                    // A TypeToken keeps the generic element type, so Gson builds Quittance objects
                    // rather than plain maps.
                    Type type = new TypeToken<ArrayList<Quittance>>() {
                    }.getType();
                    recuperations.setListNumBon(gson.fromJson(cursor.getString(2), type));
                    type = new TypeToken<List<Recuperation>>() {
                    }.getType();
                    String jsonArray = cursor.getString(3);
                    recuperations.setRecuperations(gson.fromJson(jsonArray, type));
                    recuperations.setUserName(cursor.getString(4));
                    recuperations.setCodCli(cursor.getString(5));
                }
            }
            cursor.close();
            this.close();
            return recuperations;
        } catch (Exception ex) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), ex);
            if (cursor != null)
                cursor.close();
            this.close();
            return recuperations;
        }
    }

    /**
     * Supprimer la liste des demandes apartir du user, codCli et codDep
     *
     * @param userName
     * @param codCli
     * @param codDep
     * @return
     */
    public Boolean deleteListRecupByUserAndCodCliAndCodDep(String userName, String codCli, String codDep) {
        // Returns true only when at least one row is removed; no match gives false, just as an
        // error does.
        Boolean retour = false;
        try {
            this.open();

            if (mDb.delete(TABLE_NAME, KEY_USERNAME + " = ? and " + KEY_CODCLI + " = ? and " + KEY_CODDEP + " = ?",
                    new String[]{String.valueOf(userName), String.valueOf(codCli), String.valueOf(codDep)}) != 0) {
                //SUPPRESSION REUSSI
                this.close();
                retour = true;
            } else {
                this.close();
            }
        } catch (Exception exception) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), exception);
            this.close();
        }
        return retour;
    }

}
