/*
 * Shows a settings row whose title text and image resource come from the two public fields, which
 * are read each time the row is bound.
 */
package com.fenrovio.cat.zipper.lockscreen;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ImagePreference extends Preference {
	public String title;
	public int mImage;

	public ImagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		((TextView) view.findViewById(android.R.id.title)).setText(title);
		ImageView image = view.findViewById(android.R.id.icon);
		image.setImageResource(mImage);
		image.setVisibility(View.VISIBLE);
		((View) image.getParent()).setVisibility(View.VISIBLE);
	}
}
