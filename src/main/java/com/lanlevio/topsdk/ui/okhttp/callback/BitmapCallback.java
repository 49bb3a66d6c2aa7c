/*
 * Decodes the response body into a Bitmap on the request thread.
 */
package com.lanlevio.topsdk.ui.okhttp.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * 把响应体解码成图片，解码失败时走 onError
 */
public abstract class BitmapCallback extends Callback<Bitmap> {

    @Override
    public Bitmap parse(ResponseBody body) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
        // decodeStream returns null for bytes it can't decode. Throwing turns that into an onError
        // call in OkHttpUtils.
        if (bitmap == null) {
            throw new IOException("图片解码失败");
        }
        return bitmap;
    }
}
