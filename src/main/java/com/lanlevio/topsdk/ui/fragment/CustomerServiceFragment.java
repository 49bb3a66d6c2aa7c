/*
 * Shows customer-service contacts taken from the init JSON cached under "INITINFO". onCreateView
 * inflates the layout, and onActivityCreated binds the views and parses data.service, whose
 * entries are matched by name for phone, QQ, online hours and QR image URL. After parsing,
 * MfTopHelper.isYZX() alone decides whether the three contact sections are shown. Taps copy the QQ
 * value, open the dialer when CALL_PHONE is granted, or show the QR image enlarged.
 */
package com.lanlevio.topsdk.ui.fragment;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevio.topsdk.helper.MfTopHelper;
import com.lanlevio.topsdk.ui.okhttp.OkHttpUtils;
import com.lanlevio.topsdk.ui.okhttp.callback.BitmapCallback;
import com.lanlevio.topsdk.ui.utils.PermissionsUtils;
import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;
import com.lanlevio.topsdk.ui.utils.ToastUtils;
import com.lanlevio.topsdk.ui.view.ShowViewUtils;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * One shared instance, so phone, qq and imgUrl keep their values between showings.
     */
    private static CustomerServiceFragment instance = new CustomerServiceFragment();
    private View mView = null;

    private TextView txt_phone;
    private TextView txt_time;
    private TextView txt_qq;
    private TextView btn_copyQQ;
    private TextView txt_callPhone;
    private RelativeLayout phone_ll;
    private RelativeLayout qq_ll;
    private LinearLayout gzh_ll;


    /**
     * Empty until initData finds an entry, so a tap before that copies or dials an empty value.
     */
    private String phone = "", qq = "", imgUrl = "";
    private ImageView imageView;

    public static CustomerServiceFragment getFragment() {
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "yzx_top_customerservice"), null);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * Must run after onCreateView because every lookup goes through mView; ids are resolved by
     * name through ResourceUtil.
     */
    private void initView() {
        btn_copyQQ = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_cs_copyqq"));//复制qq
        txt_callPhone = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_cs_callphone"));//拨打电话


        phone_ll = mView.findViewById(ResourceUtil.getId(mContext, "phone_ll"));//客服电话布局
        qq_ll = mView.findViewById(ResourceUtil.getId(mContext, "qq_ll"));//客服QQ
        gzh_ll = mView.findViewById(ResourceUtil.getId(mContext, "gzh_ll"));//公众号布局


        txt_phone = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_cs_phone"));//客服电话
        txt_time = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_cs_time"));//在线时长
        txt_qq = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_cs_qq"));//客服QQ
        imageView = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_cs_qrcode"));
        imageView.setOnClickListener(this);
        btn_copyQQ.setOnClickListener(this);
        txt_callPhone.setOnClickListener(this);
        initData();

    }

    private void initData() {
        String jsonInfo = (String) SharedPreferencesUtil.readObject1(getActivity(), "INITINFO");
        // With no cached JSON, the return also skips the isYZX block, so the sections keep the
        // layout's own visibility.
        if (TextUtils.isEmpty(jsonInfo)) return;
        try {
            JSONObject jsonObject = new JSONObject(jsonInfo);
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                JSONArray service = data.optJSONArray("service");
                if (service != null && service.length() > 0) {
                    // Entries are matched by exact name text, and a later entry with the same name
                    // overwrites the earlier one's text and value.
                    for (int i = 0; i < service.length(); i++) {
                        JSONObject object = service.optJSONObject(i);
                        String name = object.optString("name");
                        String value = object.optString("value");
                        if (name.equalsIgnoreCase("客服电话")) {
                            txt_phone.setText("客服电话(" + value + ")");
                            phone = value;
                            // An empty value hides the section here, but the isYZX block below
                            // decides the final visibility.
                            if (TextUtils.isEmpty(value)) {
                                phone_ll.setVisibility(View.GONE);
                            } else {
                                phone_ll.setVisibility(View.VISIBLE);
                            }
                        }
                        if (name.equalsIgnoreCase("客服QQ")) {
                            txt_qq.setText("客服QQ(" + value + ")");
                            qq = value;
                            if (TextUtils.isEmpty(value)) {
                                qq_ll.setVisibility(View.GONE);
                            } else {
                                qq_ll.setVisibility(View.VISIBLE);
                            }
                        }

                        if (name.equalsIgnoreCase("在线时长")) {
                            txt_time.setText(value);
                        }

                        if (name.equalsIgnoreCase("客服二维码")) {
                            imgUrl = value;
                            if (TextUtils.isEmpty(value)) {
                                gzh_ll.setVisibility(View.GONE);
                            } else {
                                gzh_ll.setVisibility(View.VISIBLE);
                                // Only a non-empty URL is fetched; imgUrl still holds it for the
                                // enlarged view.
                                loadImage(value);
                            }

                        }
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Applied after the loop, so when isYZX is true all three sections show even for empty
        // values, and when false all are hidden whatever the JSON holds.
        if (MfTopHelper.getInstance().isYZX()) {
            phone_ll.setVisibility(View.VISIBLE);
            qq_ll.setVisibility(View.VISIBLE);
            gzh_ll.setVisibility(View.VISIBLE);
        } else {
            phone_ll.setVisibility(View.GONE);
            qq_ll.setVisibility(View.GONE);
            gzh_ll.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches the QR image asynchronously; a failed request shows the default drawable instead.
     */
    private void loadImage(String imgUrl) {
        OkHttpUtils
                .get()
                .url(imgUrl)
                .build()
                .execute(new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        imageView.setImageResource(ResourceUtil.getDrawableId(mContext, "icon_yzx_top_default"));
                    }

                    @Override
                    public void onResponse(Bitmap response, int id) {
                        imageView.setImageBitmap(response);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name on each click and compared with the clicked view's id.
        if (id == ResourceUtil.getId(mContext, "yzx_top_cs_copyqq")) {
            copyCode(qq);
        } else if (id == ResourceUtil.getId(mContext, "yzx_top_cs_callphone")) {

            // lacksPermission returning false means CALL_PHONE is granted.
            if (!PermissionsUtils.lacksPermission(getActivity(), Manifest.permission.CALL_PHONE)) {
                callPhone(phone);
            } else {
                ToastUtils.showToast(getActivity(), "没有打电话的，请去权限界面开启打电话的权限！");
            }
        } else if (id == ResourceUtil.getId(mContext, "yzx_top_cs_qrcode")) {
            ShowViewUtils.getInstance().showBigImage(getActivity(), imgUrl);
        }
    }



    /**
     * 复制
     */
    public void copyCode(String content) {
        // Puts the text on the clipboard as plain text labelled "Label" and confirms with a toast.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE); //获取剪贴板管理器：

        ClipData clip = ClipData.newPlainText("Label", content);

        clipboard.setPrimaryClip(clip);
        ToastUtils.showToast(getActivity(), "复制成功");
    }

    /**
     * 拨打电话
     */

    public void callPhone(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call; an
        // empty phone gives the URI "tel:".
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }

}
