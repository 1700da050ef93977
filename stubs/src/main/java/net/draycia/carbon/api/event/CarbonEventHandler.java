// Stand-in for CarbonChat's event handler: subscribers get each event of their type until they dispose.
package net.draycia.carbon.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CarbonEventHandler {
    private final List<Subscription<?>> subscriptions = new CopyOnWriteArrayList<>();

    public <T> Subscription<T> subscribe(Class<T> type, CarbonEventSubscriber<T> subscriber) {
        Subscription<T> subscription = new Subscription<>(type, subscriber);
        subscriptions.add(subscription);
        return subscription;
    }

    public void emit(Object event) {
        // Subscribers run in subscription order; CarbonChat's subscribe also has overloads that
        // take an order for each subscriber.
        subscriptions.forEach(subscription -> subscription.deliver(event));
    }

    public final class Subscription<T> {
        private final Class<T> type;
        private final CarbonEventSubscriber<T> subscriber;

        private Subscription(Class<T> type, CarbonEventSubscriber<T> subscriber) {
            this.type = type;
            this.subscriber = subscriber;
        }

        private void deliver(Object event) {
            if (type.isInstance(event)) {
                subscriber.on(type.cast(event));
            }
        }

        public void dispose() { subscriptions.remove(this); }
    }
}
