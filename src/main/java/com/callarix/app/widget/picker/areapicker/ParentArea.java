/*
 * Groups a top-level area's number and name with its child areas, which start empty.
 */
package com.callarix.app.widget.picker.areapicker;

import java.util.ArrayList;
import java.util.List;

public class ParentArea {
	public String parentAreaName;
	public int parentAreaNo;
	public String parentDPAreaName;
	public List<Area> areas = new ArrayList<Area>();
}
