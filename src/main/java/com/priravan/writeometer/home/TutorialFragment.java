/*
 * Shows one tutorial page with a title, a message and an image, and fades the image to full
 * opacity once the page is both created and visible to the user. The factory stores the three
 * values in the arguments bundle, onCreate copies them into fields, and onCreateView puts them
 * into the inflated views.
 */
package com.priravan.writeometer.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.writeometer.R;

/**
 * Displays one page of the tutorial.
 */

public class TutorialFragment extends Fragment {

  private String title;
  private String message;
  private int imageId;
  private ImageView imageView;
  /**
   * Set by the first fade and never cleared, so the animation plays at most once per fragment
   * instance.
   */
  private boolean shown = false;

  /**
   * The keys written here must match the ones read back in onCreate(Bundle).
   */
  static TutorialFragment newInstance(String title, String message, int imageId) {
    TutorialFragment f = new TutorialFragment();
    Bundle b = new Bundle();
    b.putString("title", title);
    b.putString("message", message);
    b.putInt("imageId", imageId);
    f.setArguments(b);
    return f;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    title = getArguments().getString("title");
    message = getArguments().getString("message");
    // getInt returns 0 when the key is absent, and setImageResource then receives 0.
    imageId = getArguments().getInt("imageId");
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle
                                         savedInstanceState) {
    View view = inflater.inflate(R.layout.tutorial_fragment, container, false);
    TextView titleTv = ((TextView) view.findViewById(R.id.tutorial_title));
    titleTv.setText(title);
    TextView messageTv = ((TextView) view.findViewById(R.id.tutorial_message));
    messageTv.setText(message);
    imageView = ((ImageView) view.findViewById(R.id.tutorial_image));
    imageView.setImageResource(imageId);

    // Two paths can request the fade: view creation and setUserVisibleHint(boolean). Whichever comes first plays
    // it, and shown makes the other a no-op.
    if (getUserVisibleHint()) {
      fadeInImage();
    }

    return view;
  }

  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // imageView is still null when this is called before onCreateView, so the fade is then left to
    // onCreateView.
    if (isVisibleToUser && imageView != null) {
      fadeInImage();
    }
  }

  private void fadeInImage() {
    if (!shown) {
      shown = true;
      // Only raises alpha to 1; nothing in this class lowers it again.
      imageView.animate().alpha(1f);
    }
  }
}
