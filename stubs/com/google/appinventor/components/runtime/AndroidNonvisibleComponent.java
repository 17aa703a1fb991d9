// Stand-in for App Inventor's runtime, which no registry here serves: only the members that Overlay uses.
package com.google.appinventor.components.runtime;

/**
 * App Inventor's class also implements its Component interface; this one only keeps the form for
 * EventDispatcher.
 */
public abstract class AndroidNonvisibleComponent {
  final Form form;

  protected AndroidNonvisibleComponent(Form form) {
    this.form = form;
  }
}
