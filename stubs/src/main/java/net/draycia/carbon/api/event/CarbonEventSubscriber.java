// Stand-in for CarbonChat's event subscriber.
package net.draycia.carbon.api.event;

public interface CarbonEventSubscriber<T> {
    void on(T event);
}
