package com.dorlatro.plan.tracking;

import org.simple.eventbus.EventBus;

public class EventBusHelper {
    private static EventBusHelper instance;

    public static EventBusHelper getInstance() {
        if (instance == null) {
            instance = new EventBusHelper();
        }
        return instance;
    }

    /**
     * Posts the event under the tag on the default EventBus.
     */
    public void postWithTag(Object event, String tag) {
        EventBus.getDefault().post(event, tag);
    }
}
