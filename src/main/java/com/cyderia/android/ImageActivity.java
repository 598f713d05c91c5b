/*
 * Shows the photoalbum layout for the image picked in MainMenu, loads a Google Mobile Ads
 * interstitial and shows it once loaded, and waits on a background task for a loud sound from the
 * microphone. onCreate copies the picked path and display size into static fields, registers
 * itself with Panel, and sets MainMenu.currentActivity to 2 so the menu's save, share and reload
 * act on Panel. When the sound is heard, the task lowers the shared
 * SettingsActivity.setTransparencyValue and redraws the note view.
 */
package com.cyderia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;

public class ImageActivity extends Activity{
	Context baseContext;
	public static View myCustomView;
	public static int height;
	public static int width;
	public static String ImagePath;
	public static boolean isReload=false;
	private InterstitialAd interstitial;
	static String extStorageDirectory;
  @Override
  public void onCreate(Bundle savedInstanceState) {
	
      super.onCreate(savedInstanceState);
      ImagePath = MainMenu.selectedImagePath;
      
      Display display = getWindowManager().getDefaultDisplay();  
	  height = display.getHeight(); 
	  width = display.getWidth();  
	  
      setContentView(R.layout.photoalbum);
      Button btnmenu=(Button)findViewById(R.id.btnmenu);
      myCustomView = findViewById(R.id.note);      
      baseContext=this.getBaseContext();
      Panel.mActivity = this;
    interstitial = new InterstitialAd(this);

      interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

      AdRequest adRequest1 = new AdRequest.Builder()


              .build();

      interstitial.loadAd(adRequest1);

      // Show the interstitial as soon as it has loaded
      interstitial.setAdListener(new AdListener() {

          public void onAdLoaded() {

          	if (interstitial.isLoaded()) {

            interstitial.show();

        }

          }

      });
      MainMenu.currentActivity=2;
      btnmenu.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {

    	    	Intent menuIntent = new Intent(v.getContext(),MainMenu.class);
        		startActivity(menuIntent);
        
    	    }

    	});
      task = new BlowTask();
      task.execute();
  }
  
  /**
   * Runs once per onCreate: doInBackground blocks, polling the SoundMeter until its amplitude
   * exceeds 12, and then onPostExecute runs on the UI thread.
   */
  private class BlowTask extends AsyncTask<String, Void, String> {
  
  	@Override
      protected String doInBackground(String... urls) {
  		boolean stopBlowing = false;
  		String response = "";
        SoundMeter mSensor = null; 
      
      try { 
      mSensor = new SoundMeter(); 
      mSensor.start();
      } catch (IllegalStateException ise) {
    	  ise.printStackTrace();
      } catch (IOException e) {           
    	  e.printStackTrace();
	} 
      
      // Wait until the microphone picks up a loud enough blow
      while(!stopBlowing){
            double mAmplitude = mSensor.getAmplitude();
      if(mAmplitude>12)
      	stopBlowing=true;
      }
          return response;
      }

  	@Override
  	protected void onPostExecute(String result) {
  		// Each detected blow lowers the value by 20, with a floor of 0; for example, 30 becomes
  		// 10, and 10 becomes 0 rather than -10.
  		SettingsActivity.setTransparencyValue -=20;
  		if(SettingsActivity.setTransparencyValue < 0)
  			SettingsActivity.setTransparencyValue = 0;
  		ImageActivity.myCustomView.invalidate();
  	}
  	
  	
  }
  
  BlowTask task;
  
}
