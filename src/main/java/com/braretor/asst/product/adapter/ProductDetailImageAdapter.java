/*
 * Feeds a ViewPager one ImageView per entry of the image list, loading each entry's URL through
 * ImageUtils with a drawable as the default. Each page's view is also the key object returned from
 * instantiateItem, which is why isViewFromObject compares identities and destroyItem casts the
 * object back to a View.
 */
package com.braretor.asst.product.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braretor.asst.R;
import com.braretor.asst.common.model.SimpleImageAsstExt;
import com.braretor.framework.util.ImageUtils;

import java.util.List;

/**
 * 商品详情图片轮播，每页一张图片。
 */
public class ProductDetailImageAdapter extends PagerAdapter {

    private Context mContext;
    private List<SimpleImageAsstExt> images;

    public ProductDetailImageAdapter(Context context, List<SimpleImageAsstExt> images) {
        this.mContext = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so after it changes notifyDataSetChanged must be called
        // or the pager keeps a stale count.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageUtils.displayImageForProduct(mContext, image, images.get(position).getImageUrl(), R.drawable.home_banner1);
        container.addView(image);
        return image;
    }
}
