// Stand-in for com.robinhood.spark.SparkAdapter (Robinhood Spark chart library): the data source of a SparkView.
package com.robinhood.spark;

public abstract class SparkAdapter {
  public abstract int getCount();

  public abstract Object getItem(int index);

  public abstract float getY(int index);
}
