/*
 * Shows a paged list of recipes read from the HTML page whose address arrives in the "u" extra.
 * Get sends an asynchronous OkHttp request for URI, and Parse scans the returned text with plain
 * string searches. From that text it builds an optional category drop-down and four parallel lists
 * (links, images, times, titles) that feed the list adapter on the UI thread. Scrolling to the
 * last row raises page, rebuilds URI from ROOT and calls Get again. Choosing a category resets
 * ROOT, page and preLast and sets isNew, so the next result replaces the rows instead of extending
 * them.
 */
package ru.ralsavel.ilovecooking.Views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.ralsavel.ilovecooking.Adapters.ItemsAdapter;
import ru.ralsavel.ilovecooking.Helpers.Domain;
import ru.ralsavel.ilovecooking.R;

public class ItemsList extends AppCompatActivity {

    ListView lst;
    LinearLayout load;
    OkHttpClient client = new OkHttpClient();
    /**
     * Address the next Get requests; being static, it is shared by every instance of this
     * activity, while ROOT is the base that page numbers are appended to.
     */
    private static String URI;
    String ROOT;

    private boolean hasTitleList = false;
    /**
     * T_LIST_T and T_LIST_U are parallel: drop-down labels and the address each label loads, with
     * index 0 a placeholder whose address is empty.
     */
    private ArrayList<String> T_LIST_T;
    private ArrayList<String> T_LIST_U;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        times = new ArrayList<String>();
        imageUrls = new ArrayList<String>();
        titles = new ArrayList<String>();
        URLS_ARRAYS = new ArrayList<String>();
        load = (LinearLayout) findViewById(R.id.items_loading);
        lst = (ListView) findViewById(R.id.items_list_view);
        setTitle("");
        // The "u" extra is read without a check; it seeds both URI and ROOT.
        URI = getIntent().getExtras().getString("u");
        ROOT = URI;
        // A "t" extra fixes the title and sets SEARCH, which keeps Parse from replacing it with
        // the page's own title.
        if (getIntent().hasExtra("t")) {
            setTitle(getIntent().getExtras().getString("t"));
            SEARCH = true;
        }
        Get();
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // URLS_ARRAYS grows in step with the adapter's three lists, so the same position
                // gives the link of the tapped row.
                String url = URLS_ARRAYS.get(position);
                Intent intent = new Intent(ItemsList.this, Info.class);
                intent.putExtra("u", url);
                startActivity(intent);
            }
        });
        lst.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With 10 rows above, 5 visible and 15 in total, lastItem is 15 and equals
                // totalItemCount, so the end has been reached.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    // No page is asked for while a chosen category's first page is loading.
                    if (preLast != lastItem && !isNew) { //to avoid duplicate calls for last page
                        page++;
                        // The trailing slash is added once; after that URI is ROOT plus the page
                        // number plus "/", so page 2 gives ROOT followed by "2/".
                        if (!ROOT.endsWith("/"))
                            ROOT = ROOT + "/";
                        URI = ROOT + page + "/";
                        Log.e("uri", URI);
                        // Recording the row count here skips later scroll events at the same count
                        // until new rows arrive.
                        preLast = lastItem;
                        Get();
                    }
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Shows the loading panel and queues the request on OkHttp's own threads; the callbacks run
     * off the UI thread, so each view change is posted through runOnUiThread.
     */
    public void Get() {
        load.setVisibility(View.VISIBLE);
        Request request = new Request.Builder()
                .url(URI)
                .build();
        client.newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException ioe) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                load.setVisibility(View.GONE);
                                Toast.makeText(ItemsList.this, R.string.error_intent, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // A non-success status only hides the panel; the lists and the adapter
                        // stay as they were.
                        if (!response.isSuccessful()) {
                            Log.e("FUCK", response.toString());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    load.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            try {
                                // The body is read on the callback thread, so Parse also runs
                                // there and posts its own view updates.
                                Parse(response.body().string());
                            } catch (IOException e) {
                                Log.e("aaaa", e.getMessage());
                            }
                        }
                    }
                });

    }

    ArrayList<String> URLS_ARRAYS = new ArrayList<String>();
    ArrayList<String> times = new ArrayList<String>();
    ArrayList<String> imageUrls = new ArrayList<String>();
    ArrayList<String> titles = new ArrayList<String>();

    /**
     * Two independent passes, each in its own try: the first sets up the header (category list or
     * page title), the second extracts recipe rows. A missing marker makes indexOf return -1, and
     * the substring that follows throws, so one pass can fail without stopping the other.
     */
    public void Parse(String res) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                load.setVisibility(View.GONE);
            }
        });
        try {
            // The category menu is cut from the "list-unstyled" marker to the next "</ul>".
            if (res.contains("list-unstyled")) {
                T_LIST_T = new ArrayList<String>();
                T_LIST_U = new ArrayList<String>();
                T_LIST_U.add("");
                T_LIST_T.add("Весь список");
                hasTitleList = true;

                int q = res.indexOf("list-unstyled");
                String a = res.substring(q);
                q = a.indexOf("</ul>");
                a = a.substring(0, q);


                // Each loop takes the address between href=" and the next quote, prefixed with
                // Domain.Get(), and the label from two characters past that quote up to the next
                // "<". For href="/a">Soups<, that gives Domain.Get() + "/a" and "Soups". Then a
                // restarts at that "<".
                while (a.contains("href=\"")) {
                    int i = a.indexOf("href=\"");
                    String d = a.substring(i).substring(6);
                    i = d.indexOf("\"");
                    String d1 = d.substring(i).substring(2);
                    d = Domain.Get() + d.substring(0, i);
                    T_LIST_U.add(d);
                    i = d1.indexOf("<");
                    a = d1.substring(i);
                    d1 = d1.substring(0, i);

                    T_LIST_T.add(d1);
                }



                // The drop-down is rebuilt on every page that carries the menu, later pages
                // included.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTitleList();
                    }
                });
            } else {
                hasTitleList = false;
                // The title is the text between "<title>" and the next "</", with a fixed suffix
                // removed.
                int i = res.indexOf("<title>");
                String d = res.substring(i).substring(7);
                i = d.indexOf("</");
                final String title = d.substring(0, i).replace(" на Повар.ру", "");


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!SEARCH)
                            setTitle(title);
                        getSupportActionBar().setDisplayShowTitleEnabled(true);
                        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    }
                });
            }
        } catch (Exception e) {
            hasTitleList = false;
        }
        try {
            if (res.contains("listRecipe clearfix")) {

                // A new category discards earlier rows; a further page keeps them and appends to
                // copies, as the shown adapter reads the old lists until the new one is set.
                if (isNew) {
                    times = new ArrayList<String>();
                    imageUrls = new ArrayList<String>();
                    titles = new ArrayList<String>();
                    URLS_ARRAYS = new ArrayList<String>();
                } else {
                    times = new ArrayList<String>(times);
                    imageUrls = new ArrayList<String>(imageUrls);
                    titles = new ArrayList<String>(titles);
                    URLS_ARRAYS = new ArrayList<String>(URLS_ARRAYS);
                }
                int q = res.indexOf("listRecipe clearfix");
                String a = res.substring(q);
                // The "<!-- the menu -->" marker ends the recipe section; if it is absent, the
                // exception is logged and no adapter is set.
                q = a.indexOf("<!-- the menu -->");
                a = a.substring(0, q);
                // Each entry yields, in order, its link, its image from src, the cooking time after
                // "</i>" and the text after 'title">' as title. All four lists grow together, once
                // the whole entry is read, so their indices stay aligned.
                while (a.contains("<a href=\"")) {
                    // For <a href="/r/1" … src="p.jpg" … </i> 30 min < … title">Pie<, the entry
                    // gives link Domain.Get() + "/r/1", image "p.jpg", time "30 min" and title
                    // "Pie".
                    int i = a.indexOf("<a href=\"");
                    String d = a.substring(i).substring(9);
                    i = d.indexOf("\"");
                    String d1 = d.substring(i);
                    d = Domain.Get() + d.substring(0, i);
                    i = d1.indexOf("src=\"");
                    String d2 = d1.substring(i).substring(5);
                    i = d2.indexOf("\"");
                    String d3 = d2.substring(i);
                    d2 = d2.substring(0, i);
                    i = d3.indexOf("</i>");
                    String d4 = d3.substring(i).substring(4);
                    i = d4.indexOf("<");
                    String d5 = d4.substring(i);
                    d4 = d4.substring(0, i);
                    i = d5.indexOf("title\">");
                    String d6 = d5.substring(i).substring(7);
                    i = d6.indexOf("<");
                    String d7 = d6.substring(i);
                    d6 = d6.substring(0, i);
                    // The scan resumes after the title, so the next search finds the following
                    // entry.
                    a = d7;
                    URLS_ARRAYS.add(d);
                    imageUrls.add(d2);
                    times.add(d4.trim());
                    titles.add(d6);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // URLS_ARRAYS is not handed to the adapter; row clicks look it up by the
                        // same position.
                        ItemsAdapter itemsAdapter = new ItemsAdapter(ItemsList.this, R.layout.adapter_infolist, times, titles, imageUrls);
                        // The scroll state is taken before the adapter is swapped and restored
                        // only for appended pages, so reading continues in place, while a new
                        // category starts at the top.
                        Parcelable state = lst.onSaveInstanceState();
                        lst.setAdapter(itemsAdapter);
                        if (!isNew)
                            lst.onRestoreInstanceState(state);
                        // The chosen category's first page is shown; further pages append to it.
                        isNew = false;
                    }
                });
            }
        } catch (Exception e) {
            Log.e("INFO", e.getMessage());
        }
    }

    /**
     * Switches the action bar from its title to list navigation over T_LIST_T.
     */
    private void setTitleList() {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, T_LIST_T);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        getSupportActionBar().setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                // Position 0 is the placeholder, so it starts no load.
                if (itemPosition != 0) {
                    // page returns to 1 so scrolling asks for page 2 of the new category next;
                    // preLast 0 lets that first end-of-list event through.
                    isNew = true;
                    preLast = 0;
                    page = 1;
                    URI = T_LIST_U.get(itemPosition);
                    ROOT = URI;
                    Get();
                }
                return false;
            }
        });
    }

    /**
     * Set only from the "t" extra in onCreate.
     */
    boolean SEARCH = false;
    /**
     * True from a category choice until its first page is shown; it blocks scroll paging and makes
     * Parse discard the old rows.
     */
    boolean isNew = false;
    /**
     * The number of the last page requested; the starting page counts as 1.
     */
    int page = 1;
    /**
     * The total row count at the last scroll-triggered load, 0 before any.
     */
    private int preLast;
}
