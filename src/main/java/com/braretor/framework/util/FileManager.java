/*
 * Manages a fixed directory tree under the external storage root. Loading the class creates the
 * image, photo and version subdirectories, and the path getters rebuild those same paths from the
 * root. getOrStoreImageFile caches a downloaded image under a name derived from its URL: it
 * downloads into a temporary file and renames it only after the copy finishes. creatPhoto writes a
 * bitmap as a JPEG into the photo directory.
 */
package com.braretor.framework.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileManager {

    /**
     * 文件存储的根目录
     */
    public static final String FILE_ROOT_NAME = "medicine";

    /**
     * 图片的目录名称
     */
    public static final String MEDICINE_IMAGE_ROOT = "medicine_thumbnails";

    /**
     * 存放拍照图片的目录
     */
    public static final String PHOTO = "take_photo_tmp";

    /**
     * 版本升级包
     */
    public static final String VERSION = "versions";

    /**
     * 临时文件后缀
     */
    public static final String TEMP_SUFFIX = ".temp";

    /**
     * 图片的文件后缀
     */
    public static final String IMAGE_FORMAT = "png";

    /**
     * 用于存储的根目录(SD卡根目录)
     */
    private static File external_storage = Environment.getExternalStorageDirectory();

    static {
        // Runs once, on first use of the class, so every later call can assume these directories
        // were at least attempted; mkDirs reports nothing, so a directory that could not be made
        // shows up only when a later write fails.
        mkDirs(FILE_ROOT_NAME + File.separator + MEDICINE_IMAGE_ROOT);
        mkDirs(FILE_ROOT_NAME + File.separator + PHOTO);
        mkDirs(FILE_ROOT_NAME + File.separator + VERSION);
    }

    /**
     * 新建相对目录(可多级创建)
     * @param relative_dir_path
     */
    public static void mkDirs(String relative_dir_path) {
        File file;
        // The relative path may hold several levels; mkdirs creates any missing parents and leaves
        // existing directories as they are.
        String path = external_storage.getAbsolutePath() + File.separator + relative_dir_path;
        file = new File(path);
        file.mkdirs();
    }

    /**
     * 用于图片加载过程中存放拍完照的图片
     * @return 用于存放拍照图片的路径
     */
    public static String getPhotoPath() {
        return external_storage.getAbsolutePath() + File.separator + FILE_ROOT_NAME + File.separator + PHOTO;
    }

    /**
     * 获取拍照图片的临时文件
     */
    public static File getPhotoTmpFile(String photoFileName) {
        return new File(getPhotoPath() + File.separator + photoFileName);
    }

    /**
     * 版本文件目录<br>
     * apk文件下载的缓存目录
     * @return 版本文件目录
     */
    public static String getVersionsRoot() {
        return external_storage.getAbsolutePath() + File.separator + FILE_ROOT_NAME + File.separator + VERSION;
    }

    /**
     * 将图片的绝对路径转换为标准格式
     * @param url 图片的绝对路径
     * @return 标准格式
     */
    public static String mkImageFilename(String url) {
        // The same URL always maps to the same name. String.hashCode can be negative, which gives
        // names such as "-42.png".
        return url.hashCode() + "." + IMAGE_FORMAT;
    }

    /**
     * 存储流中的内容
     * @param in 输入流
     * @param out 输出流
     * @throws Exception 异常
     */
    public static void copyStream(InputStream in, OutputStream out) throws Exception {
        // Copies in 4 KB chunks until end of stream, then closes both streams, also when a read or
        // write fails, so callers must not use them afterwards.
        byte[] bytes = new byte[4 * 1024];
        int count;
        try {
            while ((count = in.read(bytes, 0, bytes.length)) != -1) {
                out.write(bytes, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * 创建拍照图片
     * @param bm
     */
    public static String creatPhoto(Bitmap bm) {
        // The name comes from the current time, to the second.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + ".jpg";
        String path = external_storage.getAbsolutePath() + File.separator + FILE_ROOT_NAME + File.separator + PHOTO
                + File.separator + imageFileName;
        try {
            File file = new File(path);
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                // Always writes JPEG at quality 50, independently of IMAGE_FORMAT.
                bm.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
            } finally {
                outputStream.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure while opening, compressing or closing returns null instead of throwing,
            // so callers must check for null.
            path = null;
        }
        return path;
    }

    /**
     * 获取图片根目录
     * @return 图片根目录
     */
    public static String getImageRoot() {
        return external_storage.getAbsolutePath() + File.separator + FILE_ROOT_NAME + File.separator
                + MEDICINE_IMAGE_ROOT;
    }

    /**
     * 从目标路径缓存图片文件
     * @param url_str 原图片地址
     */
    public static File getOrStoreImageFile(String url_str) {
        String filename = mkImageFilename(url_str);
        File image_file = new File(getImageRoot() + File.separator + filename);
        // A file that already exists is returned without any network access.
        if (!image_file.exists()) {
            String temp = mkImageFilename(url_str) + TEMP_SUFFIX;
            File image_tmp_file = new File(getImageRoot() + File.separator + temp);
            // A temp file left by an earlier interrupted download is removed, so the new copy
            // starts empty.
            if (image_tmp_file.exists()) {
                image_tmp_file.delete();
            }
            try {
                URL url = new URL(url_str);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connecting may take 5 seconds and each read 60 seconds before a timeout
                // exception ends the attempt.
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(60 * 1000);
                conn.setInstanceFollowRedirects(true);
                InputStream is = conn.getInputStream();
                OutputStream os = new FileOutputStream(image_tmp_file);
                // copyStream closes both the connection stream and the file stream.
                copyStream(is, os);
                // The rename comes after the copy finishes, so the final name appears only for a
                // fully copied download; the result of renameTo is not checked.
                image_tmp_file.renameTo(image_file);

            }
            catch (Exception e) {
                // On failure the method still returns image_file, which then does not exist, so
                // callers must test exists() before reading it.
                e.printStackTrace();
            }
        }
        return image_file;
    }
}
