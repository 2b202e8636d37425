/*
 * An upload tile like ImageSettleView, but using the view_upload layout with no title or
 * placeholder handling. The attribute constructor inflates the layout into this frame and caches
 * its child views. Taps on the frame or the re-upload text both call goOCR on the listener given
 * to setListener. setImageFile with a file or bitmap, or GetImageView, hides the upload prompt and
 * shows the uploaded labels, and isSetedImage reads that state back from the re-upload text's
 * visibility.
 */
package com.Dalrevex.Driver.Utils.ImageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Dalrevex.Driver.R;

import java.io.File;

public class ImageUpLoaderView extends FrameLayout {

    private LinearLayout layoutUpload;
    private ImageView imageView;
    private TextView tvReUpload,tvHasUpload,tvHasUpload_bg;
    private OnViewClickListener listener;

    public interface OnViewClickListener{
        void goOCR();
    }

    /**
     * Without attributes no layout is inflated, and the view fields stay null.
     */
    public ImageUpLoaderView(Context context) {
        super(context);
    }

    public ImageUpLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This uses the same styleable as ImageSettleView, so both views accept the same XML
        // attributes.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageSettleView);
        //获取自定义属性和默认值
        String title = ta.getString(1);
        ta.recycle();

        //对view的赋值操作
        View view = LayoutInflater.from(context).inflate(R.layout.view_upload, this);

        // These lookups need the views that inflate just added, and the fields are used by every
        // method below.
        imageView = view.findViewById(R.id.image_view);
        layoutUpload = view.findViewById(R.id.layout_upload);
        tvReUpload = view.findViewById(R.id.tv_reUpload);
        tvHasUpload = view.findViewById(R.id.tv_has_upload);
        tvHasUpload_bg = view.findViewById(R.id.tv_has_upload_bg);

        // Tapping anywhere on the frame asks the listener to start image capture, and does nothing
        // while no listener is set.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击事件
                if (listener != null){
                    listener.goOCR();
                }

            }
        });

        // The re-upload text calls the same goOCR, so replacing an image takes the same path as
        // adding one.
        tvReUpload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击事件
                if (listener != null){
                    listener.goOCR();
                }
            }
        });

    }
    public void setImageFile(File file){

        // Decoding happens synchronously at full resolution, and a failed decode gives a null
        // bitmap, yet the tile is still marked uploaded.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        imageView.setImageBitmap(bitmap);

        layoutUpload.setVisibility(GONE);
        tvHasUpload.setVisibility(VISIBLE);
        tvHasUpload_bg.setVisibility(VISIBLE);
        tvReUpload.setVisibility(VISIBLE);

    }
    /**
     * Returning the image view also flips the tile to uploaded, so callers can fill the view
     * directly.
     */
    public ImageView GetImageView(){

        layoutUpload.setVisibility(GONE);
        tvHasUpload.setVisibility(VISIBLE);
        tvHasUpload_bg.setVisibility(VISIBLE);
        tvReUpload.setVisibility(VISIBLE);

        return imageView;
    }
    public void setImageFile(Bitmap bitmap){

        imageView.setImageBitmap(bitmap);

        layoutUpload.setVisibility(GONE);
        tvHasUpload.setVisibility(VISIBLE);
        tvHasUpload_bg.setVisibility(VISIBLE);
        tvReUpload.setVisibility(VISIBLE);

    }
    /**
     * This is true after setImageFile or GetImageView, since those are the only shown code that
     * makes the re-upload text visible.
     */
    public boolean isSetedImage(){
        if (tvReUpload.getVisibility() == VISIBLE){
            return true;
        }else {
            return false;
        }
    }
    /**
     * Each call overwrites the previous listener, and null disables the tap callbacks.
     */
    public void setListener(OnViewClickListener listener){
        this.listener = listener;
    }
}
