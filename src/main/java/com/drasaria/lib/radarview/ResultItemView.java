/*
 * Shows one radar result as an image and a name, built from the item layout inflated into this
 * LinearLayout. Each setter writes to the matching inflated view and does nothing if the layout
 * did not provide it.
 */
package com.drasaria.lib.radarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 结果View，就是雷达中间的那些项<br>
 */
public class ResultItemView extends LinearLayout{

	ImageView mIVResult;
	TextView mTVResultName;

	public ResultItemView(Context context) {
		this(context, null);
	}

	public ResultItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.item_result, this);
		mIVResult = (ImageView) view.findViewById(R.id.iv_result);
		mTVResultName = (TextView) view.findViewById(R.id.tv_result_name);
	}

	public void setResultImage(int resId) {
		if(mIVResult != null) {
			mIVResult.setImageResource(resId);
		}
	}

	/**
	 * Takes a string resource id, so the text comes from resources, unlike the String overload
	 * below.
	 */
	public void setResultName(int nameId) {
		if(mTVResultName != null) {
			mTVResultName.setText(nameId);
		}
	}
	
	public void setResultName(String name) {
		if(mTVResultName != null) {
			mTVResultName.setText(name);
		}
	}
	
}
