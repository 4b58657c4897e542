/*
 * Keeps one row holding the database version read at setup and a first-install flag. init inserts
 * that row when the table is empty, and the getter and setter read and write the first row
 * returned. Both expect init to have run first, since they use the row without a null check.
 */
package com.callarix.model;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name=Version.TABLE_NAME,id="_id")
public class Version extends Model{
	
    public static final String TABLE_NAME="version_info";

	public static final String COL_VERSION_CODE="version_code";

    public static final String COL_FIRST_INSTALL="first_install"; //是否第一次安装

	@Column(name=COL_VERSION_CODE)
    public int versionCode;
	
	@Column(name=COL_FIRST_INSTALL)
    public boolean firstInstall=true;  //首次安装

	

    /**
     * 获得是否是首次安装.
     */
    public static boolean isFirstInstalled() {
        Version version = new Select().from(Version.class).executeSingle();
        // The flag stays true from the first insert until setFirstInstalled(false) is saved.
        return version.firstInstall;
    }

    /**
     * 设置是否首次安装.
     *
     * @param installed 是否首次安装
     */
    public static void setFirstInstalled(boolean installed) {
        Version version = new Select().from(Version.class).executeSingle();
        version.firstInstall = installed;
        version.save();
    }

    /**
     * 向表中插入初始数据
     * @param db
     */
    public static void init(SQLiteDatabase db){
       Version version= new Select().from(Version.class).executeSingle();
       // Inserts only when no row exists, so repeated calls leave a single row.
       if(version==null){
       version=new Version();
       // Records the version number of the database passed in at the time of the first insert.
       version.versionCode=db.getVersion();
    	   version.save();
       }
    }
}
