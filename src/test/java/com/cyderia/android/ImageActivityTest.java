/*
 * Opens the photo screen as the album pick does, through Screens.openPhoto with a half red, half
 * green 1200 by 800 photo, and checks the drawn pixels, the Panel's wiped bitmap and drop timer,
 * the saved JPEG and the reload. setUp resets the shared static settings and writes a fresh photo
 * before every test.
 */
package com.cyderia.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.graphics.Color.alpha;
import static android.graphics.Color.red;
import static com.cyderia.android.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The photo screen's jobs: the album pick, wipe and droplet over the photo, and the menu's jobs on it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActivityTest {

	/** Red of a red or a green photo pixel under steam at alpha 170. */
	static final int RED_UNDER_STEAM = (STEAM_RED * 170 + 255 * 85) / 255, GREEN_UNDER_STEAM = STEAM_RED * 170 / 255;

	File photo;

	@Before
	public void setUp() throws Exception {
		resetSettings();
		photo = photo(1200, 800);
	}

	@Test
	public void albumPhotoOpensStretchedUnderTheSteam() {
		ImageActivity image = openPhoto(photo);
		Bitmap screen = draw(image);
		// With STEAM_RED 230, steam at alpha 170 over red gives (230*170 + 255*85)/255 = 238 and
		// over green 230*170/255 = 153; 3 allows for rounding.
		assertEquals(RED_UNDER_STEAM, red(screen.getPixel(5, 5)), 3);
		assertEquals(RED_UNDER_STEAM, red(screen.getPixel(5, screen.getHeight() - 5)), 3);
		// Red near both left corners and green just right of the middle show the photo stretched
		// over the whole screen.
		assertEquals(GREEN_UNDER_STEAM, red(screen.getPixel(screen.getWidth() / 2 + 5, 5)), 3);
		assertEquals(GREEN_UNDER_STEAM, red(screen.getPixel(screen.getWidth() / 2 + 5, screen.getHeight() / 2)), 3);
	}

	@Test
	public void cancelledPickOrFailedLookUpOpensNothing() {
		MainMenu menu = menu(start());
		click(menu, R.id.btnalbum);
		Intent pick = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// A cancelled pick starts nothing; with path null the fake media store returns no row, so
		// the lookup finds no path and again nothing starts.
		shadowOf(menu).receiveResult(pick, RESULT_CANCELED, null);
		assertNull(shadowOf(menu).getNextStartedActivity());

		Robolectric.setupContentProvider(MediaStore.class, "media");
		MediaStore.path = null;
		shadowOf(menu).receiveResult(pick, RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void strokeWipesToThePhotoAndADropRunsDownAndStops() throws Exception {
		ImageActivity image = openPhoto(photo);
		Panel panel = (Panel) image.findViewById(R.id.note);
		// Down from y 100 to 140, then back up to 136: the drop starts at the last point, where
		// the stroke turned.
		stroke(panel, 80, 100, 80, 120, 80, 140, 80, 136);
		assertEquals(0, alpha(panel.bitmap.getPixel(80, 125)));
		assertEquals(255, alpha(panel.bitmap.getPixel(200, 125)));
		// x 80 is in the red half, so the wiped spot shows the photo unmixed.
		assertEquals(Color.RED, draw(image).getPixel(80, 125));

		assertNotNull(panel.timer);
		assertEquals(136, panel.stDropCurPoint.y);
		await(() -> panel.isDropLetInProgress);
		draw(image);
		// One timer tick moved the drop 3 pixels, from 136 to 139.
		assertEquals(139, panel.stDropCurPoint.y);
		// With the drop past height + 6, the next tick ends it and clears the timer.
		panel.stDropCurPoint.y = OpenActivity.height + 6;
		await(() -> panel.timer == null);

		stroke(panel, 80, 100, 80, 120, 80, 140, 80, 136);
		assertNotNull(panel.timer);
		// Closing the screen while a drop runs clears its timer.
		close(image);
		assertNull(panel.timer);
	}

	@Test
	public void saveWritesThePhotoAtShareSize() throws Exception {
		ImageActivity image = openPhoto(photo);
		click(menu(image), R.id.btnsave);
		File[] saved = new File(Environment.getExternalStorageDirectory(), "cyderia").listFiles();
		Bitmap jpeg = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
		// 1200 by 800 halves to 600 by 400; x 100 and x 500 fall in the red and green halves, and
		// 4 allows for JPEG loss.
		assertEquals(600, jpeg.getWidth());
		assertEquals(400, jpeg.getHeight());
		assertEquals(RED_UNDER_STEAM, red(jpeg.getPixel(100, 200)), 4);
		assertEquals(GREEN_UNDER_STEAM, red(jpeg.getPixel(500, 200)), 4);
		assertEquals("Save Success!", ShadowToast.getTextOfLatestToast());

		Panel panel = (Panel) image.findViewById(R.id.note);
		int[][] sizes = { { 800, 1600, 300, 600 }, { 500, 600, 500, 600 } };
		for (int[] size : sizes) {
			// The fields are set directly to test getShareDimensions alone: 800 by 1600 shrinks by
			// 3/8 to 300 by 600, and 500 by 600 is kept.
			panel.origWidth = size[0];
			panel.origHeight = size[1];
			panel.getShareDimensions();
			assertEquals(size[2], panel.shareWidth);
			assertEquals(size[3], panel.shareHeight);
		}
	}

	@Test
	public void reloadFogsTheWipedPhotoAgain() {
		ImageActivity image = openPhoto(photo);
		Panel panel = (Panel) image.findViewById(R.id.note);
		stroke(panel, 80, 100, 80, 150, 80, 200);
		assertEquals(0, alpha(panel.bitmap.getPixel(80, 150)));
		click(menu(image), R.id.btnreload);
		draw(image);
		assertEquals(255, alpha(panel.bitmap.getPixel(80, 150)));
	}
}
