/*
 * Shows up to three comment previews for an article, using fixed author/text TextView pairs found
 * under a root view. The constructor looks up the six views once. setListComments decodes the
 * article's comment bytes and hides the root when there are none. Otherwise it hides every pair
 * and fills one pair per comment in order, ignoring any comment after the third.
 */
package com.callarix.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.model.Article;
import com.callarix.model.PBConvertUtils;
import com.callarix.pb.SollanorProto;

import java.util.List;

/**
 * comments is List<CommentInfo>'s byte[]
 */
public class ArticleListCommentsView {

	/**
	 * Ids alternate author name and comment text, so pair k uses indices 2k and 2k+1;
	 * setOneLineComment depends on this order.
	 */
	public final static int[] ids = {
			(R.id.first_comment_author_name), (R.id.first_comment),
			(R.id.secone_comment_author_name), (R.id.second_comment),
			(R.id.three_comment_author_name), (R.id.three_comment) };

	private TextView[] childCommentViews = new TextView[ids.length];
	
	private View mRoot;
	
	private Resources mResources;

	private Context mContext;

	public ArticleListCommentsView(Context context, View root) {
		mRoot = root;
		mResources = root.getResources();
		for (int i = 0; i < ids.length; i++) {
			childCommentViews[i] = (TextView) root.findViewById(ids[i]);
		}
		mContext = context;
	}

	public void setListComments(Article article) {
		
		List<SollanorProto.CommentInfo> commentInfoList = PBConvertUtils
				.parseCommentInfoBytesToList(article.comments);

		if (commentInfoList == null || commentInfoList.size() == 0) {
			mRoot.setVisibility(View.GONE);
		} else {

			mRoot.setVisibility(View.VISIBLE);
			// Hiding all pairs first clears rows left from an earlier bind, e.g. a view that
			// showed three comments and now gets one.
			setAllCommentGone();

			int size = commentInfoList.size();

			if (size == 1) {
				setOneLineComment(0, commentInfoList.get(0));
			} else if (size == 2) {
				setOneLineComment(0, commentInfoList.get(0));
				setOneLineComment(2, commentInfoList.get(1));
			} else {
				setOneLineComment(0, commentInfoList.get(0));
				setOneLineComment(2, commentInfoList.get(1));
				setOneLineComment(4, commentInfoList.get(2));
			}
		}
	}

	/**
	 * lineNumber is the index of the author view (0, 2 or 4), and the comment text goes in the
	 * next index.
	 */
	private void setOneLineComment(int lineNumber, SollanorProto.CommentInfo info) {
		childCommentViews[lineNumber].setVisibility(View.VISIBLE);
		childCommentViews[lineNumber + 1].setVisibility(View.VISIBLE);
		childCommentViews[lineNumber].setText(mResources.getString(R.string.comment_author_name, info.getUserName()));
		String s;
		// Without a reply target only the trimmed text is shown; otherwise the reply format string
		// gets the reply user's name and the trimmed text.
		if (TextUtils.isEmpty(info.getReplyUserName())) {
			s = info.getCommentText().trim();
		} else {
			s = mResources.getString(R.string.article_list_reply_comment,
					info.getReplyUserName(), info.getCommentText().trim());
		}
		childCommentViews[lineNumber + 1].setText(s);
	}

	private void setAllCommentGone() {
		for (TextView view : childCommentViews) {
			view.setVisibility(View.GONE);
		}
	}
}
