package com.Albelio.Creepy.horror;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * What the platform offers for choosing a wallpaper.
 */
final class WallpaperHelper {
	// live wallpapers and their picker came with API 7
	static boolean hasLiveWallpaperPicker() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
	}

	// from API 9 on, the system's wallpaper chooser is shown; older platforms set the photo directly
	static boolean hasWallpaperChooser() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	static void showWallpaperChooser(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
