/*
 * Builds category tiles from four parallel lists: counts, titles, image URLs and link URLs. Each
 * row shows the count and the upper-cased title, and Picasso loads the image into it. The row's
 * icon glyph is picked by matching the upper-cased title against fixed category names. The link
 * URL is not shown; it is stored as the content description of the row's container.
 */
package ru.ralsavel.ilovecooking.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ru.ralsavel.ilovecooking.R;

public class MainRecieptsAdapter extends ArrayAdapter<String>{

    Context context;
    ArrayList<String> counts;
    ArrayList<String> imageUrls;
    ArrayList<String> titles;
    ArrayList<String> urls;

    public MainRecieptsAdapter(Context ctx,int layout, ArrayList<String> counts, ArrayList<String> titles, ArrayList<String> imageUrls, ArrayList<String> urls){
        // counts sets the row count, so titles, imageUrls and urls need at least as many entries
        // or getView throws IndexOutOfBoundsException.
        super(ctx,layout,counts);
        this.context = ctx;
        this.counts = counts;
        this.titles = titles;
        this.imageUrls = imageUrls;
        this.urls = urls;

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // если мы его только создаем
        if (view == null) {
            view = mInflater.inflate(R.layout.adapter_main_receiptes, null);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.main_receipte_title);
            holder.bg = (ImageView) view.findViewById(R.id.main_receipte_img);
            holder.count = (TextView) view.findViewById(R.id.main_receipte_count);
            holder.icon = (TextView) view.findViewById(R.id.main_receipte_icon);

            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/icons.ttf");
            holder.icon.setTypeface(tf);
            // Despite its name, url holds the row's container layout, which carries the link text
            // set later.
            holder.url = (RelativeLayout) view.findViewById(R.id.main_receipte_obj);

            view.setTag(holder);

        } else {

            holder = (ViewHolder) view.getTag();
        }

        // Upper-casing happens before both display and matching, so for example "Супы" is shown as
        // "СУПЫ" and takes the "СУПЫ" case below.
        String title = titles.get(position).toUpperCase();

        holder.count.setText(counts.get(position));
        holder.title.setText(title);
        // Because this runs on every bind, a recycled row always carries the link of the position
        // it now shows.
        holder.url.setContentDescription(urls.get(position));
       Picasso.with(context).load(imageUrls.get(position)).into(holder.bg);

        // A title with no matching case shows no glyph, so a recycled row drops the one it last
        // showed.
        switch (title){
            case "ГОРЯЧИЕ":
                holder.icon.setText("q");
                break;
            case "САЛАТ":
                holder.icon.setText("w");
                break;
            case "ЗАКУСКА":
                holder.icon.setText("e");
                break;
            case "СУПЫ":
                holder.icon.setText("r");
                break;
            case "ВЫПЕЧКА":
                holder.icon.setText("t");
                break;
            case "ДЕСЕРТ":
                holder.icon.setText("y");
                break;
            case "НАПИТКИ":
                holder.icon.setText("u");
                break;
            case "СОУСЫ":
                holder.icon.setText("i");
                break;
            default:
                holder.icon.setText("");
        }

        return view;
    }

    private class ViewHolder {
        TextView count;
        TextView title;
        TextView icon;
        ImageView bg;
        RelativeLayout url;

    }
}
