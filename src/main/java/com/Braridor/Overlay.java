/*
 * Lets an App Inventor app float one of its visible components above other apps in a system
 * overlay window. CreateOverlay checks the draw-over-apps permission and removes any earlier
 * overlay. It then moves the component's view out of its layout into a new FrameLayout and adds
 * that to the WindowManager with offsets measured from the chosen gravity edges. The shared params
 * object is later changed by MoveTo, by an optional drag listener, and by a posted task that fixes
 * the window to its measured size. CloseOverlay removes the window and brings the app's activity
 * back to the front, and each step is reported through the Status event.
 */
package com.Braridor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;

@DesignerComponent(
    version = 1,
    description = "Overlay Extension",
    category = ComponentCategory.EXTENSION,
    iconName = "https://i.imgur.com/N47Lgt3.jpg",
    nonVisible = true
)
@SimpleObject(external = true)
@UsesPermissions(permissionNames = "android.permission.SYSTEM_ALERT_WINDOW")

public class Overlay extends AndroidNonvisibleComponent {

    /**
     * Taken from the component's context once and used for every add, update and remove of the
     * overlay window.
     */
    private WindowManager windowManager;
    private FrameLayout overlayView;
    /**
     * Shared by CreateOverlay, the drag listener, the size-fixing task and MoveTo, so a change
     * made by one is what the next updateViewLayout call sends.
     */
    private WindowManager.LayoutParams params;
    private boolean canMove = false;
    private Activity activity;
    private Context context;

    /**
     * The container's context is kept both as the activity, which is needed to launch intents, and
     * as a plain context for system services and resources.
     */
    public Overlay(ComponentContainer container) {
      super(container.$form());
      this.activity = container.$context();
      this.context = container.$context();
      this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @SimpleFunction(description = "Requests permission for overlay if not granted")
    public void RequestOverlayPermission() {
      String status;
        // Overlay permission is granted at runtime only from API 23 on; on older versions the
        // manifest permission is enough.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!android.provider.Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, android.net.Uri.parse("package:" + context.getPackageName()));
                // Opens the system settings page for this package and returns at once, so no
                // Status event fires on this path.
                activity.startActivityForResult(intent, 1234);
                return;
            }
            status = "Overlay permission already granted.";
        } else {
            status = "Overlay permission not required on this Android version.";
        }
        Status(status, 0, 0);
    }


    @SimpleFunction(description = "Creates an overlay. " +
        "Gravity values: " +
        "Use GRAVITY_TOP, GRAVITY_BOTTOM, GRAVITY_LEFT, GRAVITY_RIGHT, GRAVITY_CENTER")
    public void CreateOverlay(AndroidViewComponent component, int gravityVertical, int gravityHorizontal, int x, int y, boolean canMove) {
        // Stops before touching any view, so the component stays in its layout when permission is
        // missing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !android.provider.Settings.canDrawOverlays(context)) {
            Status("Overlay permission not granted", 0, 0);
            return;
        }

        // Replacing an existing overlay fires "Removed" and brings the activity to the front
        // before the new window is added.
        CloseOverlay();
        this.canMove = canMove;

        overlayView = new FrameLayout(context);

        View target = component.getView();
        // A view can have only one parent, so it must leave its app layout before the FrameLayout
        // can take it.
        if (target.getParent() != null) {
            ((ViewGroup) target.getParent()).removeView(target);
        }

        overlayView.addView(target);

        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays. FLAG_NOT_FOCUSABLE
        // lets keys go to whatever is underneath, and FLAG_LAYOUT_NO_LIMITS allows the window to
        // extend past the screen edges.
        params = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            android.graphics.PixelFormat.TRANSLUCENT
        );

        // Vertical and horizontal gravity bits don't overlap, so OR-ing them gives one anchor. For
        // example, TOP (48) | RIGHT (5) gives 53, and x then counts leftward from the right edge.
        params.gravity = gravityVertical | gravityHorizontal;
        params.x = x;
        params.y = y;

        windowManager.addView(overlayView, params);

        if (canMove) {
            target.setOnTouchListener(new View.OnTouchListener() {
                private int initialX, initialY;
                private float initialTouchX, initialTouchY;

                @Override
                public boolean onTouch(View v, android.view.MotionEvent event) {
                    switch (event.getAction()) {
                        case android.view.MotionEvent.ACTION_DOWN:
                            // Saves the window offset and finger position at touch-down, so each
                            // move is computed from this start and errors don't build up across
                            // moves.
                            initialX = params.x;
                            initialY = params.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            return true;
                        case android.view.MotionEvent.ACTION_MOVE:
                            int dx = (int) (event.getRawX() - initialTouchX);
                            int dy = (int) (event.getRawY() - initialTouchY);
                            // Offsets grow away from the anchored edge, so bottom/right gravity inverts the drag
                            params.y = (params.gravity & Gravity.BOTTOM) == Gravity.BOTTOM ? initialY - dy : initialY + dy;
                            // With RIGHT gravity, initialX 100 and a 30 px drag to the right, dx
                            // is 30 and x becomes 70. The window sits 30 px closer to the right
                            // edge and so follows the finger.
                            params.x = (params.gravity & Gravity.RIGHT) == Gravity.RIGHT ? initialX - dx : initialX + dx;
                            windowManager.updateViewLayout(overlayView, params);
                            Status("Moving", params.x, params.y);
                            return true;
                        case android.view.MotionEvent.ACTION_UP:
                            Status("Moved at", params.x, params.y);
                            return true;
                    }
                    return false;
                }
            });
        } else {
            // Drops a listener left by an earlier CreateOverlay on this component.
            target.setOnTouchListener(null);
        }

        // Runs after the first layout pass, when the FrameLayout has real measurements. It swaps
        // WRAP_CONTENT for those fixed pixel sizes and reports them.
        overlayView.post(new Runnable() {
            @Override
            public void run() {
                params.width = overlayView.getWidth();
                params.height = overlayView.getHeight();
                windowManager.updateViewLayout(overlayView, params);
                Status("Created. Width: " + params.width + ", Height: " + params.height, params.x, params.y);
            }
        });
    }

    @SimpleFunction(description = "Closes the overlay and returns back to the application")
    public void CloseOverlay() {
        if (windowManager != null && overlayView != null) {
            windowManager.removeView(overlayView);
            // Detaching the component's view here lets a later CreateOverlay add it to a fresh
            // FrameLayout without a parent conflict.
            overlayView.removeAllViews();
            overlayView = null;
            Status("Removed", 0, 0);
            // Because CreateOverlay calls this method first, re-creating an overlay also brings
            // the activity forward.
            ReorderToFront();
        }
    }

    @SimpleFunction(description = "Moves the overlay to the specified coordinates")
    public void MoveTo(int x, int y) {
        // params is kept after CloseOverlay, so the overlayView check is what makes this a no-op
        // when no overlay is shown.
        if (overlayView != null && params != null) {
            params.x = x;
            params.y = y;
            windowManager.updateViewLayout(overlayView, params);
            Status("Moved", x, y);
        }
    }

    /**
     * These constants are the values CreateOverlay expects for its gravity arguments.
     */
    @SimpleProperty(description = "Gravity Top")
public int GRAVITY_TOP() {
    return Gravity.TOP;
}

@SimpleProperty(description = "Gravity Bottom")
public int GRAVITY_BOTTOM() {
    return Gravity.BOTTOM;
}

@SimpleProperty(description = "Gravity Left")
public int GRAVITY_LEFT() {
    return Gravity.LEFT;
}

@SimpleProperty(description = "Gravity Right")
public int GRAVITY_RIGHT() {
    return Gravity.RIGHT;
}

@SimpleProperty(description = "Gravity Center")
public int GRAVITY_CENTER() {
    return Gravity.CENTER;
}

    /**
     * Gives a pixel count in the same units as the x and y offsets, for placing the overlay
     * against a screen edge.
     */
    @SimpleFunction(description = "Returns the screen width")
    public int GetScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @SimpleFunction(description = "Returns the screen height")
    public int GetScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Returns 0 until the view has been laid out.
     */
    @SimpleFunction(description = "Returns the width of the specified layout")
public int GetLayoutWidth(AndroidViewComponent component) {
    return component.getView().getWidth();
}

@SimpleFunction(description = "Returns the height of the specified layout")
public int GetLayoutHeight(AndroidViewComponent component) {
    return component.getView().getHeight();
}

    /**
     * Used for every report. x and y are 0 when a message carries no position.
     */
    @SimpleEvent(description = "Status Event")
    public void Status(String result, int x, int y) {
        EventDispatcher.dispatchEvent(this, "Status", result, x, y);
    }

    @SimpleFunction(description = "Brings the application back to the foreground without closing the overlay")
    public void ReorderToFront() {
        // REORDER_TO_FRONT brings the running instance of this activity forward instead of
        // starting a new one.
        Intent intent = new Intent(activity, activity.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
        Status("Application to front", 0, 0);
    }
}
