// Stand-in for com.robinhood.spark.SparkView (Robinhood Spark chart library): a plain View that draws the
// adapter's points as a line and, when scrubbing is on, reports the touched point to the scrub listener.
package com.robinhood.spark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SparkView extends View {

  public interface OnScrubListener {
    void onScrubbed(Object value);
  }

  private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Path path = new Path();
  private SparkAdapter adapter;
  private boolean scrubEnabled;
  private OnScrubListener scrubListener;

  /**
   * Styled attributes in attrs are not read here, unlike the library's view, which takes its line
   * colour, line width and scrub setting from them.
   */
  public SparkView(Context context, AttributeSet attrs) {
    super(context, attrs);
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    linePaint.setColor(Color.BLACK);
  }

  public void setAdapter(SparkAdapter adapter) {
    this.adapter = adapter;
    invalidate();
  }

  public void setLineColor(int color) {
    linePaint.setColor(color);
    invalidate();
  }

  public void setScrubEnabled(boolean scrubEnabled) {
    this.scrubEnabled = scrubEnabled;
  }

  public void setScrubListener(OnScrubListener scrubListener) {
    this.scrubListener = scrubListener;
  }

  /**
   * Draws only the line, whereas the library's view also draws a scrub line at the touched point
   * and can draw a fill and a base line.
   */
  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (adapter == null || adapter.getCount() == 0) return;
    int count = adapter.getCount();
    float min = adapter.getY(0);
    float max = min;
    for (int i = 1; i < count; i++) {
      min = Math.min(min, adapter.getY(i));
      max = Math.max(max, adapter.getY(i));
    }
    float pad = linePaint.getStrokeWidth() / 2;
    float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * pad;
    float height = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * pad;
    float range = max > min ? max - min : 1;
    path.reset();
    for (int i = 0; i < count; i++) {
      float x = getPaddingLeft() + pad + (count > 1 ? width * i / (count - 1) : width / 2);
      float y = getPaddingTop() + pad + height - height * (adapter.getY(i) - min) / range;
      if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
    }
    canvas.drawPath(path, linePaint);
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    if (!scrubEnabled || adapter == null || adapter.getCount() == 0) return super.onTouchEvent(event);
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
        getParent().requestDisallowInterceptTouchEvent(true);
        int count = adapter.getCount();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        int index = count > 1 && width > 0
            ? Math.round((event.getX() - getPaddingLeft()) * (count - 1) / width) : 0;
        index = Math.max(0, Math.min(count - 1, index));
        if (scrubListener != null) scrubListener.onScrubbed(adapter.getItem(index));
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        getParent().requestDisallowInterceptTouchEvent(false);
        if (scrubListener != null) scrubListener.onScrubbed(null);
        return true;
    }
    return super.onTouchEvent(event);
  }
}
