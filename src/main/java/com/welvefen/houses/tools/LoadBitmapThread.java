/*
 * An AsyncTask. doInBackground runs off the UI thread, fetches the bitmap with SoapTool.getBimap
 * and keeps its arguments in fields. onPostExecute then updates the views on the UI thread. As
 * with any AsyncTask, each instance can be executed only once.
 */
package com.welvefen.houses.tools;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welvefen.houses.activity.MainMenuActivity;

import java.io.IOException;

/**
 * Executed with (icon URL, ImageView, ProgressBar): loads the icon, keeps it in
 * MainMenuActivity.imageMap, shows it and hides the bar.
 */
public class LoadBitmapThread extends AsyncTask<Object, Integer, Bitmap> {
	private String url;
	private ImageView imageView;
	private ProgressBar progressBar;

	@Override
	protected Bitmap doInBackground(Object... params) {
		url = (String) params[0];
		imageView = (ImageView) params[1];
		progressBar = (ProgressBar) params[2];
		try {
			return SoapTool.getBimap(url);
		} catch (IOException e) {
			// A failed download gives null, which onPostExecute treats the same as an image that
			// could not be decoded.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Only a loaded icon is kept.
		if (bitmap != null) {
			MainMenuActivity.imageMap.put(url, bitmap);
			imageView.setImageBitmap(bitmap);
		}
		// The icon is shown again even without a bitmap, so a failed load leaves its earlier image
		// in place of the spinner.
		imageView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		super.onPostExecute(bitmap);
	}
}
