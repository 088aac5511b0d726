/*
 * Joins with TextUtils.join, so an empty list gives an empty string, and a name that contains a
 * comma cannot be told apart from two names after joining.
 */
package com.welvefen.houses.tools;

import android.text.TextUtils;

import java.util.ArrayList;

public class StringTool {

	/** Joins the names with ",", the form that SearchMainActivity splits back. */
	public static String ListToString(ArrayList<String> list) {
		return TextUtils.join(",", list);
	}
}
