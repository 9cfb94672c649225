/*
 * Shows friends in a RecyclerView, one row per UserVO with a display name above the user name. The
 * caller hands over the list through setFriends, which keeps it and redraws every row, and
 * registers an ItemClickListener that receives the adapter position of a tapped row. Rows without
 * a remark get a placeholder name in gray.
 */
package com.elnorex.phonelocation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setFriends is called; getItemCount then reports zero rows, so binding never reads
     * it while null.
     */
    private List<UserVO> friends;

    private Context context;

    private ItemClickListener listener;

    public FriendAdapter(Context context) {
        this.context = context;
    }

    public List<UserVO> getFriends() {
        return friends;
    }

    /**
     * Keeps the caller's list reference and redraws all rows; returns this so it can be chained
     * with setListener.
     */
    public FriendAdapter setFriends(List<UserVO> friends) {
        this.friends = friends;
        notifyDataSetChanged();
        return this;
    }

    public FriendAdapter setListener(ItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return friends == null ? 0 : friends.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;

        UserVO friend = friends.get(position);

        // An empty or null remark falls back to the placeholder text, and the colour below uses
        // the same test, so placeholder names show in dark gray.
        viewHolder.nameView.setText(TextUtils.isEmpty(friend.getFriendRemark()) ? "还未命名" : friend.getFriendRemark());

        int color = TextUtils.isEmpty(friend.getFriendRemark()) ?
                context.getResources().getColor(R.color.dark_gray) :
                context.getResources().getColor(R.color.ad_prefix_black);

        viewHolder.nameView.setTextColor(color);

        viewHolder.phoneView.setText(friend.getUserName());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_friend, parent, false);
        return new ViewHolder(v);
    }

    public interface ItemClickListener {

        void onItemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView nameView;

        private TextView phoneView;

        private RelativeLayout rootLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tvName);
            phoneView = itemView.findViewById(R.id.tvPhone);
            rootLayout = itemView.findViewById(R.id.rl_item_root);

            // Only the root layout takes clicks, and the holder handles them itself, so each row
            // needs no separate listener object.
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            int pos = getAdapterPosition();
            // A negative position means the row is no longer tied to an adapter item, for example
            // while it is being removed, so the click is dropped.
            if (pos < 0) {
                return;
            }

            if (listener != null) {
                listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
