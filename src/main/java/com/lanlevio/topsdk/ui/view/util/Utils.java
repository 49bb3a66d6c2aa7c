/*
 * Groups unrelated static helpers: soft-keyboard control, phone-number checks, file, byte and
 * Base64 conversions, a first-launch flag kept in the "lunched" preferences, number and size
 * formatting, and device and version info. The methods share no state except that
 * checkIsFristLunch and setLunched use the same preference file and key. Most file and package
 * helpers catch their exceptions, log them and return null, "" or false instead of throwing.
 */
package com.lanlevio.topsdk.ui.view.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 常用工具类
 */
public class Utils {

	/**
	 * 隐藏或打开键盘
	 *
	 * @param hiding
	 *            true 隐藏，false 打开
	 */
	public static void togSoftkeybord(Context context, View view, boolean hiding) {
		InputMethodManager mInputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (hiding) {
			// Hiding uses the view's window token. Showing asks for SHOW_FORCED on the view
			// itself.
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
					0);
		} else {
			mInputMethodManager.showSoftInput(view,
					InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 * 隐藏或打开键盘
	 */
	public static void togSoftkeybord(Context context) {
		InputMethodManager mInputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the current state: the keyboard is shown if hidden and hidden if
		// shown.
		mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
				InputMethodManager.SHOW_FORCED);

	} /**
	 * @Title: isMobileNO
	 * @Description: 判断手机号是否规范
	 */

	public static boolean isMobileNO(String mobileNums) {
		// 第一位为1，后面是10位数字
		String telRegex = "^1\\d{10}$";
		// The whole string must match. "13800138000" passes, while "+8613800138000" or a 10-digit
		// number fails. Pattern.matcher throws NullPointerException on null input.
		return Pattern.compile(telRegex).matcher(mobileNums).matches();
	}

	/**
	 * @Title: File2byte
	 * @Description: 通过将文件路径转换成字节数组
	 * @param filePath
	 * @return byte[]
	 */
	public static byte[] File2byte(String filePath) {
		byte[] buffer = null;
		try {
			File file = new File(filePath);
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Copies in 1024-byte chunks until read returns -1. buffer is assigned only after a
			// full read, so any failure returns null.
			byte[] b = new byte[1024];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * @param buf
	 * @param filePath
	 * @param fileName
	 * @Title: byte2File
	 * @Description: 将字节数组写入文件
	 */
	public static void byte2File(byte[] buf, String filePath, String fileName) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = null;
		try {
			File dir = new File(filePath);
			if (!dir.exists()) {// 判断文件目录是否存在
				dir.mkdirs();
			}
			file = new File(filePath + File.separator + fileName);
			// FileOutputStream truncates an existing file of the same name before writing.
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(buf);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing bos also closes fos, so the second close below acts on an already closed
			// stream.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * @param mContext
	 * @return boolean
	 * @Title: checkIsFristLunch
	 * @Description: 检查是否是第一次加载程序
	 */
	public static boolean checkIsFristLunch(Context mContext) {
		SharedPreferences shared = mContext.getSharedPreferences(
				"lunched", mContext.MODE_PRIVATE);
		// A missing key defaults to true, so a fresh install or cleared data reads as a first
		// launch until setLunched stores false.
		return shared.getBoolean("lunch", true);
	}

	/**
	 * @param mContext
	 * @Title: setLunched
	 * @Description: 标记程序已开启过
	 */
	public static void setLunched(Context mContext) {
		SharedPreferences shared = mContext.getSharedPreferences(
				"lunched", mContext.MODE_PRIVATE);
		// commit writes synchronously, so the flag is on disk before this method returns.
		shared.edit().putBoolean("lunch", false).commit();
	}

	/**
	 * 此方法描述的是：保留两位小数的方法
	 *
	 * @param usingtime
	 * @return
	 *
	 */

	public static float get2point(float usingtime) {
		// The float is widened to its exact binary value before rounding half-up to 2 places, so
		// 3.14159f gives 3.14. Converting back to float means the result may not be exactly two
		// decimals in binary.
		BigDecimal big = new BigDecimal(usingtime);
		big = big.setScale(2, BigDecimal.ROUND_HALF_UP);
		return big.floatValue();
	}

	/**
	 * 此方法描述的是：获取唯一标识的设备id
	 *
	 * @param mContext
	 * @return
	 *
	 */

	public static String getDeviceID(Context mContext) {
		DeviceUuidFactory df = new DeviceUuidFactory(mContext);

		// The UUID from DeviceUuidFactory is passed through MD5.getStringMD5String. If that
		// throws, the method returns "".
		String uuid = df.getDeviceUuid().toString();
		String deviceId = "";
		try {
			deviceId = MD5.getStringMD5String(uuid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceId;
	}

	/**
	 * 此方法描述的是：获取版本号
	 *
	 * @param context
	 * @return
	 *
	 */

	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/**
	 * 此方法描述的是：从url的前两个参数中取出两个整数值
	 *
	 * @param shareurl
	 * @return
	 *
	 */

	public static int[] splitUrl(String shareurl) {
		String[] splitStr = shareurl.split("\\?");
		String query = splitStr[1];
		String[] params = query.split("\\&");
		String widthParam = params[0];
		String heightParam = params[1];
		String[] widthPair = widthParam.split("\\=");
		String[] heightPair = heightParam.split("\\=");
		String w_str = widthPair[1];
		int width = Integer.parseInt(w_str);
		String h_str = heightPair[1];
		int heigth = Integer.parseInt(h_str);

		return new int[] { width, heigth };
	}

	/**
	 * 对文件大小进行转换
	 *
	 * @param mSize
	 * @return
	 */
	public static String fromatSize(long mSize) {
		// "####.00" always prints two decimals. For example, 1536 becomes 1536/1024 = 1.5, shown
		// as "1.50KB". Values below 1024 print as raw digits, such as "500bytes".
		DecimalFormat df = new DecimalFormat("####.00");
		int b_unit = 1024;
		String bStr = "bytes";
		String kStr = "KB";
		String mStr = "MB";
		String gStr = "GB";
		if (mSize < b_unit) {
			return mSize + bStr;
		}
		if (mSize < b_unit * b_unit) {
			return df.format(((float) mSize / b_unit)) + kStr;
		}
		if (mSize < b_unit * b_unit * b_unit) {
			return df.format(((float) mSize / b_unit / b_unit)) + mStr;
		}
		// The long cast is needed because 1024^4 overflows int, while 1024^3 = 1073741824 still
		// fits. Sizes of 1024^4 bytes or more fall through to "size: error".
		if (mSize < (long) b_unit * b_unit * b_unit * b_unit) {
			return df.format(((float) mSize / b_unit / b_unit / b_unit)) + gStr;
		}

		return "size: error";

	}

	/**
	 * 获取当前应用的版本名称
	 *
	 * @param context
	 * @return versionName 返回""即获取失败
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// A null or empty versionName returns "". Any exception is swallowed silently and also
			// yields "".
			if (null == versionName || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * 将文件转成base64 字符串
	 *
	 * @param file 文件
	 * @return base64字符串，失败时为null
	 */

	@SuppressWarnings("resource")
	public static String fileToBase64(File file) {
		String base64 = null;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The array is sized from available() and filled by a single read. An empty file gives
			// a zero-length array, read returns 0 and the result is an empty string.
			byte[] bytes = new byte[in.available()];
			int length = in.read(bytes);
			// Base64.DEFAULT inserts a line break every 76 characters.
			base64 = Base64.encodeToString(bytes, 0, length, Base64.DEFAULT);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return base64;
	}

	/**
	 * 将base64字符解码保存文件
	 *
	 * @param base64Code
	 * @return 保存的文件
	 */

	public static File base64ToFile(String base64Code) {
		FileOutputStream out = null;
		ByteArrayInputStream in = null;
		File file = null;
		try {
			// Every call writes the same fixed path under external storage, overwriting the
			// previous contents. A Base64.decode IllegalArgumentException is not an IOException,
			// so it propagates to the caller.
			file = new File(Environment.getExternalStorageDirectory(),
					"/Petssions/record/testFile.amr");
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			byte[] buffer = Base64.decode(base64Code, android.util.Base64.DEFAULT);
			in = new ByteArrayInputStream(buffer);
			byte[] bts = new byte[1024];
			int len = 0;
			out = new FileOutputStream(file);
			while ((len = in.read(bts)) != -1) {
				out.write(bts, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The File is returned even when writing failed, because it is created before any I/O
		// happens.
		return file;
	}

	/**
	 * @param json 是要验证的json串
	 * @return boolean
	 * @Title: isJsonObject
	 * @Description: 判断字符串是否为json对象
	 */
	public static boolean isJsonObject(String json) {
		boolean status = false;

		try {
			// Only the first JSON value is inspected. Arrays, strings and numbers give false, and
			// malformed input gives false after the exception is logged.
			Object obj = new JSONTokener(json).nextValue();
			if (obj instanceof JSONObject) {
				status = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * 此方法描述的是：获取当前应用的包信息，失败时返回null
	 *
	 * @param mContext
	 * @return
	 *
	 */

	private static PackageInfo getPackageInfo(Context mContext) {
		try {
			// Requests configuration info with GET_CONFIGURATIONS. Any failure is logged and null
			// is returned, which getVersionCode dereferences.
			return mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
