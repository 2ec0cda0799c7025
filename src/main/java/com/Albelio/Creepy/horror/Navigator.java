package com.Albelio.Creepy.horror;

import android.app.Activity;
import android.content.Intent;

/**
 * Moves from one screen of the app to another.
 */
final class Navigator {
	static void navigate(Activity from, Intent intent) {
		from.startActivity(intent);
	}
}
