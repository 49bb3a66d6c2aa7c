/*
 * Shows a gift-bag dialog that either reports a successful claim or lists the gift's title,
 * content, time, usage and code, with a button that copies the code. The caller sets type, JSON
 * and code through the setters before the dialog is shown, because initView reads them once from
 * onActivityCreated after onCreateView has filled mView. initView picks the visible section from
 * mType and wires the close, swallow and copy clicks. getGiftCode then fills the texts from the
 * JSON.
 */
package com.lanlevio.topsdk.ui.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领取礼包码对话框
 */
public class TopGetGiftBagDialog extends TopBaseDialog {

    private ImageView im_dis;

    private LinearLayout layout_parant;
    private LinearLayout layout_content;
    private TextView txt_suc;
    private TextView txt_code;
    private TextView txt_copyCode;
    private TextView txt_title;
    private TextView txt_giftTime;
    private TextView txt_giftContent;
    private TextView txt_giftUse;
    private TextView txt_useTitle;


    private View mView = null;


    /**
     * 0表示提示领取成功
     * 其他值表示展示礼包信息
     */
    private int mType = 0;
    /**
     * Empty by default, and the value "0" means the code is taken from the JSON instead.
     */
    private String code = "";
    /**
     * Holds the gift details as a JSON object string, and when it is left empty no text is filled
     * in.
     */
    private String json = "";

    public void setJson(String json) {
        this.json = json;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setType(int type) {
        this.mType = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));


        mView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "yzx_top_get_giftbg"), container);


        return mView;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        im_dis = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_get_giftbag_diss"));
        layout_parant = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_get_giftbag_layout"));
        txt_suc = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_get_giftbag_sucim"));
        layout_content = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_get_giftbag_content"));
        txt_code = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_get_giftbag_code"));
        txt_copyCode = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_get_giftbag_copycode"));
        txt_title = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_get_giftbag_title"));
        txt_giftTime = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_get_giftbag_time"));
        txt_giftContent = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_get_giftbag_gift"));
        txt_giftUse = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_get_giftbag_use"));
        txt_useTitle = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_get_giftbag_use1"));
        // Type 0 shows only the success view, and every other value, such as 1 or -1, shows only
        // the details section. getGiftCode still fills the texts in either case, even the hidden
        // ones.
        if (mType == 0) {
            txt_suc.setVisibility(View.VISIBLE);
            layout_content.setVisibility(View.GONE);
        } else {
            txt_suc.setVisibility(View.GONE);
            layout_content.setVisibility(View.VISIBLE);
        }

        im_dis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Unlike the close icon, a tap on the outer layout is taken here and leaves the dialog
        // open.
        layout_parant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //吞噬事件
            }
        });

        // The copy reads txt_code at tap time, so it copies whatever getGiftCode put there.
        txt_copyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //复制礼包码
                copyCode(txt_code.getText().toString());
            }
        });
        getGiftCode();
    }


    /**
     * 展示礼包码内容
     */
    public void getGiftCode() {
        // With no JSON every text keeps its layout default, including the code.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        JSONObject objData = null;
        try {
            objData = new JSONObject(json);

            txt_title.setText(objData.optString("title"));
            txt_giftContent.setText(objData.optString("content"));
            txt_giftTime.setText(objData.optString("time"));
            // optString gives an empty string for a missing key, so a missing or empty useInfo
            // hides both the usage title and the usage text.
            if (TextUtils.isEmpty(objData.optString("useInfo"))) {
                txt_giftUse.setText("");
                txt_useTitle.setVisibility(View.GONE);
                txt_giftUse.setVisibility(View.GONE);

            } else {
                txt_giftUse.setText(objData.optString("useInfo"));
                txt_useTitle.setVisibility(View.VISIBLE);
                txt_giftUse.setVisibility(View.VISIBLE);
            }
            // Example: with setCode("0") and a JSON code X, X is shown, and setCode("ABC") shows
            // ABC whatever the JSON holds. If setCode is never called, the empty default is not
            // "0", so txt_code shows an empty string.
            if (code.equalsIgnoreCase("0")) {
                txt_code.setText(objData.optString("code"));
            } else {
                txt_code.setText(code);
            }

        } catch (JSONException e) {
            // Only the parse can throw, so malformed JSON leaves every text at its layout default
            // and shows the user nothing.
            e.printStackTrace();
        }

    }


    /**
     * 复制礼包码
     *
     * @param code 要复制的礼包码
     */
    public void copyCode(String code) {
        // The clipboard service comes from the hosting activity, so this must run while the dialog
        // is attached.
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText("Label", code));
        // The copied notice appears after the clip is set, even when the copied code is empty.
        ToastUtils.showToast(getActivity(), getString(ResourceUtil.getStringId(mContext, "yzx_top_str_copysuc")));
    }

}
