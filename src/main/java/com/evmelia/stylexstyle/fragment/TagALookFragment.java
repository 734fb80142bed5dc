/*
 * Lets the user pick a gallery photo, crop it to a square, and manage the tagged items of the post
 * held by the parent PostLookActivity. The pick result is a content Uri; it is turned into a file
 * path, handed to CropImage, and the cropped file's path is stored on the post and shown with
 * Picasso. Items are read from the same post and drawn as rows, and each delete updates both the
 * post and the rows. The post lives in the parent activity, so each change is written back through
 * updateCurrentPost. The Next action moves to PostFragment only once at least one item exists.
 */
package com.evmelia.stylexstyle.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.PostLookActivity;
import com.evmelia.stylexstyle.helpers.AdmsTrackingHelper;
import com.evmelia.stylexstyle.models.Item;
import com.evmelia.stylexstyle.models.Post;
import com.evmelia.stylexstyle.utils.AdmsConstants;
import com.evmelia.stylexstyle.utils.Utils;
import com.squareup.picasso.Picasso;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.util.List;

public class TagALookFragment extends Fragment implements OnClickListener {
	/**
	 * Set in onCreateView, so every later callback, including onViewCreated, depends on it being
	 * non-null.
	 */
	private PostLookActivity parent;

	private ImageView mPhotoIv;
	private LinearLayout mItemsLl;
	private View mAddItemBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parent = (PostLookActivity) getActivity();
		return inflater.inflate(R.layout.fragment_tag_a_look, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPhotoIv = (ImageView) view.findViewById(R.id.iv_photo);
		mItemsLl = (LinearLayout) view.findViewById(R.id.ll_items);

		view.findViewById(R.id.tv_pick_photo).setOnClickListener(this);

		mAddItemBtn = view.findViewById(R.id.btn_add_item);
		mAddItemBtn.setOnClickListener(this);

		// With no stored photo path, the gallery opens as soon as the view exists; otherwise the
		// path written after an earlier crop is shown again.
		if (!Utils.isValidString(parent.getCurrentPost().getPhotoUrl())) {
			pickPhoto();
		} else {
			loadPhoto(parent.getCurrentPost().getPhotoUrl());
		}
		loadItems();
	}

	private void pickPhoto() {
		Intent openGalleryIntent = new Intent(Intent.ACTION_PICK);
		openGalleryIntent.setType("image/*");
		// Asks the picker for on-device content only, since the crop step later needs a real file
		// path from the media store.
		openGalleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		Intent chooser = Intent.createChooser(openGalleryIntent, getString(R.string.choose_photo_title));
		// The chosen image comes back in onActivityResult under REQUEST_CODE_PICK_PHOTO.
		startActivityForResult(chooser, REQUEST_CODE_PICK_PHOTO);
	}

	private void loadPhoto(String filePath) {
		// The argument is loaded as a local File, so the post's photo URL field holds a file path
		// here.
		Picasso.with(parent)
				.load(new File(filePath))
				.noFade()
				.into(mPhotoIv);
	}

	private void loadItems() {
		// Clearing first means a repeat call redraws the rows instead of adding a second copy.
		mItemsLl.removeAllViews();
		List<Item> items = parent.getCurrentPost().getItems();
		LayoutInflater inflater = LayoutInflater.from(parent);
		if (items != null) {
			for (int i = 0, j = items.size(); i < j; i++) {
				mItemsLl.addView(getItemView(inflater, items.get(i), i));
			}
		}
	}

	private View getItemView(LayoutInflater inflater, Item item, int position) {
		View view = inflater.inflate(R.layout.list_item_item, mItemsLl, false);
		// The Item is kept on the row so a delete can find it without positions;
		// List.remove(Object) later removes the first equal entry.
		view.setTag(item);
		TextView itemInfoTv = (TextView) view.findViewById(R.id.tv_item_info);
		View deleteItemBtn = view.findViewById(R.id.tv_delete_item);
		// The item's name and price fill a string resource whose markup Html.fromHtml renders.
		String html = getString(R.string.item_info_template, item.getName(), item.getPrice());
		itemInfoTv.setText(Html.fromHtml(html));
		// the delete button carries its row view, the row view carries its item
		deleteItemBtn.setTag(view);
		deleteItemBtn.setOnClickListener(mDeleteItemListener);
		return view;
	}

	private OnClickListener mDeleteItemListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Nothing is removed until the user confirms with OK.
			Dialog dialog = new AlertDialog.Builder(parent).setTitle("Warning")
					.setMessage("Are you sure you want to delete this item?")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							View viewToDelete = (View) v.getTag();
							Post post = parent.getCurrentPost();
							// Removes the item from the post first and writes the post back, then
							// removes only this row, leaving the other rows in place.
							post.getItems().remove(viewToDelete.getTag());
							parent.updateCurrentPost(post);
							mItemsLl.removeView(viewToDelete);
							mItemsLl.requestLayout();
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.create();
			dialog.show();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The action bar belongs to the parent and other screens change it, so the title and Next
		// action are set again on each resume.
		setup();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			setup();
		} else {
			// Hiding removes the right action text so the Next listener does not stay on another
			// screen.
			parent.hideRightActionText();
		}
	}

	private void setup() {
		parent.setActionBarTitle(getString(R.string.tag_a_look_title));
		parent.showRightActionText(getString(R.string.next), mNextClickListener);
	}

	private OnClickListener mNextClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A null or empty item list shows a toast and keeps the user here.
			if (parent.getCurrentPost().getItems() == null || parent.getCurrentPost().getItems().isEmpty()) {
				Toast.makeText(parent.getApplicationContext(), "You must add an item first", Toast.LENGTH_SHORT)
						.show();
			} else {
				parent.loadFragment(new PostFragment());
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Only the pick-photo text and the add-item button register this listener.
		switch (v.getId()) {
			case R.id.tv_pick_photo:
				pickPhoto();
				break;
			case R.id.btn_add_item:
				parent.loadFragment(new AddItemUrlFragment());
				break;
			default:
				break;
		}
	}

	private String getRealPathFromUri(Uri photoUri) {
		String realPath = null;
		String[] columns = { MediaStore.Images.Media.DATA };
		// The DATA column holds the image's file path; only the first row is read.
		Cursor cursor = MediaStore.Images.Media.query(parent.getContentResolver(), photoUri, columns);
		// A provider that cannot answer (no cursor) or an empty cursor leaves the path null.
		if (cursor != null && cursor.moveToFirst()) {
			realPath = cursor.getString(0);
		}
		// Closed whenever a cursor exists, including when it was empty.
		if (cursor != null) cursor.close();
		return realPath;
	}

	private void updateMedia(String filepath) {
		MediaScannerConnection.scanFile(parent.getApplicationContext(), new String[] { filepath },
				null, null);
	}

	private void requestCrop(Uri photoUri) {
		// The crop writes to a new file from Utils, not over the picked photo.
		File outputFile = Utils.getNextPictureFile();
		String imagePath = getRealPathFromUri(photoUri);
		// If no output file is available or the photo has no path, no crop starts and the picked
		// photo is dropped without notice.
		if (outputFile != null && imagePath != null) {
			Intent cropImageIntent = new Intent(parent, CropImage.class);
			cropImageIntent.putExtra("image-path", imagePath);
			cropImageIntent.putExtra("output-path", outputFile.getAbsolutePath());
			// The crop is held to a 1:1 ratio and scaled to 1600 by 1600 pixels.
			cropImageIntent.putExtra("scale", true);
			cropImageIntent.putExtra("aspectX", 1);
			cropImageIntent.putExtra("aspectY", 1);
			cropImageIntent.putExtra("outputX", 1600);
			cropImageIntent.putExtra("outputY", 1600);
			startActivityForResult(cropImageIntent, REQUEST_CODE_CROP_IMAGE);
		}
	}
	
	/**
	 * Both results arrive in onActivityResult; these codes tell them apart.
	 */
	private static final int REQUEST_CODE_PICK_PHOTO = 0;
	private static final int REQUEST_CODE_CROP_IMAGE = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_PICK_PHOTO:
					// The pick result is not stored; its Uri only starts the crop.
					requestCrop(data.getData());
					break;
				case REQUEST_CODE_CROP_IMAGE:
					AdmsTrackingHelper.track(AdmsConstants.PostALook.TAG_THIS_LOOK);
					// The path given as output-path is read back, scanned so the media store lists
					// the new file, saved on the post and shown.
					String cropImagePath = data.getStringExtra("output-path");
					updateMedia(cropImagePath);
					Post post = parent.getCurrentPost();
					post.setPhotoUrl(cropImagePath);
					parent.updateCurrentPost(post);
					loadPhoto(cropImagePath);
					break;
				default:
					break;
			}
		} else if (!Utils.isValidString(parent.getCurrentPost().getPhotoUrl())) {
			// cancelled without any photo yet: leave the screen
			parent.onBackPressed();
		}
	}
}
