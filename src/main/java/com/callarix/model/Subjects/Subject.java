/*
 * Stores each cached subject as one row of serialized protobuf bytes keyed by subject_id; since
 * that column is unique with REPLACE, saving a subject whose id already exists replaces the
 * earlier row.
 */
package com.callarix.model.Subjects;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = Subject.TABLE_NAME, id = "_id")
public class Subject extends Model {

	public static final String TABLE_NAME = "subject";

	public static final String COL_ID = "subject_id";

	public static final String COL_DATA = "data";

	/**
	 * The unique group with REPLACE conflict action makes a second insert with the same subject_id
	 * delete the old row and insert the new one.
	 */
	@Column(name = COL_ID, uniqueGroups = { "subject" }, onUniqueConflicts = { Column.ConflictAction.REPLACE })
	public long subject_id;
	
	@Column(name = COL_DATA)
	public byte[] data;


}
