package com.PeldaVex;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TracingTest {

    /** From API 26 on the tracer runs in the foreground; Android takes its notification only with an existing channel and a small icon. */
    @Test
    public void foregroundNotificationHasItsChannelAndAnIcon() {
        LocationTracer tracer = Robolectric.buildService(LocationTracer.class).create().get();
        Notification shown = shadowOf(tracer).getLastForegroundNotification();
        NotificationManager manager = (NotificationManager) tracer.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(String.valueOf(shown.getChannelId())));
        assertNotNull(shown.getSmallIcon());
    }
}
