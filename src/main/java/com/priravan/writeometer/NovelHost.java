package com.priravan.writeometer;

/**
 * Lets a fragment read its host's selected novel, move to another screen and set the status bar
 * colour. isShowingArchive is true in the archive screen.
 */
public interface NovelHost {
  void setStatusBarColor(int color);

  void navigate(DrawerScreen screen);

  boolean isShowingArchive();

  long getSelectedNovelId();
}
