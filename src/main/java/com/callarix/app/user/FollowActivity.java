/*
 * Lists the accounts a user follows, read from the local Follow table through a CursorLoader,
 * while asking the server to refresh those relations. The list grows by pages of 20: scrolling to
 * the last row restarts the loader with a limit 20 above the current row count. Tapping a row
 * opens that user's guest page, and a FollowStatusChangeEvent rebinds the visible rows. The
 * activity finishes at once when no user id is passed.
 */
package com.callarix.app.user;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.content.ContentProvider;
import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.widget.StatusView;
import com.callarix.app.widget.TitleBar;
import com.callarix.app.widget.portaitview.PortraitView;
import com.callarix.event.FollowStatusChangeEvent;
import com.callarix.model.Follow;
import com.callarix.model.RelationUtil;

import de.greenrobot.event.EventBus;

public class FollowActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String EXTRA_USER_ID = "user_id";
    private static final String TAG = FollowActivity.class.getSimpleName();

    /**
     * Puts only the user id in the intent, under EXTRA_USER_ID; onCreate closes the screen when it
     * is missing.
     */
    public static void startFollowActivity(Context context, long userId, int type) {
        Intent intent = new Intent(context, FollowActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        context.startActivity(intent);
    }

    private ListView mListView;
    private FollowCursorAdapter mAdapter;
    private long userId;


    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_followers);
        mTitleBar = new TitleBar.Builder(this, ActionBarStyle.WHITE)
        .leftIcon(R.drawable.ico_back_light)
        .title(R.string.follow)
        .build();

        mListView = (ListView) findViewById(R.id.list);
        mAdapter = new FollowCursorAdapter(this);
        mListView.setAdapter(mAdapter);

        // -1 marks a missing extra; layout and adapter are already set up, but no loading starts.
        userId = getIntent().getLongExtra(EXTRA_USER_ID, -1);
        if (userId == -1) {
            finish();
        } else {
            // Type 1 is the relation kind requested here; FollowersActivity passes 2.
            RelationUtil.sendGetRelationUpdateRequest(getApplicationContext(), userId, 1);

            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                // Index one past the last visible row, updated on every scroll callback.
                private int mLastVisiableItem;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The bottom is reached when that index equals the row count: with 20 rows,
                    // first visible 12 and 8 visible, 12 + 8 = 20 triggers a reload.
                    if (scrollState == SCROLL_STATE_IDLE && mLastVisiableItem == view.getCount()) {
                        // scroll-down, load more
                        getSupportLoaderManager().restartLoader(0, null, FollowActivity.this);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                    mLastVisiableItem = firstVisibleItem + visibleItemCount;
                }
            });

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItemAtPosition goes through the adapter's getItem, which turns the cursor
                    // row into a Follow.
                    Follow user = (Follow) parent.getItemAtPosition(position);
                    Intent intent = new Intent(getApplicationContext(), GuestUserCenterActivity.class);
                    intent.putExtra("userId", user.userId);
                    startActivity(intent);
                }

            });

            // The first load has an empty adapter, so its limit is 0 + 20 = 20 rows.
            getSupportLoaderManager().restartLoader(0, null, this);

            // The check prevents a second registration of the same subscriber.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    public void onEventMainThread(FollowStatusChangeEvent event) {
        // Rebinding calls setUserId again on each visible StatusView.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows belong to userId and are sorted by relation_id descending, and the limit and offset
        // ride inside the sort-order string. The offset is always 0, so each load rereads from the
        // top one page larger: with 40 rows shown the clause ends in limit 60 offset 0.
        return new CursorLoader(getApplicationContext(),
                ContentProvider.createUri(Follow.class, null),
                null,
                "master_user_id = " + userId,
                null,
                "relation_id desc limit " + (mAdapter.getCount() + 20) + " offset " + 0);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor, leaving it to the loader that owns it.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }


    class FollowCursorAdapter extends CursorAdapter {

        public FollowCursorAdapter(Context context) {
            // Starts without a cursor and with flags 0, so the adapter itself neither requeries
            // nor observes content changes; new data comes only through the loader callbacks.
            super(context, null, 0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            Follow user = new Follow();
            // A fresh Follow is filled from the current row on every bind.
            user.loadFromCursor(cursor);
            holder.portraitView.setPortrait(user.userId, user.portrait, 0, user.isVerify);
            holder.nameView.setText(user.nickName);
            holder.statusView.setUserId(user.userId);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated without a parent, so layout parameters on the row's root element are not
            // applied.
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_followers, null);
            ViewHolder holder = new ViewHolder();
            holder.portraitView = (PortraitView)view.findViewById(R.id.portrait);
            holder.nameView = (TextView)view.findViewById(R.id.name);
            holder.statusView = (StatusView)view.findViewById(R.id.status);
            view.setTag(holder);
            return view;
        }

        @Override
        public Follow getItem(int position) {
            // The base class returns the cursor moved to the position; it is copied into a new
            // Follow, or null is returned when there is no cursor.
            Object obj = super.getItem(position);
            Follow follow = null;
            if (obj instanceof Cursor) {
                follow = new Follow();
                follow.loadFromCursor((Cursor)obj);
            }
            return follow;
        }

    }

    /**
     * Caches the row's child views on the view tag so bindView skips findViewById.
     */
    class ViewHolder {
        PortraitView portraitView;
        TextView nameView;
        StatusView statusView;
    }
}
