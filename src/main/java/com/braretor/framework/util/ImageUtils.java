/*
 * Shows images from URLs in views and keeps them in two in-memory maps keyed by URL: drawable
 * constant states for ImageView and bitmaps for ZoomImageView. On a cache hit the image is set at
 * once; on a miss an ImageDownloader fetches it and its callback fills the cache and the view.
 * Each view is tagged with its URL so that late results for a reused ImageView are dropped. One
 * overload instead requests the image through HttpUtils and sets it as a background. getFullPath
 * turns a relative path into a URL under the service base address.
 */
package com.braretor.framework.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.braretor.framework.http.HttpListener;
import com.braretor.framework.http.HttpUtils;
import com.braretor.framework.service.base.EntityService;
import com.braretor.framework.tasks.ImageDownloader;
import com.braretor.framework.tasks.TaskCallBack;
import com.braretor.framework.ui.ZoomImageView;
import com.yolanda.nohttp.Logger;
import com.yolanda.nohttp.Response;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageUtils {

    /**
     * Values are weak references, so an entry lasts only while something else holds it; a cleared
     * entry keeps its key and counts as a miss in getCachedDrawable.
     */
    static final HashMap<String, WeakReference<Drawable.ConstantState>> IMAGE_CACHES = new HashMap<String, WeakReference<Drawable.ConstantState>>();

    static final HashMap<String, WeakReference<Bitmap>> IMAGE_CACHES_ZOOM = new HashMap<String, WeakReference<Bitmap>>();

    public static void displayImageZoom(final Context context, final ZoomImageView view, String url, int def_res) {
        // The path is resolved through getFullPath first, and 0 is passed for both height and
        // width.
        displayImageZoom(context, view, getFullPath(url, false), def_res, 0, 0);
    }

    public static void displayImageZoom(final Context context, final ZoomImageView view, final String url,
            final int defRes, final int h, final int w) {
        view.setTag(url);
        // A cache hit applies the bitmap at once, without starting a download.
        final Bitmap dr = getCachedDrawableZoom(url);
        if (dr != null) {
            view.setImage(dr);
        }
        else {
            ImageDownloader loader = new ImageDownloader(new TaskCallBack() {

                // Only real bitmaps are cached; a failed or non-bitmap result decodes defRes
                // instead, again on each failure, and the view is left unchanged if that decode
                // also gives null.
                @Override
                public void callback(Object t) {
                    // 处理图片异步加载的情况
                    Bitmap b = null;
                    if (t instanceof Bitmap) {
                        b = (Bitmap) t;
                        IMAGE_CACHES_ZOOM.put(url, new WeakReference<Bitmap>(b));
                    }
                    if (b == null) {
                        b = BitmapFactory.decodeResource(context.getResources(), defRes);
                    }
                    if (b != null) {
                        view.setImage(b);
                    }
                }
            });
            // Only h reaches the downloader's height setting.
            loader.setMaxShowingHeight(h);
            // Starts the download on the downloader's THREAD_POOL_EXECUTOR, with url as the task
            // argument.
            loader.executeOnExecutor(ImageDownloader.THREAD_POOL_EXECUTOR, url);
        }
    }

    public static void displayImage(final Context context, final ImageView view, final String url, int def_res) {
        displayImage(context, view, getFullPath(url, false), def_res, 0, 0);
    }

    /**
     * @param context
     * @param view
     * @param url
     * @param def_res
     */
    public static void displayImageForProduct(final Context context, final ImageView view, final String url,
            int def_res) {
        // Same as displayImage with true for isProductPic.
        displayImage(context, view, getFullPath(url, true), def_res, 0, 0);
    }

    /**
     * @param url
     * @param view
     */
    public static void displayImage(final Context context, final View view, final String url, final int def_res,
            Boolean isProductPic) {
        // The tag holds the unresolved path, and the request goes out with an empty parameter map;
        // this overload neither reads nor fills the caches.
        view.setTag(url);
        String fullPath = getFullPath(url, isProductPic);
        HttpUtils.requestImage(context, fullPath, new HashMap<String, String>(), new HttpListener<Bitmap>() {

            @Override
            public void onSucceed(int what, Response<Bitmap> response) {
                Bitmap b = response.get();
                // The drawable is built with the system Resources, not those of the context.
                BitmapDrawable drawable = new BitmapDrawable(Resources.getSystem(), b);
                // A view reused for another path meanwhile keeps its own background.
                if (view.getTag() == url) {
                    view.setBackgroundDrawable(drawable);
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode,
                    long networkMillis) {
                // A failure is only logged, so the view keeps whatever background it had.
                Logger.w("occur error on getting return from the server：" + url);
            }

        });
    }

    public static void displayImage(final Context context, final ImageView view, final String url, final int defRes,
            final int h, final int w) {
        view.setTag(url);
        // A hit yields a new Drawable from the shared constant state, so each view gets its own
        // drawable instance.
        Drawable dr = getCachedDrawable(url);
        if (dr != null) {
            view.setImageDrawable(dr);
        }
        else {
            ImageDownloader loader = new ImageDownloader(new TaskCallBack() {

                @Override
                public void callback(Object t) {
                    // A view reused for another address meanwhile holds another tag and keeps its
                    // image; the tag is compared as the very object set above, so a null address works too.
                    if (view != null && view.getTag() == url) {

                        // A downloaded bitmap is shown and its constant state is cached under the
                        // same url that the tag check compared.
                        if (t instanceof Bitmap) {
                            Bitmap b = (Bitmap) t;
                            BitmapDrawable drawable = new BitmapDrawable(Resources.getSystem(), b);
                            view.setImageDrawable(drawable);
                            IMAGE_CACHES.put(url, new WeakReference<Drawable.ConstantState>(drawable.getConstantState()));
                        }
                        else {
                            // 当t不是一个图片，比如string加载错误时设置为默认图片
                            view.setImageResource(defRes);
                        }
                    }
                }
            });
            loader.setMaxShowingHeight(h);
            loader.executeOnExecutor(ImageDownloader.THREAD_POOL_EXECUTOR, url);
        }
    }

    /**
     * Returns null when the key is absent or its bitmap has been cleared.
     */
    private static Bitmap getCachedDrawableZoom(String key) {
        WeakReference<Bitmap> reference = IMAGE_CACHES_ZOOM.get(key);
        if (reference != null) {
            Bitmap entry = reference.get();
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }

    private static Drawable getCachedDrawable(String key) {
        WeakReference<Drawable.ConstantState> reference = IMAGE_CACHES.get(key);
        if (reference != null) {
            Drawable.ConstantState entry = reference.get();
            if (entry != null) {
                return entry.newDrawable();
            }
        }
        return null;
    }

    /**
     * A blank or null path is returned unchanged. Otherwise backslashes become slashes and
     * anything not starting with "http" (so https passes too) gets the service base URL in front;
     * for example "img\a.png" becomes BASE_URL + "img/a.png". isProductPic is not read.
     */
    public static String getFullPath(String imgPath, Boolean isProductPic) {
        if (!StringUtils.isBlank(imgPath)) {
            imgPath = imgPath.replace("\\", "/");
            if (!imgPath.startsWith("http")) {
                imgPath = EntityService.BASE_URL + imgPath;
            }
        }
        return imgPath;
    }

}
