/*
 * Opens the app's SQLite database from a copy packaged with the app through SQLiteAssetHelper,
 * using the name and version held in the two static fields.
 */
package com.evmelia.stylexstyle.database;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * @file DBOpenHelper.java
 * 
 *       Database access class using the SQLiteAssetHelper library.
 */
public class DBOpenHelper extends SQLiteAssetHelper {

	public static String DB_NAME = "sxs_db";
	public static int DB_VERSION = 1;
	
	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// With the forced upgrade version equal to DB_VERSION, SQLiteAssetHelper replaces an
		// installed database older than that version with the packaged copy instead of running
		// upgrade scripts.
		setForcedUpgradeVersion(DB_VERSION);
	}
}
