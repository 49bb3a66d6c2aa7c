/*
 * Backs a bulletin list from a JSONArray of objects, where each row shows a title, a time and a
 * notice icon. setmList replaces the data, turning null into an empty array, and refreshes the
 * view. It must run before the list asks for a count, because mList starts null.
 */
package com.lanlevio.topsdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.topsdk.ui.utils.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsBullentinAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray mList = null;

    public NewsBullentinAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setmList(JSONArray mList) {
        this.mList = mList;
        if (null == mList) {
            this.mList = new JSONArray();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.length();
    }

    @Override
    public Object getItem(int position) {
        return mList.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NBViewHolder holder = new NBViewHolder();
        // Every call inflates a new row and ignores convertView, then binds the views found by
        // resource name.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "yzx_top_item_newsbulletin"), null);
        holder.im_notic = view.findViewById(ResourceUtil.getId(mContext, "yzx_top_item_nb_notic"));
        holder.mTitle = view.findViewById(ResourceUtil.getId(mContext, "yzx_top_item_nb_title"));
        holder.mTime = view.findViewById(ResourceUtil.getId(mContext, "yzx_top_item_nb_time"));
        view.setTag(holder);

        JSONObject object = mList.optJSONObject(position);
        // Only a status of exactly 1 hides the icon. A status of 0, any other number, or a missing
        // status (which optInt reads as 0) leaves the icon visible.
        if (object.optInt("status") == 1) {
            holder.im_notic.setVisibility(View.GONE);
        } else {
            holder.im_notic.setVisibility(View.VISIBLE);
        }
        holder.mTitle.setText(object.optString("title"));
        holder.mTime.setText(object.optString("time"));
        return view;
    }

    public class NBViewHolder {
        private ImageView im_notic;
        private TextView mTitle;
        private TextView mTime;
    }
}
