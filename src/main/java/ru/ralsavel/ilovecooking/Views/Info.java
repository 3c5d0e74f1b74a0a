/*
 * Downloads a recipe web page from the URL passed in the launching intent, extracts its fields by
 * plain string searching, and shows them in tabbed pages. onCreate resets shared state and calls
 * Get, which fetches the page off the UI thread; Parse then runs on the UI thread, fills static
 * fields and adapters, and finally attaches the SectionsPagerAdapter. Each tab is a
 * PlaceholderFragment that inflates one shared layout, shows only its own section, and reads the
 * static values Parse stored. The tabs therefore exist only after a successful download and parse.
 */
package ru.ralsavel.ilovecooking.Views;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;
import com.squareup.picasso.Picasso;
import com.thefinestartist.ytpa.YouTubePlayerActivity;
import com.thefinestartist.ytpa.enums.Orientation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.ralsavel.ilovecooking.Adapters.StepsAdapter;
import ru.ralsavel.ilovecooking.R;

public class Info extends AppCompatActivity {

    /**
     * Parsed recipe fields stay null until Parse finds them, and a page fragment shows null for
     * any field that failed to parse; YID is also read by on_play_click.
     */
    private static String PICTURE_URL;
    private static String TITLE;
    private static String DESCRIPTION;
    private static String TIME;
    private static String COUNT;
    private static String LONG_DESC;
    private static String YID;
    /**
     * These flags and the parsed values are static so the static PlaceholderFragment pages can
     * read what Parse stored; they outlive a single Info instance, which is why onCreate resets
     * the flags, adapters and values: no field of the last recipe stands in for one that fails to
     * parse.
     */
    private static boolean isList = false;
    private static boolean hasComment = false;
    private static boolean hasVideo = false;
    /**
     * Created only at the end of Parse, so no tabs are attached before the page has been parsed.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Page address taken from the intent extra "u" in onCreate and used by Get.
     */
    private static String URI = "";

    private ViewPager mViewPager;

    OkHttpClient client = new OkHttpClient();


    /**
     * Ingredient rows, each a two-entry map whose keys "ingredient" and "netto" match the
     * from-array given to the SimpleAdapter in Parse.
     */
    private static List<Map<String, String>> data;
    private static SimpleAdapter adapter;

    /**
     * Parallel step lists: index n of STEP_TITLE, STEP_IMG and STEP_DESC all describe step n, and
     * an empty string stands in STEP_IMG for a step without its own picture.
     */
    private ArrayList<String> STEP_DESC;
    private ArrayList<String> STEP_IMG;
    private ArrayList<String> STEP_TITLE;

    /**
     * Text of each comment in page order, rebuilt by Parse only when the page has a comments
     * block.
     */
    private static ArrayList<String> COMMENTS;
    private static ArrayAdapter<String> arrayAdapter;

    private static StepsAdapter stepsAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // The static adapters are cleared so that a fragment built before Parse finishes gets no
        // adapter rather than one from a previous recipe.
        stepsAdapter = null;
        adapter = null;
        arrayAdapter = null;
        PICTURE_URL = TITLE = DESCRIPTION = TIME = COUNT = LONG_DESC = YID = null;
        isList = false;
        hasComment = false;
        hasVideo = false;


        STEP_DESC = new ArrayList<>();
        STEP_IMG = new ArrayList<>();
        STEP_TITLE = new ArrayList<>();


        data = new ArrayList<>();

        // The intent must carry extras with key "u"; the value is the page address fetched by Get.
        URI =  getIntent().getExtras().getString("u");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // Called last, after every shared field has been reset, so the asynchronous parse never
        // races with this reset.
        Get();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the player activity for the video id Parse extracted; when the page has no video YID
     * is null, although the button is hidden on every page in that case.
     */
    public void on_play_click(View view) {
        Intent intent = new Intent(this, YouTubePlayerActivity.class);
        intent.putExtra("video_id", YID);
        intent.putExtra("player_style", YouTubePlayer.PlayerStyle.DEFAULT);
        intent.putExtra("orientation", Orientation.ONLY_LANDSCAPE);
        intent.putExtra("show_audio_ui", true);
        intent.putExtra("handle_error", false);
        // Starts the player in a new task, forced to landscape, with the player's own error
        // handling turned off.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Sends an asynchronous GET for URI; the callbacks run on an OkHttp worker thread, not the UI
     * thread, so no view may be touched here.
     */
    public void Get() {
        Request request = new Request.Builder()
                .url(URI)
                .build();

        client.newCall(request).enqueue(new Callback() {
            // A network failure is only logged, and the posted UI task does nothing, so the screen
            // keeps its toolbar with no tabs.
            @Override public void onFailure(Call call, final IOException ioe) {
                Log.e("EX2", ioe.getMessage());
                Info.this.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        //TODO on error
                    }
                });
            }

            @Override public void onResponse(Call call, Response response) {
                // Only a 2xx response is parsed; the whole body is read into one string and handed
                // to Parse, while any other status is just logged.
                if (response.isSuccessful())
                    try {
                        Parse(response.body().string());
                    } catch (IOException e) {
                        Log.e("aaaa", e.getMessage());
                    }
                else
                    Log.e("FUCK", response.toString());
            }

        });
    }

    /**
     * Each field is cut out by locating a marker string and taking text up to the next delimiter;
     * if a marker is absent, indexOf returns -1 and substring throws, the enclosing catch skips
     * that field alone, and the static value stays null. Everything runs on the UI thread because
     * it sets views and adapters.
     */
    public void Parse(final String res) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The image URL is the quoted value after the first "src=" following the
                    // picture marker; substring(5) skips the five characters of src=".
                    int i = res.indexOf("recipeImg recipeImgShadow");
                    String d = res.substring(i);
                    int i1 = d.indexOf("src=");
                    String d1 = d.substring(i1).substring(5);
                    int i2 = d1.indexOf("\"");
                    PICTURE_URL = d1.substring(0, i2);
                    Picasso.with(Info.this).load(PICTURE_URL).into((ImageView) findViewById(R.id.post_picture));

                } catch (Exception e) {
                    Log.e("IMAGE", e.getMessage());
                }

                try {
                    // The title is the text between the 24-character h1 tag and the next '<'.
                    int i = res.indexOf("<h1 class=\"text-center\">");
                    String d = res.substring(i).substring(24);
                    int i1 = d.indexOf("<");
                    TITLE = d.substring(0, i1);
                    TextView txt = (TextView) findViewById(R.id.post_title);
                    txt.setText(TITLE);
                } catch (Exception e) { }

                try {
                    // The description lies between the first closing h1 tag and the next closing
                    // paragraph tag; after trimming, substring(3) drops a three-character opening
                    // tag before the text.
                    int i = res.indexOf("</h1>");
                    String d = res.substring(i).substring(5);
                    int i1 = d.indexOf("</p>");
                    DESCRIPTION = d.substring(0, i1);
                    DESCRIPTION = DESCRIPTION.trim().substring(3).trim();
                    TextView txt = (TextView) findViewById(R.id.info_text);
                    txt.setText(DESCRIPTION);
                } catch (Exception e) { }

                try {

                    // substring(14) skips the 14-character icon marker; the cooking time is the
                    // trimmed text before the next closing tag.
                    int i = res.indexOf("pFont b3\"></i>");
                    String d = res.substring(i).substring(14);
                    int i1 = d.indexOf("</");
                    TIME = d.substring(0, i1).trim();
                    TextView txt = (TextView) findViewById(R.id.time_for_cook);
                    txt.setText(TIME);
                } catch (Exception e){}

                try {

                    // Twelve characters skip the pull-right marker; the servings label text is
                    // then removed so only the number remains.
                    int i = res.indexOf("pull-right\">");
                    String d = res.substring(i).substring(12);
                    int i1 = d.indexOf("</");
                    COUNT = d.substring(0, i1).trim();
                    COUNT = COUNT.replace("количество порций", "");
                    COUNT = COUNT.trim();
                    TextView txt = (TextView) findViewById(R.id.eat_count);
                    txt.setText(COUNT);
                } catch (Exception e){
                }

                try {
                    // Ingredients are searched only between the ingredients list marker and its
                    // first closing ul tag, so later lists on the page cannot add rows.
                    int q = res.indexOf("list-unstyled ingredients");
                    String a = res.substring(q);
                    int q1 = a.indexOf("</ul>");
                    a = a.substring(0, q1);
                    // Each pass reads one li item and then sets a to the text after that item's
                    // amount, so the loop ends once no li is left; for example, an item Flour
                    // followed by a cnt span holding 200&nbsp;g gives ingredient "Flour" and netto
                    // "200 g".
                    while (a.contains("<li>")) {
                        int i = a.indexOf("<li>");
                        String d = a.substring(i).substring(4);
                        int i1 = d.indexOf("<");
                        String d1 = d.substring(i1);
                        d = d.substring(0, i1).trim();
                        int i2 = d1.indexOf("<span class=\"cnt\">");
                        // 18 is the length of the cnt span tag; &nbsp; becomes a plain space
                        // before trimming.
                        String d2 = d1.substring(i2).substring(18);
                        int i3 = d2.indexOf("<");
                        a = d2.substring(i3);
                        d2 = d2.substring(0, i3).replace("&nbsp;", " ").trim();
                        Map<String, String> datum = new HashMap<String, String>(2);
                        datum.put("ingredient", d);
                        datum.put("netto", d2);
                        data.add(datum);
                    }
                    // Maps "ingredient" to the first line and "netto" to the second line of each
                    // built-in two-line row.
                    adapter = new SimpleAdapter(Info.this, data, android.R.layout.simple_list_item_2, new String[] {"ingredient", "netto"}, new int[] {android.R.id.text1, android.R.id.text2});
                    ListView lst = (ListView) findViewById(R.id.ingredients_list_view);
                    lst.setAdapter(adapter);
                } catch (Exception e){}

                // Numbered steps turn on list mode for the method tab; the check further below can
                // turn it off again, so a page that also has a long description section shows that
                // text instead.
                if (res.contains("\"rcpStep\"")) {
                    isList = true;
                    try {
                        // Fresh lists per parse so steps never pile up across calls.
                        STEP_DESC = new ArrayList<>();
                        STEP_IMG = new ArrayList<>();
                        STEP_TITLE = new ArrayList<>();
                        int q = res.indexOf("\"rcpStep\"");
                        String a = res.substring(q);
                        // The step search area ends at the first div with an id after the steps
                        // marker, keeping later blocks out of the loop.
                        int q1 = a.indexOf("<div id=\"");
                        a = a.substring(0, q1);
                        while (a.contains("text-center\">")) {
                            int i = a.indexOf("text-center\">");
                            // substring(13) skips the text-center marker; the step title runs up
                            // to the next tag.
                            String d = a.substring(i).substring(13);
                            int i1 = d.indexOf("<");
                            String d1 = d.substring(i1);
                            d = d.substring(0, i1);
                            STEP_TITLE.add(d.trim());

                            try {
                                // Only a picture before the step's text is this step's own.
                                int i2 = d1.substring(0, d1.indexOf("<p>")).indexOf("src=\"");
                                String d2 = d1.substring(i2).substring(5);
                                int i3 = d2.indexOf("\"");
                                d2 = d2.substring(0, i3);
                                STEP_IMG.add(d2.trim());
                            } catch (Exception e) {
                                // Adding an empty string when no picture is found keeps STEP_IMG
                                // the same length as the other two lists.
                                STEP_IMG.add("");
                            }

                            int i4 = d1.indexOf("<p>");
                            String d4 = d1.substring(i4).substring(3);
                            int i5 = d4.indexOf("</");
                            String d5 = d4.substring(i5);
                            d4 = d4.substring(0, i5);
                            STEP_DESC.add(d4.trim());
                            // Moving a past this step's paragraph makes the next indexOf find the
                            // following step title.
                            a = d5;
                        }
                        stepsAdapter = new StepsAdapter(Info.this, R.layout.adapter_steps, STEP_TITLE, STEP_IMG, STEP_DESC);
                        ListView slst = (ListView) findViewById(R.id.steps_list_view);
                        slst.setAdapter(stepsAdapter);

                    } catch (Exception e) {
                    }
                }

                // substring(32) skips the 32-character heading, then trim and substring(3) drop
                // the opening paragraph tag, and the text up to the next closing tag becomes
                // LONG_DESC.
                if (res.contains("<h2>Описание приготовления:</h2>")) {
                    isList = false;
                    try {
                        int i = res.indexOf("<h2>Описание приготовления:</h2>");
                        String d = res.substring(i).substring(32).trim().substring(3).trim();
                        int i1 = d.indexOf("</");
                        d = d.substring(0, i1);
                        LONG_DESC = d.trim();
                        TextView txt = (TextView) findViewById(R.id.long_desc_text);
                        txt.setText(d.trim());
                    } catch (Exception e) {

                    }
                }

                if (res.contains("<div class=\"comments\">")) {
                    // hasComment is set before parsing the comments, so the fourth tab appears
                    // even if extracting them fails, with a null adapter in that case.
                    hasComment = true;
                    COMMENTS = new ArrayList<>();
                    try {
                        // Comments are taken only between the rcpComments marker and
                        // afterComments; each message is the text after the 12-character msg
                        // marker up to the next closing tag.
                        int q = res.indexOf("rcpComments\"");
                        String a = res.substring(q);
                        int q1 = a.indexOf("afterComments");
                        a = a.substring(0, q1);
                        while (a.contains("class=\"msg\">")) {
                            int i = a.indexOf("class=\"msg\">");
                            String d = a.substring(i).substring(12);
                            int i1 = d.indexOf("</");
                            a = d.substring(i1);
                            d = d.substring(0, i1);
                            COMMENTS.add(d.trim());
                        }
                        arrayAdapter = new ArrayAdapter<>(Info.this, android.R.layout.simple_list_item_1, COMMENTS);
                        ListView clst = (ListView) findViewById(R.id.comments_list_view);
                        clst.setAdapter(arrayAdapter);
                    } catch (Exception e) {
                    }
                }
                else
                    hasComment = false;


                // The video id is the last path segment of the embedded player's src; for a src of
                // a/b/XYZ, lastIndexOf finds the final slash and substring(1) yields XYZ.
                if (res.contains("videoContainer")) {
                    hasVideo = true;
                    try {
                        int i = res.indexOf("videoContainer");
                        String d = res.substring(i);
                        int i1 = d.indexOf("src=\"");
                        String d1 = d.substring(i1).substring(5);
                        int i2 = d1.indexOf("\"");
                        d1 = d1.substring(0, i2);
                        YID = d1.substring(d1.lastIndexOf("/")).substring(1);
                    } catch (Exception e) {
                    }
                }
                else
                    hasVideo = false;

                // Runs last so every fragment created from here on reads fully parsed values, and
                // getCount sees the final hasComment.
                mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
                mViewPager = (ViewPager) findViewById(R.id.container);
                mViewPager.setAdapter(mSectionsPagerAdapter);
                TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
                // Builds the tab strip from the pager, taking each tab label from getPageTitle.
                tabLayout.setupWithViewPager(mViewPager);
            }
        });
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Section numbers start at 1, so pager position 0 becomes page 1, the info page.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Three fixed tabs (info, ingredients, method), plus a fourth for comments only when
            // the page had a comments block.
            return hasComment? 4 : 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 3 can only be reached when getCount returns 4; any other position returns
            // null.
            String s = null;
            switch (position) {
                case 0:
                    s = "ИНФО";
                    break;
                case 1:
                    s = "ИНГРЕДИЕНТЫ";
                    break;
                case 2:
                    s = "СПОСОБ";
                    break;
                case 3:
                    s = "ОТЗЫВЫ";
            }
            return s;
        }
    }

    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * The section number goes in the arguments bundle rather than a field, so the fragment
         * manager keeps it when it recreates the fragment.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Ranges from 1 to 4 as set by getItem; each case below makes only its own section
            // visible and hides the others in the shared layout.
            int spage = getArguments().getInt(ARG_SECTION_NUMBER);
            View rootView;
            ImageView picture;
            TextView text;
            TextView longtext;
            TextView count;
            TextView time;
            TextView title;
            Button playBtn;
            ScrollView sv1;
            ScrollView sv2;
            ListView lst;
            ListView slst;
            ListView clst;

            rootView = inflater.inflate(R.layout.fragment_info, container, false);
            playBtn = (Button) rootView.findViewById(R.id.play_video);
            // The play button follows hasVideo on every page, not only on the info page.
            if (hasVideo)
                playBtn.setVisibility(View.VISIBLE);
            else
                playBtn.setVisibility(View.GONE);
            sv1 = (ScrollView) rootView.findViewById(R.id.info_tab);
            sv2 = (ScrollView) rootView.findViewById(R.id.long_description);
            lst = (ListView) rootView.findViewById(R.id.ingredients_list_view);
            slst = (ListView) rootView.findViewById(R.id.steps_list_view);
            clst = (ListView) rootView.findViewById(R.id.comments_list_view);
            switch (spage) {
                case 1:
                    sv1.setVisibility(View.VISIBLE);
                    picture = (ImageView) rootView.findViewById(R.id.post_picture);
                    // The info page rebinds the picture and texts from the static fields, since
                    // the views Parse filled may be other instances than the ones in this
                    // fragment.
                    Picasso.with(rootView.getContext()).load(PICTURE_URL).into(picture);
                    title = (TextView) rootView.findViewById(R.id.post_title);
                    title.setText(TITLE);
                    text = (TextView) rootView.findViewById(R.id.info_text);
                    text.setText(DESCRIPTION);
                    time = (TextView) rootView.findViewById(R.id.time_for_cook);
                    time.setText(TIME);
                    count = (TextView) rootView.findViewById(R.id.eat_count);
                    count.setText(COUNT);
                    lst.setVisibility(View.GONE);
                    slst.setVisibility(View.GONE);
                    clst.setVisibility(View.GONE);
                    sv2.setVisibility(View.GONE);
                    break;
                case 2:
                    clst.setVisibility(View.GONE);
                    slst.setVisibility(View.GONE);
                    sv1.setVisibility(View.GONE);
                    sv2.setVisibility(View.GONE);
                    // Reuses the adapter Parse built; it is null if ingredient parsing failed or
                    // has not yet run.
                    lst.setAdapter(adapter);
                    lst.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    clst.setVisibility(View.GONE);
                    // isList chooses between the step list and the long text description for the
                    // method page.
                    if (isList) {
                        lst.setVisibility(View.GONE);
                        sv1.setVisibility(View.GONE);
                        sv2.setVisibility(View.GONE);
                        slst.setVisibility(View.VISIBLE);
                        slst.setAdapter(stepsAdapter);
                    }
                    else {
                        TextView txtv = (TextView) rootView.findViewById(R.id.long_desc_text);
                        txtv.setText(LONG_DESC);
                        lst.setVisibility(View.GONE);
                        sv1.setVisibility(View.GONE);
                        slst.setVisibility(View.GONE);
                        sv2.setVisibility(View.VISIBLE);
                    }
                    break;
                // Page 4 exists only when hasComment is true, and shows the comments adapter Parse
                // built.
                case 4:
                    slst.setVisibility(View.GONE);
                    sv1.setVisibility(View.GONE);
                    sv2.setVisibility(View.GONE);
                    lst.setVisibility(View.GONE);
                    clst.setVisibility(View.VISIBLE);
                    clst.setAdapter(arrayAdapter);
                    break;
            }
            return rootView;
        }
    }
}
