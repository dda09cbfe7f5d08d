/*
 * Fills each navigation drawer row with its DrawerItem's icon and name. The row layout given to
 * the constructor is inflated only when the list has no recycled row to reuse.
 */
package com.dalrivex.dalrivex_android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

//shows each drawer item's icon and name in the given row layout
public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {
    private int layoutResID;

    public CustomDrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems) {
        super(context, layoutResourceID, listItems);
        this.layoutResID = layoutResourceID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is refilled as it is. The layout must contain drawer_icon and
        // drawer_itemName, or the lookups below return null.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(layoutResID, parent, false);
        }
        DrawerItem item = getItem(position);
        ((ImageView) v.findViewById(R.id.drawer_icon)).setImageResource(item.getImgResID());
        ((TextView) v.findViewById(R.id.drawer_itemName)).setText(item.getItemName());
        return v;
    }
}
