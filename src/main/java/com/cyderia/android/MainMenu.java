/*
 * Menu screen whose buttons pick an image from the gallery, share or save the current drawing,
 * open settings, request a reload, or open a market search; every button except the picker
 * finishes the menu afterwards. Save and share read currentActivity (ImageActivity sets it to 2)
 * to choose whether MainScreen (1) or Panel (2) builds completeBitmap, which is then written as a
 * JPEG under a cyderia folder on external storage. The file path of a picked image goes into
 * selectedImagePath, which ImageActivity reads when onActivityResult starts it. The static fields
 * serve as state shared with the other screens.
 */
package com.cyderia.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class MainMenu extends Activity {
	private static final int SELECT_PICTURE = 1;
	public static String selectedImagePath;
	public static boolean tempPavan = false;
	/**
	 * Set by the reload button; MainScreen.onDraw rebuilds its layers when it sees the flag and
	 * then clears it.
	 */
	public static boolean isReload=false;
	static String extStorageDirectory;
    /**
     * Path of the last shared JPEG, set by SaveImage; the share button deletes that file before it
     * writes a new one, so each share replaces the previous copy.
     */
    public static String shareImageFileName=null;
    /**
     * 1 selects MainScreen and 2 selects Panel in the save, share and reload handlers; any other
     * value means save and share write no image.
     */
    public static int currentActivity=0;
    private String sFreeApps = "market://search?q=pub:Sample Developer";
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        
        Button btnalbum=(Button)findViewById(R.id.btnalbum);
        Button btnupload=(Button)findViewById(R.id.btnupload);
        Button btnsave=(Button)findViewById(R.id.btnsave);
        Button btnsettings=(Button)findViewById(R.id.btnsettings);
        Button btnreload=(Button)findViewById(R.id.btnreload);
        Button btnfreeapps=(Button)findViewById(R.id.btnsmile);
                 
    
      btnalbum.setOnClickListener(new View.OnClickListener() {
  	    @Override
  	    public void onClick(View v) {
	    
  	    	Intent photoPickerIntent ;
	    	int currentApiVersion = Build.VERSION.SDK_INT;

	    	// From API 11 onward the picker also asks for local-only images through
	    	// EXTRA_LOCAL_ONLY; older versions get the same pick intent without that extra.
	    	if (currentApiVersion >= Build.VERSION_CODES.HONEYCOMB) {
	    	    photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    	    photoPickerIntent.setType("image/*");
	    	    photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
	    	}
	    	else
	    	{
	    	    photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    	    photoPickerIntent.setType("image/*");
	    	}

            startActivityForResult(photoPickerIntent, SELECT_PICTURE);
		
  	    }

  	});
      btnupload.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
    	    	
    	    	// A null name means nothing has been shared yet in this process, so there is no
    	    	// old file to remove.
    	    	if(shareImageFileName != null) {
    	    		File f=new File(shareImageFileName);
    	    		f.delete();
    	    		
    	    		//Scanning the SD Card for the image which is to be uploaded
    	    		Intent mountedIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://" + Environment.getExternalStorageDirectory()));		    				
    	    		sendBroadcast(mountedIntent);
    	    		}
    	    	
    	    	// A random UUID name, so each share writes a new file rather than overwriting one.
    	    	String fileName = UUID.randomUUID().toString();
    	    	if(currentActivity==1) {
    	    	MainScreen.mainScreenObj.createFinalImage();
    	    	SaveImage(fileName, 100,MainScreen.completeBitmap);
    	    	}
    	    	else if(currentActivity==2) {
    	    	Panel.panelObj.createFinalImage();
    	    	SaveImage(fileName, 100,Panel.completeBitmap);
    	    	}
    	    	Intent intent = new Intent(); 
    	    	intent.setAction(Intent.ACTION_SEND);
    	    	intent.putExtra("sms_body", "Water Fx Image"); 
    	    	// SaveImage has just set shareImageFileName to the new file, so the stream points
    	    	// at the image written above.
    	    	intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+shareImageFileName));
    	    	intent.setType("image/png");
    	    	intent.putExtra(Intent.EXTRA_SUBJECT, "Water Fx Image");
    	    	startActivity(Intent.createChooser(intent, ""));      	    	
    	    	
    	    	finish();
    	    			
    	    }

    	});
      btnsave.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
    	    	
    	    	String fileName = UUID.randomUUID().toString();
    	    	if(currentActivity==1) {
    	    	MainScreen.mainScreenObj.createFinalImage();
    	    	StoreByteImage(fileName, 100,MainScreen.completeBitmap);
    	    	}
    	    	else if(currentActivity==2) {
    	    	Panel.panelObj.createFinalImage();
    	    	StoreByteImage(fileName, 100,Panel.completeBitmap);
    	    	}
  	    	   	finish();

    	    }
    	});
      btnsettings.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {

    	    	tempPavan = true;
    	    	Intent myIntent = new Intent(v.getContext(), SettingsActivity.class);    			    			    		
    	    	startActivity(myIntent);
    	    	finish();
    	    }
    	});
      btnreload.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {	
		
		// The flag is read on the next draw: MainScreen.onDraw rebuilds its layers and clears it,
		// so one press reloads once.
		isReload=true;
		if(currentActivity == 1)
			OpenActivity.myCustomView.invalidate();
		else if(currentActivity == 2) {
			ImageActivity.myCustomView.invalidate();
			OpenActivity.myCustomView.invalidate();
		}
		 finish();
	    }
	});
      
      btnfreeapps.setOnClickListener(new View.OnClickListener() {
  	    @Override
  	    public void onClick(View v) {		
  		
  			Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(sFreeApps) );
  			// If no app can handle the market URI, the exception is ignored and the menu still
  			// finishes.
  			try {
  				startActivity( browse );
  			} catch (ActivityNotFoundException e) {
  			}
  			finish();
  		 
  		}
  	});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Only a successful pick with the SELECT_PICTURE request code continues; cancelled picks
       // and other request codes are ignored.
       if (resultCode == Activity.RESULT_OK) {
           if (requestCode == SELECT_PICTURE) {
               Uri selectedImageUri = data.getData();

               if (null != selectedImageUri) {

                   try {
                	   selectedImagePath = getPath(selectedImageUri);
					} catch (Exception e) {
						// If the URI cannot be turned into a path, for example when getPath's
						// cursor has no rows, the image screen is not opened.
						return;
					}
                   Intent ImageIntent = new Intent(this, ImageActivity.class);    			    			    		
		    	    startActivity(ImageIntent);
               	} 
           	}
       }
    }

    /**
     * Resolves a content URI to a file path by querying its MediaStore DATA column and reading the
     * first row. A null cursor or an empty one makes this throw, and onActivityResult catches
     * that.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
    /**
     * Writes the bitmap as a JPEG at the given quality (0-100) into a cyderia folder on external
     * storage, then has the media scanner index it. Success or failure shows only in the toast;
     * the return value is always true.
     */
    public boolean StoreByteImage(String nameFile,int quality, Bitmap myImage) {		
		String message = "Save Success!";
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString()+"/cyderia/";
		File dir= new File(extStorageDirectory);
		// mkdirs creates the folder if it is missing, and its result is not checked; a folder that
		// could not be created surfaces as the FileNotFoundException below.
		dir.mkdirs();
		
					
		try {

			File f = new File(extStorageDirectory, nameFile+".jpg");			

			FileOutputStream fos = new FileOutputStream(f);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			// Callers pass a quality of 100, the highest JPEG quality.
			myImage.compress(Bitmap.CompressFormat.JPEG, quality, bos);

			bos.flush();
			bos.close();			
			
			MediaScannerConnection.scanFile(this,
 			         new String[] { f.toString() }, null,
 			         new MediaScannerConnection.OnScanCompletedListener() {
 			         public void onScanCompleted(String path, Uri uri) 
 			         {						
 			             
 			         }
 			});

		} catch (FileNotFoundException e) {
			message = "Save Failed!";
		} catch (IOException e) {
			message = "Save Failed!";
		}
		
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.show();
		
		return true;
	}
    
    /**
     * Does the same write and media scan as StoreByteImage, but shows no toast and records the
     * path in shareImageFileName; failures are silent and it always returns true.
     */
    public boolean SaveImage(String nameFile,int quality, Bitmap myImage) {		
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString()+"/cyderia/";
		File dir= new File(extStorageDirectory);
		dir.mkdirs();
					
		try {

			// Recorded before the file is opened, so the share intent uses this path even if the
			// write fails.
			shareImageFileName= extStorageDirectory+nameFile+".jpg";
			File f = new File(extStorageDirectory, nameFile+".jpg");			

			FileOutputStream fos = new FileOutputStream(f);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			myImage.compress(Bitmap.CompressFormat.JPEG, quality, bos);

			bos.flush();
			bos.close();
				
			
			MediaScannerConnection.scanFile(this,
 			         new String[] { f.toString() }, null,
 			         new MediaScannerConnection.OnScanCompletedListener() {
 			         public void onScanCompleted(String path, Uri uri) 
 			         {					
 			       }
 			});

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}		
		
		return true;
	}
    
}
