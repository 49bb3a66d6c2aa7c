/*
 * Shows a list of notices fetched from the server in a ListView and opens a notice's article when
 * a row is tapped. getMsgList requests the list and swaps the returned JSON array into both mList
 * and the adapter, then toggles between the list and an empty-state text based on the reported
 * total. A row tap reads the notice id from mList at the tapped position and calls
 * getNoticeDetail, which shows the article and then reloads the list. The empty-state text also
 * acts as a retry button, enabled only after a failed request.
 */
package com.lanlevio.topsdk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.topsdk.ui.adapter.NewsBullentinAdapter;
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

public class NewsBulletinFragment extends BaseFragment{
    private View mView=null;
    private ListView mListView;
    private NewsBullentinAdapter mAdapter;
    /**
     * Created once at class load; getFragment always hands back this same instance, so its fields
     * persist between uses of the screen.
     */
    private static NewsBulletinFragment instance=new NewsBulletinFragment();
    /**
     * Holds the array last shown by the adapter; row positions in the click listener index into
     * it.
     */
    private JSONArray mList;
    private TextView txt_empty;
    public static NewsBulletinFragment getFragment(){
        return instance;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView=inflater.inflate(ResourceUtil.getLayoutId(getActivity(),"yzx_top_newsbulletin"),null);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // mView is assigned in onCreateView, which runs before this callback, so the lookups here
        // find views in the inflated layout.
        mListView=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_recycler"));
        txt_empty=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_nb_em"));
        initData();
    }
    private void initData(){
        // Starts with an empty array so the adapter has a list to show before the first response
        // arrives.
        mList=new JSONArray();
        mAdapter=new NewsBullentinAdapter(getActivity());
        mAdapter.setmList(mList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works because the adapter and mList are always given the same array in
                // getMsgList, so the tapped position matches the element read here.
                int idMsg=mList.optJSONObject(position).optInt("id");
                getNoticeDetail(idMsg);
            }
        });
        getMsgList();
        txt_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that CheckDoubleClick reports as too fast, so repeated taps do not
                // start several list requests.
                if(CheckDoubleClick.isFastDoubleClick()){
                    return;
                }
                getMsgList();
            }
        });
    }
    //获取消息列表
    public void getMsgList(){
        Map<String,String> map=new HashMap<>();
        // Only the first page of up to 100 notices is requested; nothing here asks for later
        // pages.
        map.put("pagenum","1");
        map.put("pagesize","100");
        map.put("token", TopGetToken.getToken(getActivity()));
        TopGiftAndMsgDao.getInstance().getMsgList(getActivity(), map, new TopResultlistener() {
            @Override
            public void onSucces(String response) {
                // Turns off the retry tap once any response arrives; only onFail turns it back on.
                txt_empty.setEnabled(false);
                try {
                    JSONObject json=new JSONObject(response);
                    int code=json.optInt("code");
                    if(code==200){
                        JSONObject datas=json.optJSONObject("data");
                        if(datas!=null){
                            mList=datas.optJSONArray("list");
                            mAdapter.setmList(mList);
                            int total=datas.optInt("total");
                            // Visibility follows the server's total field rather than the length
                            // of the returned array.
                            if(total==0){
                                txt_empty.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            }else{
                                txt_empty.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }
                        }
                    }else{
                        txt_empty.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        txt_empty.setText(json.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                // A transport failure enables the empty-state view so a tap on it calls getMsgList
                // again.
                txt_empty.setEnabled(true);
                txt_empty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                txt_empty.setText("获取失败，点击重新获取");
            }
        });
    }
    //获取文章详情
    public void getNoticeDetail(int id){
        Map<String,String> map=new HashMap<>();
        map.put("id",String.valueOf(id));
        map.put("token", TopGetToken.getToken(getActivity()));
        TopGiftAndMsgDao.getInstance().getMsgDetail(getActivity(), map, new TopResultlistener() {
            @Override
            public void onSucces(String response) {
                try {
                    JSONObject json=new JSONObject(response);
                    int code=json.optInt("code");
                    if(code==200){
                        JSONObject data = json.optJSONObject("data");
                        // The whole data object is handed to ShowViewUtils as a JSON string for
                        // display.
                        ShowViewUtils.getInstance().showArticleView(getActivity(),data.toString());
                        // Requests the list again after the article is shown, so the list shows
                        // the server's state as it is after the article was opened.
                        getMsgList();
                    }else{
                        ToastUtils.showToast(getActivity(),"获取文章详情失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                ToastUtils.showToast(getActivity(),"获取文章详情失败");
            }
        });
    }
}
