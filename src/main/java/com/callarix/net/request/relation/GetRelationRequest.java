/*
 * Fetches a page of follow or follower entries with command 402, starting at beginId, and stores
 * them off the calling thread. refreshdb wraps the body and the request's ids in a
 * RelationSaveTask and hands it to one static single-thread executor, so saves from all instances
 * run one at a time in submission order. Each task replaces a group of stored rows with the page
 * inside a transaction. It then posts a FollowStatusChangeEvent if the list belongs to the login
 * user.
 */
package com.callarix.net.request.relation;

import android.content.Context;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.callarix.config.Profile;
import com.callarix.event.FollowStatusChangeEvent;
import com.callarix.model.Follow;
import com.callarix.model.Followers;
import com.callarix.model.RelationUtil;
import com.callarix.net.request.PBRequest;
import com.callarix.net.shortconn.Request;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMessage;
import com.callarix.pb.SollanorProto;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 获取关注或者被关注列表
 */
public class GetRelationRequest extends
		PBRequest<SollanorProto.SCGetRelationRet> {

	private final Context mContext;
	private static final String TAG = GetRelationRequest.class.getSimpleName();
	private long userId;
	private int type;
	private long loginUserId;
	/**
	 * Paging start sent to the server; stays 0 unless setBeginId is called.
	 */
	private long beginId;

	public GetRelationRequest(Context context, long userId,
			Response.Listener<SollanorProto.SCGetRelationRet> listener) {
		super(SollanorProto.SCGetRelationRet.getDefaultInstance(), listener);
		this.mContext = context.getApplicationContext();
		this.userId = userId;
        this.loginUserId = Profile.getUserId(context);
		setPriority(Request.Priority.LOW);
	}

	public GetRelationRequest setBeginId(long beginId) {
		this.beginId = beginId;
		return this;
	}

	// 1是获取关注列表，2是获取被关注列表
	public GetRelationRequest setType(int type) {
		this.type = type;
		return this;
	}

	@Override
	protected byte[] getRequestBody() {
		SollanorProto.CSGetRelation.Builder builder = SollanorProto.CSGetRelation
				.newBuilder();
		builder.setType(type).setBeginId(beginId);
		// The user id is left out of the body when the list is the login user's own.
		if (userId != loginUserId) {
			builder.setUserid(userId);
		}
		return builder.build().toByteArray();
	}

	@Override
	protected void buildRequestHeader(
			SollanorMessage.MsgHeader.Builder builder) {
		builder.setCmdId(402).setUserId(Profile.getUserId(mContext))
				.setToken(Profile.getToken()).setGuid(Profile.getGUID(mContext));
	}

	@Override
	protected void refreshdb(final int statusCode, final SollanorMessage.MsgHeader header,
			final SollanorProto.SCGetRelationRet mBody) {
		// Returns at once; type and ids are copied into the task now, so later setter calls don't
		// change what it saves.
		worker.execute(new RelationSaveTask(type, mBody, userId, loginUserId));
	}

    /**
     * Builds worker threads named RelationWriter-1, RelationWriter-2 and so on, each non-daemon
     * and at minimum priority.
     */
    private static class RelationWriteFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;

        RelationWriteFactory(String namePrefix) {
            SecurityManager s = System.getSecurityManager();
            // The security manager's thread group is used when one is installed, otherwise the
            // creating thread's group.
            group = (s != null) ? s.getThreadGroup() : Thread
                    .currentThread().getThreadGroup();
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r, namePrefix
                    + threadNumber.getAndIncrement(), 0);
            if (t.isDaemon())
                t.setDaemon(false);
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    }
	
	/**
	 * Static, so every GetRelationRequest shares one writer thread and its queue.
	 */
	private static final ExecutorService worker = newSynchronousWorkers();
	
	private static ExecutorService newSynchronousWorkers(){
		ThreadFactory tf = new RelationWriteFactory("RelationWriter-");
		// One core and one maximum thread with an unbounded LinkedBlockingQueue: tasks never run
		// in parallel and are queued rather than rejected.
		ThreadPoolExecutor tpe = new ThreadPoolExecutor(1, 1, 
				10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), tf);
		return tpe;
	}
	
	/**
	 * 在单个子线程中保存关系数据到数据库。
	 * */
	static class RelationSaveTask implements Runnable{
		private long userId;
		private int type;
		private SollanorProto.SCGetRelationRet mBody;
		private long loginUserId;
 
		public RelationSaveTask(int type, SollanorProto.SCGetRelationRet body, long userId, long loginUserId) {
			this.type = type;
			this.userId = userId;
			this.mBody = body;
			this.loginUserId = loginUserId;
		}

		@Override
		public void run() {
			// A type equal to Follow.TYPE writes Follow rows; any other type writes Followers
			// rows.
			if (type == Follow.TYPE) {
				List<SollanorProto.SmpUserInfo> users = mBody
						.getUserlistList();
				ActiveAndroid.beginTransaction();
				try {
					// An empty page skips the delete and the saves, but the empty transaction
					// still commits.
					if (users != null && users.size() > 0) {
						RelationUtil.deleteGroupRelation(userId, type, users.get(0).getRlid());
						for (SollanorProto.SmpUserInfo user : users) {
							Follow follow = Follow.SmpUserInfoToFollow(userId, user);
							follow.save();
							Log.d(TAG,"id:"+user.getRlid());
						}
					}
					ActiveAndroid.setTransactionSuccessful();
				} finally {
					ActiveAndroid.endTransaction();
				}
			} else {
				List<SollanorProto.SmpUserInfo> users = mBody
						.getUserlistList();
				ActiveAndroid.beginTransaction();
				try {
					if (users != null && users.size() > 0) {
						RelationUtil.deleteGroupRelation(userId, type, users.get(0).getRlid());
						for (SollanorProto.SmpUserInfo user : users) {
							Followers followers = Followers
									.SmpUserInfoToFollowers(userId, user);
							followers.save();
						}
					}
					ActiveAndroid.setTransactionSuccessful();
				} finally {
					ActiveAndroid.endTransaction();
				}
			}
			// The event is posted from the writer thread, after the transaction has ended.
			if (userId == loginUserId) {
				EventBus.getDefault().post(
						new FollowStatusChangeEvent());
			}
		}
	}
}
