/*
 * Robolectric test of the fresh cart's DAO, used through the application's shared instance:
 * insert, list order, update by id, delete by id and clearAll.
 */
package com.gardelin.fresh.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gardelin.fresh.db.dao.ShoppingCartDao;
import com.gardelin.fresh.db.domain.GoodsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartDaoTest {

    private static GoodsBean goods(int id, int count) {
        GoodsBean bean = new GoodsBean();
        bean.setGoodsId(id);
        bean.setGoodsName("goods " + id);
        bean.setGoodsPrice(350);
        bean.setGoodsCount(count);
        bean.setGoodsUnit("500g");
        return bean;
    }

    @Test
    public void addChangeRemoveAndClear() {
        ShoppingCartDao dao = ShoppingCartDao.getInstance(RuntimeEnvironment.getApplication());
        // The shared instance's stored goods can outlive a test, so the cart is emptied first.
        dao.clearAll();
        dao.insertGoods(goods(1, 1));
        dao.insertGoods(goods(2, 3));
        // Goods 2 was inserted last and comes first in getAllGoods.
        assertEquals(2, dao.getAllGoods().get(0).getGoodsId()); // newest first

        // Matches the stored row by goods id. The count becomes 5 and the price stays 350.
        dao.updateGoods(goods(1, 5));
        assertEquals(5, dao.getGoodsById(1).getGoodsCount());
        assertEquals(350, dao.getGoodsById(1).getGoodsPrice());

        dao.deleteGoods(2);
        // getGoodsById returns null for an id that is not in the cart.
        assertNull(dao.getGoodsById(2));
        assertEquals(1, dao.getAllGoods().size());

        dao.clearAll();
        assertTrue(dao.getAllGoods().isEmpty());
    }
}
