/*
 * Base for list adapters whose subclasses supply only a Context and a data list; the row count and
 * the helpers for inflating, finding views, strings, toasts and logging are built on those two.
 * displayImage puts a remote image into an ImageView. A hit in the static cache that every adapter
 * shares is shown at once; on a miss, an ImageDownloader fetches the image on its thread pool, and
 * the callback fills the cache and the view.
 */
package com.braretor.framework.common.model.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braretor.framework.base.activity.BaseActivity;
import com.braretor.framework.tasks.ImageDownloader;
import com.braretor.framework.tasks.TaskCallBack;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public abstract class AbstractAdapter<T> extends BaseAdapter {
	
	private static final String TAG = "lankr_adapter_tag";
	/**
	 * Holds weak references to drawable constant states, keyed by image address. A bitmap may be
	 * reclaimed once nothing else holds it; the lookup then misses and the image is downloaded
	 * again.
	 */
	static final HashMap<String, WeakReference<ConstantState>> IMAGE_CACHES = new HashMap<String, WeakReference<ConstantState>>();
	protected Gson gson = new Gson();

	public LayoutInflater getInflater() {
		return (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public DisplayMetrics getDisplayMetrics() {
		return this.getContext().getResources().getDisplayMetrics();
	}

	public static String getNotNullStringValue(String value) {
		if (value == null) {
			return "";
		}
		return value;
	}

	public abstract Context getContext();

	public abstract List<T> getData();

	public void tips(String title) {
		Toast.makeText(this.getContext(), title, Toast.LENGTH_SHORT).show();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return this.getData() == null ? 0 : this.getData().size();
	}

	/**
	 * Returns null for a null parent or an id that isn't found; a view of another class than t
	 * throws ClassCastException.
	 */
	protected <T extends View> T castView(View parent, int id, Class<T> t) {
		if (parent == null) {
			return null;
		} else {
			return t.cast(parent.findViewById(id));
		}
	}

	public String getString(int id) {
		return this.getContext().getString(id);
	}
	
	public void displayImage(final ImageView view, final String url, final int def_res, final int h, final int w) {
		view.setTag(url);
		view.setOnClickListener(BaseActivity.imageZoom);
		Drawable dr = this.getCachedDrawable(url);
		if (dr != null) {
			view.setImageDrawable(dr);
		} else {
			ImageDownloader loader = new ImageDownloader(new TaskCallBack() {
				@Override
				public void callback(Object t) {
					// A row reused for another address meanwhile holds another tag and keeps its image;
					// the tag is compared as the very object set above, so a null address works too.
					if (view != null && view.getTag() == url) {
						if (t instanceof Bitmap) {
							Bitmap b = (Bitmap) t;
							BitmapDrawable drawable = new BitmapDrawable(Resources.getSystem(), b);
							IMAGE_CACHES.put(url, new WeakReference<ConstantState>(drawable.getConstantState()));
							view.setImageDrawable(drawable);
						} else {
							// Any result that is not a Bitmap shows def_res and adds nothing to
							// the cache.
							view.setImageResource(def_res);
						}
					}
				}
			});
			loader.setMaxShowingHeight(h);
			loader.executeOnExecutor(ImageDownloader.THREAD_POOL_EXECUTOR, url);
		}
	}

	public void displayImage(final ImageView view, final String url, final int def_res) {
		this.displayImage(view, url, def_res, 0, 0);
	}

	private Drawable getCachedDrawable(String url) {
		WeakReference<ConstantState> reference = IMAGE_CACHES.get(url);
		if (reference != null) {
			ConstantState entry = reference.get();
			if (entry != null) {
				// Each hit builds a new Drawable from the shared state, so two views never share
				// one Drawable object.
				return entry.newDrawable();
			}
		}
		return null;
	}

	public void log(String info) {
		Log.i(TAG, info);
	}
}
