/*
 * Countdown for a verification-code button. While the countdown runs, each tick locks the button
 * and shows the remaining seconds, with the digits coloured white. When it finishes, the button is
 * unlocked and its message background, text colour and retry text are restored. Colours and
 * strings are read once from the Context in the constructor. The caller starts the countdown with
 * start().
 */
package com.braretor.asst.common.timer;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretor.asst.R;

/**
 * Function: 验证码倒计时定制类
 */
public class MyCountTimer extends CountDownTimer {
    private RelativeLayout valid_btn;// 验证码按钮
    private TextView valid_msg;// 提示信息
    /**
     * normalColor and timingCorlor read the same colour resource, message_ortextbg.
     */
    private int normalColor;
    private int normaltextbg;
    private int timingCorlor;
    private int timingtextbg;
    private String validcode_second_text;
    private String validcode_redo_text;

    /**
     * Creates a new instance of MyCountTimer.
     *
     * @param millisInFuture
     * @param countDownInterval
     * @param context
     * @param validcode_btn
     * @param validcode_msg
     */
    public MyCountTimer(long millisInFuture, long countDownInterval, Context context, RelativeLayout validcode_btn,
                        TextView validcode_msg) {
        // The countdown length and the tick interval are both in milliseconds and are passed
        // straight to CountDownTimer.
        super(millisInFuture, countDownInterval);
        this.normalColor = context.getResources().getColor(R.color.message_ortextbg);
        this.normaltextbg = context.getResources().getColor(R.color.color_orange);
        this.timingCorlor = context.getResources().getColor(R.color.message_ortextbg);
        this.timingtextbg = context.getResources().getColor(R.color.tab_accent_color);
        this.valid_btn = validcode_btn;
        this.valid_msg = validcode_msg;
        // The seconds text is a suffix appended after the number of seconds in onTick.
        this.validcode_second_text = context.getResources().getString(R.string.pass_validcode_reget_by_second);
        this.validcode_redo_text = context.getResources().getString(R.string.pass_validcode_redo);
    }

    /*
     * (non-Javadoc)
     * @see android.os.CountDownTimer#onFinish()
     */
    @Override
    public void onFinish() {
        // Puts the message back to the normal orange background and makes the button clickable
        // again, so a new code can be requested.
        valid_msg.setBackgroundColor(normaltextbg);
        valid_msg.setTextColor(normalColor);
        valid_btn.setClickable(true);
        valid_msg.setText(validcode_redo_text);
    }

    /*
     * (non-Javadoc)
     * @see android.os.CountDownTimer#onTick(long)
     */
    @Override
    public void onTick(long millisUntilFinished) {
        // Locks the button on every tick, so a click that got through before the first tick cannot
        // trigger another request.
        valid_btn.setClickable(false);
        // Integer division gives whole seconds. For example, 59999 ms becomes "59" followed by the
        // suffix.
        valid_msg.setText(millisUntilFinished / 1000 + validcode_second_text);
        // The text is read back and wrapped in a Spannable so that only its leading digits can be
        // coloured. At 9000 ms the span covers the single character "9".
        Spannable span = new SpannableString(valid_msg.getText().toString());
        // Whites out the digits of the seconds, whether one or two.
        span.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, String.valueOf(millisUntilFinished / 1000).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        valid_msg.setText(span);
    }
}
