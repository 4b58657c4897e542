/*
 * TextView that renders a list of topics as clickable "#text#" tags separated by two spaces, each
 * opening its topic's detail screen when tapped. The constructor installs a LinkMovementMethod so
 * taps reach the ClickableSpans. setTopics clears the text and then appends one spanned tag per
 * topic.
 */
package com.callarix.app.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.topics.TopicDetailActivity;
import com.callarix.pb.SollanorProto;

import java.util.List;

public class ArticleTopicView extends TextView {

	public ArticleTopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMovementMethod(new LinkMovementMethod());
	}

	public void setTopics(List<SollanorProto.TopicInfo> topics) {

		// Clearing first means a null or empty list leaves the view blank.
		setText("");

		int len = 0;
		if (topics != null) {
			len = topics.size();
		}

		if (len > 0) {
			for (int i = 0; i < len; i++) {

				// The separator goes before every tag but the first, so topics "a" and "b" give
				// "#a#  #b#".
				if (i > 0) {
					append("  ");
				}
				SollanorProto.TopicInfo topic = topics.get(i);
				String tag = "#" + topic.getTopicText() + "#";

				SpannableString ss = new SpannableString(tag);
				// The span covers the whole tag, including both '#' marks.
				TopicSpan span = new TopicSpan(topic);
				ss.setSpan(span, 0, tag.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				append(ss);
			}
		}
	}

	class TopicSpan extends ClickableSpan {

		private SollanorProto.TopicInfo topic;

		public TopicSpan(SollanorProto.TopicInfo topic) {
			this.topic = topic;
		}

		@Override
		public void onClick(View widget) {
			// Stores the tapped topic on the widget under R.id.tag before launching its detail
			// screen.
			widget.setTag(R.id.tag, topic);
			TopicDetailActivity.launch(getContext(), topic);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(getResources().getColor(R.color.theme_color));// 设置颜色
			ds.setUnderlineText(false); // 不显示下划线
		}
	}
}
