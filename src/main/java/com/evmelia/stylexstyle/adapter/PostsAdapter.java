/*
 * Binds a list of Post objects to feed rows. getView reuses or inflates a row, caches its views in
 * a PostHolder, and then fills the header, photos, hashtag-linked caption, tagged items, likes
 * line and latest comments through private setup helpers. Likes are updated optimistically: a like
 * or unlike request goes to the shared Volley queue, then the Post itself is changed and the love
 * button and likes line are rebuilt in place. Actions that need an account start LoginActivity
 * from the host fragment while the application has no access token. The adapter changes the Post
 * objects it holds, so a later rebind shows those local changes.
 */
package com.evmelia.stylexstyle.adapter;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.BaseCustomActionbarActivity;
import com.evmelia.stylexstyle.CommentActivity;
import com.evmelia.stylexstyle.LoginActivity;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.custom_views.RoundedImageView;
import com.evmelia.stylexstyle.custom_views.SquareNetworkImageView;
import com.evmelia.stylexstyle.fragment.PostAndTagPostsFragment;
import com.evmelia.stylexstyle.fragment.ShareDialogFragment;
import com.evmelia.stylexstyle.fragment.UserListFragment;
import com.evmelia.stylexstyle.fragment.UserProfileFragment;
import com.evmelia.stylexstyle.fragment.WebFragment;
import com.evmelia.stylexstyle.helpers.AdmsTrackingHelper;
import com.evmelia.stylexstyle.helpers.TypefaceSpanHelper;
import com.evmelia.stylexstyle.models.Comment;
import com.evmelia.stylexstyle.models.Item;
import com.evmelia.stylexstyle.models.Post;
import com.evmelia.stylexstyle.models.Tags;
import com.evmelia.stylexstyle.models.User;
import com.evmelia.stylexstyle.request.LikePostRequest;
import com.evmelia.stylexstyle.request.UnlikePostRequest;
import com.evmelia.stylexstyle.request.UpdateItemClickCountRequest;
import com.evmelia.stylexstyle.utils.AdmsConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the caller's post list through ArrayAdapter; the like and comment handlers change those
 * Post objects in place, so their likers, counts and comments are what every later bind renders.
 */
public class PostsAdapter extends ArrayAdapter<Post> {

    /**
     * Passed as the retry count to DefaultRetryPolicy for the item click-count request, along with
     * the default timeout and backoff.
     */
    private final int MAX_RETRY_UPDATE_ITEM_COUNT = 3;
    /**
     * Likes threshold: at or below this total the likes line names the likers, and above it the
     * line shows only a count that opens the full liker list.
     */
    private final int NUMBER_OF_LIKER_TO_SHOW_NAME = 2;
    /**
     * How many of the newest comments are shown inline; a server total above it also shows the
     * "view all" link.
     */
    private final int MAX_VISIBLE_COMMENTS = 2;
    BaseCustomActionbarActivity parentActivity;
    Fragment mHostFragment;
    /**
     * Built once from the activity and reused to inflate post rows, item rows and comment rows.
     */
    LayoutInflater layoutInflater;

    /**
     * The activity supplies resources and fragment navigation; the fragment is passed to
     * startActivityFromFragment so login and comment results go back to it.
     */
    public PostsAdapter(BaseCustomActionbarActivity activity, Fragment fragment, List<Post> postList) {
        super(activity, R.layout.posts_row, postList);
        mHostFragment = fragment;
        parentActivity = activity;
        layoutInflater = LayoutInflater.from(parentActivity);
    }

    /**
     * Caches a row's view lookups so a recycled row needs no findViewById calls; it is stored as
     * the row's tag and also as the love button's tag.
     */
    public class PostHolder {
        public int postId;
        public RoundedImageView ivProfilePhoto;
        public SquareNetworkImageView ivPostPhoto;
        public TextView tvUserName, tvPostTime, tvCaption, tvLikes, tvViewAllComments;
        public LinearLayout commentsContainer, itemsContainer, likesContainer;
        public View divider;
        public TextView lovePost, sharePost, commentPost;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Post post = getItem(position);
        PostHolder holder;
        // A non-null convertView is a recycled row that already carries its PostHolder as tag, so
        // only new rows are inflated and looked up.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.posts_row, null);
            holder = new PostHolder();

            holder.ivProfilePhoto = (RoundedImageView) convertView.findViewById(R.id.iv_profile_photo);
            holder.ivPostPhoto = (SquareNetworkImageView) convertView.findViewById(R.id.iv_post_photo);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.tvPostTime = (TextView) convertView.findViewById(R.id.tvPostTime);
            holder.tvCaption = (TextView) convertView.findViewById(R.id.tv_caption);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.itemsContainer = (LinearLayout) convertView.findViewById(R.id.ll_items);
            holder.likesContainer = (LinearLayout) convertView.findViewById(R.id.ll_likes);
            holder.tvLikes = (TextView) convertView.findViewById(R.id.tv_likes);

            holder.commentsContainer = (LinearLayout) convertView.findViewById(R.id.ll_comments);
            holder.tvViewAllComments = (TextView) convertView.findViewById(R.id.tv_view_all_comments);
            holder.lovePost = (TextView) convertView.findViewById(R.id.lovePost);
            holder.sharePost = (TextView) convertView.findViewById(R.id.sharePost);
            holder.commentPost = (TextView) convertView.findViewById(R.id.commentPost);

            // Lets the love click handler get this row's holder back from the clicked view in
            // handleLoveClick.
            holder.lovePost.setTag(holder);

            convertView.setTag(holder);
        } else {
            holder = (PostHolder) convertView.getTag();
        }

        // reset nullable view
        holder.likesContainer.setVisibility(View.GONE);
        // A recycled row may still show the last post's likes or comments; setupLikes and
        // setupComments make these visible again only when this post has data.
        holder.commentsContainer.setVisibility(View.GONE);

        // set PostId
        holder.postId = post.getId();
        holder.tvUserName.setText(post.getPostFrom().getName());
        // The published date is in seconds and DateUtils expects milliseconds, so 1000 becomes
        // 1,000,000 ms before it is compared with the current time.
        holder.tvPostTime.setText(DateUtils.getRelativeTimeSpanString(post.getPublishedDate() * 1000L, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));

        // Listeners are set again on every bind so that a recycled row opens the profile of the
        // post it now shows, not an earlier one.
        holder.tvUserName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                parentActivity.loadFragment(UserProfileFragment.getInstance(post.getPostFrom().getId(), false));
            }
        });

        holder.ivProfilePhoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                parentActivity.loadFragment(UserProfileFragment.getInstance(post.getPostFrom().getId(), false));
            }
        });

        holder.ivProfilePhoto.setImageUrl(post.getPostFrom().getProfilePhotoUrl(), StyleXStyleApplication.mImageLoader);
        holder.ivPostPhoto.setImageUrl(post.getPhotoUrl(), StyleXStyleApplication.mImageLoader);

        // Makes a liked post's likers list include the current user, e.g. liked with likers [B]
        // becomes [B, current user], and a null list becomes a new list.
        if (post.isLiked()) {
            // make sure the current user is among the likers
            displaySelf(post);
        }

        setupLove(post.isLiked(), holder);

        // Each handler closes over this bind's post, so a click changes the Post that the row
        // shows at that moment.
        holder.lovePost.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The result is ignored: handleLoveClick has already changed the post and the row,
                // and errors go to the shared no-op mErrorListener.
                final Listener<Boolean> mLikeResponseListener = new Listener<Boolean>() {

                    @Override
                    public void onResponse(Boolean result) {
                        // do nothing. All update is optimistic
                    }

                };

                // With no access token, LoginActivity is started from the host fragment with
                // request code 517, the code the other login-gated clicks here also use.
                if (StyleXStyleApplication.accessToken == null) {
                    Intent loginIntent = new Intent(parentActivity, LoginActivity.class);
                    parentActivity.startActivityFromFragment(mHostFragment, loginIntent, 517);
                } else {
                    // The request is chosen from the liked state before handleLoveClick flips it;
                    // calling handleLoveClick first would send the opposite request.
                    if (!post.isLiked()) {
                        // Push event like a photo
                        AdmsTrackingHelper.track(AdmsConstants.Photo.like(post.getCaption()), true);
                        LikePostRequest request = new LikePostRequest(post.getId(), mLikeResponseListener, mErrorListener);
                        StyleXStyleApplication.mRequestQueue.add(request);
                    } else {
                        UnlikePostRequest request = new UnlikePostRequest(post.getId(), mLikeResponseListener, mErrorListener);
                        StyleXStyleApplication.mRequestQueue.add(request);
                    }
                    handleLoveClick(post, v);
                }
            }
        });

        holder.commentPost.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StyleXStyleApplication.accessToken == null) {
                    Intent loginIntent = new Intent(parentActivity, LoginActivity.class);
                    parentActivity.startActivityFromFragment(mHostFragment, loginIntent, 517);
                } else {
                    Intent openComments = new Intent(parentActivity, CommentActivity.class);
                    // Passes mode 2 and the post's id and caption, while the "view all comments"
                    // link passes mode 1; both use request code 203.
                    openComments.putExtra(CommentActivity.EXTRA_EDIT_COMMENT_MODE, 2);
                    openComments.putExtra(CommentActivity.EXTRA_POST_ID, post.getId());
                    openComments.putExtra(CommentActivity.EXTRA_POST_CAPTION, post.getCaption());
                    parentActivity.startActivityFromFragment(mHostFragment, openComments, 203);
                }
            }
        });

        holder.sharePost.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a share dialog for this post with the value 300 and no third argument,
                // and shows it through the activity's fragment manager.
                ShareDialogFragment shareDialog = ShareDialogFragment.getInstance(300, post, null);
                shareDialog.show(parentActivity.getFragmentManager(), "fb-share-dialog");
            }
        });

        formatCaption(post.getCaption(), holder);

        // The post owner's id goes with each item so a click can pass it on to WebFragment.
        setupItems(post.getItems(), holder, post.getPostFrom().getId());

        setupLikes(post.getLikers(), holder, post.getTotalLikers(), post.getId());

        setupComments(holder, post);

        return convertView;
    }

    /**
     * Flips the post's liked state and total by one, adds or removes the current user in the
     * likers, then rebuilds the love button and likes line from the holder tagged on v.
     */
    private void handleLoveClick(final Post post, View v) {
        if (post.isLiked()) {
            post.setLiked(false);
            post.setTotalLikers(post.getTotalLikers() - 1);

            // remove the user from likers if found
            List<User> likeUsers = post.getLikers();
            // An Iterator is used so the match can be removed during the loop; only the first
            // liker with the current user's id is removed. The list is non-null here because
            // getView ran displaySelf when the post was liked.
            for (Iterator<User> it = likeUsers.iterator(); it.hasNext(); ) {
                User user = it.next();
                if (user.getId() == StyleXStyleApplication.currentUser.getId()) {
                    it.remove();
                    break;
                }
            }
            post.setLikers(likeUsers);
        } else {

            post.setLiked(true);
            // For example, 2 likers becomes 3 and displaySelf appends the current user, so the
            // likes line switches from names to "3 loves ".
            post.setTotalLikers(post.getTotalLikers() + 1);

            displaySelf(post);

        }
        // v is the love button, whose tag was set to the row's PostHolder when the row was made.
        setupLove(post.isLiked(), (PostHolder) v.getTag());
        setupLikes(post.getLikers(), (PostHolder) v.getTag(), post.getTotalLikers(), post.getId());
    }

    /**
     * Adds the current user to the post's likers unless a liker with the same id is already there.
     * A null list is replaced by a new list, which is stored back into the post.
     */
    private void displaySelf(final Post post) {
        // add the current user to the likers
        // (if not there yet)
        List<User> likeUsers = post.getLikers();
        if (likeUsers == null) {
            likeUsers = new ArrayList<User>();
        }
        // Matches on id rather than object identity, so a liker object from the server counts as
        // the current user.
        for (User user : likeUsers) {
            if (user.getId() == StyleXStyleApplication.currentUser.getId()) {
                // current user is already in the list
                return;
            }
        }
        likeUsers.add(StyleXStyleApplication.currentUser);
        post.setLikers(likeUsers);
    }

    /**
     * Also sets the selected state, so drawables or colours keyed on selection follow the liked
     * state.
     */
    private void setupLove(boolean isLiked, PostHolder holder) {
        if (isLiked) {
            holder.lovePost.setText("Loved");
            holder.lovePost.setSelected(true);
        } else {
            holder.lovePost.setText("Love");
            holder.lovePost.setSelected(false);
        }
    }

    /**
     * Adds a colour span, a typeface span and a clickable span to each hashtag match in the
     * caption; a click opens a tag posts fragment for that tag.
     */
    private void formatCaption(String caption, PostHolder holder) {

        final SpannableString captionSpannableString = new SpannableString(caption);

        // Matches '#' followed by one run of word characters or one run of non-word characters;
        // group 1 is that run without the '#', e.g. "#summer" in "Hi #summer look" gives "summer".
        Pattern hashtagPattern = Pattern.compile("#(\\w+|\\W+)");
        Matcher mat = hashtagPattern.matcher(caption);

        while (mat.find()) {
            captionSpannableString.setSpan(new ForegroundColorSpan(parentActivity.getResources().getColor(R.color.sugar_pink)), mat.start(),
                    mat.end(), 0);
            // The typeface is loaded from the app's assets again for each match and spans only the
            // matched range.
            captionSpannableString.setSpan(new TypefaceSpanHelper("", Typeface.createFromAsset(StyleXStyleApplication.appInstance.getAssets(),
                    "fonts/" + "Gotham_Book.otf")), mat.start(), mat.end(), 0);

            // Handle clicked hastag
            final String hastag = mat.group(1);
            // Each span captures its own tag text, so every hashtag in the caption opens its own
            // tag.
            ClickableSpan hastTagClicked = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The Tags object is built from the bare text while its name gets the '#'
                    // back, e.g. "summer" and "#summer", and is passed with 101 and 0.
                    Tags tag = new Tags(hastag);
                    tag.setName("#" + hastag);
                    parentActivity.loadFragment(PostAndTagPostsFragment.getInstance(101, 0, tag));
                }
                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setUnderlineText(false); // set to false to remove underline
                }
            };
            captionSpannableString.setSpan(hastTagClicked, mat.start(), mat.end(), 0);

        }

        // Needed for ClickableSpan taps in a TextView; without it the hashtags are coloured but do
        // nothing when tapped.
        holder.tvCaption.setMovementMethod(LinkMovementMethod.getInstance());
        holder.tvCaption.setText(captionSpannableString);
    }

    /**
     * Hides the likes line when likers is null or empty. Otherwise it names the first one or two
     * likers with profile links when totalLikers is at or below the threshold, and else shows the
     * total with a link to the user list.
     */
    private void setupLikes(List<User> likers, PostHolder holder, int totalLikers, final int postId) {
        // Clears any count listener left from the last post on a recycled row, since only the
        // count branch sets one.
        holder.tvLikes.setOnClickListener(null);
        if ((likers == null) || (likers.size() == 0)) {
            holder.likesContainer.setVisibility(View.GONE);
        } else {
            holder.likesContainer.setVisibility(View.VISIBLE);

            // The branch depends on the server total, not on the list size: total 2 with one known
            // liker names just that liker.
            if (totalLikers <= NUMBER_OF_LIKER_TO_SHOW_NAME) {
                final List<User> finalLikers = likers;
                // Takes the first liker's name; the list is non-empty here because the empty case
                // returned above.
                SpannableString likePerson1 = new SpannableString(likers.get(0).getName());
                ClickableSpan likePerson1Cliked = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        parentActivity.loadFragment(UserProfileFragment.getInstance(finalLikers.get(0).getId(), false));
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {// override updateDrawState
                        ds.setUnderlineText(false); // set to false to remove underline
                    }
                };
                likePerson1.setSpan(likePerson1Cliked,0,likePerson1.length(),0);
                likePerson1.setSpan(new ForegroundColorSpan(parentActivity.getResources().getColor(R.color.sugar_pink)), 0, likePerson1.length(), 0);
                String person2 = null;
                // A second name is shown only when exactly two likers are known; with one, person2
                // stays null.
                if (likers.size() == 2) {
                    person2 = likers.get(1).getName();
                }

                // The plural text depends on totalLikers, e.g. total 1 takes the singular form and
                // total 2 the plural, and it is drawn in the black text colour.
                SpannableString description = new SpannableString(parentActivity.getResources().getQuantityText(R.plurals.love_description, totalLikers));
                description.setSpan(new ForegroundColorSpan(parentActivity.getResources().getColor(R.color.black_text)), 0, description.length(), 0);

                SpannableString and = new SpannableString(" and ");
                and.setSpan(new ForegroundColorSpan(parentActivity.getResources().getColor(R.color.black_text)), 0, and.length(), 0);


                holder.tvLikes.setMovementMethod(LinkMovementMethod.getInstance());
                // One liker gives name + description; two give name + " and " + name +
                // description, and each name opens its own profile.
                if (person2 == null) {
                    // only one name
                    holder.tvLikes.setText(likePerson1);
                    holder.tvLikes.append(description);
                } else {
                    SpannableString likePerson2 = new SpannableString(person2);
                    ClickableSpan likePerson2Cliked = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            parentActivity.loadFragment(UserProfileFragment.getInstance(finalLikers.get(1).getId(), false));
                        }
                        @Override
                        public void updateDrawState(TextPaint ds) {// override updateDrawState
                            ds.setUnderlineText(false); // set to false to remove underline
                        }
                    };
                    likePerson2.setSpan(likePerson2Cliked,0,likePerson2.length(),0);
                    likePerson2.setSpan(new ForegroundColorSpan(parentActivity.getResources().getColor(R.color.sugar_pink)), 0, likePerson2.length(), 0);
                    holder.tvLikes.setText(likePerson1);
                    holder.tvLikes.append(and);
                    holder.tvLikes.append(likePerson2);
                    holder.tvLikes.append(description);
                }
            } else {
                // For example, total 5 gives "5 loves " in the pink colour, and tapping it opens
                // UserListFragment with 200 and this post's id.
                String likeNumber = totalLikers + " loves ";
                holder.tvLikes.setText(likeNumber);
                holder.tvLikes.setTextColor(parentActivity.getResources().getColor(R.color.sugar_pink));
                holder.tvLikes.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        parentActivity.loadFragment(UserListFragment.getInstance(200, postId, null));
                    }
                });
            }
        }
    }

    /**
     * Shows the "view all" link when the server total is above MAX_VISIBLE_COMMENTS, then inflates
     * a row for each of the newest comments, up to that number.
     */
    private void setupComments(PostHolder holder, final Post post) {
        final List<Comment> comments = post.getComments();
        final int totalComments = post.getTotalComments();
        // Clears comment rows from the last post shown in this recycled row before new ones are
        // added.
        holder.commentsContainer.removeAllViews();

        // Depends on totalComments, not on the size of the loaded list, so the link can show even
        // when only two comments are loaded.
        if (totalComments > MAX_VISIBLE_COMMENTS) {
            holder.tvViewAllComments.setVisibility(View.VISIBLE);
            holder.tvViewAllComments.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StyleXStyleApplication.accessToken == null) {
                        Intent loginIntent = new Intent(parentActivity, LoginActivity.class);
                        parentActivity.startActivityFromFragment(mHostFragment, loginIntent, 517);
                    } else {
                        Intent openComments = new Intent(parentActivity, CommentActivity.class);
                        openComments.putExtra(CommentActivity.EXTRA_EDIT_COMMENT_MODE, 1);
                        openComments.putExtra(CommentActivity.EXTRA_POST_ID, post.getId());
                        openComments.putExtra(CommentActivity.EXTRA_POST_CAPTION, post.getCaption());
                        parentActivity.startActivityFromFragment(mHostFragment, openComments, 203);
                    }
                }
            });
        } else {
            holder.tvViewAllComments.setVisibility(View.GONE);
        }

        // Leaves the container hidden, as getView set it, when there are no loaded comments.
        if ((comments == null) || (comments.size() == 0)) {
            return;
        }

        holder.commentsContainer.setVisibility(View.VISIBLE);
        int nComments = comments.size();

        // Starts at the newest MAX_VISIBLE_COMMENTS entries: 5 comments show indices 3 and 4, and
        // 1 comment shows index 0.
        for (int i = Math.max(0, nComments - MAX_VISIBLE_COMMENTS), j = nComments; i < j; i++) {
            TextView commentView = (TextView) layoutInflater.inflate(R.layout.post_comment_row, holder.commentsContainer, false);
            final Comment comment = comments.get(i);
            // The author's id is stored on the row so the shared mProfileNameClickableSpan can
            // read it from the clicked widget.
            commentView.setTag(comment.getCommentFrom().getId());
            String name = comment.getCommentFrom().getName();
            String fullComment = name + " " + comment.getContent();
            SpannableString spannable = new SpannableString(fullComment);
            // Colour, typeface and click spans cover only the author name at the start, e.g. "anna
            // nice" spans 0 to 4.
            spannable.setSpan(new ForegroundColorSpan(parentActivity.getResources().getColor(R.color.sugar_pink)), 0, name.length(), 0);
            spannable.setSpan(new TypefaceSpanHelper("", Typeface.createFromAsset(StyleXStyleApplication.appInstance.getAssets(), "fonts/"
                    + "Gotham_Book.otf")), 0, name.length(), 0);
            // One span instance is shared by every comment row; it works because it holds no
            // per-comment state and reads the id from the widget's tag.
            spannable.setSpan(mProfileNameClickableSpan, 0, name.length(), 0);
            commentView.setMovementMethod(LinkMovementMethod.getInstance());
            commentView.setText(spannable);

            holder.commentsContainer.addView(commentView);
        }

    }

    /**
     * set up Items for the post
     *
     * @param itemUserId - item userId (the userId of the post owner).
     */
    private void setupItems(List<Item> items, PostHolder holder, final int itemUserId) {
        // Rebuilds the item rows from scratch on each bind, so an item row never keeps a click
        // listener from another post.
        holder.itemsContainer.removeAllViews();

        if ((items != null) && (items.size() > 0)) {
            holder.itemsContainer.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);

            for (final Item item : items) {
                View itemView = layoutInflater.inflate(R.layout.item_row, holder.itemsContainer, false);

                TextView tvTagName = (TextView) itemView.findViewById(R.id.tvTagName);
                TextView tvTagCost = (TextView) itemView.findViewById(R.id.tvTagCost);

                // The price gets two decimal places after the "S$" prefix, e.g. 12.5 shows as
                // "S$12.50".
                tvTagCost.setText("S$" + String.format("%.2f", item.getPrice()));
                tvTagName.setText(item.getName());

                // An item with a null or empty URL has its name disabled and gets no click
                // listener, so only items with a URL record a click and open WebFragment.
                if (TextUtils.isEmpty(item.getItemUrl())) {
                    tvTagName.setEnabled(false);
                } else {
                    tvTagName.setEnabled(true);
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handlePostItemClick(item, false, itemUserId);
                        }
                    });
                }

                holder.itemsContainer.addView(itemView);
            }
        } else {
            holder.itemsContainer.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }
    }

    /*
     * Current User just added new comments to a post
     */
    public void updateComments(int postId, List<Comment> newComments) {
        // Appends newly added comments to the first post with the given id, raises its total by
        // the number added and rebinds the list; null or empty input does nothing.
        if ((newComments == null) || newComments.isEmpty()) {
            return;
        }

        for (int i = 0, j = getCount(); i < j; i++) {
            Post post = getItem(i);
            if (post.getId() == postId) {

                // update comments of found post
                List<Comment> comments = post.getComments();
                // A post with no comment list gets a new one, which is stored back by setComments.
                if (comments == null) {
                    comments = new ArrayList<Comment>();
                }
                comments.addAll(newComments);
                post.setComments(comments);

                // update total of comments
                post.setTotalComments(post.getTotalComments() + newComments.size());

                // notify changes
                notifyDataSetChanged();
                // Stops after the first post with a matching id.
                break;
            }
        }
    }

    /**
     * Click-count responses need no handling; navigation to the item page does not wait for them.
     */
    private Response.Listener<Boolean> mItemCountClickListener = new Listener<Boolean>() {

        @Override
        public void onResponse(Boolean result) {
            // no need to do anything here
        }
    };

    /**
     * Shared by the like, unlike and click-count requests; their errors are dropped without
     * changing the row.
     */
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // no need to do anything here
        }
    };

    /**
     * Opens the profile whose id is the tag of the TextView that holds the span; setupComments
     * sets that tag on every comment row before adding this span.
     */
    private ClickableSpan mProfileNameClickableSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            parentActivity.loadFragment(UserProfileFragment.getInstance((Integer)widget.getTag(), false));
        }
        @Override
        public void updateDrawState(TextPaint ds) {// override updateDrawState
            ds.setUnderlineText(false); // set to false to remove underline
        }
    };

    /**
     * Builds a task that opens the first item of the first post.
     *
     * @param fromOnboarding - flag to determine whether the click comes from the onboarding screen.
     * @return the task, or null if there is no such item
     */
    public Runnable getFirstPostItemClickRunnable(final boolean fromOnboarding) {
        Runnable runnable = null;
        // Returns null when the list is empty, the first post has no items, or its first item is
        // null.
        if (getCount() > 0) {
            Post post = getItem(0);
            final List<Item> items = post.getItems();
            if (items != null && items.size() > 0) {
                final Item firstItem = items.get(0);
                if (firstItem != null) {
                    final int itemUserId = post.getPostFrom().getId();
                    // The item and owner id are read now, so the task opens that item even if the
                    // list changes before it runs.
                    runnable = new Runnable() {

                        @Override
                        public void run() {
                            handlePostItemClick(firstItem, fromOnboarding, itemUserId);
                        }
                    };
                }
            }
        }

        return runnable;
    }

    /**
     * Records the click on the server and opens the item page for the item and its owner.
     */
    private void handlePostItemClick(final Item item, boolean fromOnboarding, int itemUserId) {
        UpdateItemClickCountRequest request = new UpdateItemClickCountRequest(item.getId(), mItemCountClickListener, mErrorListener);
        // Allows up to MAX_RETRY_UPDATE_ITEM_COUNT retries with Volley's default timeout and
        // backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, MAX_RETRY_UPDATE_ITEM_COUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        StyleXStyleApplication.mRequestQueue.add(request);
        // Navigation happens right after the request is queued, without waiting for the count
        // update to finish or succeed.
        parentActivity.loadFragment(WebFragment.getInstance(item, fromOnboarding, itemUserId));
    }
}
