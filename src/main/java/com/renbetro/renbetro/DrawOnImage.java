/*
 * Screen for drawing over a photo. It loads the image named by the "imageUri" extra and scales it
 * to a square as wide as the screen. initUi then hands that bitmap to a DrawableView as its
 * background through the shared config. Colour swatches change the stroke colour and enlarge the
 * chosen swatch. doneDoodle returns the drawing to the caller as JPEG bytes, and cancelDoodle
 * returns RESULT_CANCELED; both release the background bitmap before finishing.
 */
package com.renbetro.renbetro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;

import com.renbetro.renbetro.Doodle.DrawableView;
import com.renbetro.renbetro.Doodle.DrawableViewConfig;
import com.renbetro.renbetro.Utils.ExifUtil;
import com.renbetro.renbetro.Utils.FileUtility;

import java.io.ByteArrayOutputStream;

public class DrawOnImage extends AppCompatActivity {

    /**
     * Holds every drawing setting; colorAction changes its stroke colour after initUi has passed
     * it to the view.
     */
    private DrawableViewConfig config = new DrawableViewConfig();
    private DrawableView drawableView;
    private Bitmap bm = null;

    /**
     * colorViewHeight and colorViewWidht keep the unenlarged size of the selected swatch so it can
     * be restored when another one is picked.
     */
    int width ,colorViewHeight, colorViewWidht;
    View colorView;
    double height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.draw_on_image);

        String imageUriStr = getIntent().getStringExtra("imageUri");
        Uri imageUri = Uri.parse(imageUriStr);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Screen width is used for both sides of the background image, giving a square.
        width = size.x ;
        height = size.y ;

        if (imageUri != null){
            String mPath = FileUtility.getPath(DrawOnImage.this, imageUri);

            Bitmap mBitmap  = ExifUtil.decodeSampledBitmapFromFile(mPath, width, width);

            mBitmap  = ExifUtil.rotateBitmap(mPath, mBitmap);

            // Forces a width-by-width square, so a non-square photo is stretched; e.g. on a
            // 1080-pixel-wide screen a 4:3 photo becomes 1080 by 1080.
            bm = Bitmap.createScaledBitmap(mBitmap, width, width, true);

            mBitmap.recycle();
        }

        initUi();
    }


    /**
     * Encodes the bitmap as JPEG at quality 80 without resizing it and returns the encoded bytes.
     */
    public byte[] getImageBytes(Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
        return bytes.toByteArray();
    }

    /**
     * The canvas takes the full screen height, while the background is only a width-sized square,
     * so the area below the photo stays empty. Zoom is limited to between 1x and 3x.
     */
    private void initUi() {
        drawableView = (DrawableView) findViewById(R.id.paintView);
        config.setStrokeColor(ContextCompat.getColor(this, R.color.greenColor));
        config.setShowCanvasBounds(true);
        config.setStrokeWidth(15);
        config.setMinZoom(1);
        config.setMaxZoom(3);
        config.setCanvasHeight((int) height);
        config.setCanvasWidth(width);
        config.setBackGroundBitmap(bm);
        drawableView.setConfig(config);
    }



    /**
     * Swatch click handler: it enlarges the tapped swatch by 30 percent and sets the stroke colour
     * from the swatch's tag.
     */
    public void colorAction(View v){


        // Shrinks the previously selected swatch back to the size recorded when it was chosen.
        if (colorView != null){
            colorView.getLayoutParams().height = colorViewHeight;
            colorView.getLayoutParams().width = colorViewWidht;
        }

        // The same swatch tapped again keeps the size saved when it was first chosen.
        if (v != colorView) {
            colorViewHeight = v.getHeight();
            colorViewWidht = v.getWidth();
        }

        colorView = v;

        // For example, a 40 by 40 swatch grows to 52 by 52; the int cast truncates any fraction.
        v.getLayoutParams().height = (int) (colorViewHeight * 1.3) ;
        v.getLayoutParams().width = (int) (colorViewWidht * 1.3) ;

        v.requestLayout();

        // Each swatch needs a non-null String tag, because switching on a null String throws; a
        // tag not listed below leaves the colour unchanged.
        switch ((String) v.getTag()){

            case "blue":
                config.setStrokeColor(ContextCompat.getColor(this, R.color.blueColor));
                break;

            case "red":
                config.setStrokeColor(ContextCompat.getColor(this, R.color.red));
                break;

            case "orange":
                config.setStrokeColor(ContextCompat.getColor(this, R.color.orange));
                break;

            case "yellow":
                config.setStrokeColor(ContextCompat.getColor(this, R.color.yellow));
                break;

            case "green":
                config.setStrokeColor(ContextCompat.getColor(this, R.color.greenColor));
                break;

            case "purple":
                config.setStrokeColor(ContextCompat.getColor(this, R.color.purpleColor));
                break;

            case "white":
                config.setStrokeColor(ContextCompat.getColor(this, R.color.white));
                break;

            case "black":
                config.setStrokeColor(ContextCompat.getColor(this, R.color.black));
                break;


        }

    }

    /**
     * Returns the drawing as JPEG bytes under "doodleResult". The result is set before the bitmaps
     * are recycled because the bytes are already a separate copy.
     */
    public void doneDoodle(View v){
        Bitmap bmp = drawableView.obtainBitmap();
        byte[] imageBytes = getImageBytes(bmp);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("doodleResult",imageBytes);
        setResult(Activity.RESULT_OK,returnIntent);

        config.invalidateBitmap();
        bmp.recycle();
        bm.recycle();

        finish();

    }

    public void undoPaint(View v){
        drawableView.undo();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Draws the source onto a larger canvas that has a stroked frame around it, and recycles the
     * source, so callers must not use srcBitmap afterwards. For example, a 100 by 100 source with
     * borderWidth 10 yields 120 by 120. The rectangle runs from 5 to 115, so the 10-wide stroke
     * centred on it covers 0 to 10 and 110 to 120, and the source is drawn at offset 10.
     */
    protected Bitmap addBorderToBitmap(Bitmap srcBitmap, int borderWidth, int borderColor) {
        // Initialize a new Bitmap to make it bordered bitmap
        Bitmap dstBitmap = Bitmap.createBitmap(
                srcBitmap.getWidth() + borderWidth * 2, // Width
                srcBitmap.getHeight() + borderWidth * 2, // Height
                Bitmap.Config.ARGB_8888 // Config
        );

        // Initialize a new Canvas instance
        Canvas canvas = new Canvas(dstBitmap);

        // Initialize a new Paint instance to draw border
        Paint paint = new Paint();
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setAntiAlias(true);

        // Calculate the bordered bitmap width/height
        int w = canvas.getWidth() - borderWidth / 2;
        int h = canvas.getHeight() - borderWidth / 2;

        // Finally, draw the rectangle (border) on the canvas
        canvas.drawRect(
                new Rect(borderWidth / 2, borderWidth / 2, w, h),
                paint
        );

        // Draw the original bitmap on the canvas
        canvas.drawBitmap(srcBitmap, borderWidth, borderWidth, null);

        // Recycle the original bitmap
        srcBitmap.recycle();

        // Finally return the bordered bitmap
        return dstBitmap;
    }

    /**
     * Reports cancellation with an empty intent and frees the background bitmap.
     */
    public void cancelDoodle(View v){
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED,returnIntent);
        bm.recycle();
        finish();


    }
}
