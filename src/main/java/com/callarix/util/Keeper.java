/*
 * Stores one string preference in a private SharedPreferences file.
 */
package com.callarix.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Keeper {

	private Keeper(Context ctx) {
		keeper = ctx.getSharedPreferences(SOLLANOR_KEEPER, Context.MODE_PRIVATE);
	}

	private static final String SOLLANOR_KEEPER = "sollanor_keeper";

	private SharedPreferences keeper = null;

	public static Keeper getInstance(Context ctx) {
		// Each call builds a new Keeper, but every instance reads and writes the same file.
		return new Keeper(ctx);
	}

	private final String TAGS_MD5="tag_md5";

	public String getDefaultTagsMd5() {
		// Returns "1" when nothing has been stored yet.
		return keeper.getString(TAGS_MD5, "1");
	}

	public void setDefaultTagsMd5(String tagMD5) {
		// commit writes synchronously, so the value is on disk when this returns.
		keeper.edit().putString(TAGS_MD5, tagMD5).commit();
	}

}
