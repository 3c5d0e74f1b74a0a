package ru.ralsavel.ilovecooking;

import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.ralsavel.ilovecooking.Views.MainActivity;

/**
 * The README's start command: runs the app in its host here, Robolectric, against the site's stand-in, and prints
 * what the start screen lists. Surefire's own run leaves it out: its name matches no test pattern.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Rule
    public Host host = new Host();

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.main_list_view);
        Host.until(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(Host.text(row, R.id.main_receipte_title) + " " + Host.text(row, R.id.main_receipte_count));
        }
    }
}
