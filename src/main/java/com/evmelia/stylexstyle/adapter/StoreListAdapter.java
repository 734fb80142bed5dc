/*
 * Fills a list with stores for the Post A Look screens. Each recycled or new row gets the store's
 * name and is tagged with that Store, so a click handler can take the store straight from the
 * clicked view.
 */
package com.evmelia.stylexstyle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.PostLookActivity;
import com.evmelia.stylexstyle.models.Store;

import java.util.ArrayList;

/**
 * One row per store, showing its name. Each row's tag is the Store it shows, which
 * AddItemUrlFragment reads on click.
 */
public class StoreListAdapter extends ArrayAdapter<Store> {

	private PostLookActivity parentActivity;

	/**
	 * A null list, as GetStoresRequest gives for an empty body, shows no rows.
	 */
	public StoreListAdapter(PostLookActivity activity, ArrayList<Store> stores) {
		super(activity, R.layout.list_store_row, stores != null ? stores : new ArrayList<Store>());
		parentActivity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Store store = getItem(position);
		// A recycled row is reused as it is. Only a missing row is inflated, without attaching it
		// to the parent, because the list attaches it itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(parentActivity).inflate(R.layout.list_store_row, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvStoreName)).setText(store.getName());
		// The tag is set on every call, not only when the row is inflated. A recycled row still
		// carries the store it showed before.
		convertView.setTag(store);
		return convertView;
	}
}
