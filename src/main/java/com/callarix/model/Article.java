/*
 * Maps one persisted article row onto an ActiveAndroid model stored in table "article". The COL_
 * constants name its columns so that queries built elsewhere can refer to them. List-like data
 * such as topics, pictures and liking users is kept as raw byte arrays, so whoever writes those
 * fields decides their encoding. A static lookup fetches a saved row by its article id.
 */
package com.callarix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Column.ConflictAction;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;

/**
 * id = "_id" makes ActiveAndroid use _id as the primary key column instead of the library default,
 * so getId() reads that column.
 */
@Table(name = Article.TABLE_NAME, id = "_id")
public class Article extends Model {
	public static final String TABLE_NAME = "article";
	
	public static final String COL_USER_ID = "user_id";
	public static final String COL_ARTICLE_ID = "article_id";
	public static final String COL_ARTICLE_NAME = "article_name";
	public static final String COL_ARTICLE_TEXT = "article_text";
	public static final String COL_ARTICLE_TOPICS = "topics";
	public static final String COL_DIAN_PING_URL = "dian_ping_url";
	public static final String COL_TEMPLATE_ID = "template_id";
	public static final String COL_PUBLISH_TIME = "publish_time";
	public static final String COL_PRICE = "price";
	public static final String COL_COLLECTION_COUNT = "collection_count";
	public static final String COL_COMMENT_COUNT = "comment_count";
	public static final String COL_ARTYPE  = "artype";
	public static final String COL_COMMENTS = "three_comments";
	public static final String COL_GLANCE_COUNT = "glance_count";
	public static final String COL_LIKE_COUNT = "like_count";
	public static final String COL_STAR_LEVEL = "star_level";
	public static final String COL_IS_ESSENT = "is_essent";
	public static final String COL_AVG_EXPENSE = "avg_expense";
	public static final String COL_PIC_LIST = "pic_list";
	public static final String COL_LIKE_USERS = "like_users";
	public static final String COL_LIKE_USER = "like_user";
	public static final String COL_LIKE_USER_PORTRAITS = "like_user_portraits";
	public static final String COL_AUTHOR_NAME = "author_name";
	public static final String COL_CITY_NAME = "city_name";
	public static final String COL_RESTAURANT_ID = "restaurant_id";
	public static final String COL_RESTAURANT_NAME = "restaurant_name";
	public static final String COL_RESTAURANT_URL = "restaurant_url";
	public static final String COL_RESTAURANT_ADDRESS = "restaurant_address";
	public static final String COL_RESTAURANT_AVG_EXPENSE = "restaurant_avg_expense";
	public static final String COL_RESTAURANT_ARTICLE_COUNT = "restaurant_article_count";
	public static final String COL_USER_PIC_URL = "user_pic_url";
	public static final String COL_BUY_URL = "buy_url";
	public static final String COL_USER_IS_VERIFY = "user_is_verify";
	public static final String COL_USER_LEVEL = "user_level";
	public static final String COL_RESTT_STAR_LEVEL = "restt_star_level";
	public static final String COL_TAG = "tag";
	public static final String COL_RESTT_TITLE = "restt_title";
	public static final String COL_USER_RESIDENCE = "user_residence";
	public static final String COL_USER_VTAG = "user_vtag";
	
	
	/**
	 * articleId and arType share the unique group named after the table, so the pair (article_id,
	 * artype) is unique. Saving a row whose pair already exists replaces the old row instead of
	 * failing, which lets the same article id appear once per artype.
	 */
	@Column(name = COL_ARTICLE_ID,onUniqueConflicts=ConflictAction.REPLACE,uniqueGroups={TABLE_NAME})
	public Long articleId;
	@Column(name = COL_USER_ID)
	public Long userId;
	@Column(name = COL_USER_IS_VERIFY)
	public boolean userIsVerify;
	@Column(name = COL_USER_LEVEL)
	public int userLevel;
	/**
	 * Byte-array columns like this one are stored as blobs exactly as given; nothing in this class
	 * parses them.
	 */
	@Column(name = COL_TAG)
	public byte[] tag;
	@Column(name = COL_RESTT_TITLE)
	public String resttTitle;
	@Column(name = COL_USER_VTAG)
	public String userVTag;
	@Column(name = COL_USER_RESIDENCE)
	public String userResidence;
	@Column(name = COL_AUTHOR_NAME)
	public String authorName;
	@Column(name = COL_ARTICLE_NAME)
	public String articleName;
	@Column(name = COL_ARTICLE_TEXT)
	public String articleText;
	@Column(name = COL_ARTICLE_TOPICS)
	public byte[] topics;
	@Column(name = COL_DIAN_PING_URL)
	public String dianpingUrl;
	@Column(name = COL_TEMPLATE_ID)
	public int templateId;
	@Column(name = COL_PUBLISH_TIME)
	public int publishTime;
	@Column(name = COL_PRICE)
	public float price;
	@Column(name = COL_COLLECTION_COUNT)
	public int collectionCount;
	@Column(name = COL_COMMENT_COUNT)
	public int commentCount;
	@Column(name = COL_ARTYPE,onUniqueConflicts=ConflictAction.REPLACE,uniqueGroups={TABLE_NAME})
	public int arType;
	@Column(name = COL_COMMENTS)
	public byte[] comments;
	@Column(name = COL_GLANCE_COUNT)
	public int glanceCount;
	@Column(name = COL_LIKE_COUNT)
	public int likeCount;
	@Column(name = COL_STAR_LEVEL)
	public int starLevel;
	@Column(name = COL_IS_ESSENT)
	public boolean isEssent;
	@Column(name = COL_AVG_EXPENSE)
	public float avgExpense;
	@Column(name = COL_PIC_LIST)
	public byte[] picList;
	@Column(name = COL_LIKE_USERS)
	public byte[] likeUsers;
	@Column(name = COL_LIKE_USER)
	public byte[] likeUser;
	@Column(name = COL_LIKE_USER_PORTRAITS)
	public byte[] likeUserPortraits;
	@Column(name = COL_CITY_NAME)
	public String cityName;
	@Column(name = COL_RESTAURANT_ID)
	public long restaurantId;
	@Column(name = COL_RESTAURANT_NAME)
	public String restaurantName;
	@Column(name = COL_RESTAURANT_URL)
	public String restaurantUrl;
	@Column(name = COL_RESTAURANT_ADDRESS)
	public String restaurantAddress;
	@Column(name = COL_RESTAURANT_AVG_EXPENSE)
	public float restaurantAvgExpense;
	@Column(name = COL_RESTAURANT_ARTICLE_COUNT)
	public int restaurantArticleCount;
	@Column(name = COL_USER_PIC_URL)
	public String userPicUrl;
	@Column(name = COL_BUY_URL)
	public String buyUrl;
	@Column(name = COL_RESTT_STAR_LEVEL)
	public float resttStarLevel;
	public Date createdTime;
	public boolean isCurUserCollect;
	public boolean isCurUserLike;
	
	/**
	 * Builds the where clause by appending the numeric id, so no quoting is needed. executeSingle
	 * returns one matching row, or null when no row has this id. Because uniqueness is per
	 * (article_id, artype), several rows may match, and this query does not fix which one comes
	 * back.
	 */
	public static Article loadArticlebyId(long articleId){
		Article article = new Select().from(Article.class).where(Article.COL_ARTICLE_ID+"="+articleId).executeSingle();
		return article;
	}
}
