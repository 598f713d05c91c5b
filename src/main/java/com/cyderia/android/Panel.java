/*
 * Draws a steamed-glass effect: the chosen photo is scaled to the view, and a steam texture layer
 * (bitmap, drawn into through pcanvas) sits on top of it. Finger strokes and falling droplets
 * clear pixels in that layer. When a downward stroke turns back up, a droplet is spawned; a Timer
 * posts dropTheDroplet to the UI thread, and onDraw then advances the droplet three pixels per
 * frame. myInitDraw first runs from onSizeChanged, and onDraw and the touch code rely on the
 * bitmaps and paints it creates. createFinalImage rebuilds the same composite at share size into
 * completeBitmap, using the photo file and the current layer.
 */
package com.cyderia.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

class Panel extends View {

	/**
	 * Calls only the superclass; the points, droplet sprite and erase paint are created by the
	 * AttributeSet constructor, which layout inflation uses.
	 */
	public Panel(Context context, String imagepath) {
		super(context);
	}

	/**
	 * Used to post droplet ticks to the UI thread, so it must be set before a droplet timer
	 * starts.
	 */
	public static ImageActivity mActivity;
	Paint xPaint;
	private Paint mPaint;
	/* Final Bitmap */
	public static Bitmap myTopImage = null;
	/**
	 * Share-sized composite built by createFinalImage; the previous one is recycled before it is
	 * replaced.
	 */
	public static Bitmap completeBitmap = null;

	public static int viewWidth = 0;
	public static int viewHeight = 0;
	public static int count = 0;
	/**
	 * Alternates between 0 and 1 on each droplet frame to choose whether the random jitter is
	 * added or subtracted.
	 */
	static int wobbleSide = 0;
	public static Panel panelObj = null;
	Canvas pcanvas;

	Bitmap bgr = null;
	Bitmap original = null;
	Bitmap steam = null;
	Bitmap resizedSteam = null;
	Bitmap bmp = null;
	Bitmap reSized = null;

	Bitmap mybitmap = null;
	Bitmap myBackup = null;
	Bitmap tempBitmap = null;

	int x = 0;
	int y = 0;
	int r = 0;
	int bmpHeight = 0;
	int bmpWidth = 0;

	/**
	 * Set by each timer tick and cleared by onDraw, so each tick moves the droplet once even when
	 * touches cause extra redraws.
	 */
	boolean isDropLetInProgress = false;
	boolean isFirstTime = true;

	Timer timer;
	Canvas myCanvas;

	/**
	 * True from ACTION_UP until the next ACTION_DOWN; droplets only animate then, so a droplet
	 * pauses while a finger is down.
	 */
	boolean isStrokeEnded = false;

	/**
	 * Minimum movement in raw pixels, on either axis, before a move event extends the erase path.
	 */
	protected static final float TOUCH_TOLERANCE = 4;

	protected float mX;
	protected float mY;

	/**
	 * stLastPrvPoint, stLastPoint and stCurPoint hold the last three raw move positions, which are
	 * used to detect a change of vertical direction.
	 */
	Point stCurPoint;
	Point stLastPoint;
	Point stLastPrvPoint;
	Point stDropCurPoint;
	Point stDropPrvPoint;

	/**
	 * Droplet position in the previous frame; onDraw clears a small circle there so the droplet
	 * leaves a cleared trail.
	 */
	Point stDropTempPrvPoint;
	Random random;

	Paint myPaint;
	
	String imagepath;

	int imageViewWidth = 0;
	int imageViewHeight = 0;
	
	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);

		stCurPoint = new Point();
		stLastPoint = new Point();
		stLastPrvPoint = new Point();
		stDropCurPoint = new Point();
		stDropPrvPoint = new Point();
		random = new Random(System.currentTimeMillis());
		stDropTempPrvPoint = new Point();
		stDropTempPrvPoint.x = 0;
		stDropTempPrvPoint.y = 0;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		// Decoded at native pixel size with no density scaling, so bmpWidth and bmpHeight match
		// the sprite that onDraw centres.
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.drop,
				options);
		myPaint = new Paint();
		bmpWidth = bmp.getWidth();
		bmpHeight = bmp.getHeight();
		panelObj = this;
		/* This is for erasing the ImageView */
		xPaint = new Paint();
		xPaint.setAlpha(0);
		// With alpha 0 and DST_IN, destination pixels are multiplied by the paint's zero alpha, so
		// anything stroked with this paint turns the steam layer transparent.
		xPaint.setXfermode(new PorterDuffXfermode(
				android.graphics.PorterDuff.Mode.DST_IN));
		xPaint.setAntiAlias(true);
		xPaint.setStyle(Paint.Style.STROKE);
		xPaint.setStrokeJoin(Paint.Join.ROUND);
		xPaint.setStrokeCap(Paint.Cap.ROUND);
		xPaint.setStrokeWidth(10);
		xPaint.setFilterBitmap(false);

	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The steam alpha is 220 minus the setting: the default 50 gives 10 + 160 = 170, and each
		// step up on the slider makes the steam more see-through.
		int value = 60 - SettingsActivity.setTransparencyValue;

		myPaint.setAlpha(value + 160);
		// A reload rebuilds the photo and a fresh steam layer and discards the scratch bitmap.
		// onReload has zeroed x, y and r, so the circle drawn here has radius 0. The flag is
		// cleared so the rebuild runs once per request.
		if (MainMenu.isReload) {
			onReload();
			if (mybitmap != null) {
				mybitmap.recycle();
				mybitmap = null;
				count = 0;
			}
			canvas.drawBitmap(original, 0, 0, null);
			pcanvas.drawCircle(x, y, r, mPaint);
			canvas.drawBitmap(bitmap, 0, 0, myPaint);
			MainMenu.isReload = false;
		} else if (SettingsActivity.mode == 1) {
			if (isDropLetInProgress && isStrokeEnded) {
				count = 0;
				canvas.drawBitmap(original, 0, 0, null);

				/* Drawing the Droplet */
				canvas.drawBitmap(bmp, stDropCurPoint.x - (bmpWidth / 2),
						stDropCurPoint.y - (bmpHeight / 2) - 15, null);

				// Clears a 4-pixel circle at the previous droplet spot, lifted by the same 15
				// pixels as the sprite, so the trail follows the drawn droplet.
				pcanvas.drawCircle(stDropTempPrvPoint.x,
						stDropTempPrvPoint.y - 15, 4, mPaint);

				canvas.drawBitmap(bitmap, 0, 0, myPaint);
				stDropTempPrvPoint.x = stDropCurPoint.x;
				stDropTempPrvPoint.y = stDropCurPoint.y;

				// At three pixels per tick and a 16 ms timer period, the droplet falls about 190
				// pixels a second.
				stDropCurPoint.y = stDropCurPoint.y + 3;

				isDropLetInProgress = false;

				// j is 0 or 1, added and subtracted on alternate ticks via wobbleSide, so the
				// droplet jitters without drifting sideways.
				int j = random.nextInt(2);

				if (wobbleSide == 0) {
					wobbleSide = 1;
					stDropCurPoint.x = stDropCurPoint.x + j;
				} else {
					stDropCurPoint.x = stDropCurPoint.x - j;
					wobbleSide = 0;
				}
			} else {
				count = 0;
				canvas.drawBitmap(original, 0, 0, null);

				canvas.drawBitmap(bitmap, 0, 0, myPaint);
			}
		}

		// Publishes the live steam layer itself, not a copy, for createFinalImage to scale.
		myTopImage = bitmap;
		super.onDraw(canvas);
	}

	/**
	 * Decodes the photo again at share size and blends the steam layer on top, stretched to that
	 * size, with the current transparency paint.
	 */
	public void createFinalImage() {
		/* Calculating the share size */
		getShareDimensions();

		if (completeBitmap != null) {
			completeBitmap.recycle();
			completeBitmap = null;
		}
		completeBitmap = Bitmap.createBitmap(shareWidth, shareHeight,
				Bitmap.Config.ARGB_8888);
		tempCanvas = new Canvas();
		tempCanvas.setBitmap(completeBitmap);

		Bitmap bmp = getRealBitmap();
		tempCanvas.drawBitmap(bmp, 0, 0, null);

		Bitmap topImage = getResizedBitmap(myTopImage, shareWidth, shareHeight);

		tempCanvas.drawBitmap(topImage, 0, 0, myPaint);

		// Both intermediates are recycled; only completeBitmap is kept.
		if (bmp != null) {
			bmp.recycle();
		}
		if (topImage != null) {
			topImage.recycle();
		}
	}

	Canvas tempCanvas;

	protected void grayMode() {
		myCanvas.drawBitmap(original, 0, 0, null);

		myCanvas.drawBitmap(bitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// View-relative coordinates are kept for the reload circle; erasing and droplets use raw
		// screen coordinates.
		x = (int) e.getX();
		y = (int) e.getY();
		// brushsize is the slider progress plus 5, and touch_start widens the stroke by another
		// 15.
		r = SettingsActivity.brushsize;

		float curX, curY;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			curX = e.getRawX();
			curY = e.getRawY();
			touch_start(curX, curY);
			stLastPoint.set((int) curX, (int) curY);
			stCurPoint.set((int) curX, (int) curY);
			stLastPrvPoint.set((int) curX, (int) curY);
			// A new touch stops the droplet from moving until the finger lifts; a running timer
			// keeps ticking, but onDraw ignores its ticks.
			isDropLetInProgress = false;
			isStrokeEnded = false;
			break;
			
		case MotionEvent.ACTION_UP:
			isStrokeEnded = true;
			touch_up();
			break;
			
		case MotionEvent.ACTION_MOVE:
			curX = e.getRawX();
			curY = e.getRawY();
			touch_move(curX, curY);
			if (SettingsActivity.isDropEnabled) {
				stCurPoint.set((int) curX, (int) curY);
				validateAndDrawDroplet();
				// The points are shifted after the check, so the next move again compares the
				// previous, last and current positions.
				stLastPrvPoint.set(stLastPoint.x, stLastPoint.y);
				stLastPoint.set(stCurPoint.x, stCurPoint.y);
			}
			break;
		}
		invalidate();
		return true;

	}

	/**
	 * Frees the photo and the steam layer, then rebuilds them from the current
	 * ImageActivity.ImagePath.
	 */
	protected void onReload() {

		if (original != null) {
			original.recycle();
			original = null;
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		x = 0;
		y = 0;
		r = 0;

		myInitDraw();

	}

	Bitmap bitmap = null;

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		viewWidth = xNew;
		viewHeight = yNew;

		/*
		 * initializing the full size bitmap
		 */
		if (mybitmap != null) {
			mybitmap.recycle();
			mybitmap = null;
		}
		mybitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		myCanvas = new Canvas();
		myCanvas.setBitmap(mybitmap);

		// Only the first size change loads the images; later changes reallocate the scratch bitmap
		// but keep the steam layer at its old size.
		if (isFirstTime) {
			myInitDraw();
			isFirstTime = false;
		}
		invalidate();
	}

	float origWidth = 0;
	float origHeight = 0;

	public void myInitDraw() {

		if (original != null) {
			original.recycle();
			original = null;
		}

		if (steam != null) {
			steam.recycle();
			steam = null;
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}

		// For processing the selected image

		imagepath = ImageActivity.ImagePath;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			FileInputStream boundsStream = new FileInputStream(imagepath);
			BitmapFactory.decodeStream(boundsStream, null, options);
			boundsStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;
		origWidth = imageWidth;
		origHeight = imageHeight;

		Bitmap srcBitmap;
		int inSampleSize;
		int desiredWidth = viewWidth;
		int desiredHeight = viewHeight;

		float desiredWidthScale;
		float desiredHeightScale;

		int w = imageWidth;
		int h = imageHeight;

		// The sample size halves the image until half its width no longer exceeds the view. For
		// example, a 4000-pixel-wide image in a 720-pixel view: 4000 becomes 2000 at size 2, then
		// 1000 at size 4, and the width scale is 720/1000 = 0.72.
		inSampleSize = 1;
		while ((w) / 2 > desiredWidth) {
			w /= 2;
			h /= 2;
			inSampleSize *= 2;
		}
		// Width and height are scaled separately to fill the view exactly, so the photo is
		// stretched rather than letterboxed.
		desiredWidthScale = (float) desiredWidth / w;
		desiredHeightScale = (float) desiredHeight / h;
		// Decode the bitmap with inSampleSize set

		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inSampleSize = inSampleSize;
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		srcBitmap = null;
		try {
			FileInputStream imageStream = new FileInputStream(imagepath);
			srcBitmap = BitmapFactory.decodeStream(imageStream, null, options);
			imageStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Resize
		Matrix matrix = new Matrix();
		matrix.postScale(desiredWidthScale, desiredHeightScale);
		original = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
				srcBitmap.getHeight(), matrix, true);

		// For processing the steam image

		BitmapFactory.Options options1 = new BitmapFactory.Options();
		options1.inJustDecodeBounds = true;
		options1.inScaled = false;
		BitmapFactory.decodeResource(getResources(), R.drawable.steamimage,
				options1);

		Bitmap srcBitmap1;
		int stinSampleSize;
		w = options1.outWidth;
		h = options1.outHeight;
		stinSampleSize = 1;
		while ((w) / 2 > desiredWidth) {
			w /= 2;
			h /= 2;
			stinSampleSize *= 2;
		}
		desiredWidthScale = (float) desiredWidth / w;
		desiredHeightScale = (float) desiredHeight / h;

		// The steam decode reuses the photo's options object; options1 only supplied the steam
		// image's bounds.
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inSampleSize = stinSampleSize;
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		srcBitmap1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.steamimage, options);

		// Resize
		Matrix matrix1 = new Matrix();
		matrix1.postScale(desiredWidthScale, desiredHeightScale);
		steam = Bitmap.createBitmap(srcBitmap1, 0, 0, srcBitmap1.getWidth(),
				srcBitmap1.getHeight(), matrix1, true);

		setFocusable(true);

		mPaint = new Paint();
		mPaint.setAlpha(0);
		mPaint.setXfermode(new PorterDuffXfermode(
				android.graphics.PorterDuff.Mode.DST_IN));
		mPaint.setAntiAlias(true);

		/* Initializing the Bitmap for Erasing */
		bitmap = Bitmap
				.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		// The steam layer starts as a full copy of the stretched steam texture; erasing it reveals
		// the original photo beneath it in onDraw.
		pcanvas = new Canvas();
		pcanvas.setBitmap(bitmap);
		pcanvas.drawBitmap(steam, 0, 0, null);
	}

	/** A droplet still falling when the screen closes would keep its timer running. */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void dropTheDroplet() {

		// Once the droplet is 5 pixels below the screen height, the timer is cancelled and nulled
		// so validateAndDrawDroplet can start a new one.
		if (stDropCurPoint.y > (OpenActivity.height + 5)) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			stDropCurPoint.x = 0;
			stDropCurPoint.y = 0;
		} else {
			invalidate();
			isDropLetInProgress = true;
		}

	}

	private void timerMethod() {
		// TimerTask runs on the timer's own thread, so the tick is posted to the UI thread before
		// it touches the view.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				dropTheDroplet();
			}
		});
	}

	// Starts the timer that animates the dripping droplet.
	public void startTimer() {
		final int delay = 500;
		// After a half-second pause, a tick fires every 16 ms, about 60 times a second.
		final int period = 16;
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				timerMethod();
			}
		}, delay, period);
	}

	public void validateAndDrawDroplet() {
		// Screen y grows downward, so this spots a stroke that was moving down and then stopped or
		// turned up. For example, y values 100, 120, 115 spawn a droplet at 115.
		if ((stLastPrvPoint.y < stLastPoint.y)) {
			if (stLastPoint.y >= stCurPoint.y) {

				stDropCurPoint.set(stCurPoint.x, stCurPoint.y);
				stDropPrvPoint.set(stCurPoint.x, stCurPoint.y);

				/* Obtain the Timer instance and start the Timer */

				if (timer == null) {
					startTimer();
				}
			}
		}
	}

	/**
	 * Scales each axis independently to the requested size, so the aspect ratio is not kept.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale((float) newWidth / width, (float) newHeight / height);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, true);
		return resizedBitmap;
	}

	int shareWidth = 0;
	int shareHeight = 0;
	int maxResolution = 0;

	public void getShareDimensions() {
		shareWidth = (int) origWidth;
		shareHeight = (int) origHeight;
		int standardShareDimension = 600;

		// Images up to 600 pixels on both sides keep their size. Otherwise the longer side becomes
		// 600: 4000x3000 gives 600x450, and 1000x2000 gives 300x600.
		if (shareWidth > standardShareDimension
				|| shareHeight > standardShareDimension) {

			float sWidth = origWidth;
			float sHeight = origHeight;
			float aspRatio = sWidth / sHeight;
			float retWidth;
			float retHeight;
			// A square image takes the else branch and becomes 600x600.
			if (aspRatio > 1.0f) {
				retWidth = standardShareDimension;
				retHeight = retWidth / aspRatio;
			} else {
				retHeight = standardShareDimension;
				retWidth = retHeight * aspRatio;
			}
			shareWidth = (int) retWidth;
			shareHeight = (int) retHeight;

		}
	}

	/**
	 * Uses the same halving-then-stretch decode as myInitDraw, but targets shareWidth and
	 * shareHeight, so getShareDimensions must run first.
	 */
	public Bitmap getRealBitmap() {
		Bitmap srcBitmap1 = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			FileInputStream boundsStream = new FileInputStream(imagepath);
			BitmapFactory.decodeStream(boundsStream, null, options);
			boundsStream.close();
			int imageHeight = options.outHeight;
			int imageWidth = options.outWidth;

			Bitmap srcBitmap;
			int inSampleSize;
			int desiredWidth = shareWidth;
			int desiredHeight = shareHeight;

			float desiredWidthScale;
			float desiredHeightScale;

			int w = imageWidth;
			int h = imageHeight;

			inSampleSize = 1;
			while ((w) / 2 > desiredWidth) {
				w /= 2;
				h /= 2;
				inSampleSize *= 2;
			}
			desiredWidthScale = (float) desiredWidth / w;
			desiredHeightScale = (float) desiredHeight / h;
			// Decode the bitmap with inSampleSize set

			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inSampleSize = inSampleSize;
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			FileInputStream imageStream = new FileInputStream(imagepath);
			srcBitmap = BitmapFactory.decodeStream(imageStream, null, options);
			imageStream.close();

			// Resize
			Matrix matrix = new Matrix();
			matrix.postScale(desiredWidthScale, desiredHeightScale);
			srcBitmap1 = Bitmap.createBitmap(srcBitmap, 0, 0,
					srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);

		} catch (IOException e) {
		}

		return srcBitmap1;
	}

	private void touch_start(float x, float y) {
		/* This is for erasing */
		tmpPath.reset();
		tmpPath.moveTo(x, y);
		mX = x;
		mY = y;
		// Example: a brush slider at 10 gives r = 15 and a 30-pixel erase stroke.
		xPaint.setStrokeWidth(r + 15);
	}

	protected Path tmpPath = new Path();

	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		// Each segment curves toward the midpoint of the old and new points and is drawn at once.
		// The path then restarts at that midpoint, so no part of the stroke is drawn twice.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			tmpPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			pcanvas.drawPath(tmpPath, xPaint);
			tmpPath.reset();
			tmpPath.moveTo((x + mX) / 2, (y + mY) / 2);

			mX = x;
			mY = y;
		}

	}

	/**
	 * Drops the unfinished tail; everything up to the last midpoint is already drawn.
	 */
	private void touch_up() {
		tmpPath.reset();
	}
}
