/*
 * Stores restaurant pictures as one row per picture, holding the restaurant id, a picture type and
 * the serialized PicInfo protobuf. savePicList can clear one restaurant's list of a given type and
 * then insert the new pictures in a transaction. It then notifies the table's content URI so that
 * cursors built on the projection can reload. loadPicInfoListByCursor turns such a cursor back
 * into PicInfo objects.
 */
package com.callarix.model.restaurant;

import android.database.Cursor;
import android.net.Uri;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.callarix.pb.SollanorProto;

import java.util.ArrayList;
import java.util.List;

/**
 * 餐厅的图片列表和菜品列表信息表
 */
@Table(name = RestaurantPic.TABLE_NAME, id = "_id")
public class RestaurantPic extends Model {
	public static final String TABLE_NAME = "resttagg_pic";
	public static final String COLUMN_RESTID = "rest_id";
	public static final String COLUMN_PIC_TYPE = "pic_type";
	public static final String COLUMN_PIC_DATA = "pic_data";

	/**
	 * The ActiveAndroid content provider URI for this table. notifyChanged signals changes on it.
	 */
	public static final Uri RESTAURANTPIC_URI = ContentProvider.createUri(
            RestaurantPic.class, null).buildUpon().build();

    /**
     * Column order matters: loadPicInfoListByCursor reads the blob at index 2, which is pic_data
     * in this projection.
     */
    public static final String[] RESTTAGGINFO_DETIAL_PROJECTION = {
            COLUMN_RESTID,
            COLUMN_PIC_TYPE,
            COLUMN_PIC_DATA
    };

	@Column(name = RestaurantPic.COLUMN_RESTID)
	public long restId;
	@Column(name = RestaurantPic.COLUMN_PIC_TYPE)
	public int picType;
	/** PicList和GoodsPathList中的一张图片数据 */
	@Column(name = RestaurantPic.COLUMN_PIC_DATA)
	public byte[] picData;

	/**
	 * 用于sql查询询的语句拼接
	 *
	 * @param restId
	 * @param picType
	 * @return
	 */
	public static String selection(long restId, int picType) {
		// Values are appended directly. For example, restId 5 and picType 1 give "rest_id=5 and
		// pic_type=1".
		StringBuilder builder = new StringBuilder();
		builder.append(RestaurantPic.COLUMN_RESTID);
		builder.append("=");
		builder.append(restId);
		builder.append(" and ");
		builder.append(RestaurantPic.COLUMN_PIC_TYPE);
		builder.append("=");
		builder.append(picType);
		return builder.toString();
	}

	/**
	 * 保存图片列表picelist或者goodsPath
	 *
	 * @param restId
	 * @param picType
	 * @param clearBefore
	 *            true:保存前把原先的图片删掉；false:不删除
	 */
	public static void savePicList(long restId, int picType, List<SollanorProto.PicInfo> picList, boolean clearBefore) {
		// 需要时先删除该餐厅此类型的原列表
		if (clearBefore) {
			// Deletion is limited to the same restaurant and type, so other picture types of that
			// restaurant are kept.
			int count = new Select().from(RestaurantPic.class).where(RestaurantPic.COLUMN_RESTID + "=?", restId)
					.and(RestaurantPic.COLUMN_PIC_TYPE + "=?", picType)
					.count();
			if (count > 0) {
				new Delete().from(RestaurantPic.class)
						.where(RestaurantPic.COLUMN_RESTID + "=?", restId)
						.and(RestaurantPic.COLUMN_PIC_TYPE+"=?",picType)
						.execute();
			}
		}
		if (picList != null) {
			int count1 = picList.size();
			// All inserts share one transaction. If any save throws, the transaction is never
			// marked successful, so endTransaction discards every insert from this call. Rows
			// already deleted above stay deleted.
			ActiveAndroid.beginTransaction();
			try {
				for (int i = 0; i < count1; i++) {
					RestaurantPic pic = new RestaurantPic();
					pic.restId = restId;
					pic.picType = picType;
					// Each picture is stored as its protobuf byte form, which parseFrom reverses
					// when reading.
					pic.picData = picList.get(i).toByteArray();
					pic.save();
				}

				ActiveAndroid.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ActiveAndroid.endTransaction();
			}
		}

		// Runs even when picList is null, so a clear-only call still tells observers.
		notifyChanged();
	}

	/**
	 * 通知图片表数据已变更
	 */
	public static void notifyChanged() {
		// Uses the context held by ActiveAndroid's Cache, so ActiveAndroid must be initialized
		// first.
		Cache.getContext().getContentResolver().notifyChange(RESTAURANTPIC_URI, null);
	}

	/**
	 * 将查询到的数据解析成PicInfo列表
	 * @param cursor
	 * @return
	 */
	public static List<SollanorProto.PicInfo> loadPicInfoListByCursor(Cursor cursor) {
		// A null cursor gives null rather than an empty list.
		List<SollanorProto.PicInfo> result = null;

		if (cursor != null) {
			result = new ArrayList<>();

			try {
				// Reads to the end of the cursor from its current position. The cursor is not
				// closed here.
				while (cursor.moveToNext()) {
					// If a blob fails to parse, the exception ends the loop, and the pictures
					// parsed so far are returned.
					SollanorProto.PicInfo picInfo = SollanorProto.PicInfo.parseFrom(cursor.getBlob(2));
					result.add(picInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return result;
	}
}
