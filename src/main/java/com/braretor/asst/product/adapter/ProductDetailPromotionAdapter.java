/*
 * Lists a product's promotions as title rows, each row backed by a map with string keys. Tapping a
 * row starts SaleActivity with the row's promotionId and its title as promotionName. Rows are
 * recycled through convertView, so the click listener is set again on every getView call to point
 * at the current row's map.
 */
package com.braretor.asst.product.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braretor.asst.R;
import com.braretor.asst.home.activity.SaleActivity;

import java.util.List;
import java.util.Map;

/**
 * 商品参与的促销（键 promotionId、title），点击打开促销详情。
 */
public class ProductDetailPromotionAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, String>> mDataInfos;
    private LayoutInflater inflater;

    public ProductDetailPromotionAdapter(Context context, List<Map<String, String>> dataInfoList) {
        mContext = context;
        mDataInfos = dataInfoList;
        inflater = LayoutInflater.from(mContext);
    }

    public int getCount() {
        return mDataInfos.size();
    }

    public Object getItem(int position) {
        return mDataInfos.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the click listener below captures this row's map; a missing key gives null for
        // both the shown text and the extras.
        final Map<String, String> promotion = mDataInfos.get(position);
        if (convertView == null) {
            // Inflating with a null parent drops the layout root's own layout params, so the
            // ListView's default row params apply.
            convertView = inflater.inflate(R.layout.product_detail_promotion_item_layout, null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(promotion.get("title"));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SaleActivity.class);
                intent.putExtra("promotionId", promotion.get("promotionId"));
                intent.putExtra("promotionName", promotion.get("title"));
                // NEW_TASK lets startActivity work even when mContext is not an Activity, such as
                // an application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
