/*
 * Drives the main screen through the Screens helpers as a user would and checks what is drawn,
 * saved, shared and started: steam and wiping, the drop's timer, each menu button, settings, the
 * back dialog and the boot receiver. The settings and the share file name are static and outlive a
 * test, so setUp resets them first. Colours are checked as red values against Screens.steamRed,
 * the red of steam at a given alpha over the background, with a small tolerance for rounding.
 */
package com.cyderia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import static android.graphics.Color.alpha;
import static android.graphics.Color.red;
import static com.cyderia.android.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs: start, wipe, droplet, and the menu's jobs on it; leave and boot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenActivityTest {

	@Before
	public void setUp() {
		resetSettings();
	}

	@Test
	public void startShowsSteamOverBackgroundWithMenu() {
		OpenActivity activity = start();
		// steamRed(170) = 20 + 210*170/255 = 160: at the default transparency of 50 the steam is
		// drawn at alpha 170.
		assertEquals(steamRed(170), red(draw(activity).getPixel(50, 50)), 2);
		assertTrue(activity.findViewById(R.id.btnmenu).isShown());
	}

	@Test
	public void strokeWipesSteamAlongItsPathOnly() {
		OpenActivity activity = start();
		stroke(activity.findViewById(R.id.note), 100, 100, 100, 150, 100, 200);
		// The brush clears the path at x 100 but not at x 200, where the steam stays opaque;
		// through the cleared path the background's red 20 shows.
		assertEquals(0, alpha(MainScreen.bitmap.getPixel(100, 150)));
		assertEquals(255, alpha(MainScreen.bitmap.getPixel(200, 150)));
		assertEquals(BACKGROUND_RED, red(draw(activity).getPixel(100, 150)), 2);
	}

	@Test
	public void dropRunsDownFromTheTurnLeavingATrailAndStopsPastTheBottom() throws Exception {
		OpenActivity activity = start();
		MainScreen screen = (MainScreen) activity.findViewById(R.id.note);
		// Down to 140, then up to 136: the drop starts where the stroke ends.
		stroke(screen, 100, 100, 100, 120, 100, 140, 100, 136);
		assertNotNull(screen.timer);
		assertEquals(136, screen.stDropCurPoint.y);
		await(() -> screen.isDropLetInProgress);
		draw(activity);
		// Each tick moves the drop 3 pixels down: 136 to 139 here, and 300 to 306 over two ticks
		// below.
		assertEquals(139, screen.stDropCurPoint.y);

		screen.stDropCurPoint.y = 300;
		// await waits until a tick sets isDropLetInProgress, and y is read only after a draw, so
		// each loop is one step.
		for (int tick = 0; tick < 2; tick++) {
			await(() -> screen.isDropLetInProgress);
			draw(activity);
		}
		assertEquals(306, screen.stDropCurPoint.y);
		// y 285 lies on the trail just above the drop and is wiped; y 320 lies below where it
		// reached and is still steam.
		assertEquals(0, alpha(MainScreen.bitmap.getPixel(100, 285)));
		assertEquals(255, alpha(MainScreen.bitmap.getPixel(100, 320)));

		// Past height + 6 the next tick stops the drop and clears the timer.
		screen.stDropCurPoint.y = OpenActivity.height + 6;
		await(() -> screen.timer == null);

		stroke(screen, 100, 100, 100, 120, 100, 140, 100, 136);
		assertNotNull(screen.timer);
		// Closing the screen mid-drop clears the timer.
		close(activity);
		assertNull(screen.timer);

		// With the drop setting off, the same stroke starts no timer.
		SettingsActivity.isDropEnabled = false;
		MainScreen dry = (MainScreen) start().findViewById(R.id.note);
		stroke(dry, 100, 100, 100, 120, 100, 140, 100, 136);
		assertNull(dry.timer);
	}

	@Test
	public void menuButtonOpensMainMenu() {
		OpenActivity activity = start();
		activity.findViewById(R.id.btnmenu).performClick();
		assertEquals(MainMenu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void saveWritesTheSteamedPictureOrSaysItFailed() throws Exception {
		OpenActivity activity = start();
		click(menu(activity), R.id.btnsave);
		File folder = new File(Environment.getExternalStorageDirectory(), "cyderia");
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		Bitmap jpeg = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
		// The saved JPEG is 566 by 848; its centre pixel shows steam at alpha 170 over the
		// background, with 4 for JPEG loss.
		assertEquals(566, jpeg.getWidth());
		assertEquals(848, jpeg.getHeight());
		assertEquals(steamRed(170), red(jpeg.getPixel(283, 424)), 4);
		assertEquals("Save Success!", ShadowToast.getTextOfLatestToast());

		saved[0].delete();
		folder.delete();
		// A plain file now takes the folder's name, so writing the picture fails and the toast
		// says so.
		folder.createNewFile();
		click(menu(activity), R.id.btnsave);
		assertEquals("Save Failed!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheWrittenFileAndDeletesThePreviousOne() {
		OpenActivity activity = start();
		MainMenu menu = menu(activity);
		click(menu, R.id.btnupload);
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String first = MainMenu.shareImageFileName;
		assertEquals(Uri.parse("file://" + first), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(new File(first).isFile());

		// A second share deletes the first share's file and writes a new one.
		click(menu(activity), R.id.btnupload);
		assertFalse(new File(first).exists());
		assertTrue(new File(MainMenu.shareImageFileName).isFile());
	}

	@Test
	public void settingsSaveAppliesTheValuesAndCancelKeepsThem() {
		OpenActivity activity = start();
		SettingsActivity settings = settings(activity);
		((SeekBar) settings.findViewById(R.id.seek)).setProgress(20);
		((SeekBar) settings.findViewById(R.id.seek1)).setProgress(30);
		((ToggleButton) settings.findViewById(R.id.togglebtn)).setChecked(false);
		// Progress 20 on seek becomes brushsize 25, progress 30 on seek1 becomes transparency 30,
		// and the untoggled button turns the drop off with speed 2; the steam is then drawn at
		// alpha 190, red 20 + 210*190/255 = 176.
		click(settings, R.id.btnsave);
		assertTrue(settings.isFinishing());
		assertEquals(25, SettingsActivity.brushsize);
		assertEquals(30, SettingsActivity.setTransparencyValue);
		assertFalse(SettingsActivity.isDropEnabled);
		assertEquals(2, SettingsActivity.iDropSpeedValue);
		assertEquals(steamRed(190), red(draw(activity).getPixel(50, 50)), 2);

		SettingsActivity cancelled = settings(activity);
		((SeekBar) cancelled.findViewById(R.id.seek)).setProgress(40);
		((SeekBar) cancelled.findViewById(R.id.seek1)).setProgress(0);
		// Buttons are found by their text among the save button's siblings and pressed in this
		// order, Cancel last; the new progress values must not reach the settings.
		ViewGroup buttons = (ViewGroup) cancelled.findViewById(R.id.btnsave).getParent();
		for (String text : new String[] { "Steam", "Original", "Cancel" })
			for (int i = 0; i < buttons.getChildCount(); i++)
				if (buttons.getChildAt(i) instanceof Button
						&& text.equals(((Button) buttons.getChildAt(i)).getText().toString()))
					buttons.getChildAt(i).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(25, SettingsActivity.brushsize);
		assertEquals(30, SettingsActivity.setTransparencyValue);
	}

	/**
	 * Opens settings from the main screen's menu and builds the SettingsActivity that the menu
	 * started.
	 */
	private static SettingsActivity settings(OpenActivity activity) {
		MainMenu menu = menu(activity);
		click(menu, R.id.btnsettings);
		return next(menu, SettingsActivity.class);
	}

	@Test
	public void reloadFogsTheWipedPartAgain() {
		OpenActivity activity = start();
		stroke(activity.findViewById(R.id.note), 100, 100, 100, 150, 100, 200);
		// Reload after a wipe makes the wiped pixels opaque again, so the stroke's path looks like
		// untouched steam.
		click(menu(activity), R.id.btnreload);
		Bitmap screen = draw(activity);
		assertEquals(255, alpha(MainScreen.bitmap.getPixel(100, 150)));
		assertEquals(steamRed(170), red(screen.getPixel(100, 150)), 2);
	}

	@Test
	public void moreAppsOpensTheMarketSearch() {
		MainMenu menu = menu(start());
		click(menu, R.id.btnsmile);
		Intent market = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pub:Sample Developer", market.getDataString());
	}

	@Test
	public void backAsksThenOkOpensTheMarketAndCancelCloses() {
		OpenActivity activity = start();
		// Back shows the dialog and does not finish by itself.
		AlertDialog dialog = back(activity);
		assertEquals("Thanks for using this app", shadowOf(dialog).getTitle());
		assertFalse(activity.isFinishing());
		// The negative button starts the market search for a result with request code 5; the
		// screen finishes only when that result comes back.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult market = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(5, market.requestCode);
		assertEquals("market://search?q=pub:Example+Publisher", market.intent.getDataString());
		assertFalse(activity.isFinishing());
		shadowOf(activity).receiveResult(market.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());

		OpenActivity other = start();
		// The positive button finishes at once, with no market visit.
		back(other).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(other.isFinishing());
	}

	/**
	 * Sends both halves of a back key press, so the activity's back handling runs whichever event
	 * it acts on, and returns the dialog it showed.
	 */
	private static AlertDialog back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void bootCompletedIsReceivedByBootReceiver() {
		// setPackage limits the query to this app, so the first match is its own receiver for boot
		// completion.
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage("com.cyderia.android");
		List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(boot, 0);
		assertEquals(BootReceiver.class.getName(), receivers.get(0).activityInfo.name);
	}
}
