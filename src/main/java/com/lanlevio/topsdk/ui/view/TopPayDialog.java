/*
 * Runs one purchase: the dialog shows the ware name and price from the map set by setmMap, and
 * INITINFO's paylist decides which of two pay buttons appear. A button press sends the order
 * through TopPayDao.doPay, and a 200 reply opens its params in a TopPayWebDialog and stores
 * ordernum. When that web dialog reports back, getOrderDetail queries payStatus for the stored
 * ordernum, reports success or failure to the TopPayListener, and closes. setmMap must be called
 * before the view is built, and getOrderDetail calls the listener directly, so setTopPayListener
 * must be called before a payment returns. The float window is hidden on resume and shown again
 * when the view or fragment is destroyed.
 */
package com.lanlevio.topsdk.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevio.topsdk.helper.service.TopPayListener;
import com.lanlevio.topsdk.ui.floatwindow.utils.FloatWindowHelper;
import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;
import com.lanlevio.topsdk.ui.utils.ToastUtils;
import com.lanlevio.topsdk.ui.view.net.TopPayDao;
import com.lanlevio.topsdk.ui.view.net.common.TopResultlistener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopPayDialog extends TopBaseDialog implements View.OnClickListener {

    private ImageView im_dis;
    private View mView = null;
    private TextView btn_alipay;
    private TextView btn_wxpay;
    private TextView txt_name;
    private TextView txt_money;
    private TextView txt_nopay;
    private Configuration mConfiguration;
    private LinearLayout layout_parant;
    private Map<String, String> mMap;
    private String ordernum = "";
    private TopPayListener topPayListener;
    private int ori = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
        // The layout is chosen once, from the orientation at the time the view is created.
        mConfiguration = getResources().getConfiguration();
        ori = mConfiguration.orientation;

        // The constant is read through the instance here, but it is the same static Configuration
        // value.
        if (ori == mConfiguration.ORIENTATION_LANDSCAPE) {
            //横屏
            mView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "yzx_top_pay_landscape"), container);
        } else {
            //竖屏
            mView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "yzx_top_pay_portrait"), container);
        }

        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first because initBtnView changes the visibility of the buttons it
        // looks up.
        initView();
        initBtnView();
    }

    private void initView() {

        //个部件
        im_dis = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_pay_diss"));
        layout_parant = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_pay_layout_dis"));
        btn_alipay = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_pay_alipay"));
        btn_wxpay = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_pay_wxpay"));
        txt_money = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_pay_money"));
        txt_name = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_pay_shopname"));
        txt_nopay = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_pay_nopay"));

        // A null map leaves the name and price at their layout defaults.
        if (mMap != null) {
            //初始化界面
            txt_name.setText(mMap.get("warename"));
            // paybill is taken as hundredths: "1999" gives 1999 / 100 = 19.99 and shows "￥19.99",
            // while "100" prints as "￥1.0" because the double is appended unformatted.
            String paybill = mMap.get("paybill");
            if (TextUtils.isEmpty(paybill)) {
                txt_money.setText("￥0.00");
            } else {
                txt_money.setText("￥" + (Double.parseDouble(paybill) / 100));
            }
        }

        // Both buttons start hidden, and initBtnView reveals only the types the server lists.
        btn_alipay.setVisibility(View.GONE);
        btn_wxpay.setVisibility(View.GONE);
        im_dis.setOnClickListener(this);
        layout_parant.setOnClickListener(this);
        btn_wxpay.setOnClickListener(this);
        btn_alipay.setOnClickListener(this);

    }

    /**
     * Reads INITINFO. A paylist entry of type "105" reveals the alipay button and "103" the wxpay
     * button, matched ignoring case. Missing or unreadable data or an empty paylist hides both and
     * shows the no-pay text.
     */
    private void initBtnView() {
        boolean hasAlipay = false;
        boolean hasWxpay = false;
        String initInfor = (String) SharedPreferencesUtil.readObject1(mContext, "INITINFO");
        try {
            // An empty cache becomes "{}", which falls through to showNoPayView rather than
            // throwing.
            JSONObject json = new JSONObject(TextUtils.isEmpty(initInfor) ? "{}" : initInfor);
            if (json.length() > 0) {
                JSONObject data = json.optJSONObject("data");
                if (data != null && data.length() > 0) {
                    JSONArray paylist = data.optJSONArray("paylist");
                    if (paylist != null && paylist.length() > 0) {
                        // Every entry is scanned, so duplicate types and their order make no
                        // difference.
                        for (int i = 0; i < paylist.length(); i++) {
                            JSONObject payJson = paylist.optJSONObject(i);
                            String type = payJson.optString("type");
                            if (type.equalsIgnoreCase("105")) {
                                hasAlipay = true;
                            }
                            if (type.equalsIgnoreCase("103")) {
                                hasWxpay = true;
                            }
                        }

                        // If the paylist has entries but neither type, both buttons end up hidden
                        // and the no-pay text is not shown.
                        if (hasAlipay == true) {
                            btn_alipay.setVisibility(View.VISIBLE);
                        } else {
                            btn_alipay.setVisibility(View.GONE);
                        }

                        if (hasWxpay == true) {
                            btn_wxpay.setVisibility(View.VISIBLE);
                        } else {
                            btn_wxpay.setVisibility(View.GONE);
                        }

                    } else {
                        showNoPayView();
                    }
                } else {
                    showNoPayView();
                }

            } else {
                showNoPayView();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showNoPayView();
        }

    }


    /**
     * Hides both buttons and reveals the no-pay text; initBtnView calls it for each missing or
     * unreadable level of INITINFO.
     */
    public void showNoPayView() {
        btn_alipay.setVisibility(View.GONE);
        btn_wxpay.setVisibility(View.GONE);
        txt_nopay.setVisibility(View.VISIBLE);
    }

    /**
     * Type 1 stamps "105" with an empty redirect and type 2 stamps "103" with a redirect scheme;
     * any other type leaves the map's entries as they are. The map is changed in place, and
     * onClick passes the mMap field, so the last choice stays in it for the next request.
     */
    public void getPay(final Activity mContext, final Map<String, String> mMap, final int type) {
        if (type == 1) {
            mMap.put("type", "105");
            mMap.put("redirecturl", "");
        }
        if (type == 2) {
            mMap.put("type", "103");
            mMap.put("redirecturl", "rd.paysite.example://");
        }
        // A Handler built on the calling thread posts the request, so it starts after the click
        // handler has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                TopPayDao.getInstance().doPay(mContext, mMap, new TopResultlistener() {
                    @Override
                    public void onSucces(String data) {
                        try {
                            JSONObject json = new JSONObject(data);
                            int code = json.optInt("code");
                            // On 200 the same type and onPayResultListener go to the web dialog,
                            // and ordernum is stored for the later status query.
                            if (code == 200) {
                                JSONObject object = json.optJSONObject("data");
                                ShowViewUtils.getInstance().showPayWebView(getActivity(), object.optString("params"), type, onPayResultListener);
                                ordernum = object.optString("ordernum");

                            } else {
                                // A non-200 reply only shows the server's msg as a toast, and the
                                // listener is not told.
                                ToastUtils.showToast(getActivity(), json.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that fails to parse is passed to onFail, so the listener
                            // sees the exception message as a failure.
                            onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onFail(String data) {
                        // The null check means a dialog with no listener fails without notice.
                        if (topPayListener != null) {
                            topPayListener.payFail("支付失败：" + data);
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the server for the status of ordernum. Status 1 or 2 counts as paid. Any other status,
     * a missing data object, a non-200 code or a reply that fails to parse is reported as failure.
     * The dialog closes after any reply.
     */
    public void getOrderDetail() {
        Map<String, String> params = new HashMap<>();
        // Uses ordernum from the last successful pay reply, which is still "" if there was none.
        params.put("ordernum", ordernum);
        TopPayDao.getInstance().payStatus(getActivity(), params, new TopResultlistener() {
            @Override
            public void onSucces(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    int code = json.optInt("code");
                    if (code == 200) {
                        JSONObject object = json.optJSONObject("data");
                        if (object != null) {
                            int status = object.optInt("status");
                            if (status == 1 || status == 2) {
                                topPayListener.paySuc("支付成功");
                            } else {
                                topPayListener.payFail("支付失败");
                            }
                        } else {
                            topPayListener.payFail("支付失败");
                        }
                    } else {
                        topPayListener.payFail("支付失败");
                    }
                    // Reached only when parsing succeeds; the catch path closes the dialog through
                    // onFail instead.
                    TopPayDialog.this.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String data) {
                topPayListener.payFail("支付失败:" + data);
                TopPayDialog.this.dismiss();
            }
        });
    }

    /**
     * The web dialog calls this both after returning from an external pay app and when it had no
     * page to show, so each flow ends with a server status check.
     */
    TopPayWebDialog.OnPayResultListener onPayResultListener = new TopPayWebDialog.OnPayResultListener() {
        @Override
        public void onSuccces() {
            getOrderDetail();
        }
    };


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Ids are looked up by resource name on each click and compared with the clicked view's
        // id.
        if (id == ResourceUtil.getId(mContext, "yzx_top_pay_diss")) {
            // The float window is restored and the dialog closed only if it is still showing.
            if (getDialog() != null && getDialog().isShowing()) {
                FloatWindowHelper.getInstance().showFloatWindow();
                this.dismiss();
            }
        } else if (id == ResourceUtil.getId(mContext, "yzx_top_pay_alipay")) {
            getPay(getActivity(), mMap, 1);
        } else if (id == ResourceUtil.getId(mContext, "yzx_top_pay_wxpay")) {
            getPay(getActivity(), mMap, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned intent data is only logged.
        if (data != null) {
            Log.e("TAG", "-----" + data.getData());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroyView and onDestroy both restore the float window, so it returns after any kind
        // of close.
        FloatWindowHelper.getInstance().showFloatWindow();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The float window stays hidden while the pay dialog is in front.
        FloatWindowHelper.getInstance().hideFloatWindow();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FloatWindowHelper.getInstance().showFloatWindow();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setmMap(Map<String, String> mMap) {
        this.mMap = mMap;
    }

    public void setTopPayListener(TopPayListener topPayListener) {
        this.topPayListener = topPayListener;
    }
}
