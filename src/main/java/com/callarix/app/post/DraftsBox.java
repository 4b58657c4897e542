/*
 * Keeps a single post draft in the ActiveAndroid drafts table and offers helpers to read it, test
 * for it and clear it. save empties the table before writing, so only the latest draft remains.
 * clear deletes the rows and also the post and cut image directories.
 */
package com.callarix.app.post;

import android.database.Cursor;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.callarix.app.post.managers.PhotoOperationRecord;
import com.callarix.app.widget.tags.EditTagUtil;
import com.callarix.config.Constants;
import com.callarix.model.Drafts;
import com.callarix.model.PBConvertUtils;
import com.callarix.pb.SollanorProto;
import com.callarix.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DraftsBox {

	/**
	 * 保存草稿箱
	 */
	public static void save(String comment, String title, float rate,
			SollanorProto.TopicInfo topic, List<PhotoOperationRecord> imgData, byte[] location) {
		// 保存
		new Delete().from(Drafts.class).execute();
		Drafts drafts = new Drafts();
		drafts.title = title;
		drafts.address = location;
		drafts.comment = comment;
		drafts.rate = rate;
		// The topic is stored as protobuf bytes; a null topic leaves that column unset.
		if (topic != null) {
			drafts.topicInfo = topic.toByteArray();
		}

		if (imgData != null) {
			List<SollanorProto.PicInfo> imgInfos = new ArrayList<SollanorProto.PicInfo>(imgData.size());
			
			for (int i = 0; i < (imgData.size()); i++) {
				PhotoOperationRecord photoOpera = imgData.get(i);
				// Records without a filtered path are skipped, so the stored list can be shorter
				// than imgData; a missing watermark becomes "" and null tags become an empty list.
				if(TextUtils.isEmpty(photoOpera.getFilterPath())){
					continue;
				}
				SollanorProto.PicInfo.Builder pb = SollanorProto.PicInfo.newBuilder();
				pb.setName("");
				pb.setUrl(photoOpera.getFilterPath());
				pb.setWaterMarkUrl(TextUtils.isEmpty(photoOpera
						.getWaterPath()) ? "" : photoOpera.getWaterPath());
				pb.addAllTags(photoOpera.getTag() == null ? new ArrayList<SollanorProto.PicTag>(0)
						: EditTagUtil.entityToPicTags(photoOpera.getTag()));
				imgInfos.add(pb.build());
	
			}
			// The whole picture list is serialized into a single byte field.
			drafts.picInfos = PBConvertUtils.picInfoListToPicBytes(imgInfos);
		}
		drafts.save();
	}
	
   public static List<Drafts> getDrafts(){
		// Reads every row of the raw table and fills a Drafts object from each one through
		// loadFromCursor, then closes the cursor after the loop.
		Cursor c = ActiveAndroid.getDatabase().query("drafts", null, null, null, null, null, null);
		List<Drafts> results = new ArrayList<Drafts>(c.getCount());
		while (c.moveToNext()) {
			Drafts entity = new Drafts();
			entity.loadFromCursor(c);
			results.add(entity);
		}
		c.close();
		return results;
	}
	public static boolean hasDrafts() {
		boolean result = false;
		Cursor c = ActiveAndroid.getDatabase().query("drafts", null, null, null, null, null, null);
		// Any row at all counts as an existing draft.
		result = c.getCount() > 0;
		c.close();
		return result;
	}

	public static void clear() {
		new Delete().from(Drafts.class).execute();
		FileUtils.deleteDir(new File(Constants.POST_IMG_DIR));
		FileUtils.deleteDir(new File(Constants.CUT_IMG_DIR));
	}
}
