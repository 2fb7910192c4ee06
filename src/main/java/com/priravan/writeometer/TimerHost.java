package com.priravan.writeometer;

/**
 * Lets callers set a timer host's goal and novel, and read its state.
 */
public interface TimerHost {
  void setGoal(int goal);

  void setNovel(DrawerScreen novel);

  boolean isRunning();

  long getTimeLeft();
}
