// Stand-in for App Inventor's runtime, which no registry here serves: only the members that Overlay uses.
package com.google.appinventor.components.annotations;

import com.google.appinventor.components.common.ComponentCategory;

/**
 * No element has a default here, so every use must set all five; App Inventor's annotation gives
 * most of them defaults.
 */
public @interface DesignerComponent {
  int version();
  String description();
  ComponentCategory category();
  String iconName();
  boolean nonVisible();
}
