/*
 * Checks that a LiveDataBus channel does not replay a value set before an observer subscribed.
 * This holds for both a lifecycle-bound observer and a forever observer, while later setValue and
 * postValue calls reach both in order.
 */
package com.privador.library.util.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveDataBusTest {

    /**
     * A hand-driven lifecycle lets the test decide when the bound observer becomes active.
     */
    static class Owner implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    @Test
    public void observersGetOnlyValuesSentAfterThem() {
        LiveDataBus.BusMutableLiveData<String> bus = LiveDataBus.Companion.getSInstance().with("room_event", String.class);
        // Set while nobody observes; a plain LiveData would hand this stored value to each new
        // observer, so its absence from both lists is the point of the test.
        bus.setValue("before");
        Owner owner = new Owner();
        // a screen subscribes while it is being created, then comes to the front
        owner.registry.setCurrentState(Lifecycle.State.CREATED);
        List<String> screen = new ArrayList<>();
        List<String> service = new ArrayList<>();
        bus.observe(owner, screen::add);
        bus.observeForever(service::add);
        // Reaching RESUMED activates the bound observer, which is the moment a stored value would
        // be redelivered.
        owner.registry.setCurrentState(Lifecycle.State.RESUMED);

        bus.setValue("now");
        bus.postValue("posted");
        // postValue hands delivery to the main looper, so the looper is run until idle before the
        // lists are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("now", "posted"), screen);
        assertEquals(List.of("now", "posted"), service);
    }
}
