/*
 * Date picker dialog bound to a TextView: it opens on the date already written in the view and
 * writes the chosen date back into it. The fragment registers itself as the dialog's listener, so
 * the pick arrives through onDateSet.
 */
package com.braretor.asst.common.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import com.braretor.framework.util.DateUtils;

import java.util.Calendar;

/**
 * 日期选择框：初始值取自TextView（yyyy-MM-dd），否则为今天；选中后写回yyyy-MM-dd。
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Read when the dialog opens and written when a date is set; the no-argument constructor
     * leaves it null.
     */
    private TextView timeView;

    public DatePickerFragment() {
    }

    public DatePickerFragment(TextView timeView) {
        this.timeView = timeView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        try {
            // Any failure here, including empty or unparsable text or a null timeView, is
            // swallowed and leaves c at the current date.
            c.setTime(DateUtils.sdf.parse(timeView.getText().toString()));
        } catch (Exception e) {
            // 无有效日期时用今天
        }
        // Calendar months are zero-based, as DatePickerDialog expects, so March is passed as 2.
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (timeView != null) {
            Calendar c = Calendar.getInstance();
            // The month arrives zero-based and Calendar.set takes it the same way, so no
            // adjustment is needed; the time of day stays at the current time.
            c.set(year, month, day);
            timeView.setText(DateUtils.getDateString(c.getTime()));
        }
    }
}
