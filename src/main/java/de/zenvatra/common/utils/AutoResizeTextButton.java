package de.zenvatra.common.utils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.Button;

/**
 * A button whose text shrinks, from the maximum text size down to the minimum, until it fits the
 * button's width and height. Sizes are in pixels. Before the first layout the maximum width and
 * height set on the button stand for its size.
 */
public class AutoResizeTextButton extends Button {

	private float minTextSize;
	private float maxTextSize;

	public AutoResizeTextButton(Context context) {
		super(context);
	}

	public void setMinTextSize(float minTextSize) {
		this.minTextSize = minTextSize;
	}

	public void setMaxTextSize(float maxTextSize) {
		this.maxTextSize = maxTextSize;
	}

	public void resizeText() {
		int width = (getWidth() > 0 ? getWidth() : getMaxWidth()) - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = (getHeight() > 0 ? getHeight() : getMaxHeight()) - getCompoundPaddingTop() - getCompoundPaddingBottom();
		CharSequence text = getText();
		if (width <= 0 || height <= 0 || text == null || text.length() == 0) {
			return;
		}
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		while (size > minTextSize && !fits(text, paint, size, width, height)) {
			size--;
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
	}

	private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
		paint.setTextSize(size);
		StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
				.setAlignment(Layout.Alignment.ALIGN_NORMAL)
				.setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
				.setIncludePad(getIncludeFontPadding())
				.build();
		for (int i = 0; i < layout.getLineCount(); i++) {
			if (layout.getLineWidth(i) > width) {
				return false;
			}
		}
		return layout.getHeight() <= height;
	}
}
