package com.Albelio.Creepy.horror;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Receives a drawable that ThumbnailLoader decoded for a url, and shows it in the view only while
 * the view's tag still equals that url: a recycled view waits for another one.
 */
final class ThumbnailTarget {
	private final ImageView view;
	private final String url;

	ThumbnailTarget(ImageView view, String url) {
		this.view = view;
		this.url = url;
	}

	void onLoaded(BitmapDrawable drawable) {
		if (url.equals(view.getTag())) {
			view.setImageDrawable(drawable);
			view.setTag(null);
		}
	}
}
