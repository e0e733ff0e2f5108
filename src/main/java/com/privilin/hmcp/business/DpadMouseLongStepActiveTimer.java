/*
 * A Runnable that, when run, passes the stored KeyEvent to onLongStepActive unless cancel was
 * called first. cancel sets a one-way flag and immediately calls onNormalStepActive, whether or
 * not run has already fired. Both callbacks are skipped when no listener is set.
 */
package com.privilin.hmcp.business;

import android.view.KeyEvent;

public class DpadMouseLongStepActiveTimer implements Runnable {
    private DpadMouseLongStepActiveTimerListener listener = null;

    private KeyEvent event;

    private boolean cancel = false;

    @Override
    public void run() {
        if (cancel) {
            return;
        }
        if (listener != null) {
            listener.onLongStepActive(event);
        }
    }

    public void cancel() {
        cancel = true;
        if (listener != null) {
            listener.onNormalStepActive();
        }
    }

    public void setListener(DpadMouseLongStepActiveTimerListener listener) {
        this.listener = listener;
    }

    public void setEvent(KeyEvent event) {
        this.event = event;
    }

    public interface DpadMouseLongStepActiveTimerListener {
        void onLongStepActive(KeyEvent event);

        void onNormalStepActive();
    }
}
