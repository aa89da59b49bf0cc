/*
 * BaseAdapter backing the comment ListView, holding its own list of CommentObjects. addComment
 * appends one item and refreshes; setListData appends a whole list, leaving the refresh to the
 * caller. getView binds each row through a ViewHolder kept in the row's tag and loads the avatar
 * URL with Picasso, using the default head image as placeholder and on error.
 */
package com.priveza.comments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priveza.coffeescale.R;
import com.priveza.parseutility.DateHelper;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty and is never replaced; both adders append to it.
     */
    private List<CommentObject> commentObjects = new ArrayList<>();

    public CommentListAdapter(Context context) {
        this.context = context;
    }
    public void addComment(CommentObject commentObject) {
        commentObjects.add(commentObject);
        // Refreshes itself, so a caller's extra notifyDataSetChanged only repeats the refresh.
        this.notifyDataSetChanged();
    }

    public void setListData(List<CommentObject> commentList) {
        // Appends rather than replaces: calling it twice with the same list shows each comment
        // twice.
        commentObjects.addAll(commentList);
    }

    @Override
    public int getCount() {
        return commentObjects.size();
    }

    @Override
    public CommentObject getItem(int i) {
        return commentObjects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        try {
            View vi = convertView;
            final ViewHolder holder;
            // Recycled rows reuse the holder kept in the view tag and skip the lookups. An untagged
            // row, as the catch below returns, is inflated anew.
            if (convertView == null || convertView.getTag() == null) {
                vi = LayoutInflater.from(this.context).inflate(R.layout.comment_listview_detail,viewGroup,false);
                holder = new ViewHolder();
                holder.userIcon = (CircleImageView) vi.findViewById(R.id.comment_detail_author_icon);
                holder.userName = (TextView) vi.findViewById(R.id.comment_detail_user_name);
                holder.content = (TextView) vi.findViewById(R.id.comment_detail_comment_detail);
                holder.time = (TextView) vi.findViewById(R.id.comment_detail_time);
                vi.setTag(holder);
            } else holder = (ViewHolder) vi.getTag();
            // An empty or missing icon skips loading and shows the default head instead of a
            // recycled row's avatar or its pending load.
            if (!TextUtils.isEmpty(getItem(position).user_icon))
                Picasso.with(context)
                        .load(getItem(position).user_icon)
                        .placeholder(R.drawable.profile_head)
                        .error(R.drawable.profile_head)
                        .into(holder.userIcon);
            else {
                Picasso.with(context).cancelRequest(holder.userIcon);
                holder.userIcon.setImageResource(R.drawable.profile_head);
            }

            holder.userName.setText(getItem(position).user_name);
            // DateHelper turns the comment time into the relative text shown in the row.
            Date createdAt = getItem(position).commented_time;
            String prettyDate = DateHelper.getDateDiffPretty(createdAt);
            holder.time.setText(prettyDate);
            holder.content.setText(getItem(position).comment_content);

            return vi;
        }catch (Exception e)
        {
            // Any failure while binding logs the trace and returns an unfilled row.
            e.printStackTrace();
            View vi = LayoutInflater.from(this.context).inflate(R.layout.comment_listview_detail,viewGroup,false);
            return vi;
        }

    }

    /**
     * Holds the four child views of a row, looked up once at inflation.
     */
    static class ViewHolder {
        TextView content;
        TextView time;
        CircleImageView userIcon;
        TextView userName;
    }
}
