/*
 * Draws a novel's running total as a spark-line chart inside a parent fragment that supplies the
 * data and keeps the selected position. Data arrives through setChartData or, on resume, from the
 * host. bindData wraps it in ChartSeriesAdapter, which may add a synthetic leading point a day
 * before the first entry. refreshChart derives an axis range and lays out axis labels, goal line,
 * start and end markers and date labels from it. scrubToSavedIndex then moves the scrub triangle
 * to the host's position once layout has run. Scrubbing and marker clicks all go through scrubTo,
 * which turns adapter indexes into data indexes by subtracting one when a leading point exists.
 */
package com.priravan.writeometer.chart;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.robinhood.spark.SparkAdapter;
import com.robinhood.spark.SparkView;
import com.priravan.writeometer.R;
import com.priravan.writeometer.TrackedFragment;

import java.text.NumberFormat;
import java.util.Locale;

import org.joda.time.LocalDate;

public class TotalChartFragment extends TrackedFragment implements ChartFragment.ChartDataConsumer {

  /**
   * Last data bound to the views; setChartData compares it by identity to skip rebinding the same
   * object.
   */
  private ChartData chartData;
  private ChartSeriesAdapter adapter;

  /**
   * Long, locale-dependent date format used for the start and end labels.
   */
  private final org.joda.time.format.DateTimeFormatter dateFormatter = org.joda.time.format.DateTimeFormat.longDate();

  /**
   * Formats totals with the default locale's grouping, such as 50,000 in English.
   */
  private final NumberFormat numberFormatter = NumberFormat.getNumberInstance(Locale.getDefault());

  @Bind(R.id.total_progress_sparkview)
  SparkView mSparkView;

  // Chart axis lines and labels
  @Bind(R.id.total_progress_max_line_value)
  TextView mChartLineMaxTv;
  @Bind(R.id.total_progress_max_line)
  View mChartLineMaxV;
  @Bind(R.id.total_progress_middle_line_value)
  TextView mChartLineMiddleTv;
  @Bind(R.id.total_progress_zero_line_value)
  TextView mChartLineZeroTv;

  // Chart line end points and date labels
  @Bind(R.id.total_progress_start_date)
  TextView mStartDateTv;
  @Bind(R.id.total_progress_end_date)
  TextView mEndDateTv;
  @Bind(R.id.total_progress_end_circle_anim)
  View mEndPointAnimV;
  @Bind(R.id.total_progress_end_circle)
  View mEndPointV;
  @Bind(R.id.total_progress_start_circle_anim)
  View mStartPointAnimV;
  @Bind(R.id.total_progress_start_circle)
  View mStartPointV;

  // Goal line and labels
  @Bind(R.id.total_progress_goal_line)
  View mGoalLineV;
  @Bind(R.id.total_progress_goal_label)
  View mGoalLabelV;
  @Bind(R.id.total_progress_goal_value)
  TextView mGoalValueTv;

  // Scrub indicator and hint
  @Bind(R.id.scrub_indicator_triangle)
  View mScrubTriangleIndicator;
  @Bind(R.id.scrub_hint_text)
  View mScrubHintV;
  @Bind(R.id.scrub_hint_left_arrow)
  View mScrubHintLeftArrowV;
  @Bind(R.id.scrub_hint_right_arrow)
  View mScrubHintRightArrowV;

  /**
   * Parent fragment that owns the data and the selected position; set in onAttach and cleared in
   * onDetach.
   */
  private ChartDataView host;
  /**
   * Horizontal pixels between adjacent chart points; 0 means it has not been measured for the
   * current adapter.
   */
  private float pointSpacing;
  /**
   * Full chart height in pixels; the goal line and start-point offsets scale against it.
   */
  private float sparkViewHeight;
  /**
   * Negated dimension value used in the margin arithmetic of the start and end markers.
   */
  private int endPointOffset;
  /**
   * Starts true and turns false after the user's first scrub to a new point; saved so the hint
   * stays hidden after recreation.
   */
  private boolean scrubHintVisible = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    sparkViewHeight = getResources().getDimension(R.dimen.total_progress_sparkview_height);
    endPointOffset = -(int) getResources().getDimension(R.dimen.total_progress_start_end_point_negative_radius);
    if (savedInstanceState != null) {
      // The key matches onSaveInstanceState; a missing value falls back to showing the hint.
      scrubHintVisible = savedInstanceState.getBoolean("scrub_hint_is_visible", true);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The cast fails unless the parent fragment implements ChartDataView.
    host = (ChartDataView)getParentFragment();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    host = null;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("scrub_hint_is_visible", scrubHintVisible);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.chart_total, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    ButterKnife.unbind(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Before any data has been pushed in, the fragment pulls it from the host; a null result makes
    // bindData return without drawing.
    if (chartData == null) {
      bindData(host.getChartData());
      return;
    }
    bindData(chartData);
  }

  @Override
  public void setChartData(ChartData data) {
    // Null data is ignored and the previous chart stays; the identical object is not redrawn.
    if ((data != null) && (chartData != data)) {
      chartData = data;
      bindData(data);
    }
  }

  private void bindData(ChartData data) {
    if (data == null) {
      return;
    }
    chartData = data;
    // A new adapter is built on every bind because the leading point depends on the data's first and
    // previous entries.
    adapter = new ChartSeriesAdapter(chartData);
    mSparkView.setAdapter(adapter);
    // The point count may differ from the last bind, so the spacing is measured again.
    pointSpacing = 0;

    // Layout sizes and margins are set before scrubbing, because the scrub indicator position
    // depends on the measured chart width.
    refreshChart();
    scrubToSavedIndex();
  }

  private void refreshChart() {
    // The pair holds the axis minimum first and maximum second, and every update below uses that
    // range.
    Pair<Integer, Integer> axisRange = computeAxisRange();
    updateAxisLabels(axisRange.first, axisRange.second);
    updateGoalLine(axisRange.first, axisRange.second);
    // The returned height is reused by updateEndPoint, whose offsets are relative to the shortened
    // chart rather than the full height.
    int sparkViewPixelHeight = configureSparkView(axisRange.first, axisRange.second);
    updateStartPoint(axisRange.first, axisRange.second);
    updateEndPoint(axisRange.first, sparkViewPixelHeight);
    updateDateLabels();
  }

  private void updateDateLabels() {
    if ((chartData != null) && (adapter != null)) {
      // With a single point there is no distinct end date; INVISIBLE keeps its space in the
      // layout.
      if (adapter.getCount() <= 1) {
        mEndDateTv.setVisibility(View.INVISIBLE);
        mStartDateTv.setText(dateFormatter.print(adapter.getStartDate()));
      } else {
        mStartDateTv.setText(dateFormatter.print(adapter.getStartDate()));
        mEndDateTv.setVisibility(View.VISIBLE);
        mEndDateTv.setText(dateFormatter.print(chartData.getEntry(chartData.size() - 1).getDate()));
      }
    } else {
      // Without data the start label shows today's date.
      mStartDateTv.setText(dateFormatter.print(new LocalDate()));
    }
  }

  /**
   * Returns (axis minimum, axis maximum). The maximum is the goal when there are fewer than two
   * points or the largest total lies between half the goal and the goal; otherwise it is rounded
   * up from the largest total. Example: goal 50000 and largest total 30000 gives 50000; a largest
   * total of 70000 gives niceAxisMax(70000) = 77000.
   */
  private Pair<Integer, Integer> computeAxisRange() {
    int i = 0;
    assert chartData != null;

    int novelGoal = chartData.getNovel().getTotalGoal();
    if ((chartData == null) || (adapter == null)) {
      // Without an adapter the range is 0 to the goal.
      return new Pair<>(i, novelGoal);
    }
    int minValue = adapter.getMinValue();
    if ((adapter.getCount() < 2) || ((chartData.getMaxTotal() <= novelGoal) && (chartData.getMaxTotal() >= 0.5d * novelGoal))) {
      i = novelGoal;
    } else {
      i = niceAxisMax(chartData.getMaxTotal());
    }
    return new Pair<>(minValue, i);
  }

  // Rounds about 10% above the maximum up to the second most significant digit.
  private int niceAxisMax(int maxValue) {
    if (maxValue < 10) {
      return 10;
    }
    // Example: 1234 gives base 10^(3-1) = 100, 1.1 × 1234 = 1357.4, 13.574 rounded up to 14, so
    // 1400. For 10 to 99 the base is 1, so 45 gives 50.
    double max = maxValue;
    double base = (int)Math.pow(10.0, ((int)Math.floor(Math.log10(max))) - 1);
    return (int)(Math.ceil((1.1d * max) / base) * base);
  }

  private int configureSparkView(int minValue, int maxValue) {
    if (chartData == null) {
      return (int)sparkViewHeight;
    }

    // The chart is shortened to the share of the axis range its data reaches, so the line tops out
    // at the largest total. Example: full height 300 px, range 0 to 50000 and largest total 30000
    // gives 180 px.
    int sparkViewPixelHeight = (int)(sparkViewHeight * (chartData.getMaxTotal() - minValue) / (maxValue - minValue));
    mSparkView.getLayoutParams().height = sparkViewPixelHeight;
    mSparkView.setLineColor(ContextCompat.getColor(getContext(), R.color.primary));

    // With two or fewer entries there is nothing to scrub, so scrubbing and the hint are both
    // turned off.
    if (chartData.size() <= 2) {
      mSparkView.setScrubEnabled(false);
      hideScrubHint();
    } else {
      mSparkView.setScrubEnabled(true);
      if (scrubHintVisible) {
        showScrubHint();
      } else {
        hideScrubHint();
      }
      mSparkView.setScrubListener(new SparkView.OnScrubListener() {
        @Override
        public void onScrubbed(Object value) {
          // The value is the adapter item, which is the boxed point index.
          if ((value == null) || (adapter == null)) {
            return;
          }

          // The host position is a data index; the leading point takes adapter index 0, so the index
          // shifts by one.
          int index = host.getPosition();
          if (adapter.hasLeadingPoint()) {
            index++;
          }

          int valueIndex = (Integer)value;
          // Scrubbing onto the already selected point does nothing; any other point permanently
          // dismisses the hint and selects that point.
          if (valueIndex != index) {
            scrubHintVisible = false;
            hideScrubHint();
            scrubTo(valueIndex);
          }
        }
      });
    }
    return sparkViewPixelHeight;
  }

  /**
   * Handles three cases. When the goal is the axis maximum, the goal line replaces the max line.
   * When the goal lies inside the range, both lines show and the goal line is pushed down
   * proportionally. Otherwise the goal views are removed. Example: range 0 to 60000, goal 50000
   * and height 300 px gives a 50 px top margin.
   */
  private void updateGoalLine(int minValue, int maxValue) {
    assert chartData != null;
    int goal = chartData.getNovel().getTotalGoal();

    mChartLineMiddleTv.setVisibility(View.VISIBLE);
    if (maxValue == goal) {
      hideMaxLine();
      showGoalLine();
    } else if ((maxValue >= goal) && (minValue <= goal)) {
      showGoalLine();
      showMaxLine();
      float topOffset = (maxValue - goal) * sparkViewHeight / (maxValue - minValue);
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mGoalLineV.getLayoutParams();
      params.setMargins(0, (int)topOffset, 0, 0);
      // The middle label is hidden whenever the goal line sits inside the range.
      mChartLineMiddleTv.setVisibility(View.INVISIBLE);
    } else {
      showMaxLine();
      hideGoalLine();
    }

    int quantityResId = chartData.getNovel().getCountUnit().getSingularRes();
    // The goal count picks the plural form, and the formatted number fills its placeholder.
    mGoalValueTv.setText(getResources().getQuantityString(quantityResId, goal, numberFormatter.format(goal)));
  }

  private void updateAxisLabels(int minValue, int maxValue)
  {
    assert chartData != null;
    int quantityResId = chartData.getNovel().getCountUnit().getSingularRes();
    mChartLineMaxTv.setText(getResources().getQuantityString(quantityResId, maxValue, numberFormatter.format(maxValue)));
    mChartLineZeroTv.setText(numberFormatter.format(minValue));
    // Integer midpoint of the range. Example: 100 to 1400 gives 650 + 100 = 750.
    mChartLineMiddleTv.setText(numberFormatter.format(((maxValue - minValue) / 2) + minValue));
  }

  private void showMaxLine() {
    mChartLineMaxV.setVisibility(View.VISIBLE);
    mChartLineMaxTv.setVisibility(View.VISIBLE);
  }

  private void hideMaxLine() {
    mChartLineMaxV.setVisibility(View.INVISIBLE);
    mChartLineMaxTv.setVisibility(View.INVISIBLE);
  }

  private void showGoalLine() {
    mGoalValueTv.setVisibility(View.VISIBLE);
    mGoalLineV.setVisibility(View.VISIBLE);
    mGoalLabelV.setVisibility(View.VISIBLE);
  }

  private void hideGoalLine() {
    // GONE removes the goal views from layout, unlike the INVISIBLE used for the max line.
    mGoalValueTv.setVisibility(View.GONE);
    mGoalLineV.setVisibility(View.GONE);
    mGoalLabelV.setVisibility(View.GONE);
  }

  /**
   * With one point or none, the start glow is animated to mark the lone point. Otherwise the glow
   * is removed, and the start circle is lifted by the first point's share of the range. Example:
   * range 0 to 50000, first y 5000 and height 300 px gives 30 px before the marker offset.
   */
  private void updateStartPoint(int minValue, int maxValue) {
    Animation growAndFade;
    if ((chartData == null) || (adapter == null) || (adapter.getCount() <= 1)) {
      mStartPointAnimV.setVisibility(View.VISIBLE);
      growAndFade = AnimationUtils.loadAnimation(getContext(), R.anim.chart_total_glowing_circle);
      mStartPointAnimV.startAnimation(growAndFade);
      return;
    }

    mStartPointAnimV.clearAnimation();
    mStartPointAnimV.setVisibility(View.GONE);

    // At or below the minimum, the circle keeps whatever bottom margin it already has.
    if (minValue < adapter.getY(0)) {
      float bottomOffset = (adapter.getY(0) - minValue) * sparkViewHeight / (maxValue - minValue);
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mStartPointV.getLayoutParams();
      params.setMargins(-endPointOffset, 0, 0, ((int)bottomOffset) - endPointOffset);
    }
  }

  private void updateEndPoint(int minValue, int sparkViewPixelHeight) {
    Animation growAndFade;

    // The end markers appear only with at least two points.
    if ((chartData == null) || (adapter == null) || (adapter.getCount() <= 1)) {
      mEndPointV.setVisibility(View.GONE);
      mEndPointAnimV.setVisibility(View.GONE);
    } else {
      mEndPointV.setVisibility(View.VISIBLE);
      mEndPointAnimV.setVisibility(View.VISIBLE);
      growAndFade = AnimationUtils.loadAnimation(getContext(), R.anim.chart_total_glowing_circle);
      mEndPointAnimV.startAnimation(growAndFade);

      int lastValue = chartData.getEntry(chartData.size() - 1).getTotal();
      // The end circle moves down from the top only when the last total is below the largest
      // total; the fraction uses the largest total, not the axis maximum. Example: largest 30000,
      // minimum 0, last 24000 and chart height 180 px gives 36 px.
      if (lastValue < chartData.getMaxTotal()) {
        float topOffset = (float)(chartData.getMaxTotal() - lastValue) / (chartData.getMaxTotal() - minValue) * sparkViewPixelHeight;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mEndPointV.getLayoutParams();
        params.setMargins(0, -endPointOffset + (int)topOffset, -endPointOffset, 0);

        // The glow view gets the same margins so it stays centred on the circle.
        params = (ViewGroup.MarginLayoutParams)mEndPointAnimV.getLayoutParams();
        params.setMargins(0, -endPointOffset + (int)topOffset, -endPointOffset, 0);
      }
    }
  }

  /**
   * Scrubs to the host's saved data position, shifted by one for a leading point, after the next
   * layout pass so that widths are known. An index outside the adapter selects the last point.
   */
  private void scrubToSavedIndex() {
    if ((adapter == null) || (adapter.getCount() <= 0)) {
      scrubToFirstIndex();
      return;
    }

    int index = host.getPosition();
    if (adapter.hasLeadingPoint()) {
      index++;
    }

    final int savedIndex = index;
    mScrubTriangleIndicator.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older platforms only have
                // removeGlobalOnLayoutListener. Removing the listener makes it run once per bind.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                  mScrubTriangleIndicator
                          .getViewTreeObserver()
                          .removeOnGlobalLayoutListener(this);
                } else {
                  mScrubTriangleIndicator
                          .getViewTreeObserver()
                          .removeGlobalOnLayoutListener(this);
                }

                if ((savedIndex >= 0) && (savedIndex < adapter.getCount())) {
                  scrubTo(savedIndex);
                } else {
                  scrubToLastIndex();
                }
              }
            });
  }

  /**
   * The hint text shows while both arrows run their animations.
   */
  private void showScrubHint()
  {
    mScrubHintV.setVisibility(View.VISIBLE);

    Animation leftFadeIn =
            AnimationUtils.loadAnimation(getContext(), R.anim.chart_total_scrub_hint_left);

    Animation rightFadeOut =
            AnimationUtils.loadAnimation(getContext(), R.anim.chart_total_scrub_hint_right);

    mScrubHintLeftArrowV.startAnimation(leftFadeIn);
    mScrubHintRightArrowV.startAnimation(rightFadeOut);
  }

  private void hideScrubHint() {
    // Only a visible hint is torn down, so repeated hides do nothing.
    if (mScrubHintV.getVisibility() == View.VISIBLE) {
      mScrubHintV.setVisibility(View.INVISIBLE);
      mScrubHintLeftArrowV.clearAnimation();
      mScrubHintRightArrowV.clearAnimation();
      mScrubHintLeftArrowV.setVisibility(View.INVISIBLE);
      mScrubHintRightArrowV.setVisibility(View.INVISIBLE);
    }
  }

  @OnClick(R.id.total_progress_start_circle)
  void scrubToFirstIndex() {
    if (chartData != null) {
      scrubTo(0);
    }
  }

  @OnClick(R.id.total_progress_end_circle_anim)
  void scrubToLastIndex() {
    if (adapter != null) {
      scrubTo(adapter.getCount() - 1);
    }
  }

  /**
   * Adapter indexes at or beyond the data size are ignored. Adapter index 0 with a leading point
   * has no data position, so the synthetic entry is shown directly instead of a position being
   * set.
   */
  private void scrubTo(int adapterIndex) {
    if ((chartData == null) || (adapter == null)) {
      return;
    }
    // With a leading point, adapter index 0 maps to data index -1.
    int index = adapter.hasLeadingPoint() ? adapterIndex - 1 : adapterIndex;

    if (index < chartData.size()) {
      if (adapter.hasLeadingPoint() && (adapterIndex == 0)) {
        host.showEntry(adapter.getLeadingPoint());
      } else {
        host.setPosition(index);
      }
      moveScrubIndicator(adapterIndex);
    }
  }

  private void moveScrubIndicator(int index) {
    if ((chartData == null) || (adapter == null)) {
      return;
    }
    // The width is 0 before layout, which leaves spacing below 1 and causes a retry on the next
    // call; after that the value is cached until the next bind. Example: 600 px and 7 points gives
    // 100 px per point.
    if (pointSpacing < 1) {
      pointSpacing = (float) mSparkView.getWidth() / (adapter.getCount() - 1);
    }
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mScrubTriangleIndicator.getLayoutParams();
    // Example: index 3 with 100 px spacing gives a 300 px left margin.
    int xOffset = (int)(index * pointSpacing);
    params.setMargins(xOffset, 0, 0, 0);
    mScrubTriangleIndicator.requestLayout();
  }

  /**
   * Custom Spark View adapter that takes ChartData and provides the data in a format the library expects.
   */
  static class ChartSeriesAdapter extends SparkAdapter {

    private ChartEntry leadingPoint;
    private boolean usesLeadingPoint;
    private ChartData chartData;

    /**
     * A leading point is used when the first total is not zero and, when a previous entry exists,
     * differs from that entry's total. Example: previous 1000 and first 1500 uses one; a first
     * total of 0 does not.
     */
    public ChartSeriesAdapter(ChartData chartData) {
      this.chartData = chartData;
      int firstDayTotal = this.chartData.getEntry(0).getTotal();
      usesLeadingPoint = (firstDayTotal != 0);
      if (this.chartData.getPreviousEntry() != null) {
        usesLeadingPoint = usesLeadingPoint && (firstDayTotal != this.chartData.getPreviousEntry().getTotal());
      }
      // Leading point one day before the first entry, holding the starting total
      if (this.usesLeadingPoint) {
        int total = 0;
        // The leading point starts from the previous total only when the previous entry shares the
        // first entry's date; otherwise it starts from 0.
        if ((this.chartData.getPreviousEntry() != null) && (this.chartData.getPreviousEntryIndex() == 0)) {
          total = this.chartData.getPreviousEntry().getTotal();
        }
        this.leadingPoint = ChartEntry.newBuilder().setTotal(total)
                .setDate(this.chartData.getEntry(0).getDate().minusDays(1))
                .setNovelId(this.chartData.getNovelId()).setFillerEntry(true).build();
      }
    }

    @Override
    public int getCount() {
      // A leading point adds one to the point count, so adapter index i maps to data index i - 1.
      return usesLeadingPoint ? chartData.size() + 1 : chartData.size();
    }

    /**
     * Items are the indexes themselves, which the scrub listener casts back to Integer.
     */
    public Integer boxIndex(int index) {
      return index;
    }

    @Override
    public Object getItem(int index) {
      return boxIndex(index);
    }

    @Override
    public float getY(int index) {
      // With a leading point, index 0 reads it and the rest shift down by one.
      return usesLeadingPoint ?
              ((index == 0) ? leadingPoint : chartData.getEntry(index - 1)).getTotal() :
              chartData.getEntry(index).getTotal();
    }

    public LocalDate getStartDate() {
      return (usesLeadingPoint ? leadingPoint : chartData.getEntry(0)).getDate();
    }

    public ChartEntry getLeadingPoint()
    {
      return leadingPoint;
    }

    public boolean hasLeadingPoint() {
      return usesLeadingPoint;
    }

    /**
     * The minimum includes the leading point's total, so the axis floor can fall below every real
     * entry.
     */
    public int getMinValue() {
      return usesLeadingPoint ? Math.min(leadingPoint.getTotal(), chartData.getMinTotal()) : chartData.getMinTotal();
    }
  }
}
