/*
 * Binds Tags items to list_tags rows, showing each name with a leading '#' and storing the Tags
 * object as the row's tag.
 */
package com.evmelia.stylexstyle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.models.Tags;

import java.util.List;

public class FindALookAdapter extends ArrayAdapter<Tags> {
	
	Context mContext;

	public FindALookAdapter(Context context, List<Tags> tags) {
		super(context, R.layout.list_tags, tags);
		mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		
		// Every call inflates a new row, and convertView is ignored.
		View vi = mInflater.inflate(R.layout.list_tags, null);
		
		TextView tvTag = (TextView)vi.findViewById(R.id.tvTag);
		
		Tags tag = appendHash(position);
		
		tvTag.setText(tag.getName());
		vi.setTag(tag);
		
		return vi;
	}
	
	private Tags appendHash(int position) {
		
		Tags tag = getItem(position);
		
		// The name must be non-empty for charAt(0). The prefix is written back into the list item,
		// and this check stops repeated binds from adding a second '#', so 'denim' becomes
		// '#denim' once.
		if (tag.getName().charAt(0) != '#') {
			tag.setName("#" + tag.getName());
		}
		
		return tag;
	}

}
