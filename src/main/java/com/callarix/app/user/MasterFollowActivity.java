package com.callarix.app.user;

/**
 * The follow list of the logged-in user's own profile (ProfileHeadCard, ProfileUserView open it
 * with "user_id" when the viewed user is the logged-in one). The list, its paging and the follow
 * buttons are FollowActivity's.
 */
public class MasterFollowActivity extends FollowActivity {
}
