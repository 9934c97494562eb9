package app.async;

import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;

import com.renmevia.nearshare.MainActivity;
import com.renmevia.nearshare.widget.RippleRingsView;

/**
 * Runnable for several targets, chosen by classId. The target must be of the type its case casts
 * to, or the cast throws.
 */
public final class DelayedActionRunnable implements Runnable {
    // Selects which of the merged runnables runs
    public final int classId;
    public final Object target;

    public DelayedActionRunnable(int i, Object obj) {
        this.classId = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 0 /*0*/: {
                MainCompanion mainCompanion = MainActivity.Companion;
                MainActivity mainActivity = (MainActivity) this.target;
                // Refreshes the session lists, then reposts itself every 1000 ms. It keeps
                // repeating until it is removed from uiHandler.
                mainActivity.refreshSessionLists();
                mainActivity.uiHandler.postDelayed(this, 1000L);
                return;
            }
            case 1 /*1*/: {
                RippleRingsView rippleRingsView = (RippleRingsView) this.target;
                // Redraws about every 33 ms, roughly 30 frames per second. Once running is false
                // it stops rescheduling itself, ending the loop.
                if (rippleRingsView.running) {
                    rippleRingsView.invalidate();
                    rippleRingsView.handler.postDelayed(this, 33L);
                    return;
                }
                return;
            }
            case 2 /*2*/:
                ((ViewDragHelper) this.target).setDragState(0);
                return;
            default: {
                // Peeks the drawer on the dragged edge and closes the opposite one
                DrawerLayout.ViewDragCallback callback = (DrawerLayout.ViewDragCallback) this.target;
                int edgeSize = callback.mDragger.mEdgeSize;
                int gravity = callback.mAbsGravity;
                boolean leftEdge = gravity == Gravity.LEFT;
                DrawerLayout drawerLayout = callback.this$0;
                View drawer;
                int childLeft;
                if (leftEdge) {
                    drawer = drawerLayout.findDrawerWithGravity(Gravity.LEFT);
                    // Leaves edgeSize pixels showing. For example, a width of 300 and an edge of
                    // 20 give a left of -280.
                    childLeft = (drawer != null ? -drawer.getWidth() : 0) + edgeSize;
                } else {
                    drawer = drawerLayout.findDrawerWithGravity(Gravity.RIGHT);
                    // For the right edge, a parent width of 1080 and an edge of 20 give a left of
                    // 1060.
                    childLeft = drawerLayout.getWidth() - edgeSize;
                }
                // Slides only when the drawer is hidden further than the peek position and its
                // lock mode is 0 (LOCK_MODE_UNLOCKED).
                if (drawer != null && (leftEdge && drawer.getLeft() < childLeft || !leftEdge && drawer.getLeft() > childLeft)
                        && drawerLayout.getDrawerLockMode(drawer) == 0) {
                    DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawer.getLayoutParams();
                    callback.mDragger.smoothSlideViewTo(drawer, childLeft, drawer.getTop());
                    layoutParams.isPeeking = true;
                    drawerLayout.invalidate();
                    View otherDrawer = drawerLayout.findDrawerWithGravity(gravity == Gravity.LEFT ? Gravity.RIGHT : Gravity.LEFT);
                    if (otherDrawer != null) {
                        drawerLayout.closeDrawer(otherDrawer, true);
                    }
                    if (!drawerLayout.mChildrenCanceledTouch) {
                        long uptimeMillis = SystemClock.uptimeMillis();
                        // Action 3 is MotionEvent.ACTION_CANCEL. The flag set below keeps children
                        // from receiving it more than once.
                        MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                        int childCount = drawerLayout.getChildCount();
                        for (int i3 = 0; i3 < childCount; i3++) {
                            drawerLayout.getChildAt(i3).dispatchTouchEvent(obtain);
                        }
                        // The event is recycled only after every child has received it.
                        obtain.recycle();
                        drawerLayout.mChildrenCanceledTouch = true;
                    }
                }
                return;
            }
        }
    }
}
