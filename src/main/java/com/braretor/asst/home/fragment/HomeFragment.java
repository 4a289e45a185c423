/*
 * Home screen: a banner pager above a pull-to-refresh list of promotions that grows page by page.
 * onResume starts loading only while firstLoad is set; banners and promotions are fetched by
 * separate requests, and each success swaps in new data and a new adapter. Pulling the list asks
 * for the next page and appends it, keeping the scroll near the first new row. The first promotion
 * request to finish, whether it succeeds or not, sends the start-page broadcast, and guidSent
 * keeps later requests from sending it again.
 */
package com.braretor.asst.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.braretor.asst.MainActivity;
import com.braretor.asst.R;
import com.braretor.asst.common.model.PromotionListEntity;
import com.braretor.asst.home.activity.SaleActivity;
import com.braretor.asst.home.adapter.HomeSaleAdapter;
import com.braretor.asst.home.data.HomeService;
import com.braretor.asst.home.model.BannerEntity;
import com.braretor.framework.base.fragment.BaseFragment;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.ui.CirclePageIndicator;
import com.braretor.framework.util.ImageUtils;
import com.braretor.framework.util.StringUtils;
import com.yolanda.nohttp.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：Banner轮播与分页促销列表。第一次加载结束后通知MainActivity关闭启动页。
 */
public class HomeFragment extends BaseFragment {

    /**
     * Accumulates every page received; it is cleared only in onResume when a fresh first load
     * starts.
     */
    private List<PromotionListEntity> dataList = new ArrayList<PromotionListEntity>();
    private List<BannerEntity> bannerList = new ArrayList<BannerEntity>();
    private HomeSaleAdapter adapter;
    private PullToRefreshListView sale_list;
    private ViewPager page_view;
    private CirclePageIndicator indicator;
    /**
     * Page number of the next request; it starts at 1 and each pull raises it by one before
     * loading.
     */
    private int page = 1;
    /**
     * Size of dataList before the latest page was appended, used to restore the scroll position.
     */
    private int lastPosition = 0;
    /**
     * True from view creation until a page is rendered successfully; it picks the empty-list
     * message and makes onResume reload. A failed or rejected request leaves it true, so the next
     * onResume clears the list and loads again.
     */
    private Boolean firstLoad = false;
    /**
     * Set once the start-page broadcast has gone out.
     */
    private Boolean guidSent = false;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setting firstLoad here means every newly created view triggers a fresh load in onResume.
        view = inflater.inflate(R.layout.home_layout, null);
        firstLoad = true;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        bindEvent();
    }

    private void initUI(View view) {
        page_view = (ViewPager) view.findViewById(R.id.page);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        sale_list = (PullToRefreshListView) view.findViewById(R.id.sale_list);
    }

    public void bindEvent() {
        sale_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int index, long id) {
                // The pull-to-refresh header occupies position 0
                PromotionListEntity promotion = dataList.get(index - 1);
                openSale(promotion.getId(), promotion.getTitle());
            }
        });

        sale_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh works as load-more: the page number goes up and the result is
                // appended rather than replacing the list.
                page++;
                loadData();
            }
        });
    }

    /**
     * The detail screen receives the id and a display name under the extras keys promotionId and
     * promotionName.
     */
    private void openSale(String promotionId, String promotionName) {
        Intent intent = new Intent(getActivity(), SaleActivity.class);
        intent.putExtra("promotionId", promotionId);
        intent.putExtra("promotionName", promotionName);
        startActivity(intent);
    }

    public void loadBanner() {
        // A failed banner request is ignored, leaving whatever banners were shown before.
        new HomeService(getContext()).bannerList("", "", new HttpListener<ReturnData>() {
            @Override
            public void onSucceed(int what, Response<ReturnData> response) {
                ReturnData returnData = response.get();
                if (StringUtils.checkReturnData(returnData)) {
                    bannerList = returnData.getBeanList(BannerEntity.class);
                    // A new adapter is set instead of notifying the old one, and the indicator is
                    // rebound so its dots match the new page count.
                    page_view.setAdapter(new BannerAdapter());
                    indicator.setViewPager(page_view);
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode, long networkMillis) {
            }
        });
    }

    public void loadData() {
        showLoading();
        // Uses the current value of page, so callers change page before calling.
        new HomeService(getContext()).promotionList("", "", page, new HttpListener<ReturnData>() {
            @Override
            public void onSucceed(int what, Response<ReturnData> response) {
                hideLoading();
                ReturnData returnData = response.get();
                if (StringUtils.checkReturnData(returnData)) {
                    // A rejected reply shows its message only when the message is not blank.
                    renderView(returnData.getBeanList(PromotionListEntity.class));
                } else if (!StringUtils.isBlank(returnData.getMsg())) {
                    tips(returnData.getMsg());
                }
                // Runs on every outcome so the start page closes even when the first request is
                // rejected or fails.
                showGuid();
            }

            @Override
            public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode, long networkMillis) {
                hideLoading();
                // Stops the pull spinner, which renderView does on the success path.
                sale_list.onRefreshComplete();
                showGuid();
            }
        });
    }

    /**
     * The first finished load ends MainActivity's start page (its receiver is registered with
     * registerReceiver, so this is a global broadcast).
     */
    private void showGuid() {
        if (!guidSent) {
            guidSent = true;
            getContext().sendBroadcast(new Intent(MainActivity.FLAG_BROADCAST_SHOW_GUID));
        }
    }

    private void renderView(List<PromotionListEntity> data) {
        // Recorded before appending so the list can be positioned at the first new row; with 10
        // rows shown and 10 more arriving, lastPosition is 10 and the list is set to index 10.
        lastPosition = dataList.size();
        if (null != data && data.size() > 0) {
            dataList.addAll(data);
        } else {
            // An empty page reports no data on the first load and no more data after it; page is
            // not stepped back, so the next pull requests the page after the empty one.
            if (firstLoad) {
                tips(getContext().getString(R.string.not_find_data));
            } else {
                tips(getContext().getString(R.string.not_find_more_data));
            }
        }
        firstLoad = false;

        // A new adapter over the same dataList replaces the old one on each page, which resets the
        // scroll, so the position is restored below.
        adapter = new HomeSaleAdapter(getContext(), dataList);
        sale_list.setAdapter(adapter);

        sale_list.onRefreshComplete();
        ListView gdView = sale_list.getRefreshableView();
        gdView.setSelection(lastPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the view is new or the earlier first load did not succeed; the list is
        // cleared first so the first page is not appended to old rows.
        if (firstLoad) {
            dataList.clear();
            loadBanner();
            loadData();
        }
    }

    /**
     * Banner pages: one ImageView each; a tap opens the banner's promotion.
     */
    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reads the field at call time, so it follows the list that loadBanner stored just
            // before setting this adapter.
            return bannerList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the ImageView itself as the page key, so a page matches only
            // its own view.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final BannerEntity banner = bannerList.get(position);
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A banner without an image passes an empty address, and the home_banner1 drawable is
            // given to ImageUtils as the placeholder.
            String url = banner.getSimpleImage() != null ? banner.getSimpleImage().getImageUrl() : "";
            ImageUtils.displayImage(getContext(), image, url, R.drawable.home_banner1);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Banners carry no title here, so the detail screen gets an empty
                    // promotionName.
                    openSale(banner.getPromotionId(), "");
                }
            });
            container.addView(image);
            return image;
        }
    }
}
