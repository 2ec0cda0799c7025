/*
 * Robolectric tests of the gallery, its photo screen and the thumbnail loader, plus helpers that
 * the other tests reuse. startGallery launches the activity as the launcher does and turns the
 * main looper until every cell shows a bitmap. thumbnail and image read back what a cell displays,
 * and shows compares that with the decoded asset. Decoding runs on ThumbnailLoader's own thread
 * and its results arrive through posts to the main thread, so each check waits through idleUntil
 * before asserting.
 */
package com.Albelio.Creepy.horror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	/** Starts the gallery as the launcher does and waits until every cell shows its thumbnail. */
	static Gallery79650 startGallery() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.Albelio.Creepy.horror", "com.Albelio.Creepy.horror.Gallery79650");
		// setup() takes the activity through create, start, resume and visibility, so the grid is
		// laid out and its first decodes are queued.
		Gallery79650 gallery = Robolectric.buildActivity(Gallery79650.class, launch).setup().get();
		RecyclerView recycler = gallery.findViewById(R.id.recycler);
		idleUntil(() -> allSet(recycler));
		return gallery;
	}

	/**
	 * Only positions the adapter reports are counted; a position with no bound holder counts as
	 * unset, so this also waits for layout.
	 */
	static boolean allSet(RecyclerView recycler) {
		for (int i = 0; i < recycler.getAdapter().getItemCount(); i++)
			if (image(thumbnail(recycler, i)) == null)
				return false;
		return true;
	}

	static ImageView thumbnail(RecyclerView recycler, int position) {
		// Positions that are off screen or not yet laid out have no holder, and null is returned
		// instead of a view.
		RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
		return holder == null ? null : (ImageView)holder.itemView.findViewById(R.id.thumbnail);
	}

	static Bitmap image(ImageView view) {
		// A view with no bitmap drawable yields null, so callers can treat null as "not loaded
		// yet".
		return view == null || !(view.getDrawable() instanceof BitmapDrawable) ? null
				: ((BitmapDrawable)view.getDrawable()).getBitmap();
	}

	/** Whether the bitmap is the decoded asset: same size, same colour at the centre. */
	static boolean shows(Bitmap shown, Activity activity, String file) throws IOException {
		InputStream in = activity.getAssets().open("Gallery79650/gallery_0/" + file);
		Bitmap asset = BitmapFactory.decodeStream(in);
		in.close();
		// The size checks come first in the expression below, so getPixel is reached only with the
		// centre inside the shown bitmap; for a 640x480 asset the centre is pixel (320, 240).
		int x = asset.getWidth() / 2, y = asset.getHeight() / 2;
		return shown != null && shown.getWidth() == asset.getWidth() && shown.getHeight() == asset.getHeight()
				&& shown.getPixel(x, y) == asset.getPixel(x, y);
	}

	/** Runs the main looper until the condition holds, while images decode on their own thread. */
	static void idleUntil(BooleanSupplier done) {
		// Runs at most 500 rounds of about 10 ms each, roughly 5 seconds. If the condition never
		// holds, it returns quietly and the caller's next assertion fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			// Runs the tasks posted to the main thread, which include the loader's cache.put and
			// onLoaded for each finished decode.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void galleryShowsTitleAndEveryThumbnailInAGrid() throws IOException {
		Gallery79650 gallery = startGallery();
		assertEquals("Gallery", gallery.getSupportActionBar().getTitle());
		RecyclerView recycler = gallery.findViewById(R.id.recycler);
		// on the 320x470 screen a third of the shorter side is 106, so 320 / 106 rounds up to 4 columns of 80
		assertEquals(4, ((GridLayoutManager)recycler.getLayoutManager()).getSpanCount());
		assertEquals(80, thumbnail(recycler, 0).getLayoutParams().width);

		String[] thumbs = gallery.getResources().getStringArray(R.array.Gallery79650_photo_index_files);
		assertEquals(thumbs.length, recycler.getAdapter().getItemCount());
		for (int i = 0; i < thumbs.length; i++)
			assertTrue(thumbs[i], shows(image(thumbnail(recycler, i)), gallery, thumbs[i]));
		// the launcher screen has no parent, so no Up arrow
		assertFalse((gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
	}

	@Test
	public void tapOpensTheFullPhotoAndUpReturnsToTheGallery() throws IOException {
		Gallery79650 gallery = startGallery();
		RecyclerView recycler = gallery.findViewById(R.id.recycler);
		// The second cell is tapped, so the extra checked below must be 1.
		recycler.findViewHolderForAdapterPosition(1).itemView.performClick();

		// Robolectric records started intents instead of opening them; this takes the intent the
		// tap started.
		Intent open = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Gallery79650_Content.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("index_position", -1));
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// The content screen is built from the recorded intent, so it sees the same extra and
		// flags.
		Activity content = Robolectric.buildActivity(Gallery79650_Content.class, open).setup().get();
		ImageView photo = content.findViewById(R.id.photo);
		idleUntil(() -> image(photo) != null);
		// Position 1 maps to photo_2.jpg in Gallery79650_photo_files.
		assertTrue(shows(image(photo), content, "photo_2.jpg"));

		MenuItem up = new RoboMenuItem(android.R.id.home);
		// A handled Home item returns true, starts the parent and finishes this screen.
		assertTrue(content.onOptionsItemSelected(up));
		Intent back = shadowOf(content).getNextStartedActivity();
		assertEquals(Gallery79650.class.getName(), back.getComponent().getClassName());
		assertTrue(content.isFinishing());
	}

	@Test
	public void loaderCachesWhatItDecodedAndSkipsAViewWaitingForAnotherPhoto() {
		Gallery79650 gallery = startGallery();
		ThumbnailLoader loader = ThumbnailLoader.getInstance(gallery);
		String url = "Gallery79650/gallery_0/photo_3.jpg";
		ImageView recycled = new ImageView(gallery);
		// The view is waiting for another url, as a recycled grid cell would be.
		recycled.setTag("Gallery79650/gallery_0/photo_1.jpg");
		ThumbnailTarget target = new ThumbnailTarget(recycled, url);

		// The photo is not cached yet, so this call queues a decode and returns null.
		assertNull(loader.loadDrawable(url, target));
		// Asks again each round until the main-thread post has put the drawable in the cache.
		idleUntil(() -> loader.loadDrawable(url, target) != null);
		assertNotNull(loader.loadDrawable(url, target));
		// The target's tag check skipped this view, so it never received the drawable.
		assertNull(recycled.getDrawable());
	}
}
