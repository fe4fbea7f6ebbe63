/*
 * Each constructor builds the row by inflating the group list row layout through the inherited
 * ItemView inflate helper and then caching the logo image and name text views from the result, so
 * both fields are looked up once construction finishes.
 */
package com.synomex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.R;

import org.json.JSONObject;

public class OrganizationView extends ItemView {

	private TextView orgNameView;
	private ImageView logoImage;
	
	public OrganizationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context);
	}

	public OrganizationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context);
	}

	public OrganizationView(Context context) {
		super(context);
		inflate(context);
	}

	@Override
	public void bindData(Object data) {
		try {
			if(data instanceof JSONObject) {
				JSONObject orgJson = (JSONObject) data;
			}
		}catch(Exception e) { e.printStackTrace(); }
	}

	@Override
	public void initView(View view) {
		logoImage = (ImageView) view.findViewById(R.id.profileImage);
		orgNameView = (TextView) view.findViewById(android.R.id.text1);
	}
	
	/**
	 * The two-argument call below has a different arity from this method, so it resolves to the
	 * inherited ItemView helper rather than recursing back here.
	 */
	private void inflate(Context context) {
		View rootView = inflate(context, R.layout.group_list_row_layout);
		initView(rootView);
	}
}
