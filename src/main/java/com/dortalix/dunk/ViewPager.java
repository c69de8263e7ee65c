/*
 * Subclasses the support-library pager without changes, keeping only the constructor that layout
 * inflation calls.
 */
package com.dortalix.dunk;

import android.content.Context;
import android.util.AttributeSet;

/*
 * 文章和赛程共用的翻页控件
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
