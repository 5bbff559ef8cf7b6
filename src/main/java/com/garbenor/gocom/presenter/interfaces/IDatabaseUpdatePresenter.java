/*
 * Schema-migration hooks receiving an SQLCipher database with its old and new version numbers.
 */
package com.garbenor.gocom.presenter.interfaces;

import net.sqlcipher.database.SQLiteDatabase;

public interface IDatabaseUpdatePresenter {
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
