/*
 * Backs a gift list built from a JSONArray of objects, where each row shows a title, content, a
 * time line and a button whose look depends on the object's status. setmList swaps in new data,
 * turning null into an empty array, and must run before the list asks for a count. Button taps go
 * to the OnBtnGiftClickListener with the row position and the status read at tap time.
 */
package com.lanlevio.topsdk.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlevio.topsdk.ui.utils.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftBagAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray mList = null;

    public GiftBagAdapter(Context mContext) {
        this.mContext = mContext;
    }

    private OnBtnGiftClickListener clickListener;

    public void setOnBtnGiftClickListener(OnBtnGiftClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A null argument becomes an empty array, so getCount then returns 0 instead of throwing.
     */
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GiftBagViewHolder holder = new GiftBagViewHolder();
        View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "yzx_top_item_giftbag"), null);
        holder.mTitle = view.findViewById(ResourceUtil.getId(mContext, "yzx_top_gb_title"));
        holder.mContent = view.findViewById(ResourceUtil.getId(mContext, "yzx_top_gb_content"));
        holder.mBtn = view.findViewById(ResourceUtil.getId(mContext, "yzx_top_gb_btn"));
        holder.mTime = view.findViewById(ResourceUtil.getId(mContext, "yzx_top_gb_time"));
        view.setTag(holder);

        // optInt yields 0 when status is missing, so such an entry takes the first branch. A
        // status of 0 or none gets the yellow background with dark text, and any other value gets
        // the gray one with white text.
        JSONObject object = mList.optJSONObject(position);
        if (object.optInt("status") == 0) {
            holder.mBtn.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "yzx_top_cir_yellow"));
            holder.mBtn.setTextColor(Color.parseColor("#2C2C2C"));
            holder.mBtn.setText(mContext.getResources().getString(ResourceUtil.getStringId(mContext, "yzx_top_str_get1")));
        } else {
            holder.mBtn.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "yzx_top_cir_gray"));
            holder.mBtn.setTextColor(Color.parseColor("#ffffff"));
            holder.mBtn.setText(mContext.getResources().getString(ResourceUtil.getStringId(mContext, "yzx_top_str_alget")));
        }

        holder.mTitle.setText(object.optString("title"));
        holder.mContent.setText(object.optString("content"));
        // The time value goes on a second line under a fixed label.
        holder.mTime.setText("有效时间:\n" + object.optString("time"));

        // A click takes the position from the button tag and re-reads status from the current
        // mList. For example, an entry at position 3 with status 0 reports onGiftClick(3, 0).
        holder.mBtn.setTag(position);
        holder.mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    clickListener.onGiftClick((Integer) holder.mBtn.getTag(),
                            mList.optJSONObject((Integer) holder.mBtn.getTag()).optInt("status"));
                }
            }
        });
        return view;
    }

    private class GiftBagViewHolder {
        private TextView mTitle;
        private TextView mContent;
        private TextView mBtn;
        private TextView mTime;
    }

    /**
     * Receives the tapped row's position and its status value.
     */
    public interface OnBtnGiftClickListener {
        void onGiftClick(int position, int status);
    }

}
