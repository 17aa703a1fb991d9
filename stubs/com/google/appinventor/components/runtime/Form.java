// Stand-in for App Inventor's runtime, which no registry here serves: only the members that Overlay uses.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** The app's screen: an Activity that holds its components and handles their events. */
public class Form extends Activity implements ComponentContainer {
  /**
   * App Inventor's Form extends its own compat activity and builds the screen's layout, theme and
   * component registry when created; this stub is a plain Activity and does none of that.
   */
  @Override
  public Activity $context() {
    return this;
  }

  @Override
  public Form $form() {
    return this;
  }

  /** A screen's event blocks: returns whether it handled the event; with no handler it ignores it. */
  public boolean dispatchEvent(Object component, String eventName, Object... args) {
    return false;
  }
}
