package com.priravan.writeometer.home;

import android.view.View;

/**
 * Receives click events on list items.
 */
public interface ItemClickListener {
  /**
   * ArchivedNovelsFragment treats itemId as the novel id.
   */
  void onItemClick(View itemView, int position, long itemId);
}
