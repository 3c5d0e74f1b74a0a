/*
 * Opens MainActivity against the site that Host starts and waits until the category list has an
 * adapter. It then renders every row, joins each row's icon glyph, title and count into one string
 * and compares that string with the expected categories. Finally it clicks the second row and
 * checks that ItemsList is started with that category's address in "u".
 */
package ru.ralsavel.ilovecooking;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.ralsavel.ilovecooking.Views.ItemsList;
import ru.ralsavel.ilovecooking.Views.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.ralsavel.ilovecooking.Host.text;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public Host host = new Host();

    @Test
    public void listsCategoriesAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.main_list_view);
        // The adapter is set only after the asynchronous fetch and parse, and Host.until runs the
        // main looper so the posted Runnable can execute.
        Host.until(() -> list.getAdapter() != null);

        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row becomes "glyph title count" followed by a newline, so any change in order,
            // glyph or count shows up in a single comparison.
            rows.append(text(row, R.id.main_receipte_icon)).append(' ').append(text(row, R.id.main_receipte_title))
                    .append(' ').append(text(row, R.id.main_receipte_count)).append('\n');
        }
        // Each known category gets its own glyph of the icon font.
        assertEquals("q ГОРЯЧИЕ 0\nw САЛАТ 1\ne ЗАКУСКА 0\nr СУПЫ 4\nt ВЫПЕЧКА 0\ny ДЕСЕРТ 0\nu НАПИТКИ 0\ni СОУСЫ 0\n",
                rows.toString());

        // Position 1 is the second row, the salad category, whose address the click passes on.
        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ItemsList.class.getName(), started.getComponent().getClassName());
        assertEquals("http://m.povar.ru/list/salat/", started.getStringExtra("u"));
    }
}
