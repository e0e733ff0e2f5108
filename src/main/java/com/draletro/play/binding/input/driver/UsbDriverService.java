package com.draletro.play.binding.input.driver;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound service that hands USB controllers to the input binding. It carries no USB controller
 * drivers, so no InputDriverDevice is ever attached through it.
 */
public class UsbDriverService extends Service {
    private final UsbDriverBinder binder = new UsbDriverBinder();
    private InputDriverListener listener;

    public class UsbDriverBinder extends Binder {
        /**
         * The binder sets the outer service's field, so the listener lives as long as the service
         * holds it.
         */
        public void setInputBinding(InputDriverListener listener) {
            UsbDriverService.this.listener = listener;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Dropping the listener stops callbacks into a binding that has unbound. setInputBinding
        // must run again after a rebind.
        listener = null;
        return super.onUnbind(intent);
    }
}
