/*
 * Opens the version-1 database file shoppingcart.db and creates its single shoppingcart table the
 * first time it is opened.
 */
package com.gardelin.fresh.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ShoppingCartDbHelper extends SQLiteOpenHelper {

    public ShoppingCartDbHelper(Context context) {
        super(context, "shoppingcart.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // goodsId is not unique, so the same goods can occupy several rows; prices are stored as
        // integers.
        String sql = "create table shoppingcart (_id integer primary key autoincrement ,goodsId integer,goodsName varchar(128),goodsPrice integer,goodsCount integer,isBargain integer, bargainPrice integer, goodsUnit varchar(20));";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
