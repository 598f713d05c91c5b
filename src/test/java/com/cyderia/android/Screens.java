/*
 * Helpers the tests use to drive the app through Robolectric: start builds OpenActivity from the
 * launch intent, menu and next follow started intents into new activities, draw renders a window
 * into a bitmap for pixel checks, stroke sends touch events, and await runs the main looper for
 * timers and background tasks. Two fakes stand in for the device: Microphone shadows MediaRecorder
 * with a level a test sets, and MediaStore answers queries with one path. Their static fields and
 * the app's settings outlast a test, so resetSettings runs first.
 */
package com.cyderia.android;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Starts, draws and touches the app's screens in the tests as a user and a device would. */
final class Screens {

	/** Steam and background red (the placeholders), and the red of the steam drawn at an alpha over it. */
	static final int STEAM_RED = 230, BACKGROUND_RED = 20;

	static int steamRed(int alpha) {
		// Blends linearly with integer division: alpha 170 gives 20 + 210*170/255 = 160, alpha 255
		// the pure steam red 230.
		return BACKGROUND_RED + (STEAM_RED - BACKGROUND_RED) * alpha / 255;
	}

	/**
	 * The defaults every test expects; a level of 0 keeps any listening quiet.
	 */
	static void resetSettings() {
		SettingsActivity.brushsize = 15;
		SettingsActivity.setTransparencyValue = 50;
		SettingsActivity.isDropEnabled = true;
		MainMenu.shareImageFileName = null;
		Microphone.level = 0;
	}

	/** OpenActivity from the package's launch intent, drawn once. */
	static OpenActivity start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cyderia.android");
		// setup takes the activity through create, start and resume and makes it visible, so its
		// window has a size that draw can use.
		OpenActivity activity = Robolectric.buildActivity(OpenActivity.class, launch).setup().get();
		draw(activity);
		return activity;
	}

	/** The activity that the given one started last, built and drawn. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails with the intent itself when another activity was started, so the wrong screen
		// shows in the message.
		if (!intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError(intent);
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		draw(activity);
		return activity;
	}

	/** Closes the screen: it finishes and, as on a device at destroy, its window goes. */
	static void close(Activity activity) {
		activity.finish();
		// finish alone does not destroy the activity under Robolectric; removing the decor view
		// detaches its views from the window.
		activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
	}

	static MainMenu menu(Activity screen) {
		screen.findViewById(R.id.btnmenu).performClick();
		return next(screen, MainMenu.class);
	}

	static void click(Activity activity, int id) {
		((Button) activity.findViewById(id)).performClick();
	}

	static Bitmap draw(Activity activity) {
		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; createBitmap throws for a zero width or
		// height.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		return screen;
	}

	/** One finger stroke through the given x, y pairs. */
	static void stroke(View view, int... xy) {
		long t = SystemClock.uptimeMillis();
		// Index of the last x: for stroke(v, 100, 100, 100, 150, 100, 200) it is 4, giving one
		// move to (100, 150) and the up at (100, 200); a single pair gives a down and an up at one
		// point.
		int last = xy.length - 2;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		for (int i = 2; i <= last; i += 2)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
	}

	/**
	 * The photo screen as the album opens it: Menu, Album, the gallery's answer, whose DATA the
	 * media store gives as the photo's path.
	 */
	static ImageActivity openPhoto(File photo) {
		Robolectric.setupContentProvider(MediaStore.class, "media");
		MediaStore.path = photo.getPath();
		MainMenu menu = menu(start());
		click(menu, R.id.btnalbum);
		// Feeds the menu the pick result a gallery would return, a media URI rather than a file.
		shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		return next(menu, ImageActivity.class);
	}

	/** A PNG photo, its left half red and its right half green. */
	static File photo(int width, int height) throws IOException {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		Canvas left = new Canvas(photo);
		// Clipping to the left half, width / 2 rounded down, paints only that half red over the
		// green.
		left.clipRect(0, 0, width / 2, height);
		left.drawColor(Color.RED);
		// Every call writes the same cache file, replacing the previous photo.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Runs what the timers and tasks post to the main thread until done, for up to 3 s. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Checks before each wait: at most 300 rounds of a 10 ms sleep and a main-looper idle, so
		// work posted from timers and background threads gets run.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!done.getAsBoolean())
			throw new AssertionError("timed out");
	}

	/** The microphone, at the level that a test sets (robolectric.properties gives it to every test). */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Listening code reads it on another thread while the test writes it.
		 */
		static volatile int level;

		@Implementation
		protected int getMaxAmplitude() {
			// Returns the set level on every read; a real recorder gives the peak since the last
			// read.
			return level;
		}
	}

	/** The media store: one row whose DATA is path, or none where path is null. */
	public static class MediaStore extends ContentProvider {
		static String path;

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns follow the caller's projection and the row holds one value, so it fits a
			// query for one column; MatrixCursor.addRow throws for any other count.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (path != null)
				cursor.addRow(new Object[] { path });
			return cursor;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Screens() {
	}
}
