package com.mivorio.dev331365.app427688;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service object itself (same process).
 */
public final class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
