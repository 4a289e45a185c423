/*
 * Binds a list of RecommendSkuEntity items to rows that show each item's name, with one chosen row
 * shown in a different colour. getView reuses recycled rows through a ViewHolder kept in the
 * view's tag, sets the name, and picks its colour by comparing the row's position with lastItem.
 * setItemClick sets lastItem and forces a redraw, and getData returns the entity bound last.
 */
package com.braretor.asst.home.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braretor.asst.R;
import com.braretor.asst.common.model.RecommendSkuEntity;
import com.braretor.framework.ui.NoUnderlineSpan;

import java.util.List;

public class HomeMedicineAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Position of the highlighted row; -1 matches no position, so no row is blue until
     * setItemClick is called.
     */
    private int lastItem=-1;

    private List<RecommendSkuEntity> mMedicines;
    private Context mContext;

    public HomeMedicineAdapter(Context a_context, List<RecommendSkuEntity> medicines) {
        super();
        this.mContext = a_context;
        this.mMedicines = medicines;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mMedicines.size();
    }

    @Override
    public Object getItem(int position) {
        return mMedicines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private RecommendSkuEntity mMedicine;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Kept in a field so getData can return it after this call.
        mMedicine = mMedicines.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.main_medicine_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.position = position;
            viewHolder.medicine_name = (TextView) convertView.findViewById(R.id.medicine_name);
            convertView.setTag(viewHolder);
        } else {
            // Recycled rows already carry their holder in the tag, so findViewById runs only once
            // per inflated row.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.medicine_name.setText(mMedicine.getName());
        NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
        // The span is added only when the TextView stores its text as a Spannable; otherwise the
        // name is shown as set.
        if (viewHolder.medicine_name.getText() instanceof Spannable) {
            Spannable s = (Spannable) viewHolder.medicine_name.getText();
            s.setSpan(mNoUnderlineSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }


        Resources resources= mContext.getResources();

        // The colour is set on every bind because a recycled row keeps the colour of the item it
        // showed before; e.g. after setItemClick(2), row 2 is blue and every other row is deep
        // gray.
        if(lastItem!=position){
            viewHolder.medicine_name.setTextColor(resources.getColor(R.color.deep_gray));
        }else{
            viewHolder.medicine_name.setTextColor(resources.getColor(R.color.blue));
        }
        return convertView;
    }

    public void setItemClick(int position){
        lastItem=position;
        notifyDataSetChanged();
    }


    public static class ViewHolder {
        public  int position;
        TextView medicine_name;
    }


    /**
     * Returns whichever entity getView bound most recently, which follows drawing order rather
     * than the selected row.
     */
    public RecommendSkuEntity getData(){
        return mMedicine;
    }
}
