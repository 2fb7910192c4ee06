/*
 * Links each drawer screen to its navigation menu item id. DrawerActivity.navigate finds that item
 * and opens its fragment.
 */
package com.priravan.writeometer;

public enum DrawerScreen {
  HOME(R.id.drawer_home),
  GIFTS(R.id.drawer_gifts),
  TOOLBOX(R.id.drawer_toolbox),
  SETTINGS(R.id.drawer_settings),
  SUPPORT(R.id.drawer_support),
  NOVEL_INFO(R.id.drawer_novel_info),
  /**
   * STATS opens the drawer_entry item, which shows the log screen.
   */
  STATS(R.id.drawer_entry),
  PROGRESS(R.id.drawer_progress),
  TIMER(R.id.drawer_timer);

  private final int id;

  DrawerScreen(int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }
}
