package ru.ralsavel.ilovecooking;

import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import recipesite.RecipeSite;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the site's stand-in, started for each test, and running the app's main looper while it
 * answers (okhttp calls back on its own thread).
 */
public class Host extends ExternalResource {
    HttpServer site;

    @Override
    protected void before() throws Exception {
        site = RecipeSite.start();
    }

    @Override
    protected void after() {
        site.stop(0);
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
