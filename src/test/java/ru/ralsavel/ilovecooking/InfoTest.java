/*
 * Robolectric tests of the recipe screen Info, run against the site that Host starts for each
 * test. Each test opens Info with a recipe address in the extra "u" and waits until tabs exist,
 * which happens only after the page has been fetched and parsed. It then moves the pager so that
 * each tab's fragment is created and reads that fragment's views. Together the tests cover a
 * recipe with steps and comments, one with a long description and no comments, the video button,
 * and the floating button with the settings menu item.
 */
package ru.ralsavel.ilovecooking;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.thefinestartist.ytpa.YouTubePlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import ru.ralsavel.ilovecooking.Views.Info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.ralsavel.ilovecooking.Host.text;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    @Rule
    public Host host = new Host();

    /**
     * setup() drives the activity through create, start and resume, but the tabs depend on the
     * asynchronous fetch, so open polls with Host.until, which also idles the main looper.
     */
    static Info open(String recipe) throws Exception {
        Intent intent = new Intent().putExtra("u", "http://m.povar.ru/recipes/" + recipe + ".html");
        final Info info = Robolectric.buildActivity(Info.class, intent).setup().get();
        Host.until(() -> ((TabLayout) info.findViewById(R.id.tabs)).getTabCount() > 0);
        return info;
    }

    /** The view of a tab's page, once the pager has made it. */
    static View page(final Info info, final int position) throws Exception {
        ((android.support.v4.view.ViewPager) info.findViewById(R.id.container)).setCurrentItem(position);
        // The lookup depends on the pager's fragments being filed under the tag form
        // android:switcher:<pager id>:<position>.
        final String tag = "android:switcher:" + R.id.container + ":" + position;
        // Both checks are needed because a fragment is added before its view is created; reading
        // the view too early would give null.
        Host.until(() -> info.getSupportFragmentManager().findFragmentByTag(tag) != null
                && info.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return info.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void showsRecipeWithStepsAndComments() throws Exception {
        Info info = open("borsch");
        TabLayout tabs = (TabLayout) info.findViewById(R.id.tabs);
        // Four tabs appear because this recipe has comments; the fourth tab's title is upper case.
        assertEquals(4, tabs.getTabCount());
        assertEquals("ОТЗЫВЫ", tabs.getTabAt(3).getText());

        final View about = page(info, 0);
        // The picture loads asynchronously, so the test waits for a drawable before it checks the
        // text fields.
        Host.until(() -> ((ImageView) about.findViewById(R.id.post_picture)).getDrawable() != null);
        assertEquals("Борщ с фасолью", text(about, R.id.post_title));
        assertEquals("Густой борщ с красной фасолью.", text(about, R.id.info_text));
        assertEquals("2 часа", text(about, R.id.time_for_cook));
        assertEquals("6", text(about, R.id.eat_count));
        // This recipe has no video, so the play button is hidden.
        assertEquals(View.GONE, about.findViewById(R.id.play_video).getVisibility());

        Adapter ingredients = ((ListView) page(info, 1).findViewById(R.id.ingredients_list_view)).getAdapter();
        assertEquals(2, ingredients.getCount());
        // Row 1 is the second ingredient, and text2 holds its amount.
        assertEquals("200 г", text(ingredients.getView(1, null, null), android.R.id.text2));

        ListView steps = (ListView) page(info, 2).findViewById(R.id.steps_list_view);
        assertEquals(View.VISIBLE, steps.getVisibility());
        assertEquals(3, steps.getAdapter().getCount());
        // A real parent is passed because the step rows are inflated against the list.
        View second = steps.getAdapter().getView(1, null, steps);
        assertEquals("Нарежьте свёклу соломкой.", text(second, R.id.step_desc));
        // The step without a picture hides its image; the others show theirs.
        assertEquals(View.GONE, second.findViewById(R.id.step_img).getVisibility());
        assertEquals(View.VISIBLE, steps.getAdapter().getView(2, null, steps).findViewById(R.id.step_img).getVisibility());

        ListView comments = (ListView) page(info, 3).findViewById(R.id.comments_list_view);
        assertEquals(2, comments.getAdapter().getCount());
        assertEquals("Очень вкусно!", comments.getAdapter().getItem(0));
    }

    @Test
    public void showsLongDescriptionWithoutCommentsTab() throws Exception {
        // Borsch, which has a cooking time, is opened first so that any value carried over from
        // the previous Info would show up in the shchi check below.
        open("borsch");
        Info info = open("shchi");
        // The count is three rather than four because shchi has no comments.
        assertEquals(3, ((TabLayout) info.findViewById(R.id.tabs)).getTabCount());
        // This page gives no cooking time, and the last recipe's isn't shown in its place.
        assertEquals("", text(page(info, 0), R.id.time_for_cook));
        View method = page(info, 2);
        // Without steps, the method page hides the step list and shows the long description text
        // instead.
        assertEquals(View.GONE, method.findViewById(R.id.steps_list_view).getVisibility());
        assertEquals("Сварите бульон, положите капусту и варите 40 минут.", text(method, R.id.long_desc_text));
    }

    @Test
    public void playsVideo() throws Exception {
        Info info = open("uha");
        View play = page(info, 0).findViewById(R.id.play_video);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // Robolectric records the started intent without launching the player, so only its target
        // class and extras can be checked.
        Intent started = shadowOf(info).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), started.getComponent().getClassName());
        // The video id is passed under the extra "video_id".
        assertEquals("kX9uha42", started.getStringExtra("video_id"));
    }

    @Test
    public void fabShowsSnackbarAndMenuHandlesSettings() throws Exception {
        Info info = open("shchi");
        info.findViewById(R.id.fab).performClick();
        // The snackbar appears only after the main looper runs, so the test polls for its text
        // view.
        Host.until(() -> info.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Replace with your own action", text(info.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        // The settings item must be reported as handled, which means a return of true.
        assertTrue(info.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
    }
}
