// Stand-in for App Inventor's runtime, which no registry here serves: only the members that Overlay uses.
package com.google.appinventor.components.runtime;

import android.view.View;

/** A visible component: the view that the host built for it. */
public class AndroidViewComponent {
  private final View view;

  /**
   * Unlike App Inventor's abstract class, which takes the container and lets subclasses build the
   * view, this wraps any given view and adds no properties.
   */
  public AndroidViewComponent(View view) {
    this.view = view;
  }

  public View getView() {
    return view;
  }
}
