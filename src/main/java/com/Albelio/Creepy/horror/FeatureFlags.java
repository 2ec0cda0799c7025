package com.Albelio.Creepy.horror;

/**
 * Features that a build of the app can leave out.
 */
final class FeatureFlags {
	// setting photos as wallpaper is offered in this build
	static boolean isWallpaperDisabled() {
		return false;
	}
}
