/*
 * Shows the site's recipe categories as a list and opens the tapped one. onCreate wires the row
 * click handler and then calls Get, which fetches the category page asynchronously with OkHttp. On
 * a successful response the network thread hands the body to Parse, which scans the markup into
 * MainReceiptes items and posts back to the UI thread to build a MainRecieptsAdapter from four
 * parallel lists. A connection failure shows a toast, while a non-success status is only logged.
 * Tapping a row starts ItemsList with the row's address in the extra "u".
 */
package ru.ralsavel.ilovecooking.Views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.ralsavel.ilovecooking.Adapters.MainRecieptsAdapter;
import ru.ralsavel.ilovecooking.Helpers.Arrays;
import ru.ralsavel.ilovecooking.Helpers.Domain;
import ru.ralsavel.ilovecooking.Helpers.Enums;
import ru.ralsavel.ilovecooking.R;

public class MainActivity extends AppCompatActivity {

    ListView lst;
    OkHttpClient client = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        lst = (ListView) findViewById(R.id.main_list_view);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter keeps the row's address as the content description of main_receipte_obj.
                Intent intent = new Intent(MainActivity.this, ItemsList.class);
                // ItemsList reads this address from "u"; MainActivityTest checks that the second
                // row's address arrives under that key.
                intent.putExtra("u", view.findViewById(R.id.main_receipte_obj).getContentDescription().toString());
                startActivity(intent);
            }
        });
        // Called after the listener is set; the list has no adapter until a response has been
        // parsed.
        Get();
    }

    public void Get() {
        Request request = new Request.Builder()
                .url(Enums.Domain.Get())
                .build();
        // enqueue returns at once and runs both callbacks on OkHttp's own thread, which is why the
        // toast below and the adapter in Parse are posted with runOnUiThread.
        client.newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException ioe) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, R.string.error_intent, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // An HTTP error such as a 404 is only logged, so the list keeps no adapter
                        // and no toast appears.
                        if (!response.isSuccessful()) {
                            Log.e("MAIN", response.toString());
                        } else {
                            try {
                                // string() reads the whole body; an IOException while reading is
                                // logged and Parse is never reached.
                                Parse(response.body().string());
                            } catch (IOException e) {
                                Log.e("MAIN", e.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Runs on the network thread. Each category is '<a href="/a/"><img src="IMG">...title">Name<...count">N<'.
     */
    public void Parse(String res) {
        // Final so the Runnable posted at the end can read it after Parse returns.
        final ArrayList<Arrays.MainReceiptes> items = new ArrayList<Arrays.MainReceiptes>();
        try {
            String a = res;
            // Each pass consumes one anchor: the search text a is cut to the rest after that
            // anchor's count, so the loop ends when no anchor is left.
            while (a.contains("<a href=\"")) {
                Arrays.MainReceiptes item = new Arrays.MainReceiptes();
                int i = a.indexOf("<a href=\"");
                // 9 is the length of the opening anchor marker, so d starts at the first character
                // of the href value.
                String d = a.substring(i).substring(9);
                i = d.indexOf("\"");
                // The href is relative, so it is prefixed with Domain.Get(); for href "/a/" the
                // URL is Domain.Get() + "/a/".
                item.URL = Domain.Get() + d.substring(0, i);
                i = d.indexOf("src=\"");
                // 5 skips the src marker and its quote; IMG keeps the address exactly as written
                // in the page.
                d = d.substring(i).substring(5);
                i = d.indexOf("\"");
                item.IMG = d.substring(0, i);
                i = d.indexOf("title\">");
                // 7 is the length of the title marker, so TITLE runs from there to the next '<'.
                d = d.substring(i).substring(7);
                i = d.indexOf("<");
                item.TITLE = d.substring(0, i);
                i = d.indexOf("count\">");
                // The count marker is also 7 characters long.
                d = d.substring(i).substring(7);
                i = d.indexOf("<");
                item.COUNT = d.substring(0, i);
                // a resumes at the '<' after the count, so the next indexOf finds the following
                // anchor rather than this one again.
                a = d.substring(i);
                items.add(item);
            }
        } catch (Exception e) {
            // If an anchor lacks the src, title or count marker, indexOf gives -1 and substring
            // throws. The scan then stops here, and the items added before it are still shown.
            Log.e("MAIN", e.getMessage());
        }

        // Runs even when nothing was parsed, so a successful response always leaves the list with
        // an adapter, possibly empty.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The items are split into four lists that share indices, because the adapter's
                // constructor takes count, title, image and address lists separately.
                ArrayList<String> counts = new ArrayList<String>();
                ArrayList<String> titles = new ArrayList<String>();
                ArrayList<String> imageUrls = new ArrayList<String>();
                ArrayList<String> urls = new ArrayList<String>();
                for (Arrays.MainReceiptes item : items) {
                    counts.add(item.COUNT);
                    titles.add(item.TITLE);
                    imageUrls.add(item.IMG);
                    urls.add(item.URL);
                }
                lst.setAdapter(new MainRecieptsAdapter(MainActivity.this, R.layout.adapter_main_receiptes, counts, titles, imageUrls, urls));
            }
        });
    }
}
