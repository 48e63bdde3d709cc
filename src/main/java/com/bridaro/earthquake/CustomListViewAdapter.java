/*
 * Builds the quake list's rows from Element objects. It declares two view types, so the list never
 * recycles a quake row into the ad slot or the slot into a quake row. getView maps each list
 * position back to an element index around the slot.
 */
package com.bridaro.earthquake;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Rows of the quake list. Row 3 is the ad slot, an empty view standing for the banner, so rows
 * after it show the element before their position; the blank element appended last keeps the count.
 */
public class CustomListViewAdapter extends ArrayAdapter<Element> {

    private final int layout;

    public CustomListViewAdapter(Context context, int layout, List<Element> elements) {
        super(context, layout, elements);
        this.layout = layout;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 3 is of type 1; every other row shares type 0 and may reuse any recycled
        // row of the inflated layout.
        return position == 3 ? 1 : 0;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The slot is a plain empty View, and a recycled one is returned as it is.
        if (position == 3)
            return convertView != null ? convertView : new View(getContext());

        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        // Positions after the slot shift back by one. With four quakes plus the blank element,
        // position 4 reads element 3, and position 3 never reaches this line.
        Element element = getItem(position > 3 ? position - 1 : position);

        ((TextView) row.findViewById(R.id.tv_date)).setText(element.getDate());
        ((TextView) row.findViewById(R.id.tv_magnitude)).setText(element.getMagnitude());
        ((TextView) row.findViewById(R.id.tv_deep)).setText(element.getDeep());
        ((TextView) row.findViewById(R.id.tv_latitude)).setText(element.getLatitude());
        ((TextView) row.findViewById(R.id.tv_longitude)).setText(element.getLongitude());
        ((TextView) row.findViewById(R.id.tv_location)).setText(element.getLocation());
        ((ImageView) row.findViewById(R.id.iv_plate)).setImageResource(element.getImage());
        ((TextView) row.findViewById(R.id.tv_plate)).setText(element.getMagnitudePlate());
        return row;
    }
}
