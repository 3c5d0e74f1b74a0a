/*
 * Robolectric tests of ItemsList, the paged recipe list of one category, run against the site that
 * Host starts. open starts the activity with a list address in the extra "u" and, optionally, a
 * title in "t"; openLoaded also waits for an exact row count. The tests cover row contents and
 * opening Info, choosing a sub-category from the action bar's list navigation, appending the next
 * page on scroll, the choice of title, and the toast after a failed request. Some of them reach
 * the activity's private fields "client" and "page" by reflection, so renaming those fields breaks
 * these tests.
 */
package ru.ralsavel.ilovecooking;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ru.ralsavel.ilovecooking.Views.Info;
import ru.ralsavel.ilovecooking.Views.ItemsList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.ralsavel.ilovecooking.Host.text;

@RunWith(RobolectricTestRunner.class)
public class ItemsListTest {
    @Rule
    public Host host = new Host();

    static ItemsList open(Intent intent) {
        return Robolectric.buildActivity(ItemsList.class, intent).setup().get();
    }

    static ItemsList openLoaded(String category, final int rows) throws Exception {
        final ItemsList items = open(new Intent().putExtra("u", "http://m.povar.ru/list/" + category + "/"));
        // Host.until gives up after 500 rounds of a 10 ms sleep plus 10 ms of looper time, failing
        // the test if the count is never reached.
        Host.until(() -> list(items).getAdapter() != null && list(items).getAdapter().getCount() == rows);
        return items;
    }

    static ListView list(ItemsList items) {
        return (ListView) items.findViewById(R.id.items_list_view);
    }

    @Test
    public void listsCategoryAndOpensRecipe() throws Exception {
        final ItemsList items = open(new Intent().putExtra("u", "http://m.povar.ru/list/supy/"));
        Host.until(() -> list(items).getAdapter() != null);
        // The loading indicator is gone once the list has its adapter.
        assertEquals(View.GONE, items.findViewById(R.id.items_loading).getVisibility());
        // The site serves three recipes per page, so soups, which have four recipes in all, show
        // three rows at first.
        assertEquals(3, list(items).getAdapter().getCount());
        final View row = list(items).getAdapter().getView(0, null, list(items));
        assertEquals("Борщ с фасолью", text(row, R.id.item_list_title));
        assertEquals("2 часа", text(row, R.id.item_list_time));
        // z is the icon-font glyph shown before a cooking time.
        assertEquals("z", text(row, R.id.items_list_time_icon));
        Host.until(() -> ((ImageView) row.findViewById(R.id.items_list_img)).getDrawable() != null);

        ActionBar bar = items.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals(3, bar.getNavigationItemCount());

        // Position 1 is the second row, and its recipe address travels to Info in "u".
        shadowOf(list(items)).performItemClick(1);
        Intent started = shadowOf(items).getNextStartedActivity();
        assertEquals(Info.class.getName(), started.getComponent().getClassName());
        assertEquals("http://m.povar.ru/recipes/uha.html", started.getStringExtra("u"));

        items.onSupportNavigateUp();
        // Up navigation finishes the activity instead of starting a new screen.
        assertTrue(items.isFinishing());
    }

    @Test
    public void subCategoryChoiceReloadsList() throws Exception {
        final ItemsList items = openLoaded("supy", 3);
        // The choice's page is held back until the old list has scrolled to its last row: no page is
        // then appended to the old rows.
        ExecutorService network = Executors.newSingleThreadExecutor();
        final CountDownLatch scrolled = new CountDownLatch(1);
        // This task occupies the executor's only thread until the latch opens, so the sub-category
        // request queued after it cannot run before the scroll.
        network.execute(() -> { try { scrolled.await(); } catch (InterruptedException e) { } });
        // Swaps the activity's client for one whose dispatcher runs calls on that blocked single
        // thread.
        ReflectionHelpers.setField(items, "client", new OkHttpClient.Builder().dispatcher(new Dispatcher(network)).build());
        items.getSupportActionBar().setSelectedNavigationItem(2);
        // The arguments say the first visible row is 1, 2 rows are visible and there are 3 in all,
        // so the last row is on screen and the next-page logic runs while the old rows are still
        // shown.
        shadowOf(list(items)).getOnScrollListener().onScroll(list(items), 1, 2, 3);
        scrolled.countDown();
        // One row, not three plus more, shows that the sub-category page replaced the old list
        // rather than being appended to it.
        Host.until(() -> list(items).getAdapter().getCount() == 1);
        assertEquals("Уха из судака", text(list(items).getAdapter().getView(0, null, list(items)), R.id.item_list_title));
    }

    @Test
    public void scrollingToLastRowAppendsNextPage() throws Exception {
        final ItemsList items = openLoaded("supy", 3);
        // Selecting row 2, the last of 3, scrolls to the end and triggers loading of page 2.
        list(items).setSelection(2);
        Host.until(() -> ReflectionHelpers.<Integer>getField(items, "page") == 2);
        OkHttpClient client = ReflectionHelpers.getField(items, "client");
        // Waits on the network thread outside the looper, so the parsed page has not yet reached
        // the UI when the next assertion runs.
        while (client.dispatcher().runningCallsCount() > 0)
            Thread.sleep(10);
        // The page is read, and the shown list learns of its rows only with the new adapter.
        assertEquals(list(items).getCount(), list(items).getAdapter().getCount());
        // 4 is the three rows of page one plus the single remaining soup on page two.
        Host.until(() -> list(items).getAdapter().getCount() == 4);
        assertEquals("Солянка сборная", text(list(items).getAdapter().getView(3, null, list(items)), R.id.item_list_title));
        // After the rows are appended the list keeps its scroll position instead of returning to
        // the top.
        assertTrue(list(items).getFirstVisiblePosition() > 0);
    }

    @Test
    public void titleComesFromPageUnlessGiven() throws Exception {
        // Without "t", the title is taken from the loaded page, so the list has to load before the
        // title is checked.
        assertEquals("Салат", openLoaded("salat", 1).getTitle().toString());
        // A title given in "t" takes precedence over the page's own title.
        final ItemsList given = open(new Intent().putExtra("u", "http://m.povar.ru/list/salat/").putExtra("t", "Избранное"));
        Host.until(() -> list(given).getAdapter() != null);
        assertEquals("Избранное", given.getTitle().toString());
    }

    @Test
    public void failedRequestShowsError() throws Exception {
        // Stopping the server before the activity opens makes the request fail to connect, which
        // leads to onFailure and its toast.
        host.site.stop(0);
        open(new Intent().putExtra("u", "http://m.povar.ru/list/supy/"));
        Host.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_intent), ShadowToast.getTextOfLatestToast());
    }
}
