package com.braretor.framework.tasks;

import android.graphics.BitmapFactory;

import com.braretor.framework.util.FileManager;
import com.braretor.framework.util.StringUtils;

import java.io.File;

/**
 * Downloads an image through the FileManager disk cache and decodes it. The callback gets a
 * Bitmap, or null when there is no image.
 */
public class ImageDownloader extends AbstractTask<String, Void, Object> {

    private TaskCallBack<Object> callBack;

    /**
     * The decoded height is reduced by powers of 2 while it stays at least this; 0 = no limit.
     */
    private int maxShowingHeight;

    public ImageDownloader(TaskCallBack<Object> callBack) {
        this.callBack = callBack;
    }

    public void setMaxShowingHeight(int maxShowingHeight) {
        this.maxShowingHeight = maxShowingHeight;
    }

    @Override
    protected Object doInBackground(String... params) {
        if (StringUtils.isBlank(params[0])) {
            return null;
        }
        File file = FileManager.getOrStoreImageFile(params[0]);
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxShowingHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int sample = 1;
            while (options.outHeight / (sample * 2) >= maxShowingHeight) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    @Override
    protected void onPostExecute(Object result) {
        callBack.callback(result);
    }
}
