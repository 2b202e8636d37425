/*
 * Stand-in for the Android-Image-Cropper library (com.theartofdev.edmodo.cropper): a FrameLayout
 * with an ImageView that loads an image off the main thread, keeps a crop rectangle in image pixel
 * coordinates, outlines it when the overlay is shown, and saves the cropped part as JPEG to a Uri,
 * reporting the outcome on the main thread.
 */
package com.theartofdev.edmodo.cropper;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CropImageView extends FrameLayout {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "CropImageView");
        thread.setDaemon(true);
        return thread;
    });

    private final ImageView mImageView;
    private final Paint mOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Bitmap mBitmap;
    /** Crop rectangle in image pixels; null means the whole image. */
    private Rect mCropRect;
    private boolean mShowCropOverlay = true;
    private int mLoadGeneration;
    private OnCropImageCompleteListener mOnCropImageCompleteListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mOverlayPaint.setStyle(Paint.Style.STROKE);
        mOverlayPaint.setColor(0xFF00B0FF);
        mOverlayPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        mOnCropImageCompleteListener = listener;
    }

    /** Decodes the image on a background thread and shows it when done. */
    public void setImageUriAsync(final Uri uri) {
        final int generation = ++mLoadGeneration;
        final Context context = getContext().getApplicationContext();
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = decode(context, uri);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
            final Bitmap loaded = bitmap;
            mMainHandler.post(() -> {
                if (generation != mLoadGeneration) {
                    return;
                }
                mBitmap = loaded;
                mImageView.setImageBitmap(loaded);
                invalidate();
            });
        });
    }

    public void setCropRect(Rect rect) {
        mCropRect = new Rect(rect);
        invalidate();
    }

    /** Makes the crop rectangle the whole image. */
    public void resetCropRect() {
        mCropRect = null;
        invalidate();
    }

    public void setShowCropOverlay(boolean show) {
        mShowCropOverlay = show;
        invalidate();
    }

    /** Crops the shown image to the crop rectangle and writes it as JPEG to the given Uri. */
    public void saveCroppedImageAsync(final Uri saveUri) {
        final Bitmap bitmap = mBitmap;
        if (bitmap == null) {
            deliver(new CropResult(null, new IllegalStateException("No image loaded")));
            return;
        }
        final Rect rect = effectiveCropRect(bitmap);
        final Context context = getContext().getApplicationContext();
        EXECUTOR.execute(() -> {
            CropResult result;
            try {
                if (rect.isEmpty()) {
                    throw new IllegalArgumentException("Crop rectangle is outside the image");
                }
                Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
                try (OutputStream out = openOutputStream(context, saveUri)) {
                    if (out == null || !cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                        throw new IOException("Cannot write " + saveUri);
                    }
                }
                result = new CropResult(saveUri, null);
            } catch (Exception e) {
                result = new CropResult(null, e);
            }
            final CropResult done = result;
            mMainHandler.post(() -> deliver(done));
        });
    }

    private void deliver(CropResult result) {
        if (mOnCropImageCompleteListener != null) {
            mOnCropImageCompleteListener.onCropImageComplete(this, result);
        }
    }

    private Rect effectiveCropRect(Bitmap bitmap) {
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (mCropRect != null && !rect.intersect(mCropRect)) {
            rect.setEmpty();
        }
        return rect;
    }

    /**
     * The crop rectangle is only outlined: there is no touch handling to move or resize it, unlike
     * the library's crop window, which the user drags.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mShowCropOverlay || mBitmap == null) {
            return;
        }
        RectF outline = new RectF(effectiveCropRect(mBitmap));
        Matrix matrix = new Matrix(mImageView.getImageMatrix());
        matrix.postTranslate(mImageView.getLeft() + mImageView.getPaddingLeft(), mImageView.getTop() + mImageView.getPaddingTop());
        matrix.mapRect(outline);
        canvas.drawRect(outline, mOverlayPaint);
    }

    private static OutputStream openOutputStream(Context context, Uri uri) throws IOException {
        // Like ContentResolver.openInputStream, a file Uri is opened directly.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileOutputStream(uri.getPath());
        }
        return context.getContentResolver().openOutputStream(uri, "wt");
    }

    private static Bitmap decode(Context context, Uri uri) throws IOException {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        int degrees = 0;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            // No readable EXIF: keep the image as decoded.
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix rotation = new Matrix();
        rotation.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** Outcome of saveCroppedImageAsync: the saved Uri on success, the error otherwise. */
    public static class CropResult {
        /**
         * Unlike the library's CropResult, which offers getUri, getError, isSuccessful and more,
         * this class has no getters, so a listener cannot read the saved Uri or the error from it.
         */
        private final Uri mUri;
        private final Exception mError;

        CropResult(Uri uri, Exception error) {
            mUri = uri;
            mError = error;
        }
    }
}
