package com.Albelio.Creepy.horror;

import android.app.Activity;

import java.util.Arrays;

/**
 * Finds where an activity stands among the app's activities.
 */
final class ContentIndexResolver {
	// the index of the activity's class in activity_000_classes, or -1 if it is not listed
	static int getContentIndex(Activity activity) {
		return Arrays.asList(activity.getResources().getStringArray(R.array.activity_000_classes))
				.indexOf(activity.getClass().getName());
	}
}
