/*
 * Checks the Overlay extension against Robolectric's shadows. The settings shadow decides whether
 * the overlay permission is held, the window-manager shadow lists the windows Overlay adds, and
 * the Screen subclass records each Status event as its name plus its argument list, such as
 * "Status[Moved, 50, 60]". setUp gives every test a fresh screen whose LinearLayout holds one 120
 * by 80 button, wrapped as the component to float. The helpers create, touch, windows and params
 * drive and inspect a single overlay, and params works only once the button sits in an overlay
 * window.
 */
package com.Braridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Form;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * The qualifiers give a 400 by 600 dp screen at mdpi, where one dp is one pixel, so GetScreenWidth
 * and GetScreenHeight are expected to return 400 and 600.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h600dp-mdpi")
public class OverlayTest {
  /** A screen whose Status handler records each event. */
  public static class Screen extends Form {
    /**
     * Filled by dispatchEvent in firing order; tests compare the whole list, so an extra or a
     * missing event fails them.
     */
    final List<String> events = new ArrayList<>();

    @Override
    public boolean dispatchEvent(Object component, String eventName, Object... args) {
      events.add(eventName + Arrays.toString(args));
      return true;
    }
  }

  private Screen screen;
  private LinearLayout layout;
  private Button button;
  private AndroidViewComponent component;
  private Overlay overlay;

  @Before
  public void setUp() {
    screen = Robolectric.buildActivity(Screen.class).setup().get();
    layout = new LinearLayout(screen);
    button = new Button(screen);
    button.setText("Drag me");
    // This fixed 120 by 80 size is what the Created status, the window's width and height, and
    // GetLayoutWidth/GetLayoutHeight are expected to report.
    layout.addView(button, 120, 80);
    screen.setContentView(layout);
    component = new AndroidViewComponent(button);
    overlay = new Overlay(screen);
  }

  private List<View> windows() {
    // Robolectric's window-manager shadow keeps every view added as a window, which lets a test
    // see whether an overlay window is open or has been removed.
    return ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews();
  }

  private WindowManager.LayoutParams params() {
    // The button's parent is the overlay window root only after a successful create; before that
    // it is the LinearLayout, whose params are not WindowManager.LayoutParams, so this cast
    // throws.
    return (WindowManager.LayoutParams) ((View) button.getParent()).getLayoutParams();
  }

  private void create(int vertical, int horizontal, boolean canMove) {
    // The permission is granted first because CreateOverlay refuses without it; every overlay made
    // here starts at x 10, y 20.
    ShadowSettings.setCanDrawOverlays(true);
    overlay.CreateOverlay(component, vertical, horizontal, 10, 20, canMove);
    shadowOf(Looper.getMainLooper()).idle();
    // Drops the create's own events so that each test sees only what its later actions fire.
    screen.events.clear();
  }

  private void touch(int action, float x, float y) {
    // Down time, event time and meta state are all 0; only the action and the coordinates matter
    // to the drag.
    button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
  }

  @Test
  public void requestPermissionOpensSettingsUntilGranted() {
    overlay.RequestOverlayPermission();
    ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
    assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.intent.getAction());
    assertEquals("package:" + screen.getPackageName(), started.intent.getDataString());
    assertEquals(1234, started.requestCode);
    assertTrue(screen.events.isEmpty());

    // Once the permission is granted, a request starts no activity and only reports the grant,
    // with zero coordinates.
    ShadowSettings.setCanDrawOverlays(true);
    overlay.RequestOverlayPermission();
    assertEquals(List.of("Status[Overlay permission already granted., 0, 0]"), screen.events);
  }

  @Test
  public void createShowsTheComponentInOneWindow() {
    int before = windows().size();
    overlay.CreateOverlay(component, Gravity.TOP, Gravity.LEFT, 10, 20, false);
    // Without permission the create is refused: one status event, the button stays in its layout,
    // and no window is added.
    assertEquals(List.of("Status[Overlay permission not granted, 0, 0]"), screen.events);
    assertEquals(layout, button.getParent());
    assertEquals(before, windows().size());

    ShadowSettings.setCanDrawOverlays(true);
    overlay.CreateOverlay(component, Gravity.BOTTOM, Gravity.RIGHT, 10, 20, false);
    shadowOf(Looper.getMainLooper()).idle();
    View window = (View) button.getParent();
    assertNotSame(layout, window);
    assertTrue(windows().contains(window));
    assertEquals(Gravity.BOTTOM | Gravity.RIGHT, params().gravity);
    // Index 1, because the refusal from the first call is still entry 0.
    assertEquals("Status[Created. Width: 120, Height: 80, 10, 20]", screen.events.get(1));
    assertEquals(List.of(10, 20, 120, 80), List.of(params().x, params().y, params().width, params().height));

    overlay.CreateOverlay(component, Gravity.TOP, Gravity.LEFT, 10, 20, false);
    assertFalse(windows().contains(window));
    // Creating again removes the old window before adding the new one, so at most one overlay
    // window is open.
    assertEquals(before + 1, windows().size());
  }

  @Test
  public void dragMovesTheWindowWithTheFinger() {
    create(Gravity.TOP, Gravity.LEFT, true);
    touch(MotionEvent.ACTION_DOWN, 100, 100);
    touch(MotionEvent.ACTION_MOVE, 130, 150);
    touch(MotionEvent.ACTION_UP, 130, 150);
    // From x 10, y 20 at TOP|LEFT, a finger move of (30, 50) gives (40, 70): "Moving" fires on
    // each move and "Moved at" on release.
    assertEquals(List.of("Status[Moving, 40, 70]", "Status[Moved at, 40, 70]"), screen.events);
    assertEquals(List.of(40, 70), List.of(params().x, params().y));

    create(Gravity.BOTTOM, Gravity.RIGHT, true);
    touch(MotionEvent.ACTION_DOWN, 100, 100);
    touch(MotionEvent.ACTION_MOVE, 130, 150);
    // With BOTTOM|RIGHT the offsets count from that corner, so the same move subtracts: 10 - 30 =
    // -20 and 20 - 50 = -30.
    assertEquals(List.of("Status[Moving, -20, -30]"), screen.events);
  }

  @Test
  public void touchMovesNothingWhenCanMoveIsFalse() {
    create(Gravity.TOP, Gravity.LEFT, false);
    touch(MotionEvent.ACTION_DOWN, 100, 100);
    touch(MotionEvent.ACTION_MOVE, 130, 150);
    assertTrue(screen.events.isEmpty());
    assertEquals(List.of(10, 20), List.of(params().x, params().y));

    create(Gravity.TOP, Gravity.LEFT, true);
    // Recreating without canMove leaves no drag handling behind from the movable overlay before
    // it.
    create(Gravity.TOP, Gravity.LEFT, false);
    touch(MotionEvent.ACTION_DOWN, 100, 100);
    touch(MotionEvent.ACTION_MOVE, 130, 150);
    assertTrue(screen.events.isEmpty());
  }

  @Test
  public void moveToMovesTheWindow() {
    // With no overlay, MoveTo does nothing and fires no event.
    overlay.MoveTo(50, 60);
    assertTrue(screen.events.isEmpty());

    create(Gravity.TOP, Gravity.LEFT, false);
    overlay.MoveTo(50, 60);
    assertEquals(List.of("Status[Moved, 50, 60]"), screen.events);
    assertEquals(List.of(50, 60), List.of(params().x, params().y));
  }

  @Test
  public void closeRemovesTheWindowAndBringsTheAppToFront() {
    overlay.CloseOverlay();
    assertTrue(screen.events.isEmpty());
    assertNull(shadowOf(screen).getNextStartedActivity());

    create(Gravity.TOP, Gravity.LEFT, false);
    View window = (View) button.getParent();
    overlay.CloseOverlay();
    assertFalse(windows().contains(window));
    // Closing detaches the button from the window but does not put it back in its LinearLayout.
    assertNull(button.getParent());
    assertEquals(List.of("Status[Removed, 0, 0]", "Status[Application to front, 0, 0]"), screen.events);
    assertToFront(shadowOf(screen).getNextStartedActivity());

    create(Gravity.TOP, Gravity.LEFT, false);
    // After a close, a new create opens a window again.
    assertTrue(windows().contains((View) button.getParent()));
  }

  @Test
  public void reorderToFrontStartsTheAppsOwnActivity() {
    overlay.ReorderToFront();
    assertToFront(shadowOf(screen).getNextStartedActivity());
    assertEquals(List.of("Status[Application to front, 0, 0]"), screen.events);
  }

  private void assertToFront(Intent intent) {
    assertEquals(Screen.class.getName(), intent.getComponent().getClassName());
    // The flags must be exactly REORDER_TO_FRONT, with no other flag added.
    assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, intent.getFlags());
  }

  @Test
  public void sizesComeFromTheDisplayAndTheLayout() {
    assertEquals(400, overlay.GetScreenWidth());
    assertEquals(600, overlay.GetScreenHeight());
    create(Gravity.TOP, Gravity.LEFT, false);
    assertEquals(120, overlay.GetLayoutWidth(component));
    assertEquals(80, overlay.GetLayoutHeight(component));
  }
}
