/*
 * Plays one session with the Overlay extension under Robolectric, printing each step instead of
 * asserting anything. Screen prints every Status event, and run() requests the permission and is
 * refused, then grants it through Robolectric's settings shadow. It then floats the button in a
 * movable overlay, drags it, moves it and closes it. CreateOverlay succeeds only after
 * setCanDrawOverlays(true).
 */
package com.Braridor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Form;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/** Does App Inventor's part for one app: builds the screen and the Overlay, and calls its blocks in order. */
@RunWith(RobolectricTestRunner.class)
public class OverlayExample {
  /** The app's screen: one Button, and a "when Overlay1.Status" handler that prints each event. */
  public static class Screen extends Form {
    Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      LinearLayout layout = new LinearLayout(this);
      button = new Button(this);
      button.setText("Drag me");
      layout.addView(button);
      setContentView(layout);
    }

    @Override
    public boolean dispatchEvent(Object component, String eventName, Object... args) {
      // Status events carry a message, then x and y, so a move prints as "Status: Moving (x 50, y
      // 90)"; an event with fewer than three arguments would throw here.
      System.out.println(eventName + ": " + args[0] + " (x " + args[1] + ", y " + args[2] + ")");
      return true;
    }
  }

  @Test
  public void run() {
    Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
    AndroidViewComponent button1 = new AndroidViewComponent(screen.button);
    Overlay overlay1 = new Overlay(screen);

    overlay1.RequestOverlayPermission();
    System.out.println("Started: " + shadowOf(screen).getNextStartedActivityForResult().intent.toUri(0));
    // Still refused: this prints "Status: Overlay permission not granted (x 0, y 0)" and leaves
    // the button in its layout.
    overlay1.CreateOverlay(button1, overlay1.GRAVITY_BOTTOM(), overlay1.GRAVITY_RIGHT(), 30, 40, true);
    System.out.println("(the user grants the permission in the settings screen)");
    ShadowSettings.setCanDrawOverlays(true);
    overlay1.RequestOverlayPermission();
    overlay1.CreateOverlay(button1, overlay1.GRAVITY_BOTTOM(), overlay1.GRAVITY_RIGHT(), 30, 40, true);
    // Runs work posted to the main thread, so the Created status and the laid-out sizes exist
    // before they are read.
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("Screen: " + overlay1.GetScreenWidth() + " x " + overlay1.GetScreenHeight()
        + ", layout: " + overlay1.GetLayoutWidth(button1) + " x " + overlay1.GetLayoutHeight(button1));

    screen.button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 300, 0));
    // With BOTTOM|RIGHT gravity the offsets count from that corner, so a finger move of (-20, -50)
    // takes x from 30 to 50 and y from 40 to 90.
    screen.button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 180, 250, 0));
    screen.button.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 180, 250, 0));
    overlay1.MoveTo(5, 5);
    overlay1.CloseOverlay();
    System.out.println("Started: " + shadowOf(screen).getNextStartedActivity().toUri(0));
    overlay1.CloseOverlay();
  }
}
