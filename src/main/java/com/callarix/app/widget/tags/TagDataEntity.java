/*
 * Holds one picture tag: a support level, a name, a hint, a price and where its center sits, as
 * fractions of the container's width and height. It turns these into up to three display strings,
 * filling the slots in order with name, then hint, then formatted price, and skipping empty ones.
 * The tag is written to and read back from a Parcel. The id is not parceled, so a tag read back
 * from a Parcel has a null id.
 */
package com.callarix.app.widget.tags;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.callarix.widget.tags.SupportType;
import com.callarix.widget.tags.ThreeTagEntity;

public class TagDataEntity implements Parcelable, ThreeTagEntity
{
	/**
	 * Support codes kept in support_type; getSupportType maps each one to a SupportType.
	 */
	public static final int SUPPORT_NICE = 1;
	public static final int SUPPORT_GENERAL = 2;
	public static final int SUPPORT_POOR = 3;
	public static final int SUPPORT_BEST = 4;

	/**
	 * Holds one of the SUPPORT_* codes; any other value is shown as NICE.
	 */
	private long support_type; // 点赞 1 赞 2 一般 3 需改进 4 最佳
	private String id; // ID
	private String name; // 菜名
	private String hint; // 提示, 别名
	private long price; // 价格
	/**
	 * Center of the tag as fractions of the container size; TagEditControlView multiplies these by
	 * its measured width and height, so 0.75 on a 1000 px wide view gives x = 750.
	 */
	private PointF position = new PointF(0.75f, 0.9f); // 贴纸相对位置

	public TagDataEntity(String id, long support_type, String name, String hint, long price, PointF position) 
	{
		this(id, support_type, name, hint, price);
		
		// Copies the coordinates into this tag's own PointF, so later changes to the caller's
		// point do not move the tag.
		updatePosition(position.x, position.y);
	}

	public TagDataEntity(String id, long support_type, String name, String hint, long price) 
	{
		this();

		this.id = id;
		this.support_type = support_type;
		this.name = name;
		this.hint = hint;
		this.price = price;
	}

	public TagDataEntity() {
	}

	public int describeContents() 
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) 
	{
		// The write order must match readFromParcel exactly: type, name, hint, price, position.
		dest.writeLong(support_type);
		dest.writeString(name);
		dest.writeString(hint);
		dest.writeLong(price);
		dest.writeParcelable(position, flags);
	}

	public static final Parcelable.Creator<TagDataEntity> CREATOR = new Creator<TagDataEntity>() {
		public TagDataEntity createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		public TagDataEntity[] newArray(int size) {
			return new TagDataEntity[size];
		}
	};

	private static TagDataEntity readFromParcel(Parcel in) 
	{
		TagDataEntity tag = null;
		long type = in.readLong();
		// Only a positive type builds an entity; otherwise null is returned.
		if (type > 0) 
		{
			String name = in.readString();
			String hint = in.readString();
			long price = in.readLong();
			PointF position = in.readParcelable(PointF.class.getClassLoader());
			// The id is passed as null because writeToParcel never writes it.
			tag = new TagDataEntity(null, type, name, hint, price, position);
		}
		return tag;
	}

	@Override
	public int getVisibleTagCount() 
	{
		// Result is 0 to 3; for example, name "Soup", empty hint and price 1600 give 2.
		int count = 0;
		count += !TextUtils.isEmpty(name) ? 1 : 0;
		count += !TextUtils.isEmpty(hint) ? 1 : 0; // 口味/推荐
		count += price > 0 ? 1 : 0; // ￥16
		return count;
	}

	@Override
	public String getFirstTag() 
	{
		// Picks the first non-empty field in the order name, hint, price, and returns null when
		// all are empty.
		String text = null;
		if (!TextUtils.isEmpty(name)) {
			text = name;
		} else if (!TextUtils.isEmpty(hint)) {
			text = hint;
		} else if (price > 0) {
			text = EditTagUtil.convertPicTagPrice(price, 1);
		}
		return text;
	}

	@Override
	public String getSecondTag() 
	{
		String text = null;
		int visibleCount = getVisibleTagCount();
		// With all three visible, the hint fills the middle slot because the name is first and the
		// price third.
		if (visibleCount == 3) {
			text = hint;
		} else if (visibleCount == 2) {
			// With two visible, if name and hint are both set then the price is missing and the
			// hint is second; otherwise one text field is missing and the price is second.
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(hint)) {
				text = hint;
			} else {
				text = EditTagUtil.convertPicTagPrice(price, 1);
			}
		}
		return text;
	}

	@Override
	public String getThirdTag() 
	{
		int visibleCount = getVisibleTagCount();

		String text = null;
		// The price only moves to the third slot when name and hint are both present; with fewer
		// fields this returns null.
		if (visibleCount == 3) {
			text = EditTagUtil.convertPicTagPrice(price, 1);
		}
		return text;
	}

	@Override
	public SupportType getSupportType() 
	{
		SupportType supportType;
		if (this.support_type == TagDataEntity.SUPPORT_BEST) {
			supportType = SupportType.BEST;
		} else if (this.support_type == TagDataEntity.SUPPORT_NICE) {
			supportType = SupportType.NICE;
		} else if (this.support_type == TagDataEntity.SUPPORT_GENERAL) {
			supportType = SupportType.GENERAL;
		} else if (this.support_type == TagDataEntity.SUPPORT_POOR) {
			supportType = SupportType.POOR;
		} else {
			// Zero, negative and unknown codes all fall back to NICE.
			supportType = SupportType.NICE;
		}
		return supportType;
	}

	@Override
	public PointF getPosition() 
	{
		return position;
	}

	@Override
	public void updatePosition(float x, float y) 
	{
		// Mutates the shared PointF in place, so anyone holding the result of getPosition sees the
		// new values.
		position.set(x, y);
	}

	public void copy(TagDataEntity entity) 
	{
		this.support_type = entity.support_type;
		this.id = entity.id;
		this.name = entity.name;
		this.hint = entity.hint;
		this.price = entity.price;
		// Copies the coordinate values rather than the PointF reference, so the two tags stay
		// independent.
		updatePosition(entity.getPosition().x, entity.getPosition().y);
	}

	/**
	 * Leaves id and position untouched.
	 */
	public void update(long support_type, String name, String hint, long price) {
		this.support_type = support_type;
		this.name = name;
		this.hint = hint;
		this.price = price;
	}

	public long getSupport_type() {
		return support_type;
	}

	public String getName() {
		return name;
	}

	public String getHint() {
		return hint;
	}

	public long getPrice() {
		return price;
	}
}
