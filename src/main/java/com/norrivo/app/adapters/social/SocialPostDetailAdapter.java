/*
 * Binds a post-detail list in which row 0 shows the opening post and every later row shows one
 * reply, both taken from the same list of Reply objects. getItemViewType picks the row kind by
 * position, and getView inflates or reuses a layout with a matching holder, then fills it from the
 * Reply at that position. The thread row also reads the separate Thread for its like count and
 * report id. Taps on avatars, like, report and reply buttons go to the hosting Context through
 * SocialPostDetailCallback, while attachment taps open ShowImageActivity directly. refresh swaps
 * both data sources and redraws.
 */
package com.norrivo.app.adapters.social;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.social.ShowImageActivity;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.social.Attachments;
import com.norrivo.entity.social.Reply;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.SharedPreferenceHelper;
import com.jalbenia.commons.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 帖子详情
 */
public class SocialPostDetailAdapter extends BaseAdapter {
    /**
     * Used for inflating attachment views, loading drawables, starting ShowImageActivity, and as
     * the click callback.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Index 0 holds the opening post and the rest hold replies, so the list's size is also the row
     * count.
     */
    private List<Reply> data;
    private ImageLoader mImageLoader;
    /**
     * Options for avatars: my_icon is shown while loading, on failure and for an empty URI, and
     * the bitmap is drawn rounded.
     */
    private DisplayImageOptions options;
    /**
     * Options for attachment thumbnails, with separate loading and failure placeholders.
     */
    private DisplayImageOptions attachementImageOptions;

    /**
     * Supplies the like count and the report id for row 0; while it is null, row 0 is left
     * unbound.
     */
    private com.norrivo.entity.social.Thread thread;

    private SocialPostDetailCallback socialPostDetailCallback;

    /**
     * Row 0 always gets TYPE_THREAD and every other row TYPE_REPLY; these values must stay in
     * 0..TYPE_COUNT-1 as BaseAdapter requires.
     */
    private static final int TYPE_THREAD = 0;//帖子
    private static final int TYPE_REPLY = 1;//回复
    private static final int TYPE_COUNT = 2;//帖子回复类型

    /**
     * The context must implement SocialPostDetailCallback, because the cast at the end throws
     * ClassCastException otherwise.
     */
    public SocialPostDetailAdapter(Context context, List<Reply> data, com.norrivo.entity.social.Thread thread) {
        this.context = context;
        this.data = data;
        this.thread = thread;
        inflater = LayoutInflater.from(context);
        mImageLoader = ImageLoader.getInstance();
        // The 360 px corner radius given to RoundedBitmapDisplayer rounds the avatar bitmap.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.my_icon)
                .showImageOnFail(R.drawable.my_icon)
                .showImageOnLoading(R.drawable.my_icon)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
        attachementImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_load_fail)
                .showImageOnFail(R.drawable.image_load_fail)
                .showImageOnLoading(R.drawable.image_loading)
                .cacheOnDisk(true)
                .build();
        // Because the callback is the same object as the context, it lives exactly as long as the
        // adapter holds that context.
        socialPostDetailCallback = (SocialPostDetailCallback) context;
    }

    @Override
    public int getCount() {
        // Includes the thread row, because the opening post is element 0 of the same list.
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as the id, so ids shift whenever rows are added or removed before a
        // given row.
        return i;
    }

    /**
     * A recycled convertView always has the same type as the position, since getViewTypeCount and
     * getItemViewType tell the ListView to keep separate pools, so the tag cast below matches.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        PostDetailThreadHolder postDetailThreadHolder = null;
        PostDetailReplyHolder postDetailReplyHolder = null;
        // On first inflation each child view is looked up once and cached in a holder stored as
        // the row's tag.
        if (convertView == null) {
            switch (type) {
                case TYPE_THREAD:
                    convertView = inflater.inflate(R.layout.item_social_post_detail_thread, viewGroup, false);
                    postDetailThreadHolder = new PostDetailThreadHolder();
                    postDetailThreadHolder.postDetailThreadIcon = (ImageView) convertView.findViewById(R.id.post_detail_thread_icon);
                    postDetailThreadHolder.postDetailThreadName = (TextView) convertView.findViewById(R.id.post_detail_thread_name);
                    postDetailThreadHolder.postDetailThreadLike = (TextView) convertView.findViewById(R.id.post_detail_thread_like);
                    postDetailThreadHolder.postDetailThreadTime = (TextView) convertView.findViewById(R.id.post_detail_thread_time);
                    postDetailThreadHolder.postDetailThreadReport = (ImageView) convertView.findViewById(R.id.post_detail_thread_report);
                    postDetailThreadHolder.postDetailThreadSubject = (TextView) convertView.findViewById(R.id.post_detail_thread_subject);
                    postDetailThreadHolder.postDetailThreadContent = (TextView) convertView.findViewById(R.id.post_detail_thread_content);
                    postDetailThreadHolder.postDetailThreadImageLl = (LinearLayout) convertView.findViewById(R.id.post_detail_thread_image_ll);
                    convertView.setTag(postDetailThreadHolder);
                    break;
                case TYPE_REPLY:
                    convertView = inflater.inflate(R.layout.item_reply, viewGroup, false);
                    postDetailReplyHolder = new PostDetailReplyHolder();
                    postDetailReplyHolder.replyIcon = (ImageView) convertView.findViewById(R.id.reply_icon);
                    postDetailReplyHolder.replyName = (TextView) convertView.findViewById(R.id.reply_name);
                    postDetailReplyHolder.replyTime = (TextView) convertView.findViewById(R.id.reply_time);
                    postDetailReplyHolder.replyFloor = (TextView) convertView.findViewById(R.id.reply_floor);
                    postDetailReplyHolder.replyQuote = (TextView) convertView.findViewById(R.id.reply_quote);
                    postDetailReplyHolder.replyContent = (TextView) convertView.findViewById(R.id.reply_content);
                    postDetailReplyHolder.replyImageLl = (LinearLayout) convertView.findViewById(R.id.reply_image_ll);
                    postDetailReplyHolder.replyBt = (LinearLayout) convertView.findViewById(R.id.reply_bt);
                    postDetailReplyHolder.replyLineDiveder = (ImageView) convertView.findViewById(R.id.reply_line_divider);
                    convertView.setTag(postDetailReplyHolder);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_THREAD:
                    postDetailThreadHolder = (PostDetailThreadHolder) convertView.getTag();
                    break;
                case TYPE_REPLY:
                    postDetailReplyHolder = (PostDetailReplyHolder) convertView.getTag();
                    break;
            }
        }
        // Binding runs on every call, whether the view is new or reused, so every field shown must
        // be set on each pass or it keeps the previous row's value.
        switch (type) {
            case TYPE_THREAD:
                // With no Thread yet, the row is returned with its views as inflated or as last
                // bound.
                if (thread == null)
                    return convertView;
                // Declared final so the click listeners below can capture this row's post.
                final Reply postThread = (Reply) getItem(position);
                // An avatar path that already starts with "http" is used as is; anything else is
                // treated as relative and prefixed with WebParams.SERVER_URL, so "/a/1.jpg"
                // becomes SERVER_URL + "/a/1.jpg".
                if (!TextUtils.isEmpty(postThread.getAvatar()))
                    mImageLoader.displayImage(postThread.getAvatar().startsWith("http") ? postThread.getAvatar() : WebParams.SERVER_URL + postThread.getAvatar(), postDetailThreadHolder.postDetailThreadIcon, options);
                postDetailThreadHolder.postDetailThreadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        socialPostDetailCallback.iconClick(postThread.getAuthorid() + "");
                    }
                });
                // Shows the real name when present, otherwise falls back to the author field.
                postDetailThreadHolder.postDetailThreadName.setText(TextUtils.isEmpty(postThread.getRealname()) ? postThread.getAuthor() : postThread.getRealname());
                // The count comes from the Thread object, not from the post in row 0.
                postDetailThreadHolder.postDetailThreadLike.setText(thread.getFavtimes() + "");
                // The liked state is read from shared preferences under "post_like" plus the tid,
                // defaulting to false. It is captured now, so the listener reports the state as of
                // this bind until the row is rebound.
                final boolean isLike = SharedPreferenceHelper.getInstance().getSP().getBoolean("post_like" + postThread.getTid(), false);
                postDetailThreadHolder.postDetailThreadLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        socialPostDetailCallback.likeClick(postThread.getTid() + "", isLike);
                    }
                });
                // setCompoundDrawables draws a drawable only within its bounds, so the bounds are
                // set to the minimum size before attaching it to the left of the count.
                Drawable like = null;
                if (isLike) {
                    like = context.getResources().getDrawable(R.drawable.post_like);
                } else {
                    like = context.getResources().getDrawable(R.drawable.like_unselected);
                }
                like.setBounds(0, 0, like.getMinimumWidth(), like.getMinimumHeight());
                postDetailThreadHolder.postDetailThreadLike.setCompoundDrawables(like, null, null, null);
                postDetailThreadHolder.postDetailThreadReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The report carries the logged-in user's forum uid from AppContext and
                        // the tid of the Thread object, not of the row's Reply.
                        socialPostDetailCallback.reportClick(AppContext.getInstance().getUser_2().getDiscuzuid(), thread.getTid() + "");
                    }
                });
                // Unlike the reply rows, the thread's dateline is passed to the formatter without
                // first stripping HTML.
                postDetailThreadHolder.postDetailThreadTime.setText(DateUtil.formateCustomDate(postThread.getDateline()));
                if (!TextUtils.isEmpty(postThread.getSubject()))
                    postDetailThreadHolder.postDetailThreadSubject.setText(Html.fromHtml(StringUtil.replaceImage(postThread.getSubject()), imageGetter, null));
                if (!TextUtils.isEmpty(postThread.getMessage())) {
                    postDetailThreadHolder.postDetailThreadContent.setVisibility(View.VISIBLE);
                    postDetailThreadHolder.postDetailThreadContent.setText(Html.fromHtml(StringUtil.replaceImage(postThread.getMessage()), imageGetter, null));
                } else {
                    postDetailThreadHolder.postDetailThreadContent.setVisibility(View.GONE);
                }
                // A null or empty attachment list hides the image strip entirely.
                if (postThread.getAttachments() == null || postThread.getAttachments().isEmpty()) {
                    postDetailThreadHolder.postDetailThreadImageLl.setVisibility(View.GONE);
                } else {
                    postDetailThreadHolder.postDetailThreadImageLl.setVisibility(View.VISIBLE);
                    // Clears thumbnails left from an earlier bind, otherwise a reused row would
                    // keep and append to the old images.
                    postDetailThreadHolder.postDetailThreadImageLl.removeAllViews();
                    final List<Attachments> attachmentsList = postThread.getAttachments();
                    for (int i = 0; i < attachmentsList.size(); i++) {
                        // A final copy of the index lets each click listener open the URL of its
                        // own attachment.
                        final int pos = i;
                        View view = View.inflate(context, R.layout.item_post_image, null);
                        ImageView imageView = (ImageView) view.findViewById(R.id.add_image);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, ShowImageActivity.class);
                                intent.putExtra("url", attachmentsList.get(pos).getUrl());
                                context.startActivity(intent);
                            }
                        });
                        mImageLoader.displayImage(attachmentsList.get(i).getUrl(), imageView, attachementImageOptions);
                        postDetailThreadHolder.postDetailThreadImageLl.addView(view);
                    }
                }
                break;
            case TYPE_REPLY:
                // Rows after 0 are replies; the same Reply and position are passed back through
                // replyClick.
                final Reply reply = (Reply) getItem(position);
                // Only null is checked here, so an empty avatar string is prefixed with SERVER_URL
                // and sent to the loader.
                if (reply.getAvatar() != null)
                    mImageLoader.displayImage(reply.getAvatar().startsWith("http") ? reply.getAvatar() : WebParams.SERVER_URL + reply.getAvatar(), postDetailReplyHolder.replyIcon, options);
                postDetailReplyHolder.replyIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        socialPostDetailCallback.iconClick(reply.getAuthorid() + "");
                    }
                });
                postDetailReplyHolder.replyName.setText(TextUtils.isEmpty(reply.getRealname()) ? reply.getAuthor() : reply.getRealname());
                // The dateline is run through Html.fromHtml and back to plain text, turning any
                // markup or entities into characters before formatting.
                postDetailReplyHolder.replyTime.setText(DateUtil.formateCustomDate(Html.fromHtml(reply.getDateline()).toString()));
                // Because the thread takes position 0, the first reply shows floor 1, and the
                // floor number equals the list position.
                postDetailReplyHolder.replyFloor.setText(position + "楼");
                // With an empty message the quote is hidden and the content is cleared.
                if (!TextUtils.isEmpty(reply.getMessage())) {
                    // A quote is taken only when the message holds "<blockquote>" followed by
                    // "</blockquote>"; the text up to the first such closing tag becomes the
                    // quote, and the body starts after the first "</div>". The 12 and 6 skipped
                    // below are the lengths of those two tags.
                    int startPos = reply.getMessage().indexOf("<blockquote>");
                    if (startPos >= 0 && reply.getMessage().indexOf("</blockquote>", startPos) >= 0) {
                        postDetailReplyHolder.replyQuote.setVisibility(View.VISIBLE);
                        // For "<div><blockquote>hi</blockquote></div>body", startPos is 5 and end
                        // is 19, so the quote is substring(17, 19) = "hi"; "</div>" is at 32, so
                        // the content is substring(38) = "body".
                        int end = reply.getMessage().indexOf("</blockquote>", startPos);
                        // Otherwise the whole message is shown as content below.
                        String quote = reply.getMessage().substring(startPos + 12, end);
                        postDetailReplyHolder.replyQuote.setText(Html.fromHtml(StringUtil.replaceImage(quote), imageGetter, null));
                        // The search for "</div>" starts from the beginning of the message, not
                        // from the end of the quote.
                        startPos = reply.getMessage().indexOf("</div>");
                        String content = reply.getMessage().substring(startPos + 6, reply.getMessage().length());
                        postDetailReplyHolder.replyContent.setText(Html.fromHtml(StringUtil.replaceImage(content), imageGetter, null));
                    } else {
                        postDetailReplyHolder.replyQuote.setVisibility(View.GONE);
                        postDetailReplyHolder.replyContent.setText(Html.fromHtml(StringUtil.replaceImage(reply.getMessage()), imageGetter, null));
                    }
                } else {
                    postDetailReplyHolder.replyQuote.setVisibility(View.GONE);
                    postDetailReplyHolder.replyContent.setText("");
                }
                // The reply attachment strip follows the same rules as the thread's: hidden when
                // empty, otherwise cleared and rebuilt on every bind.
                if (reply.getAttachments() == null || reply.getAttachments().isEmpty()) {
                    postDetailReplyHolder.replyImageLl.setVisibility(View.GONE);
                } else {
                    postDetailReplyHolder.replyImageLl.setVisibility(View.VISIBLE);
                    postDetailReplyHolder.replyImageLl.removeAllViews();
                    final List<Attachments> attachmentsList = reply.getAttachments();
                    for (int i = 0; i < attachmentsList.size(); i++) {
                        final int pos = i;
                        View view = View.inflate(context, R.layout.item_post_image, null);
                        ImageView imageView = (ImageView) view.findViewById(R.id.add_image);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, ShowImageActivity.class);
                                intent.putExtra("url", attachmentsList.get(pos).getUrl());
                                context.startActivity(intent);
                            }
                        });
                        mImageLoader.displayImage(attachmentsList.get(i).getUrl(), imageView, attachementImageOptions);
                        postDetailReplyHolder.replyImageLl.addView(view);
                    }
                }
                // The divider is hidden only under the last row, so no line trails the final
                // reply.
                if (position == (data.size() - 1)) {
                    postDetailReplyHolder.replyLineDiveder.setVisibility(View.GONE);
                } else {
                    postDetailReplyHolder.replyLineDiveder.setVisibility(View.VISIBLE);
                }
                // The listener is replaced on each bind, so a reused row always reports its
                // current reply and position.
                postDetailReplyHolder.replyBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        socialPostDetailCallback.replyClick(reply, position);
                    }
                });
                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the thread; every other position, including any past the list's size,
        // maps to a reply.
        int type;
        switch (position) {
            case 0:
                type = TYPE_THREAD;
                break;
            default:
                type = TYPE_REPLY;
                break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must be at least one more than the largest type value, here TYPE_REPLY (1), so that view
        // recycling pools stay in range.
        return TYPE_COUNT;
    }

    /**
     * Replaces the list and thread references instead of copying them, then asks the ListView to
     * rebind every visible row.
     */
    public void refresh(List<Reply> data, com.norrivo.entity.social.Thread thread) {
        this.data = data;
        this.thread = thread;
        notifyDataSetChanged();
    }

    /**
     * Used by Html.fromHtml for subjects, messages and quotes; each image source is read as an
     * integer drawable resource id.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String s) {
            if (TextUtils.isEmpty(s))
                return null;
            Drawable drawable;
            try {
                // A source that is not a number, or names no resource, gives null instead of
                // throwing, and an empty source gives null at once.
                drawable = context.getResources().getDrawable(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                return null;
            } catch (Resources.NotFoundException e) {
                return null;
            }
            if (drawable == null)
                return null;
            // An ImageSpan draws its drawable within these bounds, so intrinsic size is used;
            // without bounds the image would take no space.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    /**
     * Caches the child views of the thread layout so reused rows skip findViewById.
     */
    class PostDetailThreadHolder {
        ImageView postDetailThreadIcon;
        TextView postDetailThreadName;
        TextView postDetailThreadLike;
        TextView postDetailThreadTime;
        ImageView postDetailThreadReport;
        TextView postDetailThreadSubject;
        TextView postDetailThreadContent;
        LinearLayout postDetailThreadImageLl;
    }

    /**
     * Caches the child views of the reply layout, including the button and divider that change per
     * row.
     */
    class PostDetailReplyHolder {
        ImageView replyIcon;
        TextView replyName;
        TextView replyTime;
        TextView replyFloor;
        TextView replyQuote;
        TextView replyContent;
        LinearLayout replyImageLl;
        LinearLayout replyBt;
        ImageView replyLineDiveder;
    }

    /**
     * Implemented by the hosting Context; ids are passed as strings built by appending "" to the
     * numeric fields, and likeClick receives the liked state read at bind time.
     */
    public interface SocialPostDetailCallback{
        void iconClick(String authorId);
        void likeClick(String tid, boolean isLike);
        void reportClick(String discuzUid, String tid);
        void replyClick(Reply reply, int position);
    }
}
