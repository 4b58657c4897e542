/*
 * Caches mall product list items as ActiveAndroid rows keyed by goods_id. Server ProductItem
 * messages are copied into Goods objects one at a time or as a list, and saveProductItems writes a
 * batch inside one transaction. Because goods_id is unique with REPLACE, saving a freshly
 * converted item whose id is already stored replaces the old row, so a refreshed list overwrites
 * stale entries.
 */
package com.callarix.model;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.callarix.pb.SollanorMall;

import java.util.ArrayList;
import java.util.List;

@Table(id = "_id" ,name = Goods.TABLE_NAME)
public class Goods  extends Model{
    public static final String TABLE_NAME = "goods";

    /**
     * proId
     */
    public static final String COL_GOODS_ID = "goods_id";
    /**
     * Unique with REPLACE: inserting a second row with the same product id deletes the first,
     * which lets new objects stand in for updates.
     */
    @Column(name = Goods.COL_GOODS_ID, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public long goodsId;

    /**
     * agio
     */
    public static final String COL_AGIO = "agio";
    @Column(name = Goods.COL_AGIO)
    public int agio;

    /**
     * agioPrice
     */
    public static final String COL_AGIO_PRICE = "agio_price";
    @Column(name = Goods.COL_AGIO_PRICE)
    public int agioPrice;

    /**
     * inventory
     */
    public static final String COL_INVENTORY = "inventory";
    @Column(name = Goods.COL_INVENTORY)
    public int inventory;

    /**
     * originalPrice
     */
    public static final String COL_ORIGINAL_PRICE = "original_price";
    @Column(name = Goods.COL_ORIGINAL_PRICE)
    public int originalPrice;
    /**
     * picUrl
     */
    public static final String COL_PICURL = "pic_url";
    @Column(name = Goods.COL_PICURL)
    public String picUrl;
    /**
     * desc
     */
    public static final String COL_DESC = "desc";
    @Column(name = Goods.COL_DESC)
    public String desc;

    /**
     * title
     */
    public static final String COL_TITLE = "title";
    @Column(name = Goods.COL_TITLE)
    public String title;

    /**
     * productInfo suffix
     */
    public static final String COL_SUFFIX = "suffix";
    @Column(name = Goods.COL_SUFFIX)
    public String suffix;
    /**
     * product type
     */
    public static final String COL_PRO_TYPE = "product_type";
    @Column(name = Goods.COL_PRO_TYPE)
    public int proType;

    /**
     * serialized restti message
     */
    public static final String COL_RESTTI = "restti";
    /**
     * Holds the serialized restti message, or null when the product had none.
     */
    @Column(name = Goods.COL_RESTTI)
    public byte[] restti;

    /**
     * onTime
     */
    public static final String COL_ONTIME = "on_time";
    @Column(name = Goods.COL_ONTIME)
    public long onTime;

    /**
     * offTime
     */
    public static final String COL_OFFTIME = "off_time";
    @Column(name = Goods.COL_OFFTIME)
    public long offTime;

    /**
     * Copies one list item into a new, unsaved Goods. An absent desc becomes an empty string and
     * an absent restti becomes null; other fields take whatever the getters return.
     */
    public static Goods convertFromProductItem(SollanorMall.SCGetProductListRet.ProductItem product) {
        Goods goods = new Goods();
        goods.goodsId = product.getProId();
        goods.agio = product.getAgio();
        goods.agioPrice = product.getAgioPrice();
        goods.inventory = product.getInventory();
        goods.originalPrice = product.getOriginalPrice();
        goods.picUrl = product.getPicUrl();
        goods.desc = product.hasDesc() ? product.getDesc() : "";
        goods.title = product.getTitle();
        goods.suffix = product.getPriceSuffix();
        goods.proType = product.getProType();
        goods.restti = product.hasRestti() ? product.getRestti().toByteArray() : null;
        goods.onTime = product.getOnTime();
        goods.offTime = product.getOffTime();

        return goods;
    }

    /**
     * Returns null rather than an empty list for a null or empty input, so callers must check for
     * null; otherwise the result keeps the input order.
     */
    public static List<Goods> convertFromProductItem(List<SollanorMall.SCGetProductListRet.ProductItem> products) {

        List<Goods> goodsList = null;
        if (products != null && products.size() != 0) {
            goodsList = new ArrayList<Goods>();
            for (SollanorMall.SCGetProductListRet.ProductItem product: products) {
                Goods goods = convertFromProductItem(product);
                goodsList.add(goods);
            }
        }
        return goodsList;
    }

    /**
     * Saves all items or none: setTransactionSuccessful is reached only if every save succeeds. If
     * the second of three items throws, the exception is printed and endTransaction rolls back the
     * first item too. Null or empty input returns before any transaction is opened.
     */
    public static void saveProductItems(List<SollanorMall.SCGetProductListRet.ProductItem> products) {
        if (products == null || products.size() == 0) {
            return;
        }

        ActiveAndroid.getDatabase().beginTransaction();
        try {
            for (SollanorMall.SCGetProductListRet.ProductItem product: products) {
                Goods goods = convertFromProductItem(product);
                goods.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            ActiveAndroid.endTransaction();
        }
    }
}
