/*
 * URL span whose click can be taken over by an observer and whose underline can be switched off,
 * defaulting to on.
 */
package com.synomex.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

public class SynomexURLSpan extends URLSpan {

	private ClickObserver observer = null;
	private boolean isUnderlineText = true;

	public SynomexURLSpan(String url, boolean isUnderlineText) {
		super(url);
		this.isUnderlineText = isUnderlineText;
	}

	public SynomexURLSpan(String url) {
		this(url, true);
	}

	@Override
	public void onClick(View widget) {
		// An observer returning true consumes the click; with none set, or on false, URLSpan opens
		// the URL as usual.
		if (this.observer == null || this.observer.onClick(this) == false)
			super.onClick(widget);
	}

	public void setObserver(ClickObserver observer) {
		this.observer = observer;
	}

	public static interface ClickObserver {
		boolean onClick(SynomexURLSpan span);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		  ds.setColor(ds.linkColor);
	      ds.setUnderlineText(isUnderlineText);
	}
}
