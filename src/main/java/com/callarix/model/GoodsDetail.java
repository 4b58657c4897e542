/*
 * Caches full product details as one ActiveAndroid row per goods_id and converts in both
 * directions between that row and the ProductInfo protobuf. convertToDetail flattens repeated and
 * nested fields into byte or string columns through PBConvertUtils and protobuf serialization, and
 * convertToPB rebuilds the message from them. Rows are read by product id, saved from server
 * replies, and patched in place when the current user collects or uncollects a product. goods_id
 * is unique with REPLACE, so saving a freshly converted product replaces any cached row for the
 * same id.
 */
package com.callarix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.callarix.pb.SollanorMall;
import com.callarix.pb.SollanorProto;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.Serializable;

@Table(id = "_id" ,name = GoodsDetail.TABLE_NAME)
public class GoodsDetail extends Model implements Serializable{

    public static final String TABLE_NAME = "goods_detail";

    /**
     * proId
     */
    public static final String COL_GOODS_ID = "goods_id";
    /**
     * Unique with REPLACE, so at most one cached detail exists per product id.
     */
    @Column(name = GoodsDetail.COL_GOODS_ID, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public long goodsId;

    /**
     * agio
     */
    public static final String COL_AGIO = "agio";
    @Column(name = GoodsDetail.COL_AGIO)
    public int agio;

    /**
     * agioPrice
     */
    public static final String COL_AGIO_PRICE = "agio_price";
    @Column(name = GoodsDetail.COL_AGIO_PRICE)
    public int agioPrice;

    /**
     * inventory
     */
    public static final String COL_INVENTORY = "inventory";
    @Column(name = GoodsDetail.COL_INVENTORY)
    public int inventory;

    /**
     * originalPrice
     */
    public static final String COL_ORIGINAL_PRICE = "original_price";
    @Column(name = GoodsDetail.COL_ORIGINAL_PRICE)
    public int originalPrice;

    /**
     * desc
     */
    public static final String COL_DESC = "desc";
    @Column(name = GoodsDetail.COL_DESC)
    public String desc;

    /**
     * title
     */
    public static final String COL_TITLE = "title";
    @Column(name = GoodsDetail.COL_TITLE)
    public String title;

    /**
     * first_picture_url
     */
    public static final String COL_FIRST_PICTURE_URL = "first_picture_url";
    @Column(name = GoodsDetail.COL_FIRST_PICTURE_URL)
    public String firstPicUrl;

    /**
     * product notice
     */
    public static final String COL_NOTICE = "notice";
    @Column(name = GoodsDetail.COL_NOTICE)
    public String notice;

    /**
     * productDetail pics
     */
    public static final String COL_PICS = "pics";
    /**
     * Picture list packed by PBConvertUtils.picInfoListToPicBytes and unpacked by
     * parsePicBytesToPicInfoList.
     */
    @Column(name = GoodsDetail.COL_PICS)
    public byte[] pics;

    /**
     * dest type
     */
    public static final String COL_DEST_TYPE = "destype";
    @Column(name = GoodsDetail.COL_DEST_TYPE)
    public int destType;

    /**
     * dest city name
     */
    public static final String COL_DEST_AREA_NAMES = "dest_area_names";
    /**
     * String list packed by PBConvertUtils.stringListToBytes and read back with
     * parseBytesToStringList.
     */
    @Column(name = GoodsDetail.COL_DEST_AREA_NAMES)
    public byte[] destAreaNames;

    /**
     * dest city ids
     */
    public static final String COL_DEST_CITYIDS = "destcityids";
    /**
     * City ids packed into one string by integerListToDbString and split again by
     * integerStringToPbList.
     */
    @Column(name = GoodsDetail.COL_DEST_CITYIDS)
    public String destCityIds;

    /**
     * freight
     */
    public static final String COL_FREIGHT = "freight";
    @Column(name = GoodsDetail.COL_FREIGHT)
    public int freight;

    /**
     * userinfo
     */
    public static final String COL_USER = "user";
    /**
     * Serialized BaseUserInfo of the product's user, parsed back in convertToPB.
     */
    @Column(name = GoodsDetail.COL_USER)
    public byte[] user;

    /**
     * product status
     */
    public static final String COL_STATUS = "status";
    /**
     * Set to 0 when the message carries no status.
     */
    @Column(name = GoodsDetail.COL_STATUS)
    public int status;

    /**
     * curuser whether collect  product
     */
    public static final String COL_IS_CURUSER_COLLECTED = "iscurusercollect";
    /**
     * Reflects the current user only; updateGoodsCollect rewrites it locally after a collect or
     * uncollect.
     */
    @Column(name = GoodsDetail.COL_IS_CURUSER_COLLECTED)
    public boolean isCurUserCollected;

    /**
     * productInfo summary
     */
    public static final String COL_SUMMARY = "summary";
    /**
     * Pair list packed by pairListToPairBytes and unpacked by parsePairBytesToPairList.
     */
    @Column(name = GoodsDetail.COL_SUMMARY)
    public byte[] summary;

    /**
     * productDetail introduction
     */
    public static final String COL_INTRODUCTION = "introduction";
    @Column(name = GoodsDetail.COL_INTRODUCTION)
    public String introduction;

    /**
     * contractPrice
     */
    public static final String COL_CONTRACT_PRICE = "contract_price";
    /**
     * Stored as a float; set to 0 when the message has no contract price.
     */
    @Column(name = GoodsDetail.COL_CONTRACT_PRICE)
    public float contractPrice;

    /**
     * priceSuffix
     */
    public static final String COL_PRICESUFFIX = "priceSuffix";
    @Column(name = GoodsDetail.COL_PRICESUFFIX)
    public String priceSuffix;

    /**
     * product type
     */
    public static final String COL_PRO_TYPE = "product_type";
    @Column(name = GoodsDetail.COL_PRO_TYPE)
    public int proType;

    /**
     * serialized ResttCombo message
     */
    public static final String COL_RESTT_COMBO = "restt_combo";
    /**
     * Serialized ResttCombo, or null when the product had none.
     */
    @Column(name = GoodsDetail.COL_RESTT_COMBO)
    public byte[] resttCombo;

    /**
     * onTime
     */
    public static final String COL_ONTIME = "on_time";
    @Column(name = GoodsDetail.COL_ONTIME)
    public long onTime;

    /**
     * offTime
     */
    public static final String COL_OFFTIME = "off_time";
    @Column(name = GoodsDetail.COL_OFFTIME)
    public long offTime;

    /**
     * Builds an unsaved row from the message. Optional fields get fixed defaults when absent:
     * status 0, introduction empty, contractPrice 0, and priceSuffix and resttCombo null. The user
     * message is serialized whether or not it is set.
     */
    public static GoodsDetail convertToDetail(SollanorMall.ProductInfo product) {
        GoodsDetail detail = new GoodsDetail();
        detail.goodsId = product.getProId();
        detail.title = product.getTitle();
        detail.desc = product.getDesc();
        detail.originalPrice = product.getOriginalPrice();
        detail.agioPrice = product.getAgioPrice();
        detail.agio = product.getAgio();
        detail.firstPicUrl = product.getFirstPicUrl();
        detail.inventory = product.getInventory();
        detail.notice = product.getNotice();
        detail.pics = PBConvertUtils.picInfoListToPicBytes(product.getPicsList());
        detail.destType = product.getDestType();
        detail.destCityIds = PBConvertUtils.integerListToDbString(product.getDestCityIdsList());
        detail.freight = product.getFreight();
        detail.user = product.getUser().toByteArray();
        detail.isCurUserCollected = product.getIsCurUserCollected();
        detail.summary = PBConvertUtils.pairListToPairBytes(product.getSummaryList());
        detail.status = product.hasStatus() ? product.getStatus() : 0;
        detail.introduction = product.hasIntroduction() ? product.getIntroduction() : "";
        detail.contractPrice = product.hasContractPrice() ? product.getContractPrice() : 0.00f;
        detail.destAreaNames = PBConvertUtils.stringListToBytes(product.getDestAreaNamesList());
        detail.proType = product.getProType();
        detail.resttCombo = product.hasResttc() ? product.getResttc().toByteArray() : null;
        detail.priceSuffix = product.hasPriceSuffix() ? product.getPriceSuffix() : null;
        detail.onTime = product.getOnTime();
        detail.offTime = product.getOffTime();

        return detail;
    }

    /**
     * Returns the single cached row for proId, or null when none is stored.
     */
    public static GoodsDetail loadByProductId(long proId) {
        return new Select().from(GoodsDetail.class).where(GoodsDetail.COL_GOODS_ID + "=" + proId).executeSingle();
    }

    /**
     * Rebuilds a ProductInfo from a cached row and returns null for a null row. A user or
     * resttCombo blob that fails to parse is printed, and that field is left unset while the rest
     * is still built. Because convertToDetail stores defaults for absent optional fields, status,
     * introduction and contractPrice come back as set; for example, a product with no introduction
     * returns one that is present and empty.
     */
    public static SollanorMall.ProductInfo convertToPB(GoodsDetail product) {
        if (product != null) {
            SollanorMall.ProductInfo.Builder builder = SollanorMall.ProductInfo.newBuilder();
            builder.setProId(product.goodsId);
            builder.setTitle(product.title);
            builder.setDesc(product.desc);
            builder.setOriginalPrice(product.originalPrice);
            builder.setAgioPrice(product.agioPrice);
            builder.setAgio(product.agio);
            builder.setFirstPicUrl(product.firstPicUrl);
            builder.setInventory(product.inventory);
            builder.setNotice(product.notice);
            builder.addAllPics(PBConvertUtils.parsePicBytesToPicInfoList(product.pics));
            builder.setDestType(product.destType);
            builder.addAllDestCityIds(PBConvertUtils.integerStringToPbList(product.destCityIds));
            builder.setFreight(product.freight);
            try {
                if (product.user != null) {
                    builder.setUser(SollanorProto.BaseUserInfo.parseFrom(product.user));
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            builder.setIsCurUserCollected(product.isCurUserCollected);
            builder.addAllSummary(PBConvertUtils.parsePairBytesToPairList(product.summary));
            builder.setStatus(product.status);
            builder.setIntroduction(product.introduction);
            builder.setContractPrice(product.contractPrice);
            // Protobuf builder setters do not accept null, and a null suffix marks one that was
            // absent, so it stays unset.
            if (product.priceSuffix != null) {
                builder.setPriceSuffix(product.priceSuffix);
            }
            builder.addAllDestAreaNames(PBConvertUtils.parseBytesToStringList(product.destAreaNames));
            builder.setProType(product.proType);
            try {
                if (product.resttCombo != null) {
                    builder.setResttc(SollanorMall.ResttCombo.parseFrom(product.resttCombo));
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            builder.setOnTime(product.onTime);
            builder.setOffTime(product.offTime);
            return builder.build();
        }
        return null;
    }

    /**
     * Flips the collected flag on the cached row and saves it. It does nothing when the product
     * has not been cached, so the flag takes effect only after the detail has been stored.
     */
    public static void updateGoodsCollect(long goodsId, boolean isCollect) {
        GoodsDetail detail = loadByProductId(goodsId);
        if (detail == null) {
            return;
        }
        detail.isCurUserCollected = isCollect;
        detail.save();
    }

    /**
     * Ignores null input; otherwise converts and saves, and the unique goods_id replaces any
     * earlier row for the product.
     */
    public static void saveToGoodsDetail(SollanorMall.ProductInfo productInfo) {
        if (productInfo != null) {
            GoodsDetail detail = convertToDetail(productInfo);
            detail.save();
        }
    }
}
