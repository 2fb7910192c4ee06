package com.valrotix.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.g
{

   private final int spacing;

   public SpacingItemDecoration(int spacing)
   {
      this.spacing = spacing;
   }

   @Override
   public void a(Rect outRect, View view, RecyclerView parent, RecyclerView.t state)
   {
      // Every item gets spacing above, and only the item at lastPos also gets it below. This
      // closes the list without doubling the gaps between items.
      outRect.top = spacing;
      int lastPos = parent.getAdapter().a() - 1;
      if (parent.f(view) == lastPos) {
         outRect.bottom = spacing;
      }
   }

}
