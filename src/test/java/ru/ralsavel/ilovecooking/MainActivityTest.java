package ru.ralsavel.ilovecooking;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import recipesite.RecipeSite;
import ru.ralsavel.ilovecooking.Views.ItemsList;
import ru.ralsavel.ilovecooking.Views.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void listsCategoriesAndOpensOne() throws Exception {
        HttpServer site = RecipeSite.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.main_list_view);
        Looper.until(() -> list.getAdapter() != null);

        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.main_receipte_icon)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.main_receipte_title)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.main_receipte_count)).getText()).append('\n');
        }
        // Each known category gets its own glyph of the icon font.
        assertEquals("q ГОРЯЧИЕ 0\nw САЛАТ 1\ne ЗАКУСКА 0\nr СУПЫ 4\nt ВЫПЕЧКА 0\ny ДЕСЕРТ 0\nu НАПИТКИ 0\ni СОУСЫ 0\n",
                rows.toString());

        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ItemsList.class.getName(), started.getComponent().getClassName());
        assertEquals("http://m.povar.ru/list/salat/", started.getStringExtra("u"));
        site.stop(0);
    }
}
