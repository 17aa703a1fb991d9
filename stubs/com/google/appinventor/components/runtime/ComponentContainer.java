// Stand-in for App Inventor's runtime, which no registry here serves: only the members that Overlay uses.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/**
 * App Inventor's interface also declares adding children and setting their sizes; only these two
 * accessors are here.
 */
public interface ComponentContainer {
  Activity $context();

  Form $form();
}
