package com.zenrabex.wellbing.database.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.zenrabex.wellbing.constants.Constants;

/**
 * The app's OrmLite helper over the Constants.DATABASE_NAME database. Obtain it through
 * OpenHelperManager.getHelper(context, DatabaseHelper.class). Tables are not made here: each
 * caller creates the table it uses with TableUtils.createTableIfNotExists before using its Dao.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
