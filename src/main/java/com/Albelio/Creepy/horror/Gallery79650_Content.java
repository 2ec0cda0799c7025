/*
 * Shows one full-size gallery photo under a titled toolbar, whose Up arrow returns to the first
 * listed activity. onCreate picks a file name from Gallery79650_photo_files using the
 * index_position extra, tags the image view with the asset path and asks ThumbnailLoader for it. A
 * cached drawable is shown at once; otherwise the loader later hands it to a ThumbnailTarget that
 * checks the tag.
 */
package com.Albelio.Creepy.horror;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one photo of the gallery full size: the photo file at the index_position extra.
 */
public class Gallery79650_Content extends AndromoActivity {
	private static AndromoActivity.ParentHelper parentHelper = new AndromoActivity.ParentHelper();

	@Override
	protected boolean isParentReachable() {
		// The helper compares the first entry of activity_000_classes with this class, so Up is
		// hidden only when this screen is listed first.
		return Gallery79650_Content.parentHelper.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery79650_activity_title);
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.photo_content_main);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Content";
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base onCreate has already set the layout and the toolbar, so the title and the
		// findViewById below must come after super.onCreate.
		setToolbarTitle(R.string.Gallery79650_activity_title);

		// With no extra, the first photo is shown; an index outside the array makes the lookup
		// below throw ArrayIndexOutOfBoundsException. Example: index 1 gives
		// Gallery79650/gallery_0/photo_2.jpg, as the tests expect.
		int index = getIntent().getIntExtra("index_position", 0);
		String url = "Gallery79650/gallery_0/"
				+ getResources().getStringArray(R.array.Gallery79650_photo_files)[index];

		ImageView photo = findViewById(R.id.photo);
		// The tag must be set before loading, because ThumbnailTarget shows the decoded drawable
		// only while the tag still equals url.
		photo.setTag(url);
		BitmapDrawable drawable = ThumbnailLoader.getInstance(this)
				.loadDrawable(url, new ThumbnailTarget(photo, url));
		if (drawable != null) {
			photo.setImageDrawable(drawable);
			// A cache hit schedules no callback, so the tag is cleared here to mark the view as no
			// longer waiting.
			photo.setTag(null);
		}
	}
}
