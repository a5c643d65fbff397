/*
 * An ImageView that prepares two drawables from one bitmap resource: the plain bitmap and a
 * version with a light-blue one-pixel rectangle stroke. setImage only fills the two public fields,
 * and nothing in this class puts them on the view.
 */
package com.yf.tvclient.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.yf.tvclient.R;

public class ImageViewBorder extends ImageView {
	
	public Drawable mDefaultDrawable;
	public Drawable mSelectDrawable;

	private Context mContext;
	public ImageViewBorder(Context context) {
		super(context);
		mContext = context;
	}

	public void setImage(int resID) {
		// The cast requires the resource to be a BitmapDrawable; any other drawable type throws
		// ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) mContext.getResources().getDrawable(resID)).getBitmap();
		mDefaultDrawable=new BitmapDrawable(bitmap);
		mSelectDrawable=new BitmapDrawable(drawBorder(bitmap));
	}
	
	 /**
	  * The outline is drawn first onto a blank bitmap, and the source is painted over it last, so
	  * opaque source pixels cover the stroke.
	  */
	 private Bitmap drawBorder(Bitmap srcBitmap){
		 Bitmap bitmap=copy(srcBitmap);			 
		 Canvas mCanvas=new Canvas(bitmap);    	 
		 Rect rec=mCanvas.getClipBounds();
		 // The clip bounds have exclusive right and bottom edges. Shrinking them by one keeps the
		 // last stroked row and column inside the bitmap, so a 100x50 bitmap is outlined from 0,0
		 // to 99,49.
		 rec.bottom--;
		 rec.right--;
	     Paint mPaint=new Paint();
	     mPaint.setColor(mContext.getResources().getColor(R.color.light_blue));
	     mPaint.setStyle(Paint.Style.STROKE);
	     mCanvas.drawRect(rec, mPaint);
	     mCanvas.save( Canvas.ALL_SAVE_FLAG);
	     mCanvas.restore();
	     
    	 Bitmap newBitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), null, true);
    	 Canvas canvas=new Canvas(newBitmap);

	     Paint p=new Paint();
	     p.setColor(getResources().getColor(android.R.color.transparent));
	     canvas.drawRect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), p);
	     canvas.drawBitmap(srcBitmap, 0, 0, new Paint());
	     canvas.save(Canvas.ALL_SAVE_FLAG);
	     canvas.restore();		

		 return newBitmap;
	 }
	 
    /**
     * Returns a new transparent ARGB_8888 bitmap of the same size, not a copy of the pixels; it is
     * mutable, so a Canvas can draw on it.
     */
    private Bitmap copy(Bitmap srcBitmap) {
        Bitmap	 bitmap = Bitmap.createBitmap(srcBitmap.getWidth() , srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        return bitmap;
    }	    
}
