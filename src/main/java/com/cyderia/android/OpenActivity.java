package com.cyderia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import safag.ghrtu.dfgheru.abn.pztetu;
import safag.ghrtu.dfgheru.fehkg.pbsd;

public class OpenActivity extends Activity {

	/**
	 * Statics let other classes reach this screen and its size; Panel.dropTheDroplet reads height
	 * to decide when a falling droplet has left the screen.
	 */
	public static View myCustomView;
	public static int height, width;
	public static OpenActivity mActivity;

	private InterstitialAd interstitial;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainscreen);

		Display display = getWindowManager().getDefaultDisplay();
		// Both values are in pixels and are captured once, when this screen is first created.
		height = display.getHeight();
		width = display.getWidth();
		mActivity = this;

		Button btnmenu = (Button) findViewById(R.id.btnmenu);
		myCustomView = findViewById(R.id.note);

		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Create an ad request.
		AdRequest adRequest1 = new AdRequest.Builder().build();
		// Begin loading your interstitial.
		interstitial.loadAd(adRequest1);

		// Set the AdListener.
		interstitial.setAdListener(new AdListener() {
			// The interstitial is shown as soon as loading finishes, so it appears over this
			// screen without any user action.
			public void onAdLoaded() {
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
			}
		});

		MainMenu.currentActivity = 1;

		btnmenu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Each press starts a new MainMenu on top of this activity; this screen stays on
				// the back stack.
				Intent menuIntent = new Intent(view.getContext(),
						MainMenu.class);
				startActivity(menuIntent);
			}
		});

		pbsd.k(this);
		pztetu.l(this);
		
	}

	public void launchAlertDialog() {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
				OpenActivity.this);
		myAlertDialog.setTitle("Thanks for using this app");
		myAlertDialog.setMessage("Would you like to try more.");
		myAlertDialog.setNegativeButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Intent intent_moreapps = new Intent(Intent.ACTION_VIEW);
						intent_moreapps
								.setData(Uri
										.parse("market://search?q=pub:Example+Publisher"));
						// Request code 5 is matched in onActivityResult, which finishes this
						// screen once the store activity returns; with no store it finishes now.
						try {
							startActivityForResult(intent_moreapps, 5);
						} catch (ActivityNotFoundException e) {
							finish();
						}
					}
				});
		// The positive button is labelled "Cancel" and closes the app screen; the negative "OK"
		// opens the store search.
		myAlertDialog.setPositiveButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		myAlertDialog.show();
	}

	/**
	 * Only the store request (code 5) is handled; other results are passed to super and otherwise
	 * ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 5) {
			finish();
		}
	}

	/**
	 * A repeat count of 0 shows the dialog once per press rather than once per auto-repeat while
	 * the key is held. That press is consumed, so the screen stays open behind the dialog.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			launchAlertDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
