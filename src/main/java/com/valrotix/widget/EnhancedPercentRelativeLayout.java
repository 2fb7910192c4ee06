/*
 * Percent-based relative layout with two optional additions read from the EnhancedLayout
 * attributes. Maximum width and height cap the measure specs before the percent layout measures.
 * Translation can be given as a fraction of the view's own size. setXFraction and setYFraction
 * apply it immediately when the size is known. Otherwise they store the fraction and register a
 * pre-draw listener that reapplies it once layout has given the view a size.
 */
package com.valrotix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.valrotix.R;

public class EnhancedPercentRelativeLayout extends PercentRelativeLayout
{

   /**
    * Caps in pixels; 0 disables the cap.
    */
   private int maxWidth = 0;
   private int maxHeight = 0;
   private float xFraction = 0;
   private float yFraction = 0;
   /**
    * Pending pre-draw listeners for a fraction set before layout; null until one is registered.
    */
   private ViewTreeObserver.OnPreDrawListener xPreDrawListener = null;
   private ViewTreeObserver.OnPreDrawListener yPreDrawListener = null;

   public EnhancedPercentRelativeLayout(Context context)
   {
      super(context);
   }

   public EnhancedPercentRelativeLayout(Context context, AttributeSet attrs)
   {
      this(context, attrs, 0);
   }

   public EnhancedPercentRelativeLayout(Context context, AttributeSet attrs,
         int defStyle)
   {
      super(context, attrs, defStyle);
      final TypedArray a =
            context.obtainStyledAttributes(attrs,
                  R.styleable.EnhancedLayout, defStyle, 0);

      maxWidth =
            a.getDimensionPixelSize(R.styleable.EnhancedLayout_maxWidthLayout, 0);
      maxHeight =
            a.getDimensionPixelSize(
                  R.styleable.EnhancedLayout_maxHeightLayout, 0);

      float x = a.getFloat(R.styleable.EnhancedLayout_xFraction, 0);
      // A zero fraction is not applied here, so no listener is registered for it.
      if (x != 0) {
         setXFraction(x);
      }
      float y = a.getFloat(R.styleable.EnhancedLayout_yFraction, 0);
      if (y != 0) {
         setYFraction(y);
      }
      a.recycle();
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
      int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
      // With maxHeight or maxWidth 600 and a spec size of 1080, the spec shrinks to 600 keeping
      // its mode; smaller specs are untouched.
      if (maxWidth > 0 && maxWidth < widthSize) {
         widthMeasureSpec =
               View.MeasureSpec.makeMeasureSpec(maxWidth,
                     View.MeasureSpec.getMode(widthMeasureSpec));
      }

      int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
      if (maxHeight > 0 && maxHeight < heightSize) {
         heightMeasureSpec =
               View.MeasureSpec.makeMeasureSpec(maxHeight,
                     View.MeasureSpec.getMode(heightMeasureSpec));
      }

      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

   public void setXFraction(final float fraction)
   {
      xFraction = fraction;
      if (getWidth() == 0) {
         // xPreDrawListener is never cleared, so only the first call that finds no width registers
         // one. Later calls just update xFraction, which a pending listener reads when it fires.
         if (xPreDrawListener == null) {
            xPreDrawListener = new ViewTreeObserver.OnPreDrawListener()
            {
               @Override
               public boolean onPreDraw()
               {
                  // Unregistered first so it fires once; returning true lets this frame draw with
                  // the new translation.
                  getViewTreeObserver().removeOnPreDrawListener(this);
                  setXFraction(xFraction);
                  return true;
               }
            };
            getViewTreeObserver().addOnPreDrawListener(xPreDrawListener);
         }
      } else {
         // A width of 400 and a fraction of 0.25 give a 100px shift; the offset stays fixed until
         // the fraction is set again, even if the width changes.
         setTranslationX(getWidth() * fraction);
      }
   }

   public float getXFraction()
   {
      return xFraction;
   }

   /**
    * Same scheme as setXFraction for the vertical axis, using the height and translationY.
    */
   public void setYFraction(final float fraction)
   {
      yFraction = fraction;
      if (getHeight() == 0) {
         if (yPreDrawListener == null) {
            yPreDrawListener = new ViewTreeObserver.OnPreDrawListener()
            {
               @Override
               public boolean onPreDraw()
               {
                  getViewTreeObserver().removeOnPreDrawListener(this);
                  setYFraction(yFraction);
                  return true;
               }
            };
            getViewTreeObserver().addOnPreDrawListener(yPreDrawListener);
         }
      } else {
         setTranslationY(getHeight() * fraction);
      }
   }

   public float getYFraction()
   {
      return yFraction;
   }
}
