package com.ixsalin.clinisys.transfert.pharmacie.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixsalin.clinisys.transfert.pharmacie.model.User;

/**
 * Classe DAO de la table user. Un seul utilisateur est actif : celui du dernier login.
 */
public class UserDAO extends DAOBase {

    private static final String TABLE_NAME = "user";

    public UserDAO(Context pContext) {
        super(pContext);
    }

    /**
     * Enregistre l'utilisateur comme le seul actif ; il remplace celui de sa clinique.
     */
    public void addUser(User user) {
        this.open();
        ContentValues inactive = new ContentValues();
        inactive.put("active", "0");
        mDb.update(TABLE_NAME, inactive, null, null);
        mDb.delete(TABLE_NAME, "codeCli = ?", new String[]{String.valueOf(user.getCodeCli())});
        ContentValues values = new ContentValues();
        values.put("userName", user.getUserName());
        values.put("codeCli", user.getCodeCli());
        values.put("active", "1");
        values.put("token", user.getToken());
        mDb.insert(TABLE_NAME, null, values);
        this.close();
    }

    /**
     * Renvoie l'utilisateur actif, ou un utilisateur vide s'il n'y en a pas.
     */
    public User getUserActive() {
        User user = new User();
        this.open();
        Cursor cursor = mDb.rawQuery("select userName, codeCli, active, token from " + TABLE_NAME + " where active = ?", new String[]{"1"});
        if (cursor.moveToFirst()) {
            user.setUserName(cursor.getString(0));
            user.setCodeCli(cursor.getString(1));
            user.setActive(cursor.getString(2));
            user.setToken(cursor.getString(3));
        }
        cursor.close();
        this.close();
        return user;
    }

    public void deleteUserByCodeCli(String codeCli) {
        this.open();
        mDb.delete(TABLE_NAME, "codeCli = ?", new String[]{String.valueOf(codeCli)});
        this.close();
    }
}
