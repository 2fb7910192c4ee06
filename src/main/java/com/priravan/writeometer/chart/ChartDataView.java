package com.priravan.writeometer.chart;

/**
 * Gives access to the shown ChartData instance and the selected position in it.
 */
public interface ChartDataView {

    /**
     * Positions set with setPosition index the entries of this ChartData.
     */
    public ChartData getChartData();
    public void showEntry(ChartEntry entry);
    public void setPosition(int position);
    public int getPosition();
    public void scrollToDetail();
}
