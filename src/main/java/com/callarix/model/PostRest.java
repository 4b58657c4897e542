/*
 * Stores the restaurant picked for a post as one ActiveAndroid row in post_rest: name, address,
 * coordinates, two URLs, a source code and a city id. There is no logic here; rows are written
 * through Model.save and read by the library.
 */
package com.callarix.model;

import android.provider.BaseColumns;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 上传--choose餐馆信息
 */
@Table(name = PostRest.TABLE_NAME, id = BaseColumns._ID)
public class PostRest extends Model {
	public static final String TABLE_NAME = "post_rest";
	public static final String COL_NAME = "name";
	public static final String COL_ADDRESS = "address";
	public static final String COL_LAT = "lat";
	public static final String COL_LON = "lon";
	public static final String COL_DIAN_PING_URL = "dian_ping_url";
	public static final String COL_REST_PIC_URL = "rest_pic_url";
	public static final String COL_SOURCE = "source";
	public static final String COL_CITY_ID = "city_id";

	@Column(name = COL_NAME)
	public String name;

	@Column(name = COL_ADDRESS)
	public String address;

	/**
	 * lat and lon are primitive doubles, so an unset coordinate is stored as 0 rather than null.
	 */
	@Column(name = COL_LAT)
	public double lat;

	@Column(name = COL_LON)
	public double lon;

	@Column(name = COL_DIAN_PING_URL)
	public String dianpingUrl;

	@Column(name = COL_REST_PIC_URL)
	public String restPicUrl;

	@Column(name = COL_SOURCE)
	public int source;

	@Column(name = COL_CITY_ID)
	public int cityId;
}
