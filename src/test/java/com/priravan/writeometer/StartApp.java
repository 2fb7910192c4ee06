package com.priravan.writeometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): launches the app as Android would, with the Application from the
 * manifest and the launcher activity, follows the activities it starts until a screen stays, then
 * prints that screen's name and visible text and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
  @Test
  public void start() throws Exception {
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(RuntimeEnvironment.getApplication(), WriteOMeter.class.getName());
    Activity screen = Robolectric.buildActivity(WriteOMeter.class, intent).setup().get();
    for (int hops = 0; hops < 10; hops++) {
      Intent next = null;
      // Screens may start the next one from a background task: give it up to two seconds.
      for (int wait = 0; wait < 100 && next == null; wait++) {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) Thread.sleep(10);
      }
      if (next == null) break;
      Class<? extends Activity> type =
          Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
      screen = Robolectric.buildActivity(type, next).setup().get();
      ShadowLooper.idleMainLooper();
    }
    View root = screen.getWindow().getDecorView();
    StringBuilder text = new StringBuilder();
    collectText(root, text);
    System.out.println("SCREEN: " + screen.getClass().getName());
    System.out.println("TEXT:" + text);

    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File png = new File("target/screenshots/start.png").getAbsoluteFile();
    png.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("SCREENSHOT: " + png);
  }

  private static void collectText(View view, StringBuilder text) {
    if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
      text.append("\n  ").append(((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), text);
    }
  }
}
