/*
 * Starts SoundboardService with its URL action and a track URL, checks that it reaches Playing,
 * then sends the service's own stop action and checks that it ends Stopped.
 */
package com.mivorio.dev331365.app427688;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
    @Test
    public void playsASoundByUrlAndStopsIt() {
        Host.install();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent play = new Intent("com.mivorio.dev331365.app427688.soundboard.action.URL", null, app, SoundboardService.class);
        play.putExtra("com.mivorio.dev331365.app427688.extra.URL", "http://localhost:18080/tracks/morning.mp3");
        app.startService(play);
        Host.idle();
        // Advances the main looper by 200 ms so that delayed steps of the start can run before the
        // state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        SoundboardService service = Host.service(SoundboardService.class);
        assertEquals(PlayerState.Playing, service.getState());
        // The stop action comes from the service itself rather than a copied string.
        app.startService(new Intent(service.getStopAction(), null, app, SoundboardService.class));
        Host.idle();
        assertEquals(PlayerState.Stopped, service.getState());
    }
}
