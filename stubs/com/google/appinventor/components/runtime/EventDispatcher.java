// Stand-in for App Inventor's runtime, which no registry here serves: only the members that Overlay uses.
package com.google.appinventor.components.runtime;

public final class EventDispatcher {
  private EventDispatcher() {
  }

  /** Hands the event to the component's screen; returns whether the screen handled it. */
  public static boolean dispatchEvent(AndroidNonvisibleComponent component, String eventName, Object... args) {
    // Here every event goes straight to the form's dispatchEvent; App Inventor's dispatcher first
    // looks up handlers registered for the component and event, and only those receive it.
    return component.form.dispatchEvent(component, eventName, args);
  }
}
