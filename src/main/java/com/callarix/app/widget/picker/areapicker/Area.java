/*
 * Plain data holder for one area record, filled in directly by callers.
 */
package com.callarix.app.widget.picker.areapicker;

public class Area {
    public int    areaid;
    public String name;
    public String DPAreaName;
    public int    parentId;
    public String pinyin;
    public String shortpinyin;
}
