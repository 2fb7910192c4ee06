/*
 * Adds a top offset of spacing to every item and a bottom offset to the last item only. With three
 * items, each gets spacing above it, and the item at position 2 also gets it below.
 */
package com.valrotix.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration
{

   private final int spacing;

   public SpacingItemDecoration(int spacing)
   {
      this.spacing = spacing;
   }

   @Override
   public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
   {
      outRect.top = spacing;
      int lastPos = parent.getAdapter().getItemCount() - 1;
      if (parent.getChildAdapterPosition(view) == lastPos) {
         outRect.bottom = spacing;
      }
   }

}
