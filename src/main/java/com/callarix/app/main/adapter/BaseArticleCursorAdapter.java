/*
 * Base class for the article cursor adapters. It holds display flags that subclasses read while
 * binding. It also guards item access, so reads against a missing or closed cursor return null or
 * 0 instead of touching the cursor.
 */
package com.callarix.app.main.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;

import com.callarix.model.Article;
import com.callarix.model.ArticleUtils;

public abstract class BaseArticleCursorAdapter extends
        CursorAdapter {
    
    /**
     * These flags only affect rows bound after they are set. None of the setters calls
     * notifyDataSetChanged.
     */
    protected boolean showDeleteBtn = false;
    protected boolean showArticleType = false;
    protected boolean showEssent = false;
    
    public BaseArticleCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }
    
    /**
     * 是否显示删除按钮
     */
    public void showDeleteBtn(boolean show) {
        this.showDeleteBtn = show;
    }
    
    /**
     * 是否显示文章类型标识
     */
    public void showArticleType(boolean show) {
        this.showArticleType = show;
    }

    /**
     * 是否显示精华标识
     */
    public void showEssent(boolean show) {
        this.showEssent = show;
    }
    
    
    public boolean isCursorValid() {
        return mCursor != null && !mCursor.isClosed();
    }

    /**
     * 得到对应索引对应的泛型数据
     */
    @Override
    public Article getItem(int position) {
        // Returns null when the cursor is missing or closed, or when moveToPosition fails, for
        // example for an index past the end.
        return isCursorValid() && mCursor.moveToPosition(position)
                ? ArticleUtils.getArticleSimpleFromCursor(mCursor) : null;
    }
    
    @Override
    public long getItemId(int position) {
        return isCursorValid() ? super.getItemId(position) : 0;
    }

}
