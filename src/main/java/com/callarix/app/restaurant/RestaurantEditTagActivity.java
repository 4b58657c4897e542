/*
 * Lets the user pick restaurant tags: a top container holds standard tags from the intent plus the
 * user's own tags, and below it category groups built from a content-provider cursor offer tags to
 * select. onCreate fills the standard tags, starts the cursor loader and enqueues a tag fetch.
 * Each finished load rebuilds the groups, then loadData refills the user's tags and marks them
 * selected in the groups. Selecting or deselecting a group tag updates the top container and the
 * per-user store in TagsForRestt, then either sends the whole list to the server or keeps it
 * locally, and posts RefreshTagsForResttEvent.
 */
package com.callarix.app.restaurant;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.widget.RestaurantEditTagContainer;
import com.callarix.config.Profile;
import com.callarix.event.RefreshTagsForResttEvent;
import com.callarix.model.PBConvertUtils;
import com.callarix.model.TagsForRestt;
import com.callarix.model.restaurant.RestaurantTag;
import com.callarix.net.request.restaurant.GetRestTagRequest;
import com.callarix.net.request.restaurant.ModifyUserResttTagRequest;
import com.callarix.util.PublicUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class RestaurantEditTagActivity extends BaseActivity implements View.OnClickListener,
		RestaurantEditTagContainer.OnItemClickListener, RestaurantEditTagContainer.OnTagChangedListener,
		LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Loader id; onCreate calls restartLoader, so the cursor is queried again each time the
	 * activity is created.
	 */
	private static final int LOADER_RESTAURANT_TAG = 0;
	/**
	 * Cap on user-added tags, counted as the top container's tag count minus the number of
	 * standard tags.
	 */
	private static final int MAX_TAG = 10;
	/**
	 * Intent extra key for a String array of standard tags shown in the top container.
	 */
	public final static String STANDAR_TAG_EXTRA = "standarTags";
	private View close;
	private RestaurantEditTagContainer tagContainer;
	private TextView edit_tag_btn;
	private String[] standars;
	private LinearLayout tagContentContainer;
	private long userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_restaurant_tag);
		standars = getIntent().getStringArrayExtra(STANDAR_TAG_EXTRA);
		userId = Profile.getUserId(this);
		close = findViewById(R.id.close);
		close.setOnClickListener(this);
		tagContainer = (RestaurantEditTagContainer) findViewById(R.id.tagContainer);
		edit_tag_btn = (TextView) findViewById(R.id.edit_tag_btn);
		edit_tag_btn.setOnClickListener(this);
		// Standard tags go in with the flag false, unlike the user tags that loadData adds with
		// true.
		if (standars != null) {
			for (int i = 0; i < standars.length; i++) {
				tagContainer.addTag(standars[i], false);
			}
		}
		tagContainer.setOnTagChangedListener(this);
		tagContentContainer = (LinearLayout) findViewById(R.id.tag_content_container);
		getSupportLoaderManager().restartLoader(LOADER_RESTAURANT_TAG, null, this);
		getTagDatas();
	}
	
	/**
	 * Only enqueues the request; this class does not read its response.
	 */
	private void getTagDatas(){
		GetRestTagRequest request = new GetRestTagRequest(null);
		SollaNorApplication.getRequestQueue().add(request);
	}

	/**
	 * Tries each category group in turn and stops at the first whose selecteTag returns true for
	 * the tag, returning true. It returns false when there are no groups or no group reports a
	 * match.
	 */
	private boolean selectTags(final String tag, boolean isSelect) {
		boolean state = false;
		int childCount = tagContentContainer.getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				RestaurantEditTagContainer tagView = (RestaurantEditTagContainer) tagContentContainer.getChildAt(i).findViewById(
						R.id.tag_item_container);
				if (state || tagView.selecteTag(tag, isSelect)) {
					state = true;
					break;
				}
			}
		}
		return state;
	}

	/**
	 * Clears the user's tags from the top container and re-adds the list stored for userId, also
	 * selecting each one in the groups. It must run after the groups are rebuilt so that the
	 * selections land on the new views.
	 */
	private void loadData() {
		tagContainer.removeAllEditable();
		List<String> tags = TagsForRestt.loadNormalTagsByUserId(userId);
		if (tags != null) {
			int size =  tags.size();
			for(int i = 0;i < size;i++){
				String tag = tags.get(i);
				tagContainer.addTag(tag,true);
				selectTags(tag,true);
			}
		}
	}

	/**
	 * For any id other than -1, the full list from the top container, standard tags included, is
	 * sent to the server. With -1, each tag is written to the local store under that id.
	 */
	private void finishModifyTags() {
		List<String> tags = tagContainer.getTags();
		if (userId != -1) {
			ModifyUserResttTagRequest request = new ModifyUserResttTagRequest(null,tags);
			SollaNorApplication.getRequestQueue().add(request);
		} else {
			int size = tags.size();
			for(int i =0;i < size;i++){
				TagsForRestt.addTagByUserId(userId,tags.get(i));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Leaving edit mode is what commits the tags to the server or the local store.
		if (v == edit_tag_btn) {
			tagContainer.toggleEditMode();
			if (tagContainer.isEditMode()) {
				edit_tag_btn.setText(R.string.finish);
			} else {
				edit_tag_btn.setText(R.string.edit_tag_btn);
				finishModifyTags();
			}
		} else if (v == close) {
			finish();
		}
	}

	/**
	 * Called by a group container when one of its tags is toggled. Adding is refused once the
	 * user-added count reaches MAX_TAG. For example, with 2 standard tags and 12 tags in the top
	 * container, 12 - 2 = 10 is not below 10, so the tag is unselected again in its group and a
	 * toast is shown.
	 */
	@Override
	public void onItemClicked(RestaurantEditTagContainer container, final String tag,
			boolean selected) {
		boolean state = false;
		if (selected) {
			int standarCount = 0;
			if (standars != null) {
				standarCount = standars.length;
			}
			if (tagContainer.getTagCount() - standarCount < MAX_TAG) {
				state = tagContainer.addTag(tag, true);
				TagsForRestt.addTagByUserId(userId, tag);
			} else {
				container.selecteTag(tag, false);
				PublicUtil.showToast(this, R.string.more_than_12_tag);
			}
		} else {
			state = tagContainer.deleteTag(tag);
			TagsForRestt.deteleOneTagByUserId(userId, tag);
		}
		// Only a change that the top container accepted is synced and announced.
		if (state) {
			if (userId != -1) {
				finishModifyTags();
			} else if (selected) {
				TagsForRestt.addTagByUserId(userId, tag);
			}
			EventBus.getDefault().post(new RefreshTagsForResttEvent());
		}
	}

	@Override
	public void onTagAdded(String tag) {
		// Do nothing;
	}

	/**
	 * Deleting a tag from the top container also unselects it in its group, removes it from the
	 * store and announces the change.
	 */
	@Override
	public void onTagDelete(String tag) {
		selectTags(tag, false);
		TagsForRestt.deteleOneTagByUserId(userId, tag);
		EventBus.getDefault().post(new RefreshTagsForResttEvent());
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Column 0 holds the group title and column 1 a serialized string-list blob;
		// onLoadFinished reads both by index.
		final String[] projection = { "type", "tags" };
		return new CursorLoader(this, RestaurantTag.REST_TAG_URI, projection, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Every group is rebuilt from scratch on each load, and a row with a null or empty blob
		// gets no group.
		if (data != null) {
			tagContentContainer.removeAllViews();
			while (data.moveToNext()) {
				final String tag = data.getString(0);
				byte[] tagDatas = data.getBlob(1);
				if (tagDatas != null && tagDatas.length > 0) {
					List<String> tagContents = PBConvertUtils.parseBytesToStringList(tagDatas);
					View view = getLayoutInflater().inflate(R.layout.restaurant_tag_item,
							tagContentContainer, false);
					TextView name = (TextView) view.findViewById(R.id.tag_item_name);
					// This local shadows the tagContainer field; it is the group's own container,
					// not the top one.
					RestaurantEditTagContainer tagContainer = (RestaurantEditTagContainer) view
							.findViewById(R.id.tag_item_container);
					tagContainer.setItemClickable(true);
					name.setText(tag);
					int contentLength = tagContents.size();
					for (int j = 0; j < contentLength; j++) {
						tagContainer.addTag(tagContents.get(j), true);
					}
					tagContainer.setMaxColumn(3);
					tagContainer.setOnItemClickListener(this);
					tagContentContainer.addView(view);
					PBConvertUtils.parseBytesToStringList(tagDatas);
				}
			}
			// Runs after the groups exist so that selectTags can mark the user's tags in them.
			loadData();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
}
