/*
 * Checks that the photo screen's listening reacts only to a loud peak: the Microphone shadow at
 * 3000 leaves the transparency setting at 50, at 32767 it falls to 30 and the steam thickens, and
 * from 15 it stops at 0.
 */
package com.cyderia.android;

import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import static android.graphics.Color.red;
import static com.cyderia.android.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Blowing into the microphone on the photo screen fogs the photo again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlowTest {

	@Test
	public void loudBlowLowersTransparencyBy20FlooredAt0AndQuietDoesNothing() throws Exception {
		// The BlowTasks of other tests' photo screens still listen, one after another: a blow ends them.
		Microphone.level = 32767;
		// The latch task queues behind the old BlowTasks on the serial executor, so it runs only
		// after they end; idle then runs what they posted.
		CountDownLatch heard = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(heard::countDown);
		heard.await();
		shadowOf(Looper.getMainLooper()).idle();

		resetSettings();
		File photo = photo(400, 400);
		Microphone.level = 3000;
		ImageActivity image = openPhoto(photo);
		// 3000/2700 is about 1.1, far under 12, so nothing changes in this wait.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(50, SettingsActivity.setTransparencyValue);
		// x 300 is in the photo's green half, whose red is 0, so red there measures the steam.
		int quiet = red(draw(image).getPixel(300, 100));

		Microphone.level = 32767;
		await(() -> SettingsActivity.setTransparencyValue != 50);
		assertEquals(30, SettingsActivity.setTransparencyValue);
		assertTrue(red(draw(image).getPixel(300, 100)) > quiet);

		SettingsActivity.setTransparencyValue = 15;
		openPhoto(photo);
		await(() -> SettingsActivity.setTransparencyValue != 15);
		assertEquals(0, SettingsActivity.setTransparencyValue);
	}
}
