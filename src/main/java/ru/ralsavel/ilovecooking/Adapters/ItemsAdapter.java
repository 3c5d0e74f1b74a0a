/*
 * Binds three parallel lists (times, titles and image URLs) to list rows. Each row is inflated
 * once and then reused through a holder kept in the view's tag. Only the times list goes to the
 * superclass, so its size sets the row count, and the other two lists must be at least as long.
 */
package ru.ralsavel.ilovecooking.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ru.ralsavel.ilovecooking.R;

public class ItemsAdapter extends ArrayAdapter<String>{

    Context context;
    ArrayList<String> times;
    ArrayList<String> imageUrls;
    ArrayList<String> titles;


    public ItemsAdapter(Context ctx,int layout, ArrayList<String> times, ArrayList<String> titles, ArrayList<String> imageUrls){
    	        // Passing times makes getCount return times.size(), and titles and imageUrls are
    	        // read at the same positions in getView.
    	        super(ctx,layout,times);
        this.context = ctx;
        this.times = times;
        this.titles = titles;
        this.imageUrls = imageUrls;
        }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // если мы его только создаем
        if (view == null) {
            // A new row is built only when the list has no recycled view to hand over, and the
            // holder caches the child lookups so later binds skip findViewById.
            view = mInflater.inflate(R.layout.adapter_infolist, null);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.item_list_title);
            holder.bg = (ImageView) view.findViewById(R.id.items_list_img);
            holder.time = (TextView) view.findViewById(R.id.item_list_time);
            holder.icon = (TextView) view.findViewById(R.id.items_list_time_icon);

            // The icon font is read from assets once per newly inflated row, and recycled rows
            // keep the typeface set here.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/icons.ttf");
            holder.icon.setTypeface(tf);
            view.setTag(holder);

        } else {

            holder = (ViewHolder) view.getTag();
        }

        String title = titles.get(position);

        holder.title.setText(title);
        holder.time.setText(times.get(position));
        // Picasso loads asynchronously, and giving it the same ImageView of a recycled row
        // replaces that view's earlier request, so a stale image does not land in the new row.
        Picasso.with(context).load(imageUrls.get(position)).into(holder.bg);

            // Every row gets the same fixed glyph from the icon font, whatever its data.
            holder.icon.setText("z");

        return view;
    }

    private class ViewHolder {
        TextView time;
        TextView title;
        TextView icon;
        ImageView bg;

    }
}
