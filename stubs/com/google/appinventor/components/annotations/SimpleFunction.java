// Stand-in for App Inventor's runtime, which no registry here serves: only the members that Overlay uses.
package com.google.appinventor.components.annotations;

public @interface SimpleFunction {
  /**
   * No default here; App Inventor's sets description to empty.
   */
  String description();
}
