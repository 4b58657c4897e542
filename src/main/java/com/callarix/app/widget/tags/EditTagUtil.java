/*
 * Converts one TagDataEntity to and from the list of typed PicTag protobuf entries that stores it,
 * formats prices held in hundredths as decimal strings, and opens EditTagActivity for a result.
 * entityToPicTags writes one entry per field with type 5 first, and picTagsToEntity reads them
 * back by type. A round trip therefore keeps name, hint, price, support type and position. The
 * edited tag comes back through onActivityResult under EDIT_TAG_ACTIVITY_REQUEST_CODE.
 */
package com.callarix.app.widget.tags;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.util.Log;

import com.callarix.app.post.EditTagActivity;
import com.callarix.pb.SollanorProto;
import com.callarix.util.CurrencyUtil;

import java.util.ArrayList;
import java.util.List;

public class EditTagUtil {
	public static final int EDIT_TAG_ACTIVITY_REQUEST_CODE = 1001;

	public static void startToEditTagActivity(Activity activity, String uriPath, long supportType,
											  String tagName, String hint, long price) {
		TagDataEntity entity = new TagDataEntity(uriPath , supportType, tagName, hint, price);
		Intent intent = new Intent(activity , EditTagActivity.class);
		intent.putExtra("tag", entity);
		activity.startActivityForResult(intent, EDIT_TAG_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * Returns null for a null or empty list, and also when no entry of types 1 to 4 is present, so
	 * a list holding only a type 5 entry yields no entity. Support type defaults to 1 and price to
	 * 0. The position is taken from the last entry in the list, whatever its type.
	 */
	public static TagDataEntity picTagsToEntity(List<SollanorProto.PicTag> picTags) {
		if(picTags == null || picTags.size() == 0)return null;
		TagDataEntity result = null;
		String tagName = null , hint = null;
		long price = 0 , support_type = 1;
		boolean hasTag = false;
		SollanorProto.PicTag pt = null;
		for(int i=0; i<picTags.size(); i++) {
			pt = picTags.get(i);
			int type = pt.getType();
			if(type == 1) { //标签名
				tagName = pt.getTxt(); hasTag = true;
			} else if(type == 2) { //标签价格
				price = pt.getVal(); hasTag = true;
			} else if(type == 3) { //标签描述
				// Type 4 wins over type 3 in either order: type 4 always overwrites hint, while
				// type 3 only fills it while it is still null.
				if(hint == null) {
					hint = pt.getTxt(); hasTag = true;
				}
			} else if(type == 4) { //标签推荐语
				hint = pt.getTxt(); hasTag = true;
			} else if(type == 5) { //有效类型
				support_type = pt.getVal();
			}
		}
		//input data right , return entity
		if(true == hasTag && null != pt) {
			result = new TagDataEntity(null, support_type, tagName, hint, price ,
					new PointF(pt.getPosx() , pt.getPosy()));
		}
		return result;
	}

	/**
	 * Splits price into whole units and hundredths, drops a trailing zero of the fraction, then
	 * appends the currency unit for type. For example, 12300 gives "123", 12340 gives "123.4",
	 * 12345 gives "123.45" and 12305 gives "123.05".
	 */
	public static String convertPicTagPrice2(long price, int type){
		StringBuilder sb = new StringBuilder();
		long interger = price % 100;
		String left = CurrencyUtil.getCurrencyUnit(type);
		if(interger == 0){
			sb.append(((price - interger) / 100)).append(left);
		}else{
			sb.append(((price - interger) / 100)).append(".")
					.append(interger%10 == 0 ? String.valueOf(interger/10) : String.format("%02d", interger)).append(left);
		}
		return sb.toString();
	}

	/**
	 * Keeps only the tenths digit, and a remainder under 10 shows no fraction at all. For example,
	 * 12305 gives "123", while 12340 and 12345 both give "123.4", each followed by the currency
	 * unit.
	 */
	public static String convertPicTagPrice(long price, int type){
		StringBuilder sb = new StringBuilder();
		long interger = price % 100;
		String left = CurrencyUtil.getCurrencyUnit(type);
		if(interger < 10){
			sb.append(((price - interger) / 100)).append(left);
		}else{
			sb.append(((price - interger) / 100)).append(".").append(interger/10).append(left);
		}
		return sb.toString();
	}

	/**
	 * Same formatting as the two-argument convertPicTagPrice2, but without a currency unit.
	 */
	public static String convertPicTagPrice2(long price){
		StringBuilder sb = new StringBuilder();
		long interger = price % 100;
		if(interger == 0){
			sb.append(((price - interger) / 100));
		}else{
			sb.append(((price - interger) / 100)).append(".")
					.append(interger%10 == 0 ? String.valueOf(interger/10) : String.format("%02d", interger));
		}
		return sb.toString();
	}

	/**
	 * Same formatting as the two-argument convertPicTagPrice, but without a currency unit.
	 */
	public static String convertPicTagPrice(long price){
		StringBuilder sb = new StringBuilder();
		long interger = price % 100;
		if(interger < 10){
			sb.append(((price - interger) / 100));
		}else{
			sb.append(((price - interger) / 100)).append(".").append(interger/10);
		}
		return sb.toString();
	}

	/**
	 * entity.getPosition() must not be null. The result holds at most four entries, always led by
	 * the type 5 entry.
	 */
	public static List<SollanorProto.PicTag> entityToPicTags(TagDataEntity entity) {
		if(null == entity) {
			Log.w("Logic", "null == entity");
			return null;
		}

		List<SollanorProto.PicTag> result = new ArrayList<SollanorProto.PicTag>(4);
		// One builder is reused, so every entry carries the same position and keeps fields set for
		// earlier entries. The type 1 and 4 entries carry the support type in val, and the type 2
		// entry keeps the last text set. picTagsToEntity reads only the field that matches each
		// type.
		SollanorProto.PicTag.Builder builder = SollanorProto.PicTag.newBuilder();
		builder.setPosx(entity.getPosition().x);
		builder.setPosy(entity.getPosition().y);
		builder.setVal(entity.getSupport_type());
		builder.setType(5);
		result.add(builder.build());
		//++ add name
		if(null != entity.getName()) {
			builder.setTxt(entity.getName());
			builder.setType(1);
			result.add(builder.build());
		}
		//++ add hint
		if(null != entity.getHint()) {
			builder.setTxt(entity.getHint());
			builder.setType(4);
			result.add(builder.build());
		}
		//++ add price  if != 0
		if(entity.getPrice() != 0) {
			builder.setVal(entity.getPrice());
			builder.setType(2);
			result.add(builder.build());
		}

		return result;
	}
}
