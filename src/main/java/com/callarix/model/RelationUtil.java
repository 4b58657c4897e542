/*
 * Turns ascending user ids into compact RelationSymbol protos for syncing follow and follower
 * lists. Ids are grouped 64 per group: group g covers ids (g-1)*64+1 through g*64. Each id is one
 * bit of a 64-bit bitmap, set at position (id-1)%64. getRelationSymbol packs id lists into
 * begin-id/bitmap pairs, and its two-argument form extends an existing list.
 * sendGetRelationUpdateRequest loads local ids and sends them to the server. deleteGroupRelation
 * clears one group's rows from the local tables.
 */
package com.callarix.model;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.callarix.app.SollaNorApplication;
import com.callarix.net.request.relation.GetRelationUpdateRequest;
import com.callarix.pb.SollanorProto.RelationSymbol;

import java.util.ArrayList;
import java.util.List;

public class RelationUtil {
	public static final String TAG = RelationUtil.class.getSimpleName();

	/**
	 * 获取给定用户所在组的最小id。 关系组按64分；
	 * 
	 * @param id
	 * @return
	 */
	public static long getMinId(long id) {
		// For example, id 70 is in group 2, so this gives (2-1)*64+1 = 65.
		return (getGroupId(id) - 1) * 64 + 1;
	}

	/**
	 * 获取给定用户所在组的最大id。 关系组按64分；
	 * 
	 * @param id
	 * @return
	 */
	public static long getMaxId(long id) {
		// For example, id 70 is in group 2, so this gives 128; id 64 gives 64.
		return getGroupId(id) * 64;
	}

	/**
	 * 获取给定用户所在的组ID，用户被按64一组分组 如：第二组用户：65~128
	 * 
	 * @param id
	 * @return
	 */
	public static long getGroupId(long id) {
		// Rounds id/64 up: id 64 gives 1 and id 65 gives 2; id 0 gives group 0.
		return id / 64 + (id % 64 > 0 ? 1 : 0);
	}

	/**
	 * 获取给定用户在组中的位图索引 id为组中的第一个用户，则索引为0，id+1为索引1
	 * 
	 * @param id
	 * @return
	 */
	public static long getBitIndex(long id) {
		// Returns a mask, not an index: id 65 gives 1 (bit 0) and id 128 gives 1<<63. The int cast
		// is safe because the remainder is below 64 for positive ids.
		return 1l << (int) ((id - 1) % 64);
	}

	/**
	 * 给定组id，使用proto list创建RelationSymbol
	 * 
	 * @param ids
	 * @return
	 */
	public static RelationSymbol getGroupRelationSymbol(List<Long> ids) {
		RelationSymbol rs = null;
		if (ids != null && ids.size() != 0) {
			// The begin id is the first id as given, not rounded down to its group start.
			long groupId = ids.get(0);
			RelationSymbol.Builder builder = RelationSymbol.newBuilder();
			builder.setBeginId(groupId);
			Long bitmap = 0l;
			for (Long id : ids) {
				bitmap |= getBitIndex(id);
			}
			builder.setBitmap(bitmap);
			rs = builder.build();
		}
		return rs;
	}

	/**
	 * 使用proto list创建RelationSymbol list
	 * 
	 * @param ids
	 * @return
	 */
	public static List<RelationSymbol> getRelationSymbol(List<Long> ids) {
		List<RelationSymbol> rsList = null;
		if (ids != null && ids.size() != 0) {
			rsList = new ArrayList<RelationSymbol>();
			// 先将前64个用户放入builder
			RelationSymbol.Builder builder = RelationSymbol.newBuilder();
			long start = ids.get(0);
			// Rounds the first id down to its group start: id 70 gives index 1, so the start is
			// 65.
			int index = (int) ((start - 1) / 64);
			start = index * 64 + 1;
			builder.setBeginId(start);
			// 标记比较的最大用户id
			long maxId = getMaxId(start);
			// 标记Bitmap
			Long bitMap = 0l;
			// Relies on ascending ids. An id past maxId closes the current symbol and opens a new
			// one whose begin id is that id itself. For example, [3, 70, 71] gives {begin 1,
			// bitmap 1<<2} and {begin 70, bitmap (1<<5)|(1<<6)}.
			for (Long id : ids) {
				if (id <= maxId) {
					bitMap |= getBitIndex(id);
				} else {
					builder.setBitmap(bitMap);
					rsList.add(builder.build());
					builder = RelationSymbol.newBuilder();
					builder.setBeginId(id);
					bitMap = 0l;
					bitMap |= getBitIndex(id);
					maxId = getMaxId(id);
				}
			}
			// 加入最后一个builder
			builder.setBitmap(bitMap);
			rsList.add(builder.build());
		}
		return rsList;
	}

	/**
	 * 在原来关系符号的基础上，增加产生新的关系符号<br>
	 * <br>
	 * ids为null或为空时原样返回rsList；rsList为null时直接按ids生成
	 * 
	 * @param rsList
	 * @param ids
	 * @return
	 */
	public static List<RelationSymbol> getRelationSymbol(
			List<RelationSymbol> rsList, List<Long> ids) {
		// Empty or null ids return rsList unchanged, even if rsList is null.
		if (ids == null || ids.size() == 0) {
			return rsList;
		}

		if (rsList == null || ids.size() == 0) {
			rsList = getRelationSymbol(ids);
			return rsList;
		}

		// 1. 取当前rsList的最后一个进行组合
		// 在新获取关系符号之前，某些组内关系可能已经被删除，
		// 所以需要通过id进行计算获取新的minid和maxid
		RelationSymbol lastRs = rsList.get(rsList.size() - 1);
		long beginId = lastRs.getBeginId();
		// maxId is recomputed from the last symbol's begin id, so new ids up to that group's end
		// merge into it.
		long maxId = getMaxId(beginId);

		// 组内BitMap
		Long bitMap = 0l;
		// 给lastRb开一个构造器
		RelationSymbol.Builder builder = null;

		// 查看id列表中第一个用户id
		Long firstId = ids.get(0);
		// The first id decides whether to reopen the last symbol. If so, its bitmap is kept and
		// the old entry is removed from the caller's list, which is changed in place and then
		// returned.
		if (firstId <= maxId) {
			// 说明可以在同一个RelationSymbol中
			// 给lastRb开一个构造器
			builder = RelationSymbol.newBuilder(lastRs);
			bitMap = lastRs.getBitmap();
			bitMap |= getBitIndex(firstId);
			// 从list中删除lastRs,因为lastRs会被新构造的builder构造出来替代
			rsList.remove(lastRs);
		} else {
			// 否则要重新开一个builder
			builder = RelationSymbol.newBuilder();
			builder.setBeginId(firstId);
			bitMap |= getBitIndex(firstId);
			maxId = getMaxId(firstId);
		}

		// 模拟getRelationSymbol方法
		for (int i = 1; i < ids.size(); i++) {
			// 再次遍历时跳过第一个
			long currentId = ids.get(i);
			if (currentId <= maxId) {
				bitMap |= getBitIndex(currentId);
			} else {
				builder.setBitmap(bitMap);
				rsList.add(builder.build());
				builder = RelationSymbol.newBuilder();
				builder.setBeginId(currentId);
				bitMap = 0l;
				bitMap |= getBitIndex(currentId);
				maxId = getMaxId(currentId);
			}
		}

		// 添加最后一个Symbol
		builder.setBitmap(bitMap);
		rsList.add(builder.build());

		return rsList;
	}

	/**
	 * 自动从数据库中加载关系用户集合，与客户端的关系集合进行比较
	 * 
	 * @param ctx
	 * @param loginUserId
	 * @param type
	 */
	public static void sendGetRelationUpdateRequest(Context ctx,
			long loginUserId, int type) {
		// The symbols carry every locally stored relation id of the given type. Any type other
		// than Follow.TYPE reads the followers table. An empty table leaves the symbol list null.
		GetRelationUpdateRequest req = new GetRelationUpdateRequest(ctx,
				loginUserId, null);
		req.setType(type);
		List<Long> ids = null;
		if (type == Follow.TYPE)
			ids = Follow.getUserFollowIds(loginUserId);
		else
			ids = Followers.getUserFollowersIds(loginUserId);

		List<RelationSymbol> rsList = getRelationSymbol(ids);

		req.setRelationSymbols(rsList);
		SollaNorApplication.getRequestQueue().add(req);
	}

	/**
	 * 依据 id 删除组关系
	 * 
	 * @param loginUserId
	 * @param type
	 * @param id
	 */
	public static void deleteGroupRelation(long loginUserId, int type, long id) {
		// BETWEEN is inclusive, so id 70 deletes relation_id 65 through 128 for this master user.
		long minId = getMinId(id);
		long maxId = getMaxId(id);

		Class<? extends Model> clazz = null;
		if (type == Follow.TYPE)
			clazz = Follow.class;
		else
			clazz = Followers.class;
		// 删除该组内符合主id的数据
		new Delete().from(clazz).where(
				"master_user_id=" + loginUserId + " and relation_id between "
						+ minId + " and " + maxId).execute();
	}
}
