/*
 * Records which articles are tied to a user under a named type, one row per user, article, type
 * and artype, together with like and collect flags and a publisher id. getArticles reads these
 * rows straight from the SQLite database behind ActiveAndroid. It turns them into Article objects
 * that carry only the article id and artype, the pair that is unique in the article table.
 */
package com.callarix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Column.ConflictAction;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table(name = ArticleType.TABLE_NAME, id = "_id")
public class ArticleType extends Model {

	public static final String TABLE_NAME = "article_type";
	public static final String COL_ARTICLE_ID = "article_id";
	public static final String COL_TYPE = "type";
	public static final String COL_CREATED_TIME = "created_time";
	public static final String COL_IS_CUR_USER_LIKE="is_cur_user_like";
	public static final String COL_IS_CUR_USER_COLLECT="is_cur_user_collect";
	public static final String COL_PUBLISHER_ID="publisher_id";
	public static final String COL_USER_ID="user_id";
	public static final String COL_ARTYPE = "artype";

	/**
	 * All four key columns share one unique group. Saving a row with the same user, article, type
	 * and artype replaces the earlier row, so its created time and flags take the new values.
	 */
	@Column(name = COL_USER_ID,onUniqueConflicts=ConflictAction.REPLACE,uniqueGroups={TABLE_NAME})
	public Long userId;
	@Column(name = COL_ARTICLE_ID,onUniqueConflicts=ConflictAction.REPLACE,uniqueGroups={TABLE_NAME})
	public Long articleId;
	@Column(name = COL_TYPE,onUniqueConflicts=ConflictAction.REPLACE,uniqueGroups={TABLE_NAME})
	public String type;
	@Column(name = COL_CREATED_TIME)
	private Date createdTime;
	@Column(name = COL_ARTYPE,onUniqueConflicts=ConflictAction.REPLACE,uniqueGroups={TABLE_NAME})
	public int artype;
	@Column(name = COL_IS_CUR_USER_LIKE)
	public boolean isCurUserLike;
	@Column(name = COL_IS_CUR_USER_COLLECT)
	public boolean isCurUserCollect;
	@Column(name = COL_PUBLISHER_ID)
	public Long publisherId;

	/**
	 * Stamps the creation time when the object is built, so a row saved later records that moment
	 * rather than the save time.
	 */
	public ArticleType() {
		this.createdTime = new Date(System.currentTimeMillis());
	}

	public static List<Article> getArticles(long userId, String articleType) {
		
		// Placeholders keep articleType out of the SQL text. userId is turned into a string
		// because query() binds its arguments as strings.
		String where = ArticleType.COL_USER_ID+" = ? AND "
				+ArticleType.COL_TYPE+" = ?";
		SQLiteDatabase database = ActiveAndroid.getDatabase();
		// No ordering is given, so rows come back in whatever order SQLite returns.
		Cursor cursor = database.query(ArticleType.TABLE_NAME, new String[] {
				ArticleType.COL_ARTICLE_ID,
				ArticleType.COL_ARTYPE },where,new String[]{userId+"",articleType}, null, null, null);
		List<Article> articles = new ArrayList<Article>();
        while (cursor.moveToNext()) {
        	// Each Article is a new, unsaved object holding only articleId and arType; its other
        	// fields keep their defaults until the full row is loaded, for example with
        	// Article.loadArticlebyId.
        	Article article = new Article();
        	// Indexes 0 and 1 follow the projection order above, so reordering that column array
        	// would swap the values.
        	article.articleId = cursor.getLong(0);
        	article.arType = cursor.getInt(1);
        	articles.add(article);
        }
        // Errors from close are ignored so that the list already built is still returned; a user
        // with no matching rows gets an empty list.
        try{
        	cursor.close();
        }catch(Exception e){}
        return articles;
	}
}
