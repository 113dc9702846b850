// Stand-in for com.ypy.eventbus.EventBus: hands each call on to de.greenrobot.event.EventBus 2.4.0.
package com.ypy.eventbus;

/**
 * Subscribers receive events through their public onEvent, onEventMainThread,
 * onEventBackgroundThread and onEventAsync methods, found by name.
 */
public class EventBus {
    private static volatile EventBus defaultInstance;

    private final de.greenrobot.event.EventBus bus;

    private EventBus(de.greenrobot.event.EventBus bus) {
        this.bus = bus;
    }

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus(de.greenrobot.event.EventBus.getDefault());
                }
            }
        }
        return defaultInstance;
    }

    /**
     * The sticky registration, sticky posts and priorities of de.greenrobot.event.EventBus are not
     * passed on.
     */
    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
