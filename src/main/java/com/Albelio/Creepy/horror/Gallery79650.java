/*
 * Shows a grid of photo thumbnails read from the app's assets, with file names taken from string
 * array resources. A tap opens a detail activity at the tapped position. A long press opens a
 * context menu that can set the photo as wallpaper or share it. Setting the wallpaper first asks
 * for external storage write permission. On old platforms it then streams the asset straight into
 * WallpaperManager; otherwise it copies the asset into the public Pictures folder, resolves a
 * MediaStore URI for the copy and offers a "set as" chooser. The wallpaperPending flag is shared
 * between the wallpaper code and a receiver that lives from onCreate to onDestroy, so a success
 * toast appears only for changes this activity started.
 */
package com.Albelio.Creepy.horror;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery79650 extends AndromoActivity implements PhotoClickListener {
	// whether setting photos as wallpaper is offered
	private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	/**
	 * Read by the view holders and the context menu handler; when both this flag and
	 * wallpaperEnabled are false, no context menu listener is attached at all.
	 */
	private static boolean shareEnabled = true;

	/**
	 * Static, so every instance of this activity uses the same helper.
	 */
	private static AndromoActivity.ParentHelper parentHelper = new AndromoActivity.ParentHelper();

	/**
	 * -1 means not resolved yet; onCreate fills it in only when it is still -1.
	 */
	int contentIndex = -1;
	/**
	 * Set to 2 before a permission request, and onRequestPermissionsResult matches on 2, so these
	 * two values must stay equal.
	 */
	int permissionRequestCode;
	private int savedIndex = -1;
	/**
	 * Set to true just before the wallpaper stream is applied and cleared on failure or by
	 * WallpaperSetReceiver, which only shows its toast while this is true.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Position saved before a permission request so that the wallpaper can be applied once the
	 * user grants it.
	 */
	private int pendingPosition;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

	@Override
	protected boolean isParentReachable() {
		return Gallery79650.parentHelper.isParentReachable(this, "material");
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
		this.setContentView(R.layout.photo_index_main);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		 return "Photo Index";
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	// member variables for controlling the RecyclerView that contains the photos
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;
	/**
	 * Both values are derived from the display size in onCreate and passed to the adapter, which
	 * makes every thumbnail a square of columnWidth.
	 */
	private int columnWidth = 0;
	private int columnCount = 0;

	// layout type: 0 = list, 1 = grid
	private int layoutType = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must stay paired with the unregisterReceiver call in onDestroy, because the receiver is
		// created once per activity instance.
		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
		
		// figure out the content index for this
		if (contentIndex == -1)
			contentIndex = ContentIndexResolver.getContentIndex(this);
		
		setToolbarTitle(R.string.Gallery79650_activity_title);

		// wire up the recycler view
		recyclerView = findViewById(R.id.recycler);

		if (recyclerView != null) {
			final Display display = ((WindowManager)getSystemService(
					Context.WINDOW_SERVICE)).getDefaultDisplay();

			// Picks a column width of a third of the shorter side, then rounds the column count up
			// and spreads the full width over it. For a 1000x1920 display: min(333, 640) = 333,
			// 1000/333 = 3, 3 < 3.003 so the count becomes 4, and the width becomes 1000/4 = 250.
			// For a 1080x1920 display: 360, exactly 3 columns, width 360.
			columnWidth = Math.min(display.getWidth() / 3,
					display.getHeight() / 3);

			columnCount = display.getWidth() / columnWidth;

			if (columnCount < display.getWidth() / (double)columnWidth)
				columnCount++;

			columnWidth = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);
			// Any value other than 1, including unknown ones, falls through to the linear layout,
			// since default shares the branch of case 0.
			switch (layoutType)
			{
			default:
			case 0:
				// use a linear layout manager
				layoutManager = new LinearLayoutManager(this);
				break;
			case 1:
				// use a grid layout manager
				layoutManager = new GridLayoutManager(this, columnCount);
				break;
			}
			recyclerView.setLayoutManager(layoutManager);
			adapter = new PhotoAdapter(this, columnWidth, this);
			if (layoutType == 1)
			{
				// add a grid decoration to space out items
				recyclerView.addItemDecoration(new GridSpacingDecoration(
						this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}

		findViewById(R.id.contentAdLayout);
		AdHelper.prepareAds();
	}

	/**
	 * Binds one cell per entry in the thumbnail file array. It hands each click and each context
	 * menu back to the PhotoClickListener and the activity by adapter position.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		private final LayoutInflater inflater;
		/**
		 * This is the thumbnail array; the share and wallpaper code reads a different array
		 * (photo_files) at the same position, so both arrays must line up index by index.
		 */
		int photoArrayResId = R.array.Gallery79650_photo_index_files;
		Resources resources;
		String[] fileNames;
		private int columnWidth;
		private PhotoClickListener clickListener;

		private ThumbnailLoader imageLoader = null;

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private PhotoClickListener listener;

			public PhotoViewHolder(View itemView, int columnWidth, PhotoClickListener listener) {
				super(itemView);
				this.listener = listener;
				itemView.setOnClickListener(this);

				// The context menu is only hooked up when at least one menu action exists, so with
				// both features off a long press shows no menu.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}

				this.thumbnail = itemView.findViewById(
						R.id.thumbnail);
				if (this.thumbnail != null) {
					// Forces each thumbnail into a columnWidth by columnWidth square, so cells in
					// the grid line up.
					LinearLayout.LayoutParams params = new LinearLayout
							.LayoutParams(columnWidth, columnWidth);
					this.thumbnail.setLayoutParams(params);
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu contextMenu, View
					view, ContextMenu.ContextMenuInfo contextMenuInfo) {
					// The adapter position is stored as the menu item id, and the group id names
					// the action (1 wallpaper, 3 share); onContextItemSelected decodes both.
					int menuIndex = this.getAdapterPosition();

					// create wallpaper content menu if feature is enabled
					contextMenu.setHeaderTitle(R.string
							.photo_context_menu_title);
					if (wallpaperEnabled)
					{
						contextMenu.add(1, menuIndex, Menu.NONE, R.string
								.photo_context_menu_wallpaper);
					}

					if (shareEnabled)
					{
						contextMenu.add(3, menuIndex, Menu.NONE, R.string
								.photo_context_menu_share);
					}
			}

			@Override
			public void onClick(View view) {
				if (listener != null) {
					// The position can be RecyclerView.NO_POSITION if the item is being removed;
					// it is passed on unchanged.
					int position = this.getAdapterPosition();
					listener.onItemClick(position);
				}
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoViewHolder viewHolder = (PhotoViewHolder)holder;

			if (viewHolder != null && viewHolder.thumbnail != null) {
				// Thumbnail asset path, for example "Gallery79650/gallery_0/a.jpg" for a file name
				// of "a.jpg".
				String url = "Gallery79650/gallery_0/" + fileNames[position];
				ThumbnailTarget target = new
						ThumbnailTarget(viewHolder.thumbnail, url);

				// The tag records the URL this view is waiting for; it is cleared again below when
				// loadDrawable returns a drawable right away, so nothing is left pending.
				viewHolder.thumbnail.setTag(url);

				BitmapDrawable drawable = imageLoader.loadDrawable(url, target);

				if (drawable != null) {
					viewHolder.thumbnail.setImageDrawable(drawable);
					viewHolder.thumbnail.setTag(null);
				}
			}
		}

		public PhotoAdapter(Context context, int columnWidth, PhotoClickListener
				listener) {
			inflater = LayoutInflater.from(context);
			this.imageLoader = ThumbnailLoader.getInstance(context);
			resources = context.getResources();
			fileNames = resources.getStringArray(this.photoArrayResId);
			this.columnWidth = columnWidth;
			this.clickListener = listener;
		}

		@Override
		public int getItemCount() {
			// The item count is the length of the thumbnail array, fixed when the adapter is
			// constructed.
			return fileNames.length;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View itemView = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.index_grid_entry, viewGroup, false);

			return new PhotoViewHolder(itemView, this.columnWidth, this.clickListener);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		// Repeats the ad setup done at the end of onCreate for the delayed ad load.
		findViewById(R.id.contentAdLayout);
		AdHelper.prepareAds();
	}

	// for context menu access
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the adapter position set in onCreateContextMenu; NO_POSITION (-1) means
		// the menu did not come from a bound photo cell.
		final int position = item.getItemId();

		// if it's not our context menu handle it with the default logic
		if (position == RecyclerView.NO_POSITION)
			return super.onContextItemSelected(item);

		switch (item.getGroupId())
		{
			case 1:
				if (wallpaperEnabled) {
					// Both values are stored before any permission request, because the grant
					// arrives later in onRequestPermissionsResult, which only has the request
					// code.
					this.permissionRequestCode = 2;
					this.pendingPosition = position;

					if (ContextCompat.checkSelfPermission(this, Manifest
							.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest
								.permission.WRITE_EXTERNAL_STORAGE)) {
							final String message = getString(R.string.file_save_permission_request);

							// One listener serves both dialog buttons; only the positive button
							// starts the request, and cancel leaves the wallpaper unset.
							DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										ActivityCompat.requestPermissions(Gallery79650.this, new
												String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												permissionRequestCode);
									}
								}
							};

							new AlertDialog.Builder(this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, dialogListener)
								.setNegativeButton(android.R.string.cancel, dialogListener)
								.create()
								.show();
						} else {
							ActivityCompat.requestPermissions(this, new
									String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
						}

						// Returns as handled while the permission request is in flight; the
						// wallpaper is applied later from onRequestPermissionsResult.
						return true;
					} else
						applyWallpaper(position);
				}
				return true;

			case 2:
				return true;

			case 3:
				if (shareEnabled) {
					Intent shareIntent = null;
					// share this photo
					if (shareEnabled) {
						shareIntent = new Intent(
								Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");

						// share the asset through the app's file asset provider
						String path = getPhotoAssetPath(position);

						// An empty path means the photo has no full-size file, so no share intent
						// is started.
						if (path != "") {
							// The stream is a content URI built from the provider authority plus
							// the asset path, for example
							// ".../FileAssetProvider/Gallery79650/gallery_0/a.jpg".
							shareIntent.putExtra(Intent.EXTRA_STREAM,
									Uri.parse(
											"content://com.Albelio.Creepy.horror.provider." +
													"FileAssetProvider/" +
													path));
							shareIntent = Intent.createChooser(shareIntent,
									getString(
											R.string.share_using));
						} else {
							shareIntent = null;
						}
					}
					else {
						shareIntent = null;
					}

					if (shareIntent != null)
						startActivity(shareIntent);
				}
				return true;

			default:
				return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2:
				// An empty result array, which can occur when the request is interrupted, is
				// treated as a denial, and nothing is applied.
				if (grantResults.length > 0 && grantResults[0] == PackageManager
						.PERMISSION_GRANTED) {
					applyWallpaper(this.pendingPosition);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private String getPhotoAssetPath(int index)
	{
		// returns the asset path of the photo, or "" if it has no file
		String[] filenames = getResources().getStringArray(R
				.array.Gallery79650_photo_files);

		// Reads the full-size array; the index must be within its bounds, or the array access
		// throws. An empty entry yields "", which every caller treats as no file.
		if (!"".equals(filenames[index])) {
			return "Gallery79650/gallery_0/" + filenames[index];
		} else
			return "";
	}

	private void applyWallpaper(int position)
	{
		if (!wallpaperEnabled) {
			return;
		}
		
		// special processing for API levels below 9 without a live wallpaper picker
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.hasLiveWallpaperPicker()) {
			String path = getPhotoAssetPath(position);
			
			if (path != "") {
				try {
					// PROCESS WALLPAPER
					wallpaperPending = true;
					InputStream is = getResources().getAssets().open(path);
					
					WallpaperManager wpManager =
							WallpaperManager.getInstance(this);
					
					try {
						wpManager.setStream(is);
					} finally {
						// Closed in finally so that the asset stream is released even when
						// setStream throws.
						is.close();
					}
					
					getActivityTitleForAnalytics();
				}
				catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string
							.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}	
		} else
			setAsWallpaper(position);
	}
	
	private void setAsWallpaper(int position)
	{
		if (!wallpaperEnabled) {
			return;
		}
		
		InputStream is;
		String path = getPhotoAssetPath(position);
		
		if (path != "") {
			// copy the asset to the filesystem if needed
			Uri uri = copyAssetToGallery(position, wallpaperEnabled);

			if (uri == null) {
				Toast.makeText(this, R.string
						.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				return;
			}

			// get the media store version of the URI
			Uri mediaUri = findOrInsertMediaUri(this, new File(uri.getPath()));

			if (mediaUri != null) {
				Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
				
				setAsIntent.setDataAndType(mediaUri, "image/*");
				setAsIntent.putExtra("mimeType", "image/*");
		        // Grants the receiving app access to the MediaStore URI, which it needs to read
		        // the image.
		        setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
		                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				
		        Intent chooserActivity = Intent.createChooser(setAsIntent,
				        getString(R.string.set_as_chooser_title));
		        // start the chooser activity
		        chooserActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		    	getActivityTitleForAnalytics();

		        try {
		        	startActivity(chooserActivity);
		        }
		        catch (ActivityNotFoundException e) {
		          // Reached when no app handles the chooser intent: the helper's wallpaper chooser
		          // is tried first, then the direct stream path.
		          if (WallpaperHelper.hasWallpaperChooser()) {
		            // show wallpaper chooser
		            WallpaperHelper.showWallpaperChooser(this);
		          } else {
		            // fall back to old approach
		            try {
		              if (path != "") {
		                try {
		                  // PROCESS WALLPAPER
		                  wallpaperPending = true;
		                  is = getResources().getAssets().open(path);

		                  WallpaperManager wpManager =
		                      WallpaperManager.getInstance(this);

		                  try {
		                    wpManager.setStream(is);
		                  } finally {
		                    is.close();
		                  }

		                  getActivityTitleForAnalytics();
		                } catch (IOException e2) {
		                  wallpaperPending = false;
		                  Toast.makeText(this, R.string
		                      .failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		                }
		              }
		            } catch (NullPointerException e2) {
		              // nothing more to try
		            }
		          }
		        }
			}
		}
	}
	
	// Looks up the MediaStore URI of the file, inserting the file if it is not indexed yet
	private static Uri findOrInsertMediaUri(Context context, File file) {
	    Uri uri = null;

	    // The absolute path is matched against the DATA column of the MediaStore images table.
	    String path = file.getAbsolutePath();

	    Cursor cursor = context.getContentResolver().query(
	  		MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	            new String[]{ MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
	            new String[]{ path }, null);

	    // A matching row gives a content URI of EXTERNAL_CONTENT_URI plus its _ID. Otherwise a new
	    // row holding only the path is inserted if the file exists. If neither applies, the result
	    // is null.
	    if (cursor != null && cursor.moveToFirst()) {
	        final int uriId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
	        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                String.valueOf(uriId));
	    } else if(file.exists()) {
	        final ContentValues values = new ContentValues();
	        values.put(MediaStore.Images.Media.DATA, path);
	        uri = context.getContentResolver().insert(MediaStore.Images.Media
	                .EXTERNAL_CONTENT_URI, values);
	    }

	    // The cursor is closed on every branch that received one, including the insert path.
	    if (cursor != null) {
	        cursor.close();
	    }

	    return uri;
	}
	
	private Uri copyAssetToGallery(int position, boolean wallpaperProcessing) {
		Uri resultUri = null;
		String path = getPhotoAssetPath(position);
		File outFile = null;
		
		// Builds the target name from the asset's last path segment. With wallpaperProcessing the
		// base name becomes "wallpaper" and the extension is kept, so
		// "Gallery79650/gallery_0/b.png" becomes "wallpaper.png" before uniqueFileName makes it
		// distinct.
		if (path != "") {	
			Uri uri = Uri.parse(path);
			
			if (uri != null) {
				String segment = uri.getLastPathSegment();
				String filename = segment;
				String extension = segment.substring(segment.lastIndexOf("."));
				
				if (wallpaperProcessing) {
					if (segment != null && !"".equals(segment)) {
						filename = "wallpaper";
						extension = segment.substring(segment.lastIndexOf("."));
					} else {
						filename = "wallpaper";
						extension = ".jpg";
					}
				} else
				{
					if (segment == null || "".equals(segment)) {
						filename = "image";
						extension = ".jpg";
					}
				}
				
				// get the path to the gallery
				File galleryPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ?
						new File(Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_PICTURES), File.separator +
						"Creepy Wallpapers") :
						new File(Environment.getExternalStorageDirectory() +
								 File.separator + "Pictures" + File.separator +
							     "Creepy Wallpapers");

				if (!galleryPath.exists())
					galleryPath.mkdirs();

				String pathString = galleryPath.getAbsolutePath();
				
				if (pathString != null)
					pathString = uniqueFileName(pathString,
							filename, extension);
				
				if (pathString != null) {
					resultUri = Uri.parse(pathString);
					
					if (resultUri != null) {
						outFile = new File(resultUri.getPath());
					}
				}

				if (outFile != null) {
					try {
						// AssetManager.openFd works only for assets stored uncompressed in the
						// package; any IOException here leaves resultUri null, and setAsWallpaper
						// then shows its failure toast.
						AssetFileDescriptor fd = getResources().getAssets()
								.openFd(path);

						copyStream(fd, outFile);

						// Asks the media scanner to index the new file, so that it appears in
						// gallery apps.
						Intent intent = new Intent(Intent
								.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri);
						sendBroadcast(intent);
					}
					catch (IOException e) {
						e.printStackTrace();
						// no copy, so no URI to offer
						resultUri = null;
					}
				}
			}
		}

		return resultUri;
	}

	/**
	 * Gets a unique file name in the specified directory
	 */

	private static String uniqueFileName(String directory,
			String filename, String extension) {
		// concatenate the filename and extension to get
		// the original file name
		String originalName = filename + extension;
		
		File file;

		int counter = 0;
		String resultFilename = originalName;

		// while a file with the current name exists, try the next name
		// with an increasing counter appended to the filename
		do {
			// Tries the plain name first, then appends 1, 2, 3 and so on. With wallpaper.jpg and
			// wallpaper1.jpg present, the result is wallpaper2.jpg. The loop only ends when a free
			// name is found.
			file = new File(directory, resultFilename);

			if (file.exists()) {
				counter++;
				resultFilename = filename + counter + extension;
			}
			else {
				// return the final file name to use
				break;
			}
		}
		while (true);

	    return "file://" + directory + File
				.separator + resultFilename;
	}

	private static void copyStream(AssetFileDescriptor in, File file) throws IOException {
		InputStream asset = null;
		OutputStream output = null;

		try {
			// Copies in 8192-byte chunks, writing only the bytesRead count, so the last partial
			// chunk is written correctly.
			byte[] buffer = new byte[8192];

			//create input stream
			asset = new BufferedInputStream(in.createInputStream());

			//create output stream
			output = new BufferedOutputStream(new FileOutputStream(file));

			//write bytes over
			int bytesRead = 0;
			while((bytesRead = asset.read(buffer)) != -1) {
				output.write(buffer, 0, bytesRead);
			}
		} catch(IOException e) {
			e.printStackTrace();
			// Errors are logged and rethrown, so the caller sees the failure and can discard the
			// URI.
			throw e;
		}
		finally {
			// cleanup
			try {
				if (asset != null) {
					asset.close();
				}

				if (output != null) {
					output.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();

				throw e;
			}
		}
	}

	@Override
	public final void onItemClick(int position) {
		try {
			// open the detail activity for the clicked photo
			Class activityClass = Class.forName(
					"com.Albelio.Creepy.horror.Gallery79650_Content");

			// start the activity for this index
			Intent intent = new Intent(this, activityClass);

			// CLEAR_TOP reuses an existing detail activity in the task instead of stacking another
			// one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// The detail activity reads the clicked adapter position from the "index_position"
			// extra.
			intent.putExtra("index_position", position);

			// navigate there
			Navigator.navigate(this, intent);
		} catch (ClassNotFoundException e) {
			return;
		}
	}

	/**
	 * Registered for ACTION_WALLPAPER_CHANGED. Changes made by other apps are ignored unless this
	 * activity has a wallpaper pending, and the flag is cleared after one toast.
	 */
	final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string
						.wallpaper_set_successfully, Toast
						.LENGTH_LONG).show();

				// the pending wallpaper has been applied
				wallpaperPending = false;
			}
		}
	}
}
