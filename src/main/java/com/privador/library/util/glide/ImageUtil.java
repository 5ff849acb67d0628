package com.privador.library.util.glide;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Image loading through Glide. A placeholder argument is a drawable, mipmap or colour resource id,
 * or a colour value (e.g. Color.parseColor), or 0 for none. Nothing loads into a finishing
 * activity.
 */
public class ImageUtil {

    /** True when the context is (or wraps) an activity that is finishing or destroyed. */
    public static boolean isDestroy(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return context == null;
    }

    private static Drawable placeholder(Context context, int placeholder) {
        if (placeholder == 0) {
            return null;
        }
        int packageId = placeholder >>> 24;
        if (packageId >= 0x01 && packageId <= 0x7f) {
            try {
                return ContextCompat.getDrawable(context, placeholder);
            } catch (Exception e) {
                return null;
            }
        }
        return new ColorDrawable(placeholder);
    }

    private static RequestBuilder<Drawable> request(Context context, Object model, int placeholder, int error) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholder(context, placeholder))
                .error(placeholder(context, error != 0 ? error : placeholder));
        Object source = model instanceof String ? getHttps((String) model) : model;
        return Glide.with(context).load(source).apply(options);
    }

    public static void loadImg(Context context, ImageView imageView, String url) {
        loadImg(context, imageView, url, 0);
    }

    public static void loadImg(Context context, ImageView imageView, int resId) {
        if (isDestroy(context) || imageView == null) return;
        Glide.with(context).load(resId).into(imageView);
    }

    public static void loadImg(Context context, ImageView imageView, String url, int placeholder) {
        if (isDestroy(context) || imageView == null) return;
        request(context, url, placeholder, 0).into(imageView);
    }

    public static void loadImg(Context context, ImageView imageView, String url, RequestListener<Drawable> listener) {
        if (isDestroy(context) || imageView == null) return;
        request(context, url, 0, 0).listener(listener).into(imageView);
    }

    public static void loadCircleImg(Context context, ImageView imageView, String url) {
        loadCircleImg(context, imageView, url, 0);
    }

    public static void loadCircleImg(Context context, ImageView imageView, int resId) {
        if (isDestroy(context) || imageView == null) return;
        Glide.with(context).load(resId).apply(RequestOptions.circleCropTransform()).into(imageView);
    }

    public static void loadCircleImg(Context context, ImageView imageView, String url, int placeholder) {
        if (isDestroy(context) || imageView == null) return;
        request(context, url, placeholder, 0).apply(RequestOptions.circleCropTransform()).into(imageView);
    }

    /** Centre-cropped, corners rounded by radius pixels. */
    public static void loadRoundImg(Context context, ImageView imageView, String url, int radius) {
        loadRoundImg(context, imageView, url, radius, 0, 0);
    }

    public static void loadRoundImg(Context context, ImageView imageView, String url, int radius, int placeholder, int error) {
        if (isDestroy(context) || imageView == null) return;
        request(context, url, placeholder, error)
                .transform(new CenterCrop(), new RoundedCorners(Math.max(radius, 1)))
                .into(imageView);
    }

    /** Corners rounded by radius pixels without cropping (BaseRoundedCorners). */
    public static void loadRoundImg2(Context context, ImageView imageView, String url, int radius) {
        loadRoundImg2(context, imageView, url, 0, 0, radius);
    }

    public static void loadRoundImg2(Context context, ImageView imageView, String url, int placeholder, int error, int radius) {
        if (isDestroy(context) || imageView == null) return;
        request(context, url, placeholder, error).transform(new BaseRoundedCorners(radius)).into(imageView);
    }

    /** Plays a GIF from a resource id, file or URL. */
    public static void loadGif(Context context, ImageView imageView, Object source) {
        if (isDestroy(context) || imageView == null) return;
        Object model = source instanceof String ? getHttps((String) source) : source;
        Glide.with(context).asGif().load(model).into(imageView);
    }

    /** Sets the image as the view's background, stretched as a nine-patch when it carries one. */
    public static void loadNinePatchBackground(Context context, View view, String url, int placeholder) {
        if (isDestroy(context) || view == null) return;
        Drawable holder = placeholder(context, placeholder);
        if (holder != null) {
            view.setBackground(holder);
        }
        if (TextUtils.isEmpty(url)) return;
        Glide.with(context).asBitmap().load(getHttps(url)).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                byte[] chunk = bitmap.getNinePatchChunk();
                if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
                    view.setBackground(new NinePatchDrawable(view.getResources(), bitmap, chunk, new Rect(), null));
                } else {
                    view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholderDrawable) {
            }
        });
    }

    /**
     * The URL over https: "http://" and protocol-relative "//" URLs of named hosts become https;
     * local servers (localhost or an IP address, which have no certificate) keep http. null
     * becomes "".
     */
    public static String getHttps(String url) {
        if (url == null) return "";
        if (url.startsWith("//")) return "https:" + url;
        if (!url.startsWith("http://")) return url;
        String host = android.net.Uri.parse(url).getHost();
        boolean local = host == null || host.equals("localhost") || host.matches("[0-9.]+") || host.contains(":");
        return local ? url : "https://" + url.substring(7);
    }

    private static String path(String url) {
        if (url == null) return "";
        int cut = url.indexOf('?');
        return (cut >= 0 ? url.substring(0, cut) : url).toLowerCase(Locale.ENGLISH);
    }

    public static boolean isMp4AnimUrl(String url) {
        String p = path(url);
        return p.endsWith(".mp4") || p.endsWith(".zip");
    }

    public static boolean isPagAnimUrl(String url) {
        return path(url).endsWith(".pag");
    }

    public static boolean isImgLinkerUrl(String url) {
        String p = path(url);
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".webp") || p.endsWith(".gif");
    }

    /** Asks the image server for a 200 px wide thumbnail, e.g. for small avatars. */
    public static String addZipSuffix(String url) {
        if (TextUtils.isEmpty(url) || url.contains("x-oss-process")) return getHttps(url);
        return getHttps(url) + (url.contains("?") ? "&" : "?") + "x-oss-process=image/resize,w_200";
    }

    /** Writes the bitmap as a JPEG file. */
    public static void storeBitmap(File file, Bitmap bitmap) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
