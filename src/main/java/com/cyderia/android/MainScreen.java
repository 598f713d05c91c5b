/*
 * Custom view that draws a background picture under a steam layer with adjustable alpha, and lets
 * finger strokes erase the steam to reveal the picture. In SettingsActivity.mode 1, touches draw
 * erasing paths into the static bitmap layer through pcanvas. When drops are enabled and a stroke
 * turns from moving down to moving up, a droplet sprite falls from that point; a Timer steps it by
 * posting to the UI thread, and each step clears a small trail. initialDraw, called from the first
 * onSizeChanged, must run before any drawing or touch handling, since it builds the layers and
 * paints. createFinalImage composites both layers into completeBitmap, which MainMenu saves or
 * shares.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

class MainScreen extends View {       
			
    
    public static int viewWidth=0;
	public static int viewHeight=0;		
	public static Bitmap myTopImage=null;
	public static Bitmap bitmap=null;	
	public static Bitmap completeBitmap=null;
	public static int count=0;
	Bitmap reSized=null;		
	Bitmap original =null;	
    Bitmap steam = null;
    Bitmap resizedSteam=null;
    Bitmap bmp=null;
    Bitmap myBackup=null;
    /**
     * Static handle to the most recent instance; MainMenu calls createFinalImage through it.
     */
    public static MainScreen mainScreenObj;    
    Bitmap mybitmap = null;
    int x = 0,y = 0,r=0;
    static int wobbleSide=0;
    int bmpWidth=0;
    int bmpHeight=0;
    
    Timer timer;
    boolean isDropLetInProgress = false;
   
    Canvas pcanvas,tempCanvas,myCanvas;
    Paint mPaint,xPaint,myPaint;
    protected Path tmpPath = new Path();
    protected float mX, mY;
	protected static final float TOUCH_TOLERANCE = 4;
	
	Point stCurPoint,stLastPoint,stLastPrvPoint;
	Point stDropCurPoint,stDropPrvPoint,stDropTempPrvPoint;
	
	Random random;
	
	boolean isFirstTime=true;
	boolean isStrokeEnded=false;
    	    

    /**
     * Records the instance only; the paint, points and sprite that the other constructor creates
     * stay null here.
     */
    public MainScreen(Context context) {
       super(context);
       mainScreenObj = this;
    }

    /**
     * The sprite is decoded with inScaled off so its size stays in raw pixels; bmpWidth and
     * bmpHeight are kept to centre it on the drop point.
     */
    public MainScreen(Context context, AttributeSet attrs) {
       super(context, attrs);
       myPaint = new Paint();
       stCurPoint = new Point();
	   stLastPoint = new Point();
	   stLastPrvPoint = new Point();
	   stDropCurPoint = new Point();
	   stDropPrvPoint = new Point();
	   
	   random = new Random(System.currentTimeMillis());

	   stDropTempPrvPoint = new Point();
	   stDropTempPrvPoint.x = 0; stDropTempPrvPoint.y = 0;
	   
	   
       BitmapFactory.Options options = new BitmapFactory.Options();
       options.inScaled=false;     
       bmp=BitmapFactory.decodeResource(getResources(), R.drawable.drop,options);
       mainScreenObj = this;
       bmpWidth=bmp.getWidth();   
       bmpHeight=bmp.getHeight();
    }

    @Override
   protected void onDraw(Canvas canvas) {
    	//Alpha is Inverted here.
    	int value = 60 - SettingsActivity.setTransparencyValue;
    	// The overlay alpha works out to 220 minus setTransparencyValue: 60 gives 160 and 0 gives
    	// 220, so each 20-point drop from ImageActivity raises the alpha by 20.
    	myPaint.setAlpha(value + 160);    	
    	
    	if(MainMenu.isReload) {
    		// onReload rebuilds every layer from the drawables, so earlier erasing is lost; x, y
    		// and r are zero afterwards, so the circle drawn next has radius 0.
    		onReload();
    		if(mybitmap != null) {
    			mybitmap.recycle();
    			count = 0;
    			mybitmap = null;
    			
    		}
    		canvas.drawBitmap(reSized,0, 0, null);
			pcanvas.drawCircle(x, y, r, mPaint);
			canvas.drawBitmap(bitmap, 0, 0, myPaint);
    		MainMenu.isReload=false;
    	}
    	else if(SettingsActivity.mode == 1){
    		// isStrokeEnded is set on finger up, so the drop only moves after the stroke ends. Each
    		// timer tick sets isDropLetInProgress, so one step runs per tick.
    		if(isDropLetInProgress && isStrokeEnded) {
    			count = 0;
    			canvas.drawBitmap(reSized,0, 0, null);
    			canvas.drawBitmap(bmp, stDropCurPoint.x-bmpWidth/2, stDropCurPoint.y-bmpHeight/2 - 15, null);
				// Erases a circle of radius 4 at the drop's previous position, leaving a clear
				// trail in the steam; the 15-pixel upward shift matches the sprite's offset.
				pcanvas.drawCircle(stDropTempPrvPoint.x, stDropTempPrvPoint.y - 15, 4, mPaint);
				canvas.drawBitmap(bitmap, 0, 0, myPaint);
				stDropTempPrvPoint.x = stDropCurPoint.x;
				stDropTempPrvPoint.y = stDropCurPoint.y;
				// Each step moves the drop 3 pixels down; clearing isDropLetInProgress means the
				// next step waits for the next timer tick.
				stDropCurPoint.y = stDropCurPoint.y + 3;
				isDropLetInProgress = false;
				// Let the droplet wobble sideways as it falls
				int k = random.nextInt(2);
				if(wobbleSide == 0){
					wobbleSide = 1;
				    stDropCurPoint.x = stDropCurPoint.x+k;
				}
				else{
					stDropCurPoint.x = stDropCurPoint.x-k;
					wobbleSide = 0;
				}  			
    		}    		
    		else {
            count=0;
			canvas.drawBitmap(reSized,0, 0, null);
			canvas.drawBitmap(bitmap, 0, 0, myPaint);
    		}
    		
		}  
      
      // createFinalImage reads the overlay through this static reference, so it needs at least one
      // onDraw after the last rebuild.
      myTopImage=bitmap;    
      
      
      super.onDraw(canvas);
    }
    
   
   protected void steamMode(){
   
   myCanvas.drawBitmap(reSized,0, 0, null);
   myCanvas.drawBitmap(bitmap, 0, 0, null);

   
   }
    
    
    /**
     * Builds a fixed 566 by 848 image whatever the view size: for a 1080 by 1920 view, both layers
     * are scaled by about 0.52 horizontally and 0.44 vertically. The overlay keeps its on-screen
     * alpha through myPaint, and the scaled copies are recycled once drawn.
     */
    public void createFinalImage(){
    	if(completeBitmap != null) {
    		completeBitmap.recycle();
    		completeBitmap = null;
    	}
    	completeBitmap = Bitmap.createBitmap(566, 848, Bitmap.Config.ARGB_8888);
    	tempCanvas = new Canvas();
	 	tempCanvas.setBitmap(completeBitmap);
	 	Bitmap below = getResizedBitmap(reSized, 566, 848);
	 	tempCanvas.drawBitmap(below, 0, 0, null);
	 	below.recycle();
	 	Bitmap top = getResizedBitmap(myTopImage, 566, 848);
	 	tempCanvas.drawBitmap(top, 0, 0, myPaint);
	 	top.recycle();  	
    }
	
    /**
     * Needs viewWidth and viewHeight above zero, since Bitmap.createBitmap rejects zero sizes.
     * Both paints erase: DST_IN keeps the destination only where the source is opaque, and alpha 0
     * makes every painted pixel transparent.
     */
    protected void initialDraw(){
    	BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled=false;
        if(original != null) {
        	original.recycle();
        	original = null;
        }
    	original =BitmapFactory.decodeResource(getResources(), R.drawable.mainscreen,options);
    	if(reSized != null) {
    		reSized.recycle();
    		reSized = null;
    	}
    	reSized = getResizedBitmap(original, viewWidth, viewHeight);	
	    steam=BitmapFactory.decodeResource(getResources(), R.drawable.steamimage,options);  
	    if(resizedSteam != null) {
	    	resizedSteam.recycle();
			resizedSteam = null;
		}
    	resizedSteam= getResizedBitmap(steam, viewWidth, viewHeight);
        setFocusable(true);
        
        mPaint = new Paint(); 
        mPaint.setAlpha(0);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));	   
		//Draw with Smooth/Anti aliasing forms
        mPaint.setAntiAlias(true);
        xPaint=new Paint();
        xPaint.setAlpha(0);
		xPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));	   
						
		xPaint.setAntiAlias(true);
		xPaint.setStyle(Paint.Style.STROKE);
		xPaint.setStrokeJoin(Paint.Join.ROUND);
		xPaint.setStrokeCap(Paint.Cap.ROUND);
		xPaint.setStrokeWidth(10);
		xPaint.setFilterBitmap(false);
		
	    bitmap = Bitmap.createBitmap(viewWidth, viewHeight,Bitmap.Config.ARGB_8888);
	 	pcanvas = new Canvas();
	 	pcanvas.setBitmap(bitmap);
	 	pcanvas.drawBitmap(resizedSteam, 0, 0, null);
    }
    
    /**
     * Scales the whole bitmap by separate x and y factors, with filtering; for example, 400 by 600
     * to 800 by 1200 uses factors 2.0 and 2.0, and 400 by 600 to 200 by 600 uses 0.5 and 1.0.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) 
	{
	    int width = bm.getWidth();
	    int height = bm.getHeight();
	    Matrix matrix = new Matrix();	    
	    matrix.postScale((float) newWidth/width, (float) newHeight/height);	   
	    Bitmap resizedBitmap = Bitmap.createBitmap(
	        bm, 0, 0, width, height, matrix, true);
	    return resizedBitmap;	    
	}
    
    /**
     * Frees the current layers and zeroes the last touch point and radius before initialDraw
     * creates the layers again.
     */
    protected void onReload(){    	
    	if(original != null) {
    		original.recycle();
    		original = null;
    	}
    	if(bitmap != null) {
    		bitmap.recycle();
    		bitmap = null;
    	}
    	if(reSized != null) {
    		reSized.recycle();
    		reSized = null;
    	}
    	x=0;
    	y=0;
    	r=0; 	
    	initialDraw();
    	
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        this.setMeasuredDimension(width, height);
    }
    
    // A drop still falling when the screen closes would keep its timer running.
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	if(timer != null){
    		timer.cancel();
    		timer = null;
    	}
    }

    /**
     * Runs on the UI thread once per timer tick. Once the drop passes OpenActivity.height plus 5,
     * the timer stops and the drop resets to 0,0. With a height of 1920 and a start at y 400,
     * after the stroke has ended, that takes about 509 steps of 3 pixels, roughly 8 seconds at 16
     * ms each.
     */
    public void dropTheDroplet(){
	   if(stDropCurPoint.y > OpenActivity.height+5){
		   if(timer != null){
			   timer.cancel();
			   timer = null;
		   }
		   stDropCurPoint.x = 0;
		   stDropCurPoint.y = 0;		   
	   }
	   else {
	   	invalidate();
	   	isDropLetInProgress = true;
	   }
    }
    private void timerMethod()
   {
       //This method is called directly by the timer
       //and runs in the same thread as the timer.

       //We call the method that will work with the UI
       //through the runOnUiThread method.
       OpenActivity.mActivity.runOnUiThread(new Runnable() {
            public void run() {
               dropTheDroplet();
            }
        
        });
    }	   
	      	        
	/**
	 * Waits 500 ms, then ticks every 16 ms, about 60 times a second; scheduleAtFixedRate runs late
	 * ticks in quick succession to keep the rate. validateAndDrawDroplet calls this only while
	 * timer is null.
	 */
	public void startTimer(){   
		int delay = 500; //delay in ms
		int period = 16; //repeat every 16 ms
		timer = new Timer(); 
		  
		timer.scheduleAtFixedRate(new TimerTask() 
		{
		
		public void run() 
		{
		   timerMethod();
		}
		
		}, delay, period); 
	}
	   
	public void validateAndDrawDroplet(){
	
	// Screen y grows downward, so this fires when the last move went down and the current one is
	// level or upward; for y values 200, 250, 240, the drop starts at the current point with y
	// 240. If a timer is already running it is reused, so the drop just moves to the new point.
	if(stLastPrvPoint.y < stLastPoint.y){
		if(stLastPoint.y >= stCurPoint.y)
		{
			stDropCurPoint.set(stCurPoint.x, stCurPoint.y);
			stDropPrvPoint.set(stCurPoint.x, stCurPoint.y);
			if(timer == null)
				startTimer();
		}	
	}
	}	
	
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {

       x=(int)event.getX();
       y = (int)event.getY();   	   
       r=SettingsActivity.brushsize;
       if (SettingsActivity.mode == 1) {
       switch (event.getAction()) {
            
            case MotionEvent.ACTION_DOWN:
               float x1 = event.getRawX(); float y1 = event.getRawY();
				touch_start(x1,y1);
				stLastPoint.set((int)x1, (int)y1);
				stCurPoint.set((int)x1, (int)y1);
				// All three history points start equal, so the turn test in validateAndDrawDroplet
				// cannot fire before the second move.
				stLastPrvPoint.set((int)x1, (int)y1);
				isDropLetInProgress = false;
				isStrokeEnded=false;
				
				break;

            case MotionEvent.ACTION_MOVE:
            	float cx = event.getRawX(); float cy = event.getRawY();
				touch_move(cx, cy); 				
				if(SettingsActivity.isDropEnabled){
					stCurPoint.set((int)cx, (int)cy);
					validateAndDrawDroplet();
					stLastPrvPoint.set(stLastPoint.x, stLastPoint.y);
					stLastPoint.set(stCurPoint.x, stCurPoint.y);
				}
				
            	
            break;

            case MotionEvent.ACTION_UP:
            	isStrokeEnded=true;
            	touch_up();
			
            break;
   }}
       
       invalidate();	    
       return true;
    }    

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
    	super.onSizeChanged(xNew, yNew, xOld, yOld);
    	
    	viewWidth=xNew;
    	viewHeight=yNew;
    	
    	
    	if(isFirstTime) {
    		initialDraw();
    		isFirstTime=false;
    		if(mybitmap != null) {
    			mybitmap.recycle();
    			mybitmap = null;
    			
    		}
    		mybitmap=Bitmap.createBitmap(viewWidth, viewHeight,Bitmap.Config.ARGB_8888);
    	    myCanvas=new Canvas();
    	    myCanvas.setBitmap(mybitmap);
    	    
    	}  	    
    	invalidate();    	
    }
   
    private void touch_start(float x, float y) {
		tmpPath.reset();
		tmpPath.moveTo(x, y);
		mX = x;
		mY = y;
		// The erase stroke is 15 pixels wider than the brush size; a brush size of 20 gives a
		// 35-pixel stroke.
		xPaint.setStrokeWidth(r+15);  //Modify the Stroke width based on radius received
	}

    private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		// Moves under 4 pixels on both axes are skipped. Otherwise a curve is drawn from the last
		// midpoint to the new midpoint, with the previous point as control, and the path restarts
		// there so each piece is drawn once; a move from 100,100 to 110,100 ends the curve at
		// 105,100.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			tmpPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			pcanvas.drawPath(tmpPath, xPaint);
			tmpPath.reset();
			tmpPath.moveTo((x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
	}

    private void touch_up() {
			tmpPath.reset();		
		}

	
}
