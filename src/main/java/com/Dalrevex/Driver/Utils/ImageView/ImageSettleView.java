/*
 * A framed image tile shows a placeholder picture and title until an image is supplied, then
 * switches to an uploaded look. The constructor that takes attributes reads the placeholder and
 * title from XML, inflates view_settle into this frame and keeps its child views in fields. Taps
 * on the tile or on the re-upload text both go to the one listener given to setListener.
 * setImageFile with a file or bitmap, or GetImageView, hides the upload prompt and shows the
 * uploaded labels, and isSetedImage reads that state back.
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

public class ImageSettleView extends FrameLayout {

    private LinearLayout layoutUpload;
    private ImageView imageView;
    private TextView tvTitle,tvReUpload,tvHasUpload,tvHasUpload_bg;
    private OnViewClickListener listener;

    public interface OnViewClickListener{
        void goORC();
    }

    /**
     * This constructor inflates nothing and leaves every view field null, so the other methods
     * depend on the attribute constructor having been used.
     */
    public ImageSettleView(Context context) {
        super(context);
    }

    public ImageSettleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageSettleView);
        //获取自定义属性和默认值
        String title = ta.getString(1);//图片的文字

        // Attribute index 0 is the placeholder image and falls back to card_demo when it is not
        // set.
        int imageid = ta.getResourceId(0, R.mipmap.card_demo);
        // Recycle only after both values are read, because the TypedArray cannot be used once it
        // is returned.
        ta.recycle();

        //对view的赋值操作
        View view = LayoutInflater.from(context).inflate(R.layout.view_settle, this);
        tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setTextColor(context.getColor(R.color.light_txt));

        imageView = view.findViewById(R.id.image_view);
        layoutUpload = view.findViewById(R.id.layout_upload);
        tvReUpload = view.findViewById(R.id.tv_reUpload);
        tvHasUpload = view.findViewById(R.id.tv_has_upload);
        tvHasUpload_bg = view.findViewById(R.id.tv_has_upload_bg);

        // The zero check skips setImageResource for a zero id, so the layout's own image stays in
        // place.
        if (imageid != 0){
            imageView.setImageResource(imageid);
        }

        // An absent or empty title keeps whatever text the layout gives tv_title.
        if (title != null && title.length() > 0) {
            tvTitle.setText(title);
        }

        // With no listener set yet, a tap does nothing.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击事件
                if (listener != null){
                    listener.goORC();
                }
            }
        });

        // The re-upload text triggers the same callback as the whole tile, so re-picking an image
        // follows the same path as the first pick.
        tvReUpload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击事件
                if (listener != null){
                    listener.goORC();
                }
            }
        });

    }
    public void setImageFile(File file){

        // Decodes the file at full size on the calling thread, and BitmapFactory returns null when
        // decoding fails; the uploaded state below is set either way.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        imageView.setImageBitmap(bitmap);

        layoutUpload.setVisibility(GONE);
        tvHasUpload.setVisibility(VISIBLE);
        tvHasUpload_bg.setVisibility(VISIBLE);
        tvReUpload.setVisibility(VISIBLE);

    }
    /**
     * Getting the image view also switches the tile to the uploaded state, for callers that load
     * the picture into it themselves.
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
     * Only setImageFile and GetImageView make the re-upload text visible here, so this is true
     * once either has run; before that the result depends on the layout's initial visibility.
     */
    public boolean isSetedImage(){
        if (tvReUpload.getVisibility() == VISIBLE){
            return true;
        }else {
            return false;
        }
    }
    /**
     * Replaces any earlier listener, and passing null turns taps back into no-ops.
     */
    public void setListener(OnViewClickListener listener){
        this.listener = listener;
    }
}
