package com.gardelin.fresh.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardelin.fresh.db.ShoppingCartDbHelper;
import com.gardelin.fresh.db.domain.GoodsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton; every method opens the database and closes it again before returning.
 */
public class ShoppingCartDao {

    private static ShoppingCartDao instance = null;
    private ShoppingCartDbHelper helper;

    private ShoppingCartDao(Context context) {
        helper = new ShoppingCartDbHelper(context);
    }

    /**
     * The Context from the first call is kept through the helper, so an application context is the
     * better choice. The null check is not synchronized.
     */
    public static ShoppingCartDao getInstance(Context context) {

        if (null == instance) {
            instance = new ShoppingCartDao(context);
        }

        return instance;
    }

    /**
     * Always adds a new row, even if goodsId already exists; use getGoodsById first when updating
     * a count.
     */
    public void insertGoods(GoodsBean bean) {

        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("goodsId", bean.getGoodsId());
        values.put("goodsName", bean.getGoodsName());
        values.put("goodsPrice", bean.getGoodsPrice());
        values.put("goodsCount", bean.getGoodsCount());
        values.put("isBargain", bean.getIsBargain());
        values.put("bargainPrice", bean.getBargainPrice());
        values.put("goodsUnit", bean.getGoodsUnit());
        db.insert("shoppingcart", null, values);
        db.close();
    }

    /**
     * Removes every row with this goodsId, including any duplicates.
     */
    public void deleteGoods(int goodsId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("shoppingcart", "goodsId = ?", new String[]{goodsId + ""});
        db.close();
    }

    public void clearAll() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("DELETE FROM shoppingcart");
        db.close();
    }

    /**
     * Matches on goodsId, so every duplicate row is overwritten with the same values.
     */
    public void updateGoods(GoodsBean bean) {

        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("goodsId", bean.getGoodsId());
        values.put("goodsName", bean.getGoodsName());
        values.put("goodsPrice", bean.getGoodsPrice());
        values.put("goodsCount", bean.getGoodsCount());
        values.put("isBargain", bean.getIsBargain());
        values.put("bargainPrice", bean.getBargainPrice());
        values.put("goodsUnit", bean.getGoodsUnit());
        // Does nothing if no row has this goodsId; it never inserts a new one.
        db.update("shoppingcart", values, "goodsId = ?", new String[]{bean.getGoodsId() + ""});
        db.close();
    }

    /**
     * Returns items newest first, ordered by _id; returns an empty list, not null, when the cart
     * is empty.
     */
    public List<GoodsBean> getAllGoods() {

        SQLiteDatabase db = helper.getWritableDatabase();
        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                "goodsId", "goodsName", "goodsPrice", "goodsCount", "isBargain", "bargainPrice", "goodsUnit"
        };

        // How you want the results sorted in the resulting Cursor
        String sortOrder =
                "_id" + " desc";

        Cursor c = db.query(
                "shoppingcart",                     // The table to query
                projection,                               // The columns to return
                null,                                // The columns for the WHERE clause
                null,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                sortOrder                                 // The sort order
        );

        List<GoodsBean> goodsBeanList = new ArrayList<>();

        while (c.moveToNext()) {

            GoodsBean bean = new GoodsBean();
            // Column indexes follow the order of projection; change both together.
            bean.setGoodsId(c.getInt(0));
            bean.setGoodsName(c.getString(1));
            bean.setGoodsPrice(c.getInt(2));
            bean.setGoodsCount(c.getInt(3));
            bean.setIsBargain(c.getInt(4));
            bean.setBargainPrice(c.getInt(5));
            bean.setGoodsUnit(c.getString(6));
            goodsBeanList.add(bean);
        }
        c.close();
        db.close();
        return goodsBeanList;

    }

    /**
     * Returns null when the item is not in the cart; if there are duplicates, the row inserted
     * last wins because of the descending sort.
     */
    public GoodsBean getGoodsById(int goodsId) {

        SQLiteDatabase db = helper.getWritableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                "goodsId", "goodsName", "goodsPrice", "goodsCount", "isBargain", "bargainPrice", "goodsUnit"
        };

        String selection = "goodsId = ?";
        String[] selectionArgs = {goodsId + ""};

        // How you want the results sorted in the resulting Cursor
        String sortOrder =
                "_id" + " desc";

        Cursor c = db.query(
                "shoppingcart",                     // The table to query
                projection,                               // The columns to return
                selection,                                // The columns for the WHERE clause
                selectionArgs,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                sortOrder                                 // The sort order
        );

        GoodsBean bean = null;

        // Only the first row is read.
        if (c.moveToNext()) {

            bean = new GoodsBean();
            bean.setGoodsId(c.getInt(0));
            bean.setGoodsName(c.getString(1));
            bean.setGoodsPrice(c.getInt(2));
            bean.setGoodsCount(c.getInt(3));
            bean.setIsBargain(c.getInt(4));
            bean.setBargainPrice(c.getInt(5));
            bean.setGoodsUnit(c.getString(6));
        }
        c.close();
        db.close();

        return bean;
    }
}
