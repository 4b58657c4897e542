/*
 * Shows an article's title, star rating, location or name, body text and topics. When there is no
 * title, the rating is 0 or below and there is no text, setupInnerViewElements hides the whole
 * card. Otherwise it shows or hides each part on its own. The title and the body text open a
 * copy-to-clipboard dialog on long press. arType chooses both the title source and the location
 * line: type 0 uses the restaurant description, and other types use articleName. The
 * comment_padding gap is hidden when the text is empty, or when the location is missing and there
 * is no rating.
 */
package com.callarix.app.main.card;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.widget.ArticleTopicView;
import com.callarix.model.Article;
import com.callarix.model.ArticleUtils;
import com.callarix.model.PBConvertUtils;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.List;

/**
 * 文章信息card：标题、评分、地点、内容和话题
 *
 */
public class ArticleInfoCard extends Card implements View.OnClickListener
{

	private TextView mTitleView;
	private RatingBar mRatingBar;
	private TextView mLocatonView;
	private TextView mCommentView;
	/**
	 * Every part of the card is read from this article, so it must not be null.
	 */
	private Article mArticle;
	private ArticleTopicView topicView;

	public ArticleInfoCard(Context context, Article article)
	{
		super(context, R.layout.card_article_info);
		this.mArticle = article;
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view)
	{
		super.setupInnerViewElements(parent, view);

		String title = getTitle(mArticle);

		// Example: title "", starLevel 0 and empty articleText hide the card. In that case no
		// child views are looked up, and the view fields stay null.
		if (TextUtils.isEmpty(title) && mArticle.starLevel <= 0 && TextUtils.isEmpty(mArticle.articleText))
		{
			// 啥都木有，整个隐藏
			view.setVisibility(View.GONE);
		}
		else
		{
			mTitleView = (TextView) view.findViewById(R.id.title);
			mRatingBar = (RatingBar) view.findViewById(R.id.ratingbar);
			mLocatonView = (TextView) view.findViewById(R.id.location);
			mCommentView = (TextView) view.findViewById(R.id.comment);
			topicView = (ArticleTopicView) view.findViewById(R.id.article_topics);

			if (TextUtils.isEmpty(title))
			{
				mTitleView.setVisibility(View.GONE);
			}
			else
			{
				mTitleView.setText(title);
				mTitleView.setOnLongClickListener(new View.OnLongClickListener()
				{

					@Override
					public boolean onLongClick(View v)
					{
						// The dialog has a single item, and choosing it copies the text. The which
						// index is not read.
						String[] items = { "复制文本" };
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setItems(items, new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
								cmb.setText(mTitleView.getText().toString());
								PublicUtil.showToast(getContext(), "已复制到剪切版");
							}
						});
						builder.show();
						// Returning false means the long press is not reported as consumed.
						return false;
					}
				});
			}

			if (mArticle.starLevel <= 0)
			{
				mRatingBar.setVisibility(View.GONE);
			}
			else
			{
				mRatingBar.setRating(mArticle.starLevel);
				// The touch listener consumes every touch, so the rating bar can only be viewed,
				// not changed.
				mRatingBar.setOnTouchListener(new View.OnTouchListener()
				{

					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						return true;
					}
				});
			}

			// Type 0 builds a restaurant description. Other types show articleName, or hide the
			// location line when that name is empty.
			if (mArticle.arType == 0)
			{
				setLocation(view);

			}
			else if (TextUtils.isEmpty(mArticle.articleName))
			{
				mLocatonView.setVisibility(View.GONE);

				// 没有美食评价，评论留的空白地方，隐藏
				if (mArticle.starLevel <= 0)
				{
					view.findViewById(R.id.comment_padding).setVisibility(View.GONE);
				}
			}
			else
			{
				mLocatonView.setText(mArticle.articleName);
			}

			if (TextUtils.isEmpty(mArticle.articleText))
			{
				// With no body text, the gap above the comment is hidden along with it.
				view.findViewById(R.id.comment_padding).setVisibility(View.GONE);
				mCommentView.setVisibility(View.GONE);
			}
			else
			{
				mCommentView.setText(PublicUtil.fixTextViewShow(mArticle.articleText));
				mCommentView.setOnLongClickListener(new View.OnLongClickListener()
				{

					@Override
					public boolean onLongClick(View v)
					{
						String[] items = { "复制文本" };
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setItems(items, new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
								cmb.setText(mCommentView.getText().toString());
								PublicUtil.showToast(getContext(), "已复制到剪切版");
							}
						});
						builder.show();
						return false;
					}
				});
			}

			// Topics are stored as bytes and parsed into a list here. A null or empty result hides
			// the topic view.
			List<SollanorProto.TopicInfo> topics = PBConvertUtils.parseTopicsFromByte(mArticle.topics);

			if (topics != null && topics.size() > 0)
			{
				topicView.setVisibility(View.VISIBLE);
				topicView.setTopics(topics);
			}
			else
			{
				topicView.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 设置餐厅描述
	 * 
	 * @param view
	 */
	private void setLocation(View view)
	{
		// An empty description hides the location line. A non-empty one becomes clickable and
		// routes to this card's onClick.
		StringBuilder sb = new StringBuilder(PublicUtil.getResttDesc(mContext, mArticle));

		if (sb.length() > 0)
		{
			mLocatonView.setText(sb);
			mLocatonView.setOnClickListener(this);
		}
		else
		{
			mLocatonView.setVisibility(View.GONE);
			// 没有美食评价，评论留的空白地方，隐藏
			if (mArticle.starLevel <= 0)
			{
				view.findViewById(R.id.comment_padding).setVisibility(View.GONE);
			}

		}
	}

	private String getTitle(Article article)
	{
		// arType 0 uses the normal display title and 1 uses the e-buy food name. Any other type
		// gets null, which counts as an empty title above.
		return article.arType == 0 ? ArticleUtils.getNormalArticleDisplayTitle(article)
				: article.arType == 1 ? ArticleUtils.getEBuyFoodName(article) : null;
	}

	@Override
	public void onClick(View v)
	{
		if (v == mLocatonView)
		{

		}
	}
}
