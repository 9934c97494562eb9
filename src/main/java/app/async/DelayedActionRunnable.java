/*
 * Self-rescheduling Runnable. classId 0 refreshes MainActivity's session lists and reposts itself
 * every second on uiHandler. classId 1 invalidates a RippleRingsView every 33 ms while its running
 * flag is true. Any other classId does nothing.
 */
package app.async;

import com.renmevia.nearshare.MainActivity;
import com.renmevia.nearshare.widget.RippleRingsView;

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
                mainActivity.refreshSessionLists();
                // Reposts itself unconditionally, so the loop ends only if this callback is
                // removed from uiHandler.
                mainActivity.uiHandler.postDelayed(this, 1000L);
                return;
            }
            case 1 /*1*/: {
                RippleRingsView rippleRingsView = (RippleRingsView) this.target;
                if (rippleRingsView.running) {
                    rippleRingsView.invalidate();
                    // 33 ms gives roughly 30 redraws per second; once running is false, the chain
                    // stops after the current tick.
                    rippleRingsView.handler.postDelayed(this, 33L);
                    return;
                }
                return;
            }
        }
    }
}
