/*
 * Lets one AutoCompleteTextView hold several entries joined by a separator. performFiltering
 * offers suggestions only for the text after the last separator and saves the text before it.
 * replaceText then puts a chosen suggestion after that saved text, followed by a new separator.
 */
package com.cytatro.android.uscarhire;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class CustomAutoComplete extends AutoCompleteTextView {

	private String seperator = ";";
	private String previous = "";

	public CustomAutoComplete(final Context context) {
		super(context);
		this.setThreshold(0);
	}

	public CustomAutoComplete(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.setThreshold(0);
	}

	public CustomAutoComplete(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.setThreshold(0);
	}

	@Override
	protected void performFiltering(final CharSequence text, final int keyCode) {
		// Only the text after the last separator is filtered; the part before it is kept for replaceText.
		final String filterText = text.toString().trim();
		// For "Paris;Lon", previous becomes "Paris;" and "Lon" is filtered, and picking "London"
		// then gives "Paris;London;". With no separator, lastIndexOf is -1, so previous is empty
		// and the whole text is filtered. A trailing separator leaves nothing to filter.
		previous = filterText.substring(0, filterText.lastIndexOf(this.getSeperator()) + 1);
		final String filterTextReal = filterText.substring(filterText.lastIndexOf(this.getSeperator()) + 1);
		if (!TextUtils.isEmpty(filterTextReal)) {
			super.performFiltering(filterTextReal, keyCode);
		}
	}

	@Override
	protected void replaceText(final CharSequence text) {
		super.replaceText(previous + text + this.getSeperator());
	}

	public String getSeperator() {
		return this.seperator;
	}

	public void setSeperator(final String seperator) {
		this.seperator = seperator;
	}
}
