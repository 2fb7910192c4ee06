/*
 * LinearLayout that measures with its width spec for both axes. An exact width of 300px therefore
 * also yields a height of 300px, whatever height the parent offered.
 */
package com.valrotix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout
{

   public SquareLinearLayout(Context context)
   {
      super(context);
   }

   public SquareLinearLayout(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }

   public SquareLinearLayout(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
   }

   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
      // The width spec is used for both dimensions to keep the layout square
      super.onMeasure(widthMeasureSpec, widthMeasureSpec);
   }

}
