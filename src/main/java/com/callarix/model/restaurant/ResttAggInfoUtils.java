/*
 * Caches restaurant records from protobuf messages in local ActiveAndroid tables and reads them
 * back from cursors. Incoming SmpRestt list entries or full ResttAggInfo messages are merged into
 * the stored row for the same restt id. Each is then saved in a transaction with a type row (user,
 * category, list type) and optionally a user-relation row. A change notification follows on a
 * content URI chosen by list type, the same URI that getCursorLoaderOrderByCreatedTime queries.
 * List and detail queries join resttagginfo with another table and read columns by position, so
 * each projection array and its cursor reader must keep the same order.
 */
package com.callarix.model.restaurant;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.callarix.config.Profile;
import com.callarix.model.PBConvertUtils;
import com.callarix.pb.SollanorProto.GeoPosition;
import com.callarix.pb.SollanorProto.ResttAggInfo;
import com.callarix.pb.SollanorProto.SCGetResttListRet.SmpRestt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResttAggInfoUtils {
	/**
	 * Detail URI under RestaurantInfo's provider URI with a restt_user_relation segment;
	 * notifyDetialChanged signals on it.
	 */
	public static final Uri RESTTAGGINFO_DETIAL_URI = ContentProvider
			.createUri(RestaurantInfo.class, null).buildUpon()
			.appendPath("restt_user_relation").build();
	/**
	 * Base list URI: buildUri returns it for any type other than 1, 2 or 3, and notifyAllChanged
	 * signals on it.
	 */
	public static final Uri RESTTAGGINFO_URI = ContentProvider.createUri(
			RestaurantInfo.class, null).buildUpon()
			.appendPath("resttagginfo_type").build();
	/**
	 * Collection list URI, chosen by buildUri for type 3.
	 */
	public static final Uri RESTTAGGINFO_URI_FOR_COLLECTION = ContentProvider
			.createUri(RestaurantInfo.class, null).buildUpon()
			.appendPath("resttagginfo_type").appendPath("collection").build();
	/**
	 * Recommend list URI, chosen by buildUri for type 1.
	 */
	public static final Uri RESTTAGGINFO_URI_FOR_RECOMMEND = ContentProvider
			.createUri(RestaurantInfo.class, null).buildUpon()
			.appendPath("resttagginfo_type").appendPath("recommend").build();
	/**
	 * Nearby list URI, chosen by buildUri for type 2.
	 */
	public static final Uri RESTTAGGINFO_URI_FOR_NEARBY = ContentProvider
			.createUri(RestaurantInfo.class, null).buildUpon()
			.appendPath("resttagginfo_type").appendPath("nearby").build();
	public static final String TABLE_NAME_INNER_JOIN_FOR_DETIAL = "resttagginfo INNER JOIN restt_user_relation "
			+ "ON resttagginfo.restt_id=restt_user_relation.restt_id";
	/**
	 * restt_id is qualified by table because both joined tables have that column; user_id is left
	 * bare. Example: (5, 7) gives "restt_user_relation.restt_id=5 AND user_id=7".
	 */
	public static final String RESTTAGINFO_DETAIL_SELECTION(long reggistId,
			long userId) {
		return "restt_user_relation.restt_id="
				+ reggistId
				+ " AND user_id="
				+ userId;
	}

	/**
	 * Join for list queries; getSelection filters on the resttagginfo_type side, so one restaurant
	 * appears once per matching type row.
	 */
	public static final String TABLE_NAME_INNER_JOIN_FOR_LIST = "resttagginfo "
			+ "INNER JOIN resttagginfo_type "
			+ "ON resttagginfo.restt_id=resttagginfo_type.restt_id";
	public static final String TAG = ResttAggInfoUtils.class.getSimpleName();
	/**
	 * Position order is what getRestaurantInfoSimpleFromCursor reads; index 0 (_id) is projected
	 * but never read, and reading starts at 1.
	 */
	public static final String[] RESTTAGGINFO_SIMPLE_PROJECTION = {
			"resttagginfo._id", "resttagginfo.restt_id", "first_pic_url",
			"title", "area_name", "restt_name", "lat", "lon", "distence",
			"star_level", "glance_count", "resttagginfo_type.restt_type",
			"resttagginfo_type.created_time", "avg_expense", "batch"
			};
	/**
	 * Indexes 0 to 29 here match getRestaurantInfoDetailFromCursor one for one; inserting a column
	 * shifts every later read.
	 */
	public static final String[] RESTTAGGINFO_DETIAL_PROJECTION = {
			"resttagginfo.restt_id", "title", "restt_name", "area_name",
			"city_id", "address", "star_level", "glance_count", "lat", "lon",
			"distence", "tags", "source", "dianping_url", "business_hour",
			"telephone", "avg_expense", "pic_list", "total_appraise",
			"total_comment", "pic_count", "collect_users", "collection_count",
			"restt_user_relation.is_cur_user_collect", "first_pic_url",
			"share_url","restt_appr","batch","shop_hours","highlight" };
	public static final String COLLECTION_RESTT = "collection_restt";
	public static final String DETAIL_RESTT = "detail_restt";
	public static final String PATH_RECOMMEND = "recommend";
	public static final String PATH_NEARBY = "nearby";
	public static final String PATH_COLLECTION = "collection";
	public static final String ORDER_BY_CREATED_TIME = "created_time asc";

	/**
	 * Any exception while reading is printed and turns the result into null, so callers must check
	 * for null. NULL columns map to defaults: restt id -1, text "", numbers 0.
	 */
	public synchronized static RestaurantInfo getRestaurantInfoSimpleFromCursor(
			Cursor cursor) {
		RestaurantInfo resttInfo = null;
		try {
			resttInfo = new RestaurantInfo();
			resttInfo.resttId = cursor.isNull(1) ? -1L : cursor.getLong(1);
			resttInfo.firstPicUrl = cursor.isNull(2) ? "" : cursor.getString(2);
			resttInfo.title = cursor.isNull(3) ? "" : cursor.getString(3);
			resttInfo.areaName = cursor.isNull(4) ? "" : cursor.getString(4);
			resttInfo.resttName = cursor.isNull(5) ? "" : cursor.getString(5);
			resttInfo.lat = cursor.isNull(6) ? 0.0 : cursor.getDouble(6);
			resttInfo.lon = cursor.isNull(7) ? 0.0 : cursor.getDouble(7);
			resttInfo.distence = cursor.isNull(8) ? 0 : cursor.getInt(8);
			resttInfo.starLevel = cursor.isNull(9) ? 0F : cursor.getFloat(9);
			resttInfo.glanceCount = cursor.isNull(10) ? 0 : cursor.getInt(10);
			resttInfo.resttType = cursor.isNull(11) ? 0 : cursor.getInt(11);
			// created_time holds epoch milliseconds and becomes a Date; NULL stays null rather
			// than a zero date.
			resttInfo.createdTime = cursor.isNull(12) ? null : new Date(
					cursor.getLong(12));
			// A missing average expense becomes -1 here, while the detail reader uses 0 for the
			// same case.
			resttInfo.avgExpense = cursor.isNull(13) ? -1 : cursor.getFloat(13);
			resttInfo.batch = cursor.isNull(14) ? null : cursor.getBlob(14);
		} catch (Exception e) {
			e.printStackTrace();
			resttInfo = null;
		}
		return resttInfo;
	}

	/**
	 * No exception handling here, so a bad cursor position or type error reaches the caller.
	 */
	public synchronized static RestaurantInfo getRestaurantInfoDetailFromCursor(
			Cursor cursor) {
		RestaurantInfo resttInfo = new RestaurantInfo();
		resttInfo.resttId = cursor.isNull(0) ? -1L : cursor.getLong(0);
		resttInfo.title = cursor.isNull(1) ? "" : cursor.getString(1);
		resttInfo.resttName = cursor.isNull(2) ? "" : cursor.getString(2);
		resttInfo.areaName = cursor.isNull(3) ? "" : cursor.getString(3);
		resttInfo.cityId = cursor.isNull(4) ? 0 : cursor.getInt(4);
		resttInfo.address = cursor.isNull(5) ? "" : cursor.getString(5);
		resttInfo.starLevel = cursor.isNull(6) ? 0F : cursor.getFloat(6);
		resttInfo.glanceCount = cursor.isNull(7) ? 0 : cursor.getInt(7);
		resttInfo.lat = cursor.isNull(8) ? 0.0 : cursor.getDouble(8);
		resttInfo.lon = cursor.isNull(9) ? 0.0 : cursor.getDouble(9);
		resttInfo.distence = cursor.isNull(10) ? 0 : cursor.getInt(10);
		resttInfo.tags = cursor.isNull(11) ? null : cursor.getBlob(11);
		resttInfo.source = cursor.isNull(12) ? 0 : cursor.getInt(12);
		resttInfo.dianpingUrl = cursor.isNull(13) ? "" : cursor.getString(13);
		resttInfo.businessHour = cursor.isNull(14) ? null : cursor.getBlob(14);
		resttInfo.telephone = cursor.isNull(15) ? null : cursor.getBlob(15);
		resttInfo.avgExpense = cursor.isNull(16) ? 0 : cursor.getFloat(16);
		resttInfo.picList = cursor.isNull(17) ? null : cursor.getBlob(17);
		resttInfo.totalAppraise = cursor.isNull(18) ? 0 : cursor.getInt(18);
		resttInfo.totalComment = cursor.isNull(19) ? 0 : cursor.getInt(19);
		resttInfo.picCount = cursor.isNull(20) ? 0 : cursor.getInt(20);
		resttInfo.collectUsers = cursor.isNull(21) ? null : cursor.getBlob(21);
		resttInfo.totalCollection = cursor.isNull(22) ? null : cursor.getInt(22);
		// SQLite keeps booleans as integers: NULL or 0 gives false, any other value gives true.
		resttInfo.isCurUserCollect = (!cursor.isNull(23) && cursor.getShort(23) != 0);
		resttInfo.firstPicUrl = cursor.isNull(24) ? "" : cursor.getString(24);
		resttInfo.shareUrl = cursor.isNull(25) ? "" : cursor.getString(25);
		resttInfo.appr = cursor.isNull(26) ? null : cursor.getBlob(26);
		resttInfo.batch = cursor.isNull(27) ? null : cursor.getBlob(27);
		resttInfo.shopHours = cursor.isNull(28) ? null : cursor.getString(28);
		resttInfo.highlight = cursor.isNull(29) ? null : cursor.getString(29);
		return resttInfo;
	}

	/**
	 * Signals only the URI for this list type, as mapped by buildUri.
	 */
	public static void notifyChanged(int resttType) {
		ContentResolver cr = Cache.getContext().getContentResolver();
		Uri uri = buildUri(resttType);
		cr.notifyChange(uri, null);
	}

	public static void notifyAllChanged() {
		ContentResolver cr = Cache.getContext().getContentResolver();
		cr.notifyChange(RESTTAGGINFO_URI, null);
	}

	public static void notifyDetialChanged() {
		ContentResolver cr = Cache.getContext().getContentResolver();
		cr.notifyChange(RESTTAGGINFO_DETIAL_URI, null);
	}

	/**
	 * Each entry is saved in its own transaction. One notification follows after the whole list is
	 * stored, and a null or empty list writes nothing and notifies nothing.
	 */
	public static void saveSmpResttList(Context context,
			List<SmpRestt> resttList,long loginUserId, String category,int restTypeS) {
		if (resttList != null && resttList.size() > 0) {
			for (SmpRestt info : resttList) {
				RestaurantInfo resttInfo = convertSmpResttToResttAggInfo(info);
				// entries of the collection list are collected by the current user
				if(restTypeS==3){
					saveOrUpdateRestaurantInfo(context, resttInfo, loginUserId, category, restTypeS, 1);
				}else{
					saveOrUpdateRestaurantInfo(context, resttInfo, loginUserId, category, restTypeS, -1);
				}
			}
			notifyChanged(restTypeS);
		}
	}

	/**
	 * Example: 3 gives the collection URI, 1 recommend, 2 nearby; -1 or any other value falls back
	 * to RESTTAGGINFO_URI.
	 */
	private static Uri buildUri(int resttType) {
		Uri uri = null;
		if (resttType == 3) {
			uri = RESTTAGGINFO_URI_FOR_COLLECTION;
		} else if (resttType == 1) {
			uri = RESTTAGGINFO_URI_FOR_RECOMMEND;
		} else if (resttType == 2) {
			uri = RESTTAGGINFO_URI_FOR_NEARBY;
		} else {
			uri = RESTTAGGINFO_URI;
		}
		return uri;
	}

	/**
	 * Starts from the stored row so fields SmpRestt lacks (address, tags, pictures and the like)
	 * keep their saved values. Distance and position change only when the message carries them; a
	 * missing average expense becomes 0.
	 */
	private static RestaurantInfo convertSmpResttToResttAggInfo(
			SmpRestt info) {
		RestaurantInfo restInfo = RestaurantInfo.loadByResttId(info
				.getResttid());
		if (restInfo == null) {
			restInfo = new RestaurantInfo();
		}

		restInfo.resttId = info.getResttid();
		restInfo.firstPicUrl = info.getFirstPicUrl();
		restInfo.title = info.getTitle();
		restInfo.areaName = info.getAreaName();
		restInfo.resttName = info.getResttName();
		if (info.hasDistance()) {
			restInfo.distence = info.getDistance();
		}
		restInfo.starLevel = info.getStarlevel();
		restInfo.glanceCount = info.getGlanceCount();
		if (info.hasPos()) {
			GeoPosition pos = info.getPos();
			// Inside a present position, each missing sub-field is written as 0 instead of keeping
			// the old value.
			restInfo.lat = pos.hasLat() ? pos.getLat() : 0;
			restInfo.lon=pos.hasLon()?pos.getLon():0;
			restInfo.cellId=pos.hasCellId()?pos.getCellId():0;
			restInfo.cityId=pos.hasCityId()?pos.getCityId():0;
		}
		restInfo.batch = PBConvertUtils.parseBatchesListToBytes(info.getBatchdealsList());
		restInfo.avgExpense=info.hasAvgexpense()?info.getAvgexpense():0;
		return restInfo;
	}

	/**
	 * Saves the restaurant with its type row; the user relation is written
	 * only when isCurUserCollect is not -1.
	 */
	private static void saveOrUpdateRestaurantInfo(Context context,
			RestaurantInfo resttInfo, long userId, String category,
			int restTypeS,int isCurUserCollect) {
		// The restaurant, type and relation rows commit together. An exception is only printed and
		// the transaction ends unmarked, so the writes roll back and the caller is not told.
		ActiveAndroid.beginTransaction();
		try {
			resttInfo.save();
			// Writes nothing when category is empty, which is the case for both saveResttAggInfo
			// overloads since they pass null.
			insertOrUpdateRestaurantInfoType(context, resttInfo, userId,
					category, restTypeS);
			if(isCurUserCollect!=-1){
				insertOrUpdateResttUserRelation(context,resttInfo, userId, isCurUserCollect);
			}
			ActiveAndroid.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	/**
	 * Builds a fresh relation row rather than loading an existing one; 1 maps to true and any
	 * other value to false.
	 */
	private static void insertOrUpdateResttUserRelation(Context context,
			RestaurantInfo resttInfo, long userId, int isCurUserCollect) {
		ResttUserRelation resttUserRel= new ResttUserRelation();
		resttUserRel.resttId=resttInfo.resttId;
		resttUserRel.userId=userId;
		if(isCurUserCollect==1){
			resttUserRel.isCurUserCollect=true;
		}else{
			resttUserRel.isCurUserCollect=false;
		}
		resttUserRel.save();
	}

	/**
	 * The lookup by restaurant, category, user and type lets a repeated save of the same
	 * restaurant in the same list reuse one row.
	 */
	private static void insertOrUpdateRestaurantInfoType(Context context,RestaurantInfo resttInfo, long userId, String category,
			int restTypeS) {
		if(!TextUtils.isEmpty(category)){
			RestaurantInfoType restInfoType = RestaurantInfoType.loadByUniqueGroups(
					resttInfo.resttId, category, userId, restTypeS);
			if (restInfoType == null) {
				restInfoType = new RestaurantInfoType();
			}
			restInfoType.resttId = resttInfo.resttId;
			restInfoType.category = category;
			restInfoType.curUserId = userId;
			restInfoType.resttType = restTypeS;
			restInfoType.save();
		}
	}

	/**
	 * Saves the restaurant and its collect state in one transaction. The collection list is
	 * notified afterwards even if the transaction failed.
	 */
	public synchronized static void setCollect(Context context, RestaurantInfo resttInfo) {
		ActiveAndroid.beginTransaction();
		try {
			resttInfo.save();
			setIsCurUserCollect(context,resttInfo);
			ActiveAndroid.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ActiveAndroid.endTransaction();
		}
		notifyChanged(3);
	}

	/**
	 * The user id comes from Profile, not from a parameter. The Update changes only an existing
	 * relation row for that restaurant and user and never inserts one.
	 */
	private static void setIsCurUserCollect(Context context, RestaurantInfo resttInfo) {
		int curCollectState=0;
		if(resttInfo.isCurUserCollect){
			curCollectState=1;
		}else{
			curCollectState=0;
		}
		long loginUserId=Profile.getUserId(context);
		new Update(ResttUserRelation.class)
		.set("is_cur_user_collect="+curCollectState)
		.where("restt_id= "+resttInfo.resttId+" and user_id = "+ loginUserId).execute();
		context.getContentResolver().notifyChange(ContentProvider.createUri(ResttUserRelation.class, null), null);
		// Uncollect deletes this user's collection type row, e.g. user 42 gives category
		// 'collection_restt_42' with type 3. The restaurant row is then dropped if no type row
		// still points to it.
		if(!resttInfo.isCurUserCollect){
			String caulse="restt_id="+resttInfo.resttId+" and cur_user_id="+loginUserId+" and restt_type=3"+
				" and category='"+COLLECTION_RESTT+"_"+loginUserId+"'";
			new Delete().from(RestaurantInfoType.class).where(caulse).execute();
			List<RestaurantInfo> restaruantInfos=new ArrayList<RestaurantInfo>();
			restaruantInfos.add(resttInfo);
			deleteRestaurantInfoIfNeed(restaruantInfos);
		}else{
			// Collect adds a type row with the same category and type 3, so getSelection for that
			// user and type returns the restaurant.
			RestaurantInfoType resttTypeInfo=new RestaurantInfoType();
			resttTypeInfo.category=COLLECTION_RESTT+"_"+loginUserId;
			resttTypeInfo.curUserId=loginUserId;
			resttTypeInfo.resttId=resttInfo.resttId;
			resttTypeInfo.resttType=3;
			resttTypeInfo.save();
		}
	}

	/**
	 * Removes restaurants that are no longer referenced by any type row.
	 */
	public static void deleteRestaurantInfoIfNeed(List<RestaurantInfo> resttAggInfos) {
		// A null or empty list returns at once.
		if(resttAggInfos==null||resttAggInfos.size()==0){
			return;
		}
		for (RestaurantInfo resttInfo : resttAggInfos) {
			// Counts type rows for every user, category and type, so a restaurant still listed
			// anywhere is kept.
			int count=new Select().from(RestaurantInfoType.class).where("restt_id="+resttInfo.resttId).count();
			if(count<=0){
				new Delete().from(RestaurantInfo.class).where("restt_id="+resttInfo.resttId).execute();
			}
		}
	}

	/**
	 * Saves detail data with collected state 1 or 0 and no type row, since category is null.
	 * Stored appraises for the restaurant are cleared and rewritten outside that transaction, then
	 * the detail URI is notified.
	 */
	public synchronized static void saveResttAggInfo(Context context,
			ResttAggInfo resttInfo1, long userId) {
		RestaurantInfo resttInfo=convertResttAggInfoToRestaurantInfo(resttInfo1);
		saveOrUpdateRestaurantInfo(context, resttInfo, userId, null, -1, resttInfo1.getCurUserCollected()?1:0);
		ResttaurantAppraiseUtil.clearResttAppraise(resttInfo1.getResttid());
		final int appraiseCount=resttInfo1.getAppraisesCount();
		if(appraiseCount>0){
			ResttaurantAppraiseUtil.saveAppraises(resttInfo1.getResttid(), resttInfo1.getAppraisesList());
		}
		notifyDetialChanged();
	}
	
	/**
	 * category and resttType are not stored; they only decide whether a list notification follows
	 * the detail one.
	 */
	public synchronized static void saveResttAggInfo(Context context, ResttAggInfo resttInfo1,
			String category, int resttType, long userId) {
		RestaurantInfo resttInfo=convertResttAggInfoToRestaurantInfo(resttInfo1);
		saveOrUpdateRestaurantInfo(context, resttInfo, userId, null, -1, resttInfo1.getCurUserCollected()?1:0);
		ResttaurantAppraiseUtil.clearResttAppraise(resttInfo1.getResttid());
		final int appraiseCount=resttInfo1.getAppraisesCount();
		if(appraiseCount>0){
			ResttaurantAppraiseUtil.saveAppraises(resttInfo1.getResttid(), resttInfo1.getAppraisesList());
		}
		notifyDetialChanged();
		if(!TextUtils.isEmpty(category)){
			notifyChanged(resttType);
		}
	}

	/**
	 * Merges into the stored row when one exists. Absent optional strings become "", and absent
	 * numbers become 0.
	 */
	private static RestaurantInfo convertResttAggInfoToRestaurantInfo(ResttAggInfo info) {
		RestaurantInfo resttInfo = RestaurantInfo.loadByResttId(info
				.getResttid());
		if (resttInfo == null) {
			resttInfo = new RestaurantInfo();
		}
		resttInfo.resttId=info.getResttid();
		resttInfo.resttName=info.getName();
		resttInfo.title=info.getResttTitle();
		resttInfo.areaName=info.getAreaName();
		resttInfo.address=info.getAddress();
		resttInfo.starLevel=info.getStarlevel();
		resttInfo.lat=info.hasLat()?info.getLat():0;
		resttInfo.lon=info.hasLon()?info.getLon():0;
		resttInfo.distence=info.hasDistence()?info.getDistence():0;
		resttInfo.tags=PBConvertUtils.stringListToBytes(info.getTagsList());
		resttInfo.source=info.hasSource()?info.getSource():0;
		resttInfo.dianpingUrl=info.hasDianpingUrl()?info.getDianpingUrl():"";
		resttInfo.businessHour=info.hasBhours()?info.getBhours().toByteArray():null;
		resttInfo.telephone=PBConvertUtils.stringListToBytes(info.getTelephoneList());
		resttInfo.avgExpense=info.hasAvgExpense()?info.getAvgExpense():0;
		resttInfo.picList=PBConvertUtils.picInfoListToPicBytes(info.getPicListList());
		resttInfo.totalAppraise=info.hasTotalAppraise()?info.getTotalAppraise():0;
		resttInfo.totalComment=info.hasTotalComment()?info.getTotalComment():0;
		resttInfo.picCount=info.getPicCount();
		resttInfo.collectUsers=PBConvertUtils.smpUserListToBytes(info.getCollectUsersList());
		resttInfo.totalCollection=info.getCollectUserCount();
		resttInfo.isCurUserCollect=info.getCurUserCollected();
		resttInfo.shareUrl=info.getShareUrl();
		// Keeps the appraisal message as its serialized bytes.
		resttInfo.appr=info.getAppr().toByteArray();
		resttInfo.batch=PBConvertUtils.parseBatchesListToBytes(info.getBatchdealsList());
		resttInfo.shopHours=info.hasShopHours()?info.getShopHours():"";
		resttInfo.highlight=info.hasHighlight()?info.getHighlight():"";
		Log.e("Logic", resttInfo.highlight);
		return resttInfo;
	}

	/**
	 * Deletes the type rows and returns the affected restaurants, or null on failure.
	 */
	public static List<RestaurantInfo> deleteRestaurantInfoType(Context context,
			long curUserId, String category, Long resttId, int resttType) {
		List<RestaurantInfo> delResttaurantInfos=null;
		ActiveAndroid.beginTransaction();
		try {
			// With no resttId, every restaurant of this user, category and type is collected
			// before its type rows go. Otherwise a placeholder holding only the id is returned,
			// which is enough for deleteRestaurantInfoIfNeed since it reads only resttId. The list
			// is returned so callers can pass it there; null means the delete failed.
			if(resttId==null){
				delResttaurantInfos=RestaurantInfoType.getResttagginfos(curUserId, category, resttType);
			}else{
				delResttaurantInfos=new ArrayList<RestaurantInfo>();
				RestaurantInfo resttInfo=new RestaurantInfo();
				resttInfo.resttId=resttId;
				delResttaurantInfos.add(resttInfo);
			}
			RestaurantInfoType.deleteRestaurantInfoType(resttId, category, curUserId,
					resttType);
			ActiveAndroid.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			delResttaurantInfos=null;
		} finally {
			ActiveAndroid.endTransaction();
		}
		return delResttaurantInfos;
	}

	/**
	 * Adds one to the stored count; an unknown id changes nothing and sends no notification.
	 */
	public static void updateRestaurantGlanceCount(long resttId) {
		RestaurantInfo restt=RestaurantInfo.loadByResttId(resttId);
		if(restt!=null){
			ActiveAndroid.beginTransaction();
			try {
				restt.glanceCount+=1;
				restt.save();
				ActiveAndroid.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ActiveAndroid.endTransaction();
			}
			notifyAllChanged();
		}
	}

	/**
	 * Queries the same URI that notifyChanged(restTypeS) signals, sorted oldest created_time
	 * first.
	 */
	public static CursorLoader getCursorLoaderOrderByCreatedTime(Context context,long loginUserId,String category,int restTypeS) {
		CursorLoader loader = new CursorLoader(context,
				buildUri(restTypeS), RESTTAGGINFO_SIMPLE_PROJECTION,
				getSelection(loginUserId, category, restTypeS), null,
				ORDER_BY_CREATED_TIME);
		return loader;
	}

	/**
	 * Example: (42, "collection_restt_42", 3) gives "resttagginfo_type.cur_user_id = 42 and
	 * resttagginfo_type.category = 'collection_restt_42' and resttagginfo_type.restt_type = 3";
	 * the category is inserted between quotes as given.
	 */
	public static String getSelection(long loginUserId, String category,int restTypeS) {
		return "resttagginfo_type.cur_user_id = "+loginUserId+" and resttagginfo_type.category = " +
				"'"+category+"' and resttagginfo_type.restt_type = "+restTypeS;
	}
}
