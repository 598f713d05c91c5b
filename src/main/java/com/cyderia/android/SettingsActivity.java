/*
 * Edits process-wide settings held in static fields that Panel reads directly: brush size, steam
 * transparency and whether droplets are drawn. Values are copied from the controls only when Save
 * is pressed. Save also redraws the main screen, and any live Panel, when the transparency has
 * changed.
 */
package com.cyderia.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.ToggleButton;

public class SettingsActivity extends Activity {

	ToggleButton togglebtn;

	private SeekBar brushControl;

	public static int brushsize = 15;
	private static int setBrushSizeValue = 10;

	private SeekBar transparency;
	public static int setTransparencyValue = 50;

	private static int tmpModeValue = 1;
	public static int mode = 1;

	public static boolean isDropEnabled = true;
	public static int iDropSpeedValue = 2;
	private TableRow dropSpeed;
	private int tmpDropSpeedValue = iDropSpeedValue;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		Button btnsave = (Button) findViewById(R.id.btnsave);
		togglebtn = (ToggleButton) findViewById(R.id.togglebtn);

		brushControl = (SeekBar) findViewById(R.id.seek);
		brushControl.setIndeterminate(false);
		brushControl.setProgress(setBrushSizeValue);

		transparency = (SeekBar) findViewById(R.id.seek1);
		transparency.setIndeterminate(false);
		transparency.setProgress(setTransparencyValue);

		togglebtn.setChecked(isDropEnabled);

		btnsave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				setBrushSizeValue = brushControl.getProgress();

				// Example: the default progress of 10 gives brushsize 15.
				brushsize = setBrushSizeValue + 5;

				// save status of draw droplets whether is true or false
				isDropEnabled = togglebtn.isChecked();

				iDropSpeedValue = tmpDropSpeedValue;

				// Redraws happen only when the transparency changed; MainScreen.mainScreenObj must
				// exist at that point, while a missing Panel is skipped.
				if (setTransparencyValue != transparency.getProgress()) {
					setTransparencyValue = transparency.getProgress();

					MainScreen.mainScreenObj.invalidate();
					if (Panel.panelObj != null) {
						Panel.panelObj.invalidate();
					}
				}
				finish();
			}
		});

		togglebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
	}

	public void steamButton(View button) {
		tmpModeValue = 2;
	}

	public void originalButton(View button) {
		tmpModeValue = 1;
	}

	/**
	 * Closes without copying any control values, so the static settings keep their previous
	 * values.
	 */
	public void cancelButton(View button) {
		finish();
	}
}
