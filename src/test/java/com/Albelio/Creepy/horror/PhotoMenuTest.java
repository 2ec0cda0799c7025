/*
 * Robolectric tests of a grid cell's long-press menu. select builds the menu the way a long press
 * does and passes the chosen item to the gallery. Share is checked end to end through
 * FileAssetProvider. The wallpaper item is checked through its permission request, rationale
 * dialog, copy to the public Pictures folder, media scan broadcast and chooser, and through the
 * cases where no app takes that chooser. Results are read from what Robolectric records: started
 * intents, sent broadcasts, permission requests, dialogs and toasts.
 */
package com.Albelio.Creepy.horror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The long-press menu of a photo: share it, set it as the wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class PhotoMenuTest {
	static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The folder where wallpaper copies are expected: Creepy Wallpapers under the shared Pictures
	 * directory.
	 */
	final File folder = new File(Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_PICTURES), "Creepy Wallpapers");

	/** Builds the cell's context menu as a long press does and picks the item with that title. */
	static boolean select(Gallery79650 gallery, int position, int titleId) {
		RecyclerView recycler = gallery.findViewById(R.id.recycler);
		ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
		// The item view fills the builder through its own context menu callbacks, as a long press
		// would.
		recycler.findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
		assertEquals("Photo", menu.getHeaderTitle().toString());
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Titles are compared with the string resource, so the test follows the app's wording.
			if (item.getTitle().toString().equals(gallery.getString(titleId)))
				return gallery.onContextItemSelected(item);
		}
		// Reached when no item has that title, so a renamed or removed item fails here.
		throw new AssertionError("no menu item " + gallery.getString(titleId));
	}

	static byte[] bytes(InputStream in) throws IOException {
		try {
			// The stream is closed in finally even when reading throws.
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	byte[] photo(Gallery79650 gallery, int position) throws IOException {
		// Uses Gallery79650_photo_files, the full photos, not the thumbnail index files.
		String file = gallery.getResources().getStringArray(R.array.Gallery79650_photo_files)[position];
		return bytes(gallery.getAssets().open("Gallery79650/gallery_0/" + file));
	}

	/** Checks that the photo was copied to that file and offered to the ATTACH_DATA chooser. */
	void assertOffered(Gallery79650 gallery, int position, String file) throws IOException {
		File copy = new File(folder, file);
		// The copy must match the asset byte for byte.
		assertArrayEquals(photo(gallery, position), bytes(new FileInputStream(copy)));
		// The newest broadcast must be the media scan of that copy.
		Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(copy.getPath(), scan.getData().getPath());

		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Set as", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		// The chooser wraps an ATTACH_DATA intent that points at a MediaStore image row, not at
		// the file itself.
		assertTrue(attach.getData().toString().startsWith(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
	}

	@Test
	public void shareHandsOutEachPhotoThroughTheAssetProvider() throws IOException {
		Gallery79650 gallery = GalleryTest.startGallery();
		// Positions 0 and 2 show that the shared URI follows the selected cell rather than a fixed
		// photo.
		for (int position : new int[] { 0, 2 }) {
			assertTrue(select(gallery, position, R.string.photo_context_menu_share));
			Intent chooser = shadowOf(gallery).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals("Share using", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());

			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("image/jpeg", send.getType());
			Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
			assertEquals("com.Albelio.Creepy.horror.provider.FileAssetProvider", stream.getAuthority());
			// The resolver calls FileAssetProvider.getType, which answers image/jpeg for any URI.
			assertEquals("image/jpeg", app.getContentResolver().getType(stream));
			// Reading the stream goes through openAssetFile, so the bytes must be those of the
			// asset itself.
			assertArrayEquals(photo(gallery, position), bytes(app.getContentResolver().openInputStream(stream)));
		}
		try {
			// An asset that does not exist must surface as FileNotFoundException.
			app.getContentResolver().openInputStream(Uri.parse(
					"content://com.Albelio.Creepy.horror.provider.FileAssetProvider/Gallery79650/none.jpg"));
			fail();
		} catch (FileNotFoundException expected) {
		}
	}

	/** The gallery with the second photo's file name left empty in its resource array. */
	public static class NoSecondFile extends Gallery79650 {
		/**
		 * Kept in a field so every call returns the same wrapping Resources.
		 */
		Resources resources;

		@Override
		public Resources getResources() {
			if (resources == null) {
				Resources base = super.getResources();
				// Wraps the same assets, metrics and configuration, and changes only what
				// getStringArray returns.
				resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public String[] getStringArray(int id) {
						String[] array = super.getStringArray(id);
						// Only Gallery79650_photo_files is changed; the thumbnail list stays
						// whole, so the grid still has a cell 1.
						if (id == R.array.Gallery79650_photo_files)
							array[1] = new String();
						return array;
					}
				};
			}
			return resources;
		}
	}

	@Test
	public void aPhotoWithNoFileIsNeitherSharedNorSet() {
		// The permission is granted first, so the wallpaper item cannot stop at a permission
		// request.
		shadowOf(app).grantPermissions(WRITE);
		// Built without the launcher intent and without waiting for thumbnails, since only the
		// menu is used.
		Gallery79650 gallery = Robolectric.buildActivity(NoSecondFile.class).setup().get();
		assertTrue(select(gallery, 1, R.string.photo_context_menu_share));
		assertTrue(select(gallery, 1, R.string.photo_context_menu_wallpaper));
		// Neither item started a chooser or any other activity.
		assertNull(shadowOf(gallery).getNextStartedActivity());
		// No copy was written: the folder is either missing or empty.
		assertFalse(folder.exists() && folder.list().length > 0);
	}

	@Test
	public void grantedWallpaperCopiesEachPhotoUnderANewNameAndOffersIt() throws IOException {
		shadowOf(app).grantPermissions(WRITE);
		Gallery79650 gallery = GalleryTest.startGallery();
		assertTrue(select(gallery, 0, R.string.photo_context_menu_wallpaper));
		// The first copy is named wallpaper.jpg.
		assertOffered(gallery, 0, "wallpaper.jpg");
		assertTrue(select(gallery, 1, R.string.photo_context_menu_wallpaper));
		// The second copy does not overwrite the first and is expected as wallpaper1.jpg.
		assertOffered(gallery, 1, "wallpaper1.jpg");
	}

	@Test
	public void wallpaperWaitsForThePermissionAndADenialChangesNothing() throws IOException {
		Gallery79650 gallery = GalleryTest.startGallery();
		// Without the grant, picking the wallpaper item asks for WRITE_EXTERNAL_STORAGE with
		// request code 2.
		assertTrue(select(gallery, 2, R.string.photo_context_menu_wallpaper));
		ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
		assertEquals(2, request.requestCode);
		assertArrayEquals(new String[] { WRITE }, request.requestedPermissions);
		// Drops any intent already recorded, so the null check below sees only what the results
		// start.
		shadowOf(gallery).getNextStartedActivity();

		gallery.onRequestPermissionsResult(2, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED });
		// An empty result array, as when the request is interrupted, is handled like a denial.
		gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[0]);
		assertFalse(new File(folder, "wallpaper.jpg").exists());
		assertNull(shadowOf(gallery).getNextStartedActivity());

		gallery.onRequestPermissionsResult(2, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		// The grant alone completes the pending request: photo 2, remembered from the menu, is
		// copied and offered.
		assertOffered(gallery, 2, "wallpaper.jpg");
	}

	@Test
	public void rationaleDialogAsksOnlyFromItsPositiveButton() {
		Gallery79650 gallery = GalleryTest.startGallery();
		// When a rationale is due, the item first shows a dialog instead of asking.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
		// Negative comes first and positive second, so a request seen in the second round can only
		// come from the positive button.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			assertTrue(select(gallery, 0, R.string.photo_context_menu_wallpaper));
			AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.getButton(button).performClick();
			// Button clicks are handled through the dialog's handler on the main looper, so the
			// looper is idled before checking.
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
			// The negative button leaves no request; the positive one asks with request code 2.
			if (button == DialogInterface.BUTTON_NEGATIVE)
				assertNull(request);
			else
				assertEquals(2, request.requestCode);
		}
	}

	@Test
	public void withoutAChooserWallpaperHelperDecidesAndTheChangeIsConfirmedOnce() throws IOException {
		shadowOf(app).grantPermissions(WRITE);
		Gallery79650 gallery = GalleryTest.startGallery();
		// no app takes the ATTACH_DATA chooser; the system's wallpaper chooser is there
		shadowOf(app).checkActivities(true);
		// Only ACTION_SET_WALLPAPER is given a handler. With checkActivities on, Robolectric
		// throws ActivityNotFoundException when an activity is started for an intent that nothing
		// resolves.
		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new ActivityInfo();
		picker.activityInfo.packageName = "wallpaper.picker";
		picker.activityInfo.name = "wallpaper.picker.Picker";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
		assertTrue(select(gallery, 0, R.string.photo_context_menu_wallpaper));
		// At SDK 35 hasWallpaperChooser is true, so the system chooser is opened.
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());

		// a platform before API 9 has no such chooser, and the photo is set directly
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 8);
		try {
			// Below API 9 hasWallpaperChooser is false, so this call is expected to set photo 1
			// directly through WallpaperManager.
			assertTrue(select(gallery, 1, R.string.photo_context_menu_wallpaper));
		} finally {
			// Restored in finally, so later code sees SDK 35 even if the selection throws.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		}
		assertNull(shadowOf(gallery).getNextStartedActivity());
		// The system wallpaper must now be position 1's photo, photo_2.jpg.
		assertTrue(GalleryTest.shows(shadowOf(WallpaperManager.getInstance(app))
				.getBitmap(WallpaperManager.FLAG_SYSTEM), gallery, "photo_2.jpg"));

		// Two change broadcasts still leave one toast, so the confirmation is shown only once.
		for (int i = 0; i < 2; i++) {
			app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, ShadowToast.shownToastCount());
			assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
		}
	}
}
