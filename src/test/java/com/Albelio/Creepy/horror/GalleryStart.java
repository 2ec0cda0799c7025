/*
 * Runs the gallery in Robolectric with native graphics, prints the toolbar title and whether each
 * grid cell got its thumbnail, and saves the drawn screen as a PNG. Startup is reused from
 * GalleryTest, which waits until every cell's image is set, so the printout and the picture show
 * the loaded grid.
 */
package com.Albelio.Creepy.horror;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on Robolectric as the launcher does, prints what the gallery shows and saves a
 * screenshot to target/gallery.png. Run with: mvn -q test -Dtest=GalleryStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryStart {
	@Test
	public void start() throws IOException {
		Gallery79650 gallery = GalleryTest.startGallery();
		System.out.println("Title: " + gallery.getSupportActionBar().getTitle());

		RecyclerView recycler = gallery.findViewById(R.id.recycler);
		String[] files = gallery.getResources().getStringArray(R.array.Gallery79650_photo_index_files);
		// A cell with no bound view holder prints "not set", because thumbnail returns null for
		// it.
		for (int i = 0; i < files.length; i++)
			System.out.println("Cell " + i + ": " + files[i] + ", picture "
					+ (GalleryTest.image(GalleryTest.thumbnail(recycler, i)) != null ? "set" : "not set"));

		View screen = gallery.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so drawing into it captures the toolbar
		// and the grid together.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory; FileOutputStream throws
		// FileNotFoundException if the target folder does not exist.
		FileOutputStream out = new FileOutputStream("target/gallery.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/gallery.png");
	}
}
