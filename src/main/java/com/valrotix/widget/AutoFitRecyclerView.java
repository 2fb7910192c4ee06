/*
 * Grid RecyclerView whose column count follows its width. init reads android:columnWidth and
 * installs a one-column GridLayoutManager, and each onMeasure divides the measured width by that
 * column width to set the span count.
 */
package com.valrotix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class AutoFitRecyclerView extends RecyclerView
{
   private GridLayoutManager layoutManager;
   private int columnWidth = -1;

   public AutoFitRecyclerView(Context context)
   {
      super(context);
      init(context, null);
   }

   public AutoFitRecyclerView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      init(context, attrs);
   }

   public AutoFitRecyclerView(Context context, AttributeSet attrs,
         int defStyleAttr)
   {
      super(context, attrs, defStyleAttr);
      init(context, attrs);
   }

   private void init(Context context, AttributeSet attrs)
   {

      if (attrs != null) {
         int[] attrsArray = {
               android.R.attr.columnWidth
         };
         TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
         // Stays -1 when the attribute is absent, which leaves the grid at one column because
         // onMeasure skips non-positive widths.
         columnWidth = array.getDimensionPixelSize(0, -1);
         array.recycle();
      }

      layoutManager = new GridLayoutManager(getContext(), 1);
      setLayoutManager(layoutManager);
   }

   @Override
   protected void onMeasure(int widthSpec, int heightSpec)
   {
      super.onMeasure(widthSpec, heightSpec);
      if (columnWidth > 0) {
         // A width of 1080 with a column width of 300 gives 3 spans; Math.max keeps at least 1
         // when the view is narrower than one column.
         int spanCount =
               Math.max(1, getMeasuredWidth() / columnWidth);
         layoutManager.setSpanCount(spanCount);
      }
   }
}
