/*
 * ViewPager whose swiping can be switched off. While disabled it neither intercepts nor consumes
 * touch events, so children receive them and unhandled ones go back to the parents.
 */
package com.renvozo.meipaimv.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CanControlScrollViewPager
    extends ViewPager
{
  private boolean manualScrollable = true;
  
  public CanControlScrollViewPager(Context context)
  {
    super(context);
  }
  
  public CanControlScrollViewPager(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    return !this.manualScrollable ? false : super.onInterceptTouchEvent(ev);
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent ev)
  {
    return !this.manualScrollable ? false : super.onTouchEvent(ev);
  }
  
  public void setManualOperationScrollable(boolean manualScrollable)
  {
    // Starts out true; the flag affects only touch input, so paging driven from code keeps
    // working.
    this.manualScrollable = manualScrollable;
  }
}
