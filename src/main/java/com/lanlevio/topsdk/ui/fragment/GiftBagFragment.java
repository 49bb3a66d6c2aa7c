/*
 * Lists gift packs for the logged-in user. onActivityCreated binds the list and empty-text views,
 * and initData attaches a GiftBagAdapter over mList and requests the first page of up to 100
 * gifts. A reply with code 200 replaces mList and shows either the list or the empty view based on
 * total. Any other code shows the server's msg, and a failed request turns the empty view into a
 * retry button. Tapping a gift of type 0 fetches its code, opens the gift view with it and reloads
 * the list; other types open the view with code "0".
 */
package com.lanlevio.topsdk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.topsdk.ui.adapter.GiftBagAdapter;
import com.lanlevio.topsdk.ui.utils.CheckDoubleClick;
import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.utils.ToastUtils;
import com.lanlevio.topsdk.ui.view.ShowViewUtils;
import com.lanlevio.topsdk.ui.view.net.TopGiftAndMsgDao;
import com.lanlevio.topsdk.ui.view.net.common.TopResultlistener;
import com.lanlevio.topsdk.ui.view.util.TopGetToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftBagFragment extends BaseFragment {

    /**
     * One shared instance returned by getFragment, reused each time the page is shown.
     */
    private static GiftBagFragment instance = new GiftBagFragment();
    private View mView = null;

    public static GiftBagFragment getFragment() {
        return instance;
    }


    private ListView mListView;
    private JSONArray mList;
    private GiftBagAdapter mAdapter;
    private TextView txt_empty;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "yzx_top_giftbag"), null);

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_gb_recyclerview"));
        txt_empty = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_gb_em"));

        initData();
    }

    private void initData() {
        // Starts empty so the adapter and click handler have a list before the first reply.
        mList = new JSONArray();
        mAdapter = new GiftBagAdapter(getActivity());
        mAdapter.setmList(mList);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnBtnGiftClickListener(new GiftBagAdapter.OnBtnGiftClickListener() {
            @Override
            public void onGiftClick(int position, int type) {
                // Only type 0 requests a code from the server first; the other types skip the
                // request.
                if (type == 0) {
                    getGiftCode(type, mList.optJSONObject(position).optInt("id"), position);
                } else {
                    ShowViewUtils.getInstance().showGetGiftBagView(getActivity(), type, mList.optJSONObject(position).toString(), "0");
                }
            }
        });
        getGiftList();
        txt_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckDoubleClick drops taps that come too close together, so a burst of taps
                // starts one reload.
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    getGiftList();
                }
            }
        });


    }


    private void getGiftList() {

        Map<String, String> extraParams = new HashMap<>();
        // A single request for page 1 of size 100, so gifts past the first 100 are never loaded.
        extraParams.put("pagenum", "1");
        extraParams.put("pagesize", "100");
        extraParams.put("token", TopGetToken.getToken(getActivity()));
        TopGiftAndMsgDao.getInstance().getGiftList(getActivity(), extraParams, new TopResultlistener() {
            @Override
            public void onSucces(String result) {
                // Disabled on success so the empty view only acts as a retry button after onFail
                // enables it.
                txt_empty.setEnabled(false);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            // The adapter and the click handler now read this new array;
                            // optJSONArray gives null when the reply has no "list".
                            mList = data.optJSONArray("list");
                            mAdapter.setmList(mList);
                            int total = data.optInt("total");
                            // Visibility follows the server's total, not the length of the
                            // returned list.
                            if (total == 0) {
                                txt_empty.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            } else {
                                txt_empty.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }
                        }

                    } else {
                        txt_empty.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        txt_empty.setText(jsonObject.optString("msg"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                txt_empty.setEnabled(true);
                txt_empty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                // Shown text invites a tap, which the enabled empty view turns into another
                // getGiftList call.
                txt_empty.setText("获取失败，点击重新获取");
            }
        });

    }


    /**
     * Requests the code for gift id with the user's token, then opens the gift view with that
     * code.
     */
    public void getGiftCode(final int type, int id, final int position) {

        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("id", String.valueOf(id));
        extraParams.put("token", TopGetToken.getToken(getActivity()));
        // The gift is taken from the list as it is now: a reload may replace mList before the reply.
        final JSONObject gift = mList.optJSONObject(position);
        TopGiftAndMsgDao.getInstance().getGiftCode(getActivity(), extraParams, new TopResultlistener() {
            @Override
            public void onSucces(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // The gift view receives the code from data, and getGiftList then reloads
                        // the list and replaces mList.
                        ShowViewUtils.getInstance().showGetGiftBagView(getActivity(), type, gift.toString(), data.optString("code"));
                        getGiftList();
                    } else {
                        // A non-200 reply shows the server's msg as a toast and leaves the list
                        // unchanged.
                        ToastUtils.showToast(getActivity(), jsonObject.optString("msg"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                ToastUtils.showToast(getActivity(), error);
            }
        });
    }

}
