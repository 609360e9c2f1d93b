/*
 * Binds a caller-owned list of strings to a grid with the view-holder pattern. getView inflates a
 * cell only when no recycled view is offered, and sets the regular typeface once at that point.
 * After that it only rewrites the trimmed text, so reused cells keep their font without looking it
 * up again.
 */
package com.torritra.agenda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.preview.R;

import java.util.List;

/**
 * The interest (or tag) cells of a profile or session grid, one text chip per entry. The list is
 * the caller's own: it may refill it in place and call notifyDataSetChanged.
 */
public class InterestGridAdapter extends BaseAdapter {

    private Context context;
    private List<String> interests;
    private GeneralHelper helper;

    public InterestGridAdapter(Context context, List<String> interests) {
        this.context = context;
        this.interests = interests;
        this.helper = new GeneralHelper(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells, so getView and getItem are never asked for a position
        // in that case.
        return interests == null ? 0 : interests.size();
    }

    @Override
    public Object getItem(int position) {
        return interests.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so after an in-place refill the same slot keeps its id whatever
        // text it now holds.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InterestViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_interest_grid, parent, false);
            holder = new InterestViewHolder(convertView);
            holder.interestText.setTypeface(helper.getTypeface(Utility.FONT_REGULAR));
            convertView.setTag(holder);
        } else {
            holder = (InterestViewHolder) convertView.getTag();
        }
        String interest = interests.get(position);
        // A null entry shows as an empty chip, and surrounding blanks are cut, so " Music "
        // displays as "Music".
        holder.interestText.setText(interest == null ? "" : interest.trim());
        return convertView;
    }

    static class InterestViewHolder {
        TextView interestText;

        InterestViewHolder(View itemView) {
            interestText = itemView.findViewById(R.id.tvInterestName);
        }
    }
}
