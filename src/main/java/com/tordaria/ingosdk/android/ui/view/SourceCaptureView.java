/*
 * Frame with a fixed 16:9 shape that shows captured or stored check images, a sample GIF, a void
 * image, a progress indicator and warning or error icons, all inside an inflated layout. Images
 * come from FilesUtil bytes or file paths. They are decoded into the shared preview ImageView, and
 * the bitmap shown before is recycled as it is replaced. Every lookup uses ids from the inflated
 * layout, so init must run before any other method, which each constructor does.
 */
package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.ImageUtils;

public class SourceCaptureView extends WideScreenFrameLayout {

    public SourceCaptureView(Context context) {
        super(context);
        init();
    }

    public SourceCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SourceCaptureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init();
    }

    public void init() {
        this.setBackgroundColor(getContext().getResources().getColor(R.color.dark_grey));
        // Inflated without a parent and then added, so the layout becomes the only child of this
        // frame.
        View sourceCaptureView = LayoutInflater.from(getContext()).inflate(R.layout.source_capture_view, null);
        addView(sourceCaptureView);

        setAspectRatio((1.7777777777777777));//producing 16:9 screen
    }

    public void showCenterText(){
        findViewById(R.id.view_source_capture_text_center).setVisibility(View.VISIBLE);
    }

    public void setText(String text){
        ((TextView)findViewById(R.id.view_source_capture_text)).setText(text);
    }

    /**
     * The bitmap is recycled but the ImageView still holds it, so callers must show another image
     * or clear the view before it redraws.
     */
    public void recycle(){
        ImageView imageView = findViewById(R.id.view_source_capture_image_preview);
        if (imageView != null
                && imageView.getDrawable() != null
                && imageView.getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    public void loadSampleCheckImage(){
        GifMovieView gifMovieView = findViewById(R.id.view_source_capture_gif_preview);
        gifMovieView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        gifMovieView.setVisibility(View.VISIBLE);
    }

    public Bitmap loadFrontCheckImage(){
        return loadCheckImage(true);
    }

    public Bitmap loadBackCheckImage(){
        return loadCheckImage(false);
    }

    public Bitmap loadImageFromFilePath(String filePath){

        ImageView previewImageView = findViewById(R.id.view_source_capture_image_preview);
        // The old bitmap is recycled before the file is decoded, and a null decode result leaves
        // the view empty.
        recycleImageBitmap(previewImageView);

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap fileBitmap = BitmapFactory.decodeFile(filePath, options);
        previewImageView.setImageBitmap(fileBitmap);

        return fileBitmap;
    }

    public void loadVoidImage(){

        ImageView previewImageView = findViewById(R.id.view_source_capture_image_preview);
        recycleImageBitmap(previewImageView);

        byte[] byteArray = FilesUtil.getVoidBytes(getContext());
        Bitmap bitmap = ImageUtils.createAPIFriendlyBitmapFromByteArray(byteArray);
        previewImageView.setImageBitmap(bitmap);
        previewImageView.setVisibility(View.VISIBLE);
    }

    public void showBitmap(Bitmap image){
        ImageView imageView = findViewById(R.id.view_source_capture_image_preview);
        imageView.setImageBitmap(image);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Decodes twice: first only the bounds, to learn the width, then the pixels at a reduced
     * sample size. Example: a 4000-pixel-wide image on a 1080-pixel-wide screen gives scale 3.70,
     * cast to 3, which BitmapFactory rounds down to a power of two, decoding at half size. Images
     * narrower than the screen give 0, treated as 1.
     */
    private Bitmap loadImageFromBytes(byte[] fileBytes){

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.length, options);

        Point size = new Point();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);

        int imageWidth = options.outWidth;
        double scale = imageWidth * 1.0 / size.x;
        options.inJustDecodeBounds = false;
        options.inSampleSize = (int)scale;
        Bitmap bitmapImage = BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.length, options);

        ImageView previewImageView = findViewById(R.id.view_source_capture_image_preview);
        // The new bitmap is decoded before the old one is recycled, so the view never shows a
        // recycled bitmap.
        recycleImageBitmap(previewImageView);

        previewImageView.setImageBitmap(bitmapImage);
        previewImageView.setVisibility(View.VISIBLE);

        return bitmapImage;
    }

    private void recycleImageBitmap(ImageView previewImageView) {
        if (previewImageView.getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)previewImageView.getDrawable();
            // The view is cleared before recycling so it can never draw a recycled bitmap.
            previewImageView.setImageBitmap(null);
            if (bitmapDrawable.getBitmap() != null && !bitmapDrawable.getBitmap().isRecycled()){
                bitmapDrawable.getBitmap().recycle();
            }
        }
    }

    public Bitmap loadCheckImage(boolean front){
        byte[] fileBytes;
        if(front){
            fileBytes = FilesUtil.getFrontCheckBytes(getContext());
        }else{
            fileBytes = FilesUtil.getBackCheckBytes(getContext());
        }

        return loadImageFromBytes(fileBytes);
    }

    public void hideProgress(){
        findViewById(R.id.view_source_capture_progress).setVisibility(View.INVISIBLE);
    }

    public void showProgress(){
        findViewById(R.id.view_source_capture_progress).setVisibility(View.VISIBLE);
    }

    public void showWarningIcon(){
        showIcon(false);
    }

    public void showErrorIcon(){
        showIcon(true);
    }

    public void hideIcon(){
        findViewById(R.id.view_source_capture_icon).setVisibility(View.INVISIBLE);
    }

    /**
     * The true flag selects the red icon and false selects the yellow one; hideIcon hides it
     * without freeing the space it takes.
     */
    private void showIcon(boolean showError){
        ImageView icon = findViewById(R.id.view_source_capture_icon);
        icon.setImageDrawable(getResources().getDrawable(showError ?
                R.drawable.red_error_icon_sm : R.drawable.yellow_error_icon_sm));
        findViewById(R.id.view_source_capture_icon).setVisibility(View.VISIBLE);
    }
}
