/*
 * Swaps the content of a held ViewGroup: replace removes every child, then inflates layout
 * resource res with no parent and adds it to the group.
 */
package com.welvefen.houses.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ChangeView {
	Context context;
	ViewGroup viewGroup;
	
	ChangeView(Context context, ViewGroup viewGroup){
		this.context  = context;
		this.viewGroup = viewGroup;
	}
	
	public void replace(int res, Object data){
		// Clearing first leaves the group with exactly one inflated view after each call.
		viewGroup.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View view = inflater.inflate(res, null);
		viewGroup.addView(view);
	}
}
