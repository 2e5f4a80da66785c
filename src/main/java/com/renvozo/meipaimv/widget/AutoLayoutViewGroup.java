/*
 * RelativeLayout that places each tagged child by scaling the design-space box read from its tag
 * up to the screen. The constructors fix the scales once from the screen size, and onLayout
 * applies them to every child that has a tag.
 */
package com.renvozo.meipaimv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DisplayUtils;

public class AutoLayoutViewGroup extends RelativeLayout {
	private double heightScale = 0.0D;

	private double widthScale = 0.0D;

	private double scale = 0.0D;

	private boolean scaleByWidth = false;

	public AutoLayoutViewGroup(Context context) {
		super(context);
		initScale();
	}

	public AutoLayoutViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScale();
	}

	public AutoLayoutViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initScale();
	}

	private void initScale() {
		// The larger of the two ratios wins: a 1080x1920 screen gives 1.6875 by width and about
		// 1.690 by height, so scale takes the height ratio.
		this.widthScale = (DisplayUtils.getScreenWidth() / 640.0D);
		this.heightScale = (DisplayUtils.getScreenHeight() / 1136.0D);
		if (this.widthScale > this.heightScale) {
			this.scale = this.widthScale;
			this.scaleByWidth = true;
		} else {
			this.scale = this.heightScale;
			this.scaleByWidth = false;
		}
		Debug.e("AutoLayoutViewGroup",
				"initScaleValue = " + this.scaleByWidth + ">>" + DisplayUtils.getScreenWidth() + ">>" + DisplayUtils.getScreenHeight());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Without a size change or a pending layout request, the previous child positions are
		// kept.
		if (!changed && !isLayoutRequested())
			return;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			// the tag holds "x,y,width,height" in 640x1136 design units
			String tag = (String) child.getTag();
			// Untagged children are skipped and never positioned by this method.
			if (tag == null)
				continue;
			String[] parts = tag.split(",");
			// scaled by height, a child is wider than its slot at the width scale: centred on that slot
			int childLeft = (int) (Integer.valueOf(parts[0]).intValue() * this.widthScale
					- Integer.valueOf(parts[2]).intValue() * Math.abs(this.widthScale - this.scale) / 2.0D);
			// On the device model "Nexus 10" every child is moved 50 px further right.
			if ("Nexus 10".equals(android.os.Build.MODEL)) {
				childLeft += 50;
			}
			// Top, width and height use the larger scale. For example, widthScale 1.5, scale 1.6,
			// x 100 and width 200 give left 150 - 200*0.1/2 = 140 and width 320.
			int childTop = (int) (Integer.valueOf(parts[1]).intValue() * this.scale);
			int childWidth = (int) (Integer.valueOf(parts[2]).intValue() * this.scale);
			int childHeight = (int) (Integer.valueOf(parts[3]).intValue() * this.scale);
			child.layout(childLeft, childTop, childWidth + childLeft, childHeight + childTop);
		}
	}
}
