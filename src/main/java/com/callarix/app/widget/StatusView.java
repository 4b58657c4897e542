/*
 * Renders a follow/unfollow button for another user. setUserId reads whether the current user
 * already follows that id and draws the matching state, or hides the view when the id is the
 * logged-in user's own. Each state change re-binds the click listener with the userId and status
 * captured at that moment. A click records a report stat and sends a logged-out user to the login
 * screen. Otherwise it queues a FollowRequest on the application request queue, and only a
 * response with status code 0 flips the state, redrawing the button and re-binding the listener
 * for the next tap.
 */
package com.callarix.app.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.login.OtherLoginActivity;
import com.callarix.config.Profile;
import com.callarix.model.Follow;
import com.callarix.net.request.relation.FollowRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.report.ReportStatTool;
import com.callarix.util.PublicUtil;

public class StatusView extends LinearLayout {
    private final static String TAG = StatusView.class.getSimpleName();
    /**
     * Internal view states; the click handler maps them to FollowRequest's own request type
     * constants rather than sending them directly.
     */
    private final static int STATUS_UNFOLLOW = 0;
    private final static int STATUS_FOLLOWED = 1;

    private TextView mTextView;

    public StatusView(Context context) {
        this(context, null);
    }

    public StatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);

        // Minimum size and padding are given in dp and converted to pixels so the button keeps its
        // physical size across densities; the same padding doubles as the gap between icon and
        // text.
        this.setMinimumWidth(PublicUtil.dip2px(getContext(), 66));
        this.setMinimumHeight(PublicUtil.dip2px(getContext(), 26));
        int padding = PublicUtil.dip2px(getContext(), 6);
        this.setPadding(padding, padding, padding, padding);

        this.mTextView = new TextView(getContext());
        this.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        this.mTextView.setIncludeFontPadding(false);
        this.mTextView.setCompoundDrawablePadding(padding);
        this.mTextView.setSingleLine(true);
        this.addView(mTextView);
    }

    /**
     * The status comes from Follow.isCurUserFollow at call time and stays on screen until a
     * click's request succeeds or setUserId is called again.
     */
    public void setUserId(long userId) {
        updateStatus(userId,
                Follow.isCurUserFollow(getContext(), userId) ? STATUS_FOLLOWED
                        : STATUS_UNFOLLOW);
    }

    private void updateStatus(final long userId, final int status) {
        // On the logged-in user's own id the view is hidden and no new listener is bound.
        if (userId == Profile.getUserId(this.getContext())) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
            if (status == STATUS_UNFOLLOW) {
                showFollowButton();
            } else {
                showUnFollowButton();
            }
            // The listener must be rebuilt after every state change because it captures status;
            // without this a tap would resend the previous request type.
            setOnClickListener(userId, status);
        }
    }

    private void setOnClickListener(final long userId, final int status) {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stat is recorded on every tap, including taps by a logged-out user who is
                // then redirected.
                ReportStatTool.getInstance(getContext()).addReportStat(24);
                if (Profile.isLogin(getContext()) == false) {
                    startOtherLoginActivity();
                } else {
                    // 1 = follow, 2 = unfollow
                    final int reqType = status == STATUS_UNFOLLOW ? FollowRequest.TYPE_FOLLOW
                            : FollowRequest.TYPE_UNFOLLOW;
                    FollowRequest request = new FollowRequest(getContext(), userId, reqType,
                            new Response.Listener<Object>() {
                                @Override
                                public void onResponse(int statusCode, Object response) {
                                    // Any non-zero status code leaves the button as it was, so a
                                    // failed request needs no rollback.
                                    if (statusCode == 0) {
                                        if (StatusView.this != null) {
                                            int newStatus = reqType == FollowRequest.TYPE_FOLLOW ? STATUS_FOLLOWED
                                                    : STATUS_UNFOLLOW;
                                            updateStatus(userId, newStatus);
                                        }
                                    }
                                }
                            });
                    // The request is asynchronous: the button keeps its old look until the
                    // response arrives, so taps before then send the same request type again.
                    SollaNorApplication.getRequestQueue().add(request);
                }
            }
        });
    }

    private void startOtherLoginActivity() {
        Intent intent = new Intent(getContext(), OtherLoginActivity.class);
        // NEW_TASK lets this start from a context that is not an Activity, which Android otherwise
        // rejects.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    private void showFollowButton() {
        this.setBackgroundResource(R.drawable.bg_follow);
        this.mTextView.setTextColor(getContext().getResources().getColor(R.color.white));
        this.mTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_add, 0, 0, 0);
        this.mTextView.setText(R.string.follow);
    }

    /**
     * The followed state removes the add icon by clearing every compound drawable.
     */
    private void showUnFollowButton() {
        this.setBackgroundResource(R.drawable.bg_unfollow);
        this.mTextView.setTextColor(getContext().getResources().getColor(R.color.white));
        this.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        this.mTextView.setText(R.string.followed);
    }

}
