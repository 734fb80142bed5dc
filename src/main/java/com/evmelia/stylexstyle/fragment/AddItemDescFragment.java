/*
 * Collects a name and a price for an Item handed in through newInstance and appends that item to
 * the current post of the host PostLookActivity. The Save action that setup puts in the action bar
 * and the keyboard's Done action on the price box both run finishAddItem. finishAddItem checks the
 * text with validateData and then either shows an error dialog or writes the values into the item.
 * It then adds the item to the post's list, hands the post back through updateCurrentPost and
 * returns to the home fragment. parent is assigned in onCreateView, and every later step relies on
 * it.
 */
package com.evmelia.stylexstyle.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.PostLookActivity;
import com.evmelia.stylexstyle.helpers.AdmsTrackingHelper;
import com.evmelia.stylexstyle.models.Item;
import com.evmelia.stylexstyle.models.Post;
import com.evmelia.stylexstyle.utils.AdmsConstants;
import com.evmelia.stylexstyle.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @file AddItemDescFragment.java
 * 
 *       Fragment for entering item details like Name & Price. Can be reached
 *       either after entering an item URL or by skipping the URL step.
 */
public class AddItemDescFragment extends Fragment {

	/**
	 * Set only through newInstance; finishAddItem fills it in and adds it to the post.
	 */
	private Item mCurrentItem;
	/**
	 * The host activity, cast in onCreateView; setup, the keyboard calls and finishAddItem all go
	 * through it.
	 */
	private PostLookActivity parent;
	private EditText mItemNameTxt, mItemPriceTxt;

	public static AddItemDescFragment newInstance(Item currentItem) {
		AddItemDescFragment f = new AddItemDescFragment();
		f.mCurrentItem = currentItem;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AdmsTrackingHelper.track(AdmsConstants.PostALook.NAME_AND_PRICE);
		parent = (PostLookActivity) getActivity();
		return inflater
				.inflate(R.layout.fragment_add_item_desc, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mItemNameTxt = (EditText) view.findViewById(R.id.tv_item_name);
		mItemPriceTxt = (EditText) view.findViewById(R.id.tv_item_price);
		// Only IME_ACTION_DONE is handled; any other action returns false, so the editor's default
		// handling still runs.
		mItemPriceTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView tv, int actionId, KeyEvent e) {
				boolean handled = false;
				switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
					finishAddItem();
					handled = true;
					break;
				}
				return handled;
			}
		});

		Utils.hideSoftKeyboard(parent);

		// toggleSoftInput flips the keyboard's current state, so after the hide above it opens the
		// keyboard again for typing.
		InputMethodManager imm = (InputMethodManager) parent
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		setup();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// setup runs for both values of hidden, so the title and the Save action are set whenever
		// visibility changes.
		setup();
	}

	private void setup() {
		parent.setActionBarTitle(getString(R.string.add_item_title));
		// mSaveListener is a field set when the fragment object is built, so it is already
		// non-null when onResume first runs.
		parent.showRightActionText(getString(R.string.save), mSaveListener);
	}

	/**
	 * Save item details (name and price) to the item object and add it to the
	 * current post. If the name or price is invalid, an error dialog is shown.
	 */
	private void finishAddItem() {
		String itemName = mItemNameTxt.getText().toString();
		String itemPrice = mItemPriceTxt.getText().toString();
		// validateData reads the two boxes again, so the check and the saved values come from the
		// same text.
		if (!validateData()) {
			Dialog d = new AlertDialog.Builder(parent).setTitle("Error")
					.setMessage("Please specify item name and price")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			d.show();
		} else {
			Utils.hideSoftKeyboard(parent);
			mCurrentItem.setName(itemName);
			// validateData has already parsed this same text, so here the parse succeeds; for
			// example "19.99" gives a price of 19.99.
			try {
				double price = Double.parseDouble(itemPrice);
				mCurrentItem.setPrice(price);
			} catch (NumberFormatException ignore) {
			}
			Post post = parent.getCurrentPost();
			List<Item> itemList = post.getItems();
			// A post with no items yet gets a fresh list, and setItems stores it back so the first
			// item is kept.
			if (itemList == null) {
				itemList = new ArrayList<Item>();
			}
			itemList.add(mCurrentItem);
			post.setItems(itemList);
			// The updated post goes back to the activity before the home fragment loads.
			parent.updateCurrentPost(post);
			parent.loadHomeFragment();
		}
	}

	/**
	 * Validate the name/price for null or empty entries and check that the
	 * price is a number.
	 * 
	 * @return boolean
	 */
	private boolean validateData() {
		boolean valid = true;
		String itemName = mItemNameTxt.getText().toString();
		String itemPrice = mItemPriceTxt.getText().toString();
		// Both strings must pass Utils.isValidString before the price is parsed; for example
		// "12,50" makes parseDouble throw, so the data counts as invalid.
		if (!Utils.isValidString(itemName) || !Utils.isValidString(itemPrice)) {
			valid = false;
		} else {
			try {
				Double.parseDouble(itemPrice);
			} catch (NumberFormatException ignore) {
				valid = false;
			}
		}
		return valid;
	}

	private View.OnClickListener mSaveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finishAddItem();
		}
	};
}
