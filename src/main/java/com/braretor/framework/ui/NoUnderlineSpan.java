/*
 * Span that turns off underlining for the text it covers, leaving other paint state as it was.
 */
package com.braretor.framework.ui;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * 去掉文字下划线
 */
public class NoUnderlineSpan extends UnderlineSpan {

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}
}
