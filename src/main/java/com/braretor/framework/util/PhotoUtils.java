/*
 * Starts a camera or gallery pick, then turns the returned image into a downsampled Bitmap, a file
 * path, or compressed bytes or files. The pick result comes back to the calling Activity's
 * onActivityResult under request code 1 or 2. The camera image lands in the file given as
 * EXTRA_OUTPUT, and the gallery image arrives as the result's data Uri. Fallback copies and
 * compressed copies are placed through FileManager.getPhotoTmpFile.
 */
package com.braretor.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照/相册选图及图片处理。拍照的请求码为1，相册为2。
 */
public class PhotoUtils {

	/** 上传图片的最大边长 */
	private static final int MAX_SIDE = 1024;

	/**
	 * 弹出选择框：拍照（结果写入FileManager.getPhotoTmpFile(photoFileName)）或从相册选择
	 */
	public static void fetchImage(Context ctx, final String photoFileName, String title) {
		// The cast means ctx must be an Activity, because the results return through its
		// startActivityForResult.
		final Activity act = (Activity) ctx;
		new AlertDialog.Builder(act).setTitle(title)
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// With EXTRA_OUTPUT set, the camera writes the full image to this file
							// rather than returning it in the result Intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileManager.getPhotoTmpFile(photoFileName)));
							act.startActivityForResult(intent, 1);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							act.startActivityForResult(intent, 2);
						}
					}
				}).show();
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * 按最大边长MAX_SIDE缩小读取图片，失败时返回null
	 */
	public static Bitmap getZoomBitmapForBiz(Context context, Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			// This bounds-only pass fills outWidth and outHeight without allocating pixels. It
			// uses up the stream, so a second stream is opened for the real decode.
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			opts.inSampleSize = 1;
			// Doubles the sample size until the longer side divided by it is at most MAX_SIDE. For
			// a 4000×3000 image: 4000/1 = 4000, 4000/2 = 2000, 4000/4 = 1000, so inSampleSize ends
			// at 4. If the bounds pass fails, both sizes are -1 and the loop does not run.
			while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	/**
	 * file、content及文档Uri转为文件路径；查不到路径时把内容复制到拍照临时目录并返回该路径
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Uri queryUri = uri;
		String selection = null;
		String[] args = null;
		if (isKitKat() && DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids have the form type:id. The part after the last colon is used as the
			// MediaStore row id.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// For the external storage provider, the part after the colon is a path relative
				// to the storage root, so no query is needed.
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			selection = "_id=?";
			args = new String[] { split[split.length - 1] };
		}
		String path = null;
		try {
			Cursor cursor = context.getContentResolver().query(queryUri, new String[] { MediaStore.Images.Media.DATA }, selection, args, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
			// When the DATA column gives no path, the content is copied into a timestamp-named
			// temp file so the caller still gets a readable path.
			if (path == null) {
				File file = FileManager.getPhotoTmpFile("pick_" + System.currentTimeMillis() + ".jpg");
				FileManager.copyStream(context.getContentResolver().openInputStream(uri), new FileOutputStream(file));
				path = file.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure yields an empty string, never null.
		return path != null ? path : "";
	}

	/**
	 * 把图片压缩写入拍照临时目录（不覆盖原图），返回写入的文件路径
	 */
	public static String compressImageTemp(Context context, Bitmap bitmap, String path) throws IOException {
		// The name is the source file's name with a compress_ prefix. Two calls for the same path
		// write to, and truncate, the same temp file.
		File file = FileManager.getPhotoTmpFile("compress_" + new File(path).getName());
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		return file.getAbsolutePath();
	}

	/**
	 * 微信分享缩略图的字节数组
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		// The bitmap is recycled only after compress has written its bytes into the buffer.
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
