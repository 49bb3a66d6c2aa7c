/*
 * Backs a list of saved account names, where each row shows one name and a delete icon, and a tap
 * on the icon reports that row's position to the registered listener. setUserData replaces the
 * list and refreshes the view. It must run before the view asks for a count, because userData
 * starts null.
 */
package com.lanlevio.topsdk.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.topsdk.ui.utils.ResourceUtil;

import java.util.List;

public class AccountHistoryAdapter extends BaseAdapter {
    private List<String> userData;
    private Activity mContext;

    public AccountHistoryAdapter(Activity context) {
        mContext = context;
    }

    private OnItemAndDeleteClickListener listener;

    public void setOnItemAndDeleteClickListener(OnItemAndDeleteClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later edits to that list
     * appear after the next refresh.
     */
    public void setUserData(List<String> userData) {
        this.userData = userData;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return userData.size();
    }

    @Override
    public Object getItem(int position) {
        return userData.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call, ignoring convertView, and finds its child views by
        // resource name through ResourceUtil.
        final AccountHistoryViewHolder holder = new AccountHistoryViewHolder();
        View view = LayoutInflater.from(parent.getContext()).inflate(ResourceUtil.getLayoutId(parent.getContext(), "yzx_top_item_popu"), null);
        holder.textView = view.findViewById(ResourceUtil.getId(mContext, "yzx_top_item_username"));
        holder.imageView = view.findViewById(ResourceUtil.getId(mContext, "yzx_top_item_delete"));
        view.setTag(holder);

        holder.textView.setText(userData.get(position));
        // The position is stored in the icon's tag and read back in the click handler, so the
        // callback gets the index this row was bound with. With no listener set, taps do nothing.
        holder.imageView.setTag(position);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.deleteCallBack((Integer) holder.imageView.getTag());
                }
            }
        });
        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class AccountHistoryViewHolder {
        private TextView textView;
        private ImageView imageView;
    }

    public interface OnItemAndDeleteClickListener {
        void deleteCallBack(int position);
    }


}
