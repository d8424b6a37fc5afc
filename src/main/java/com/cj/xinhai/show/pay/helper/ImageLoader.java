/*
 * Wraps Glide for image work: plain and uncached loads into an ImageView, circular-cropped loads
 * with a rounded fallback image, and bitmap loads reported through ImageLoadListener. Bitmap loads
 * run either asynchronously or by blocking a worker thread. Every request manager is taken from
 * the application context, so requests follow the application lifecycle rather than a screen's.
 * The private targets turn Glide's success and failure callbacks into onLoadingComplete calls,
 * where a null bitmap marks a failed load. It also lists gallery image paths from MediaStore and
 * pauses or resumes all requests.
 */
package com.cj.xinhai.show.pay.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ImageLoader {

    /**
     * The three loadImage overloads differ only in how they reach a context; each delegates to
     * loadImageWith.
     */
    public static void loadImage(Activity activity, String url, ImageView imageView, int defaultResId) {
        Context context = activity.getApplicationContext();
        RequestManager manager = Glide.with(context);
        loadImageWith(manager, url, imageView, defaultResId);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int defaultResId) {
        RequestManager manager = Glide.with(context.getApplicationContext());
        loadImageWith(manager, url, imageView, defaultResId);
    }

    public static void loadImage(Fragment fragment, String url, ImageView imageView, int defaultResId) {
        // Dereferences fragment.getActivity(), so call it only while the fragment is attached.
        Context context = fragment.getActivity().getApplication();
        RequestManager manager = Glide.with(context);
        loadImageWith(manager, url, imageView, defaultResId);
    }

    private static void loadImageWith(RequestManager manager, String url, ImageView imageView, int defaultResId) {
        // The default resource serves as both the placeholder and the error image.
        DrawableRequestBuilder<String> request = manager.load(url).placeholder(defaultResId).error(defaultResId).crossFade();
        // Only an exact ImageView, not a subclass, first shows a thumbnail at 10% size; subclasses
        // receive only the full image.
        if (imageView.getClass().equals(ImageView.class)) {
            request.thumbnail(0.1f).into(imageView);
        } else {
            request.into(imageView);
        }
    }

    public static void loadImageWithListener(Context context, String url, ImageLoadListener listener) {
        context = context.getApplicationContext();
        // Decodes to a bitmap with no view involved; BitmapLoadTarget forwards the result, or null
        // on failure.
        Glide.with(context).load(url).asBitmap().into(new BitmapLoadTarget(url, listener));
    }

    public static void loadImageWithListener(Fragment fragment, String url, ImageLoadListener listener) {
        Context context = fragment.getActivity().getApplicationContext();
        Glide.with(context).load(url).asBitmap().into(new BitmapLoadTarget(url, listener));
    }

    public static void loadBitmap(Context context, String url, ImageLoadListener listener, boolean decode) {
        File file = null;
        // Blocks on the download below, so it refuses to run on the main thread; in that case the
        // listener is never called.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException("You can't call this method on the main thread");
        }
        try {
            // Integer.MIN_VALUE for both sides is Glide's original-size marker, so the file is
            // cached at full size and its File is returned.
            file = (File) Glide.with(context.getApplicationContext())
                    .load(url)
                    .downloadOnly(-2147483648, -2147483648)
                    .get();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The listener runs in finally, so it is told even when the download fails; the bitmap
            // is null then, or when decode is false.
            if (listener != null) {
                Bitmap bitmap = null;
                if (decode && file != null) {
                    try {
                        bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                listener.onLoadingComplete(url, null, bitmap);
            }
        }
    }

    public static void loadImageWithCallback(Context context, String url, ImageView imageView, int defResId,
            ImageLoadListener listener) {
        context = context.getApplicationContext();
        // Skips the memory cache but keeps the disk cache; BitmapViewTarget sets the bitmap on the
        // view and then hands it, with the view, to the listener.
        Glide.with(context)
                .load(url)
                .asBitmap()
                .error(defResId)
                .skipMemoryCache(true)
                .thumbnail(0.1f)
                .into(new BitmapViewTarget(url, imageView, listener));

    }

    public static void loadImageNoCache(Activity activity, String url, ImageView imageView, int defaultResId) {
        Context context = activity.getApplicationContext();
        // Bypasses both the memory and the disk cache, so every call downloads the image again.
        Glide.with(context).load(url).error(defaultResId).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).thumbnail(0.1f).crossFade().into(imageView);
    }

    public static void loadImageNoCache(Context context, String url, ImageView imageView, int defaultResId) {
        Glide.with(context.getApplicationContext()).load(url).error(defaultResId).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).thumbnail(0.1f).crossFade().into(imageView);
    }

    public static void loadCircleImage(Fragment fragment, String url, ImageView imageView, int defaultResId) {
        Resources resources = fragment.getResources();
        // CircleCropTransform cuts the image to a centred circle; DrawableViewTarget shows the
        // default resource as a circle when the load fails or is cleared.
        Glide.with(fragment.getActivity().getApplicationContext()).load(url).bitmapTransform(new Transformation[] {
                new CircleCropTransform(fragment.getActivity())
        }).thumbnail(0.1f).crossFade().into(new DrawableViewTarget(imageView, defaultResId, resources));
    }

    public static void loadCircleImage(Activity activity, String url, ImageView imageView, int defaultResId) {
        Resources resources = activity.getResources();
        Glide.with(activity.getApplicationContext())
                .load(url).bitmapTransform(new Transformation[] {
                        new CircleCropTransform(activity)
                })
                .thumbnail(0.1f)
                .into(new DrawableViewTarget(imageView, defaultResId, resources));
    }

    public static void loadCircleImage(Context context, String url, ImageView imageView, int defaultResId) {
        Resources resources = context.getResources();
        Glide.with(context.getApplicationContext())
                .load(url)
                .bitmapTransform(new Transformation[] {
                        new CircleCropTransform(context)
                })
                .thumbnail(0.1f).crossFade()
                .into(new DrawableViewTarget(imageView, defaultResId, resources));
    }

    public static List<String> getGalleryImagePaths(Activity activity) {
        List<String> imageFilePaths = new ArrayList<>();
        ContentResolver cr = activity.getContentResolver();
        Cursor cursor = null;
        try {
            // Sorted by album name; every column is requested, but only the _data file path is
            // read.
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "bucket_display_name");
            // A null cursor throws here and is caught, so the method then returns an empty list.
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                if (!TextUtils.isEmpty(path)) {
                    imageFilePaths.add(path);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return imageFilePaths;
    }

    public static void pauseLoading(Context context) {
        if (null != context) {
            // Runs on the caller's thread, unlike resumeLoading.
            Glide.with(context.getApplicationContext()).pauseRequests();
        }
    }

    public static void resumeLoading(final Context context) {
        if (null != context) {
            // Glide resumes on the main thread only; callers may be on a worker thread
            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(context.getApplicationContext()).resumeRequests();
                }
            });
        }
    }

    public static Drawable loadDrawable(Context context, String url, int size, int defId) {
        Drawable drawable = null;
        try {
            // Glide's get() blocks the caller until a size-by-size drawable is ready; null is
            // returned on interruption or load failure.
            drawable = Glide.with(context.getApplicationContext())
                    .load(url)
                    .error(defId)
                    .into(size, size)
                    .get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    public static Drawable getRoundedDrawable(Resources resources, int resId) {
        Bitmap bitmap = null;
        // The cast requires resId to name a bitmap image; any other drawable type throws
        // ClassCastException.
        BitmapDrawable drawable = (BitmapDrawable) resources.getDrawable(resId);
        if (drawable != null) {
            bitmap = drawable.getBitmap();
        }
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
        roundedBitmapDrawable.setCircular(true);
        return roundedBitmapDrawable;
    }

    /**
     * Receives a decoded bitmap with no view attached; the listener gets the bitmap on success and
     * null on failure, with a null view in both cases.
     */
    private static class BitmapLoadTarget extends SimpleTarget<Bitmap> {

        private ImageLoadListener listener;

        private String url;

        public BitmapLoadTarget(String url, ImageLoadListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
            if (this.listener != null) {
                this.listener.onLoadingComplete(this.url, null, bitmap);
            }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable d) {
            super.onLoadFailed(e, d);
            if (this.listener != null) {
                this.listener.onLoadingComplete(this.url, null, null);
            }
        }
    }

    /**
     * Shows the bitmap in the wrapped ImageView, then reports it with that view; with no failure
     * override, an error leaves the error resource showing and the listener is not called.
     */
    private static class BitmapViewTarget extends ImageViewTarget<Bitmap> {

        private ImageLoadListener listener;

        private String url;

        public BitmapViewTarget(String url, ImageView imageView, ImageLoadListener listener) {
            super(imageView);
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
            // super runs first, so the view already shows the bitmap when the listener is called.
            super.onResourceReady(bitmap, animation);
            if (this.listener != null) {
                this.listener.onLoadingComplete(this.url, getView(), bitmap);
            }
        }

        @Override
        protected void setResource(Bitmap bitmap) {
            getView().setImageBitmap(bitmap);
        }

    }

    /**
     * Glide transformation that builds a circular bitmap from the centred square of the source,
     * reusing bitmaps from Glide's pool when it can.
     */
    public static class CircleCropTransform implements Transformation<Bitmap> {

        private BitmapPool bitmapPool;

        public CircleCropTransform(Context context) {
            this(Glide.get(context).getBitmapPool());
        }

        public CircleCropTransform(BitmapPool pool) {
            this.bitmapPool = pool;
        }

        @Override
        public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
            Bitmap source = resource.get();
            // Example: a 200x100 source gives size 100, a width offset of 50 and a height offset
            // of 0, so the shader shifts 50 pixels left and the middle 100 columns fill the
            // circle.
            int size = Math.min(source.getWidth(), source.getHeight());
            int width = (source.getWidth() - size) / 2;
            int height = (source.getHeight() - size) / 2;

            // Reuses a pooled ARGB_8888 bitmap of the square size, creating one only when the pool
            // has none.
            Bitmap bitmap = bitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            if (width != 0 || height != 0) {
                Matrix matrix = new Matrix();
                matrix.setTranslate(-width, -height);
                shader.setLocalMatrix(matrix);
            }
            paint.setShader(shader);
            paint.setAntiAlias(true);

            // The circle spans the whole square: its centre and radius are both half the side;
            // outWidth and outHeight play no part.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            // The result goes back to the pool when Glide releases the resource.
            return BitmapResource.obtain(bitmap, this.bitmapPool);
        }

        @Override
        public String getId() {
            // A fixed id, so Glide treats every instance as the same transformation when building
            // cache keys.
            return "CropCircleTransformation()";
        }

    }

    /**
     * Raw ImageViewTarget that shows any loaded drawable, and substitutes a circular version of
     * resId when the load is cleared or fails.
     */
    private static class DrawableViewTarget<T extends Drawable> extends ImageViewTarget {

        int resId;

        Resources resources;

        public DrawableViewTarget(ImageView imageView, int resId, Resources resources) {
            super(imageView);
            this.resId = resId;
            this.resources = resources;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void setResource(Object resource) {
            // Unchecked cast: the loaded resource is assumed to be a T.
            setTypedDrawable((T) resource);
        }

        protected void setTypedDrawable(T drawable) {
            this.setDrawable(drawable);
        }

        @Override
        public void onLoadCleared(Drawable errorDrawable) {
            // Cleared and failed loads both show the default resource cut to a circle.
            this.setDrawable(getRoundedDrawable(resources, resId));
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            this.setDrawable(getRoundedDrawable(resources, resId));
        }
    }

    /**
     * Adapter with empty defaults: subclasses override onLoadingComplete for this file's targets,
     * or the two-argument hooks when used as a Glide RequestListener.
     */
    public static class ImageLoadListener implements RequestListener<String, BitmapDrawable> {

        public void onLoadingComplete(String url, View view, Bitmap bitmap) {
        }

        public boolean onException(Exception e, String url) {
            return false;
        }

        public boolean onResourceReady(BitmapDrawable resource, String url) {
            return false;
        }

        @Override
        public boolean onException(Exception e, String model, Target<BitmapDrawable> target,
                boolean isFirstResource) {
            // Returning false from these lets Glide go on with its own handling, such as setting
            // the resource or error drawable on the target.
            return onException(e, model);
        }

        @Override
        public boolean onResourceReady(BitmapDrawable resource, String url, Target<BitmapDrawable> target,
                boolean isFromMemoryCache, boolean isFirstResource) {
            return onResourceReady(resource, url);
        }

    }
}
