/*
 * A token-completion search field in which each chosen suggestion becomes an inline token view.
 * The token text is a search operator prefix followed by the object's string from SearchManager,
 * and the operator is chosen from the object's type and the field's current text. A back press
 * while the suggestion popup is open hides the soft keyboard first. Unmatched typed text becomes a
 * plain String token.
 */
package com.synomex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.model.Group;
import com.synomex.model.HasOperatorModel;
import com.synomex.model.UserInfo;
import com.synomex.service.SearchManager;

import java.util.List;

public class SearchSuggetionCompletionView extends TokenCompleteView {
	
	public SearchSuggetionCompletionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected View getViewForObject(Object object) {
		String obj = SearchManager.getStringFromObject(object);
		// The operator is derived from the whole field text at the moment the token is built, not
		// only from the text being completed.
		String operator = getOperatorText(object, getText().toString());
		LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout searchTokenView = (LinearLayout) l.inflate(R.layout.search_token, (ViewGroup) getParent(), false);
		((TextView) searchTokenView.findViewById(R.id.search_text)).setText(operator + obj);
		// The tag keeps the bare operator so it can be read back from the token view without
		// parsing the displayed text.
		searchTokenView.setTag(operator);
		return searchTokenView;
	}

	@Override
	protected TokenCompleteView.TokenImageSpan buildSpanForObject(Object obj) {
		return super.buildSpanForObject(obj);
	}

	@Override
	public List<Object> getObjects() {
		return super.getObjects();
	}

	/**
	 * For a user, "from:" is tested first, so text containing both operators yields "from:"; if
	 * neither is present the result is empty. Groups always get "in:", HasOperatorModel objects
	 * "has:", and null input or any other type gets "".
	 */
	private String getOperatorText(Object object,String text) {
		String operator = "";
		if(text != null && object != null) {
			if(object instanceof UserInfo) {
				if(text.contains("from:")) {
					operator = "from:";
				} else if(text.contains("to:")) {
					operator = "to:";
				}
			} else if(object instanceof Group) {
				operator = "in:";
			} else if(object instanceof HasOperatorModel) {
				operator = "has:";
			}
		}
		return operator;
	}

	public TokenCompleteView.TokenImageSpan[] getSpans() {
		// Returns every token span across the whole editable text, in whatever order the Spannable
		// reports them.
		return getEditableText().getSpans(0, getEditableText().length(), TokenCompleteView.TokenImageSpan.class);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Back is consumed only when the popup is showing and the keyboard was actually hidden;
		// otherwise normal handling, such as closing the popup, runs.
		if(keyCode == KeyEvent.KEYCODE_BACK && isPopupShowing()) {
			if(((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
					hideSoftInputFromWindow(findFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)) {
				return true;
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	protected Filter getFilter() {
		return super.getFilter();
	}
	
	@Override
	protected Object defaultObject(String completionText) {
		// Text that matches no suggestion becomes a token holding the raw completion string
		// itself.
		return completionText;
	}

}
