/*
 * Links one subject to one user under a named list type, stamped with the time the entry was
 * written in milliseconds. Several rows may point at the same subject, and SubjectUtils joins this
 * table to the subject table by subject id to build per-user lists.
 */
package com.callarix.model.Subjects;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = SubjectType.TABLE_NAME)
public class SubjectType extends Model {

	public static final String TABLE_NAME = "subject_type";
	/**
	 * A value for the type column; the helpers in SubjectUtils accept any string here.
	 */
	public static final String TYPE_COLLECT = "collect_type";

	public static final String COL_TIME = "time";
	public static final String COL_SUBJECT_ID = "subject_id";
	public static final String COL_USER_ID = "user_id";
	public static final String COL_TYPE = "type";


	@Column(name = COL_SUBJECT_ID)
	public long subjectId;

	@Column(name = COL_USER_ID)
	public long userId;

	@Column(name = COL_TYPE)
	public String type;

	/**
	 * Set from System.currentTimeMillis on every write, and used as the ascending sort key for
	 * list loaders.
	 */
	@Column(name = COL_TIME)
	public long time;



}
