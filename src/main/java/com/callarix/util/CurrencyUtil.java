/*
 * Converts between integer currency ids 1 to 7 and their Chinese name and unit strings, falling
 * back to id 1 for unrecognised input.
 */
package com.callarix.util;

import android.text.TextUtils;

public class CurrencyUtil {

	public static int getCurrencyId(String name) {
		int id = 1;
		// Null, empty, "人民币" and any unmatched name all give 1, and matching is exact and
		// case-sensitive.
		if ((!(TextUtils.isEmpty(name)))
				&& (!(name.equals("人民币")))) {
			if ((name.equals("日元"))) {
				id = 2;
			} else if ((name.equals("美元"))) {
				id = 3;
			} else if ((name.equals("欧元"))) {
				id = 4;
			} else if ((name.equals("韩元"))) {
				id = 5;
			} else if ((name.equals("港币"))) {
				id = 6;
			} else if ((name.equals("台币"))) {
				id = 7;
			}
		}
		return id;
	}

	public static int getCurrencyIdByUnit(String unit) {
		int id = 1;
		// Because equalsIgnoreCase is called on the literal, a null unit throws nothing, matches
		// nothing and yields 1. Ids 2 to 7 use the same strings as getCurrencyId, but here id 1
		// comes from "元".
		if ((!("元".equalsIgnoreCase(unit)))) {
			if (("日元".equalsIgnoreCase(unit))) {
				id = 2;
			} else if (("美元".equalsIgnoreCase(unit))) {
				id = 3;
			} else if (("欧元".equalsIgnoreCase(unit))) {
				id = 4;
			} else if (("韩元".equalsIgnoreCase(unit))) {
				id = 5;
			} else if (("港币".equalsIgnoreCase(unit))) {
				id = 6;
			} else if (("台币".equalsIgnoreCase(unit))) {
				id = 7;
			}
		}
		return id;
	}

	public static String getCurrencyUnit(int id) {
		String name;
		switch (id) {
		case 1:
			name = "元";
			break;
		case 2:
			name = "日元";
			break;
		case 3:
			name = "美元";
			break;
		case 4:
			name = "欧元";
			break;
		case 5:
			name = "韩元";
			break;
		case 6:
			name = "港币";
			break;
		case 7:
			name = "台币";
			break;
		default:
			// An unknown id gives a single space, which getCurrencyIdByUnit maps back to 1.
			name = " ";
			break;
		}

		return name;
	}

	public static String getCurrencyName(int id) {
		String name;
		switch (id) {
		case 1:
			name = "人民币";
			break;
		case 2:
			name = "日元";
			break;
		case 3:
			name = "美元";
			break;
		case 4:
			name = "欧元";
			break;
		case 5:
			name = "韩元";
			break;
		case 6:
			name = "港币";
			break;
		case 7:
			name = "台币";
			break;
		default:
			// Unlike getCurrencyUnit, an unknown id falls back to the id-1 name.
			name = "人民币";
			break;
		}

		return name;
	}

}
