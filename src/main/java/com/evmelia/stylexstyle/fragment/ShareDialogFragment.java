/*
 * Offers share actions for either a post (type 300) or a plain item URL (type 301): a Facebook
 * link share, a tweet, a WhatsApp send, copying a link to the clipboard, and reporting the post.
 * getInstance sets type, post and itemUrl directly on the new instance. onCreateView caches the
 * parent activity, and onViewCreated prepares the Facebook share dialog, wires each button and
 * hides Report for type 301. The WhatsApp image path and the report request each create a progress
 * dialog in the shared pd field. Their callbacks dismiss it, and onDestroy dismisses any dialog
 * still showing.
 */
package com.evmelia.stylexstyle.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.BaseActivity;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.helpers.AdmsTrackingHelper;
import com.evmelia.stylexstyle.helpers.ProgressDialogHelper;
import com.evmelia.stylexstyle.helpers.VolleyErrorHelper;
import com.evmelia.stylexstyle.models.Post;
import com.evmelia.stylexstyle.request.ReportPostRequest;
import com.evmelia.stylexstyle.utils.AddWatermarkAsyncTask;
import com.evmelia.stylexstyle.utils.AdmsConstants;
import com.evmelia.stylexstyle.utils.TwitterShare;
import com.evmelia.stylexstyle.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class ShareDialogFragment extends DialogFragment {
	Post post;
	String itemUrl;
	/**
	 * The branches for type 300 read post, and the branches for type 301 read itemUrl.
	 */
	int type;
	BaseActivity parent;
	/**
	 * This field is reassigned by the WhatsApp and report paths, and callbacks dismiss whichever
	 * dialog was stored last.
	 */
	ProgressDialogHelper pd;

	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");

	private View.OnClickListener mTwitterClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Type 300 tweets the caption plus the post URL with the "tw" traffic suffix appended,
			// and records a tracking event through the listener. Any other type tweets itemUrl
			// alone.
			TwitterShare share = new TwitterShare(parent);

			// Only the type 300 branch registers a listener, and it records a tracking event only
			// when the tweet was sent.
			if (type == 300) {
				share.sendTweet(post.getCaption(), Utils.appendTrafficTrackURL("tw", post.getStylexstyleURL()));
				share.setTweetListener(new TwitterShare.TweetListener() {
					@Override
					public void onSendTweet(int resultCode) {
						if (resultCode == TwitterShare.TWEET_SENT) {
							AdmsTrackingHelper.track(AdmsConstants.Photo.shareTwitter(post.getCaption()), true);
						}
					}
				});
			} else {
				share.sendTweet(itemUrl);
			}

			dismiss();
		}
	};

	private View.OnClickListener mWhatsappClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (checkIfWhatsappIsInstalled()) {
				final Intent waIntent = new Intent(Intent.ACTION_SEND);
				waIntent.setPackage("com.whatsapp");

				if (waIntent != null) {
					// Type 301 shares itemUrl as plain text. Type 300 downloads the photo,
					// watermarks it in the background, saves it as a PNG and shares the file URI.
					if (type == 301) {
						String text = itemUrl;
						waIntent.setType("text/plain");
						waIntent.putExtra(Intent.EXTRA_TEXT, text);
						startActivity(Intent.createChooser(waIntent,"Share with"));
					}else if (type == 300) {
						waIntent.setType("image/*");

						pd = new ProgressDialogHelper(parent);
						pd.show();

						// Volley's ImageLoader can call onResponse first with a null bitmap and
						// isImmediate true before the download finishes, then again with the
						// image; the null check ignores that first call.
						StyleXStyleApplication.mImageLoader.get(post.getPhotoUrl(), new ImageLoader.ImageListener() {
			        		public void onErrorResponse(VolleyError error) {
			        			pd.dismiss();
			        		}

			        		public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
			        			Bitmap shareImage = imageContainer.getBitmap();

			        			if(shareImage != null) {
			        				AddWatermarkAsyncTask.WatermarkCreated bitmapCreated = new AddWatermarkAsyncTask.WatermarkCreated() {

				        				@Override
				        				public void onSuccess(Bitmap watermarkBitmap) {
				        					try {
				        						// The file name is fixed, so each share overwrites
				        						// the previous image. The quality value 85 is
				        						// ignored for lossless PNG.
				        						File file = new File(Utils.createPictureFolder(), "whatspp" + ".png");
				        						OutputStream fOut = new FileOutputStream(file);
				        						watermarkBitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
				        						fOut.flush();
				        						fOut.close();
				        						// The dialog is dismissed once the file is written,
				        						// and the catch dismisses it too so a write failure
				        						// does not leave it showing.
				        						pd.dismiss();

				        						Uri uri = Uri.fromFile(file);
				        						waIntent.putExtra(Intent.EXTRA_STREAM, uri);
				        						parent.startActivity(Intent.createChooser(waIntent,"Share with"));
				        					} catch (Exception e) {
				        						e.printStackTrace();
				        						pd.dismiss();
				        					}
				        				}
				        			};

				        			AddWatermarkAsyncTask task = new AddWatermarkAsyncTask(parent, shareImage, bitmapCreated);
				        			task.execute();
			        			}

			        		}
			        		}
						);
						// This tracking event fires when the download starts, not after the share
						// completes.
						AdmsTrackingHelper.track(AdmsConstants.Photo.shareWhatsapp(post.getCaption()), true);
					}
                }
			} else {
				Toast.makeText(parent, "Whatsapp is not installed on this device", Toast.LENGTH_SHORT).show();
			}

		}
	};

	private View.OnClickListener mCopyURLClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (type == 300) {
				AdmsTrackingHelper.track(AdmsConstants.Photo.copyUrl(post.getCaption()), true);
			}

			ClipboardManager clipboard = (ClipboardManager) parent.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = null;
			// Type 300 copies the post URL without the traffic suffix that the Twitter and
			// Facebook paths append.
			if (type == 300) {
				clip = ClipData.newPlainText("URL", post.getStylexstyleURL());
			} else if (type == 301) {
				clip = ClipData.newPlainText("URL", itemUrl);
			}
			clipboard.setPrimaryClip(clip);
			
			Toast toast = Toast.makeText(parent, "Copied", Toast.LENGTH_SHORT);
			toast.show();

			// Closing with state loss allowed still works if the activity has already saved its
			// state.
			dismissAllowingStateLoss();
		}
	};

	private View.OnClickListener mReportClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only a type 300 dialog with a post sends a report; for type 301 the button is
			// already hidden in onViewCreated.
			if (type == 300 && post != null) {
				pd = new ProgressDialogHelper(parent);
				pd.show();

				ReportPostRequest request = new ReportPostRequest(
						post.getId(), mReportListener, mErrorListener);
				StyleXStyleApplication.mRequestQueue.add(request);
			}
		}
	};

	private Response.Listener<Boolean> mReportListener = new Response.Listener<Boolean>() {
		@Override
		public void onResponse(Boolean status) {
			pd.dismiss();
			// A false status dismisses the dialog without any message.
			if (status) {
				Toast.makeText(parent, "Post successfully reported", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			// Only the report request uses this listener; the image download has its own error
			// callback.
			VolleyErrorHelper.handleError(error, parent.getFragmentManager());
		}
	};

	public static ShareDialogFragment getInstance(int type, Post post,
			String itemUrl) {
		ShareDialogFragment dialog = new ShareDialogFragment();
		dialog.post = post;
		dialog.type = type;
		dialog.itemUrl = itemUrl;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Window features have to be requested before content is added, which DialogFragment does
		// after this method returns.
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// We have to call this here to remove dialog title
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null) {
			// The dialog window exists by onStart, so it is stretched to full width here, with
			// height wrapping the content.
			getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parent = (BaseActivity) getActivity();

		View view = inflater.inflate(R.layout.fragment_share_dialog, container,
				false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// shareDialog must exist before the Facebook button can be clicked, so it is created
		// before the buttons are wired.
		initFacebookShare();
		View btFacebook = view.findViewById(R.id.btFacebook);
		View btTwitter = view.findViewById(R.id.btTwitter);
		View btWhatsapp = view.findViewById(R.id.btWhatsapp);
		View btCopyUrl = view.findViewById(R.id.btCopyURL);
		TextView btReport = (TextView) view.findViewById(R.id.btReport);

		btFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToFb();
			}
		});
		btTwitter.setOnClickListener(mTwitterClickListener);

		btWhatsapp.setOnClickListener(mWhatsappClickListener);

		btCopyUrl.setOnClickListener(mCopyURLClickListener);

		btReport.setOnClickListener(mReportClickListener);

		if (type == 301) {
			btReport.setVisibility(View.GONE);
		}
	}

	private void initFacebookShare() {
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager,
				new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						// This event is recorded for every type; the caption-based event is
						// recorded separately by trackShareFbSuccessfully.
						Toast.makeText(parent, "Share to Facebook successfully", Toast.LENGTH_SHORT).show();
						AdmsTrackingHelper.track(AdmsConstants.PostALook.FACEBOOK_SHARE);
					}

					@Override
					public void onCancel() {
						// Cancel and error show the same message.
						Toast.makeText(getActivity(), R.string.share_facebook_unsuccess, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(FacebookException e) {
						Toast.makeText(getActivity(), R.string.share_facebook_unsuccess, Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void shareToFb() {
		ShareLinkContent linkContent;

		// The whole method does nothing unless the share dialog can be shown. Type 300 needs a
		// post; type 301 uses only itemUrl.
		if (ShareDialog.canShow(ShareLinkContent.class) && (post != null || type == 301)) {
			if (type == 300) {
				// Shares the caption as a quote, the photo as the preview image and the post URL
				// with the "fb" traffic suffix.
				linkContent = new ShareLinkContent.Builder()
						.setQuote(post.getCaption())
						.setImageUrl(Uri.parse(post.getPhotoUrl()))
						.setContentUrl(Uri.parse(Utils.appendTrafficTrackURL("fb", post.getStylexstyleURL())))
						.build();
				shareDialog.show(linkContent);
			} else if (type == 301) {
				linkContent = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(itemUrl))
						.build();

				shareDialog.show(linkContent);
			}
		}
	}
	
	/**
	 * Checks whether the Whatsapp app is installed on the device.
	 * @return true if Whatsapp is installed, otherwise false
	 */
	private boolean checkIfWhatsappIsInstalled() {
		boolean isWhatsappInstalled = false;
		try {
			// getApplicationInfo throws NameNotFoundException when the package is absent, which
			// leaves the flag false; the returned info itself is never used.
			parent.getPackageManager().getApplicationInfo("com.whatsapp", 0);
			isWhatsappInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		
		return isWhatsappInstalled;
	}

	public void trackShareFbSuccessfully() {
		// The event is recorded only for type 300 and reads the post caption, so post must be set.
		if (type == 300) {
			AdmsTrackingHelper.track(AdmsConstants.Photo.shareFb(post.getCaption()), true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a progress dialog left showing by a download or report that had not finished.
		if (pd != null)
			pd.dismiss();
	}
}
