/*
 * Shows up to four recommended users in a card, with a button that picks another set. The
 * constructor sends the request through the app's request queue with the caller's listener. That
 * listener is expected to pass the users to setRecUsers, because setupInnerViewElements fills the
 * slots from users through changeAnother. Each filled slot keeps its user as a tag, and tapping
 * the slot opens that user's center.
 */
package com.callarix.app.main.card;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.user.GuestUserCenterActivity;
import com.callarix.app.widget.StatusView;
import com.callarix.app.widget.portaitview.PortraitView;
import com.callarix.net.request.relation.GetDarenRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.List;
import java.util.Random;

/**
 * 
 * DESC：显示推荐达人card
 * 
 *
 */
public class DarenCard extends Card implements View.OnClickListener
{

	private List<SollanorProto.RecAttUser> users;
	/**
	 * Four slot views, filled in order by changeAnother.
	 */
	private View[] items;
	private View exchange;
	private Random random = new Random();

	public DarenCard(Context context, Response.Listener<SollanorProto.SCGetRecAttUsersRet> listener)
	{
		super(context, R.layout.card_daren);

		// The card does not keep the response itself. Only setRecUsers gives it users.
		requestDaren(listener);
	}

	private static final int DAREN_SHOW_COUNT = 4;

	/**
	 * Stores the list without redrawing. The users appear on the next setup or the next exchange
	 * tap.
	 */
	public void setRecUsers(List<SollanorProto.RecAttUser> users)
	{
		this.users = users;
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view)
	{
		super.setupInnerViewElements(parent, view);
		// DAREN_SHOW_COUNT has to match the four slot ids found below.
		items = new View[DAREN_SHOW_COUNT];
		items[0] = view.findViewById(R.id.user_item_1);
		items[1] = view.findViewById(R.id.user_item_2);
		items[2] = view.findViewById(R.id.user_item_3);
		items[3] = view.findViewById(R.id.user_item_4);

		exchange = view.findViewById(R.id.exchange);
		exchange.setOnClickListener(this);
		changeAnother();
	}

	public void requestDaren(Response.Listener<SollanorProto.SCGetRecAttUsersRet> listener)
	{
		GetDarenRequest request = new GetDarenRequest(getContext(), listener);
		SollaNorApplication.getRequestQueue().add(request);
	}

	private void changeAnother()
	{
		if (users != null && users.size() > 0)
		{
			int size = users.size();
			// With four users or fewer, slots are filled in order and the rest are set to GONE.
			// For example, with 2 users, slots 0 and 1 show and slots 2 and 3 hide, and exchange
			// shows the same two again.
			if (size <= DAREN_SHOW_COUNT)
			{
				int length = items.length;
				for (int i = 0; i < length; i++)
				{
					if (i <= size - 1)
					{
						items[i].setVisibility(View.VISIBLE);
						setUserView(users.get(i), items[i]);
					}
					else
					{
						items[i].setVisibility(View.GONE);
					}
				}
			}
			else
			{
				int count = DAREN_SHOW_COUNT;
				// Picked indices are kept in a comma-wrapped string such as ",3,0,". Wrapping the
				// check in commas stops 1 from matching 11.
				String lastIndex = ",";
				while (count > 0)
				{
					int index = random.nextInt(size);
					if (!lastIndex.contains("," + index + ","))
					{
						// Slot items.length - count runs from 0 while count goes from 4 to 1. The
						// loop ends because more than four distinct indices exist.
						setUserView(users.get(index), items[items.length - count]);
						--count;
						lastIndex += index + ",";
					}
				}
			}
		}
	}

	private void setUserView(SollanorProto.RecAttUser user, View userItem)
	{
		// The tag is read back in onClick to find the user.
		userItem.setTag(user);
		userItem.setOnClickListener(this);
		PortraitView image = (PortraitView) userItem.findViewById(R.id.image);
		TextView name = (TextView) userItem.findViewById(R.id.name);
		TextView postCount = (TextView) userItem.findViewById(R.id.postCount);
		StatusView status = (StatusView) userItem.findViewById(R.id.status);
		image.setPortrait(user.getUser().getUserId(),
				PublicUtil.convertUrl(user.getUser().getPicUrl(), true), 0, user.getUser().getIsV());
		name.setText(user.getUser().getNickName());
		status.setUserId(user.getUser().getUserId());
		postCount.setText(userItem
				.getResources()
				.getString(R.string.daren_share_count_str, user.getArticleCount()));
	}

	@Override
	public void onClick(View v)
	{
		if (v == exchange)
		{
			changeAnother();
		}
		else
		{
			// Any other view with this listener is a user slot. The cast needs the card's context
			// to be an Activity.
			SollanorProto.RecAttUser user = (SollanorProto.RecAttUser) v.getTag();
			GuestUserCenterActivity.startGuestUserCenterActivity((Activity) getContext(), user.getUser().getUserId());
		}
	}
}
