/*
 * Shows recipe steps from three parallel lists: titles, image URLs and descriptions. Each row has
 * a title, a description and an optional picture. The image list goes to the superclass, so its
 * size sets the row count, and a step whose image URL is empty has its picture hidden.
 */
package ru.ralsavel.ilovecooking.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ru.ralsavel.ilovecooking.R;

public class StepsAdapter extends ArrayAdapter<String>{

    Context context;
    ArrayList<String> descs;
    ArrayList<String> imgs;
    ArrayList<String> titles;

    public StepsAdapter(Context ctx,int layout, ArrayList<String> step_titles, ArrayList<String> step_imgs_urls, ArrayList<String> step_descriptions){
        // The parameter order is titles, images, descriptions, and the image list is the one that
        // sets the row count.
        super(ctx,layout,step_imgs_urls);
        this.context = ctx;
        this.titles = step_titles;
        this.imgs = step_imgs_urls;
        this.descs = step_descriptions;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // если мы его только создаем
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_steps, null);
            holder = new ViewHolder();
            holder.txtDesc = (TextView) convertView.findViewById(R.id.step_desc);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.step_title);
            holder.imageView = (ImageView) convertView.findViewById(R.id.step_img);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtDesc.setText(descs.get(position));
        holder.txtTitle.setText(titles.get(position));
        // An empty string marks a step with no picture.
        if (imgs.get(position).length() == 0)
        {holder.imageView.setVisibility(View.GONE);}
        else
        { holder.imageView.setVisibility(View.VISIBLE);
          // Setting VISIBLE here is needed because a recycled row may have been hidden by the
          // empty-URL branch.
          Picasso.with(context).load(imgs.get(position)).into(holder.imageView);}

        return convertView;
    }

    private class ViewHolder {
        TextView txtDesc;
        TextView txtTitle;
        ImageView imageView;

    }
}
