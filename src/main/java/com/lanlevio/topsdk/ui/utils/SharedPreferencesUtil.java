/*
 * Stores and reads values in Android SharedPreferences: each static helper opens a private
 * preferences file by name, reads or writes one typed value, and commits synchronously. Whole
 * objects are Java-serialized to a string, either as Base64 in a file named after the id
 * (setObject/getObject) or as uppercase hex in the shared "fn" file (saveObject1/readObject1), so
 * each value must be read back by the reader that matches its writer. The instance form keeps a
 * context and file name from its constructor so that getValue can read by class. Serialization
 * errors are printed and swallowed, so failed reads return null.
 */
package com.lanlevio.topsdk.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SharedPreferencesUtil {
	/**
	 * Preferences file name for the instance getValue; it is set only by the constructor.
	 */
	private String name;
	private Context context;

	public SharedPreferencesUtil(Context context, String name) {
		this.context = context;
		this.name = name;
	}
	/**
	 * 保存String类型的值
	 */
	public static void WriteSharedPreferencesString(Context cxt, String _name,
													String key, String data) {
		// commit() writes to disk before returning.
		SharedPreferences userInfo = cxt.getSharedPreferences(_name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor userEditor = userInfo.edit();
		userEditor.putString(key, data);
		userEditor.commit();
	}

	/**
	 * 读取String类型的值，不存在时返回"null"
	 */
	public static String ReadSharedPreferencesString(Context cxt, String _name,
													 String key) {
		SharedPreferences userInfo = cxt.getSharedPreferences(_name,
				Context.MODE_PRIVATE);
		// The default is the four-character text "null", not a null reference, so callers must
		// compare it with equals to detect a missing key.
		return userInfo.getString(key, "null");
	}
	public static String ReadSharedPreferencesString(Context cxt, String _name,
													 String key,String defaultvalue) {
		SharedPreferences userInfo = cxt.getSharedPreferences(_name,
				Context.MODE_PRIVATE);
		// Passing null as defaultvalue makes a missing key return a real null.
		return userInfo.getString(key, defaultvalue);
	}
	/**
	 * 存储Boolean类型的值
	 */
	public static void WriteSharedPreferencesBool(Context cxt, String _name,
												  String key, Boolean data) {
		SharedPreferences userInfo = cxt.getSharedPreferences(_name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor userEditor = userInfo.edit();
		userEditor.putBoolean(key, data);
		userEditor.commit();
	}

	/**
	 * 读取boolean类型的值
	 */
	public static Boolean ReadSharedPreferencesBool(Context cxt, String _name,
													String key) {
		SharedPreferences userInfo = cxt.getSharedPreferences(_name,
				Context.MODE_PRIVATE);
		// A missing key reads as false, so a stored false cannot be told apart from no entry.
		return userInfo.getBoolean(key, false);
	}

	/**
	 * 存储 int 类型的值
	 */
	public static void WriteSharedPreferencesInt(Context cxt, String _name,
												 String key, int data) {
		SharedPreferences userInfo = cxt.getSharedPreferences(_name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor userEditor = userInfo.edit();
		userEditor.putInt(key, data);
		userEditor.commit();
	}

	/**
	 * 读取int 值
	 */
	public static int ReadSharedPreferencesInt(Context cxt, String _name,
											   String key) {
		SharedPreferences userInfo = cxt.getSharedPreferences(_name,
				Context.MODE_PRIVATE);
		// As with the boolean reader, a stored 0 and a missing key both return 0.
		return userInfo.getInt(key, 0);
	}

	/**
	 * 根据key获取保存在对应的值，参照保存数据的类型
	 */
	public <T> T getValue(String key, Class<T> tClass) {
		// context comes only from the constructor, so passing null there surfaces as this
		// exception on the first read.
		if (context != null) {
			return getValue(key, tClass, context.getSharedPreferences(name,
					Context.MODE_PRIVATE));
		} else {
			throw new RuntimeException("请先调用带有context，name参数的构造！");
		}
	}
	/**
	 * 保存对象，以Base64编码存入名为id的文件中，键也为id
	 */
	public static void setObject(String id, Object object,Context context) {

		// id names both the preferences file and the key inside it, giving each object its own
		// file.
		SharedPreferences sharedPreferences = context.getSharedPreferences(id, Context.MODE_PRIVATE);
		// 创建字节输出流
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 对象输出流
		ObjectOutputStream out = null;
		try {
			// 创建对象输出流，并封装字节流
			out = new ObjectOutputStream(baos);
			// 将对象写入字节流
			out.writeObject(object);
			//Base64编码方式
			String encoded = new String(Base64.encode(baos.toByteArray(),Base64.DEFAULT));
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(id, encoded);
			// This runs only if writeObject succeeded; a non-serializable object raises an
			// IOException first, so the previous value stays stored.
			editor.commit();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				baos.close();
				if(out!=null){
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 读取对象
	 */
	public static <T> T getObject(String id ,Class<T> clazz,Context context) {
		boolean isExists = false;
		SharedPreferences sharedPreferences = context.getSharedPreferences(id, Context.MODE_PRIVATE);
		// Checking for the key first keeps Base64.decode from receiving a null string.
		isExists = sharedPreferences.contains(id);
		if(isExists){
			String encoded = sharedPreferences.getString(id, null);
			//读取字节
			byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
			// 封装到字节流
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			@SuppressWarnings("all")
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(bais);
				// clazz is not consulted and the cast is unchecked, so a stored object of another
				// class fails only where the caller uses the result, with ClassCastException.
				return (T) in.readObject();

			}
			catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					bais.close();
					if (null != in) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Reached when deserialization throws; the finally block has already closed the
			// streams.
			return null;
		}else{
			return null;
		}
	}

	/**
	 * 根据key获取保存在对应的值，参照保存数据的类型
	 */
	private <T> T getValue(String key, Class<T> tClass,
						   SharedPreferences sharedPreferences) {
		// The class itself is compared: the wrapper types have no no-argument constructor to
		// make an instance with.
		if (tClass == Integer.class) {
			return (T) Integer
					.valueOf(sharedPreferences.getInt(key, 0));
		} else if (tClass == String.class) {
			// The missing-key default here is "", unlike the "null" text returned by
			// ReadSharedPreferencesString.
			return (T) sharedPreferences.getString(key, "");
		} else if (tClass == Boolean.class) {
			return (T) Boolean.valueOf(sharedPreferences.getBoolean(key,
					false));
		} else if (tClass == Long.class) {
			return (T) Long.valueOf(sharedPreferences.getLong(key, 0L));
		} else if (tClass == Float.class) {
			return (T) Float
					.valueOf(sharedPreferences.getFloat(key, 0.0f));
		}
		// Types other than the five handled yield null.
		return null;
	}
	/**
	 * 保存对象，以16进制字符串存入"fn"文件
	 *
	 * @param key
	 *            存储的键
	 * @param value
	 *            需要保存的对象
	 */
	public static void saveObject1(Context context,String key, Object value) {

		try {
			SharedPreferences pref = context.getSharedPreferences("fn",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// If value is not serializable this throws, the catch logs, and the key keeps its old
			// value.
			oos.writeObject(value);
			// Every object goes into the single file "fn" under the given key, unlike setObject,
			// which uses one file per id.
			editor.putString(key, bytesToHexString(baos.toByteArray()));
			editor.commit();

		} catch (IOException e) {
			e.printStackTrace();
			Log.e("", "保存obj失败");
		}
	}

	/**
	 * 字节数组转化为16进制字符串
	 *
	 * @param bytes
	 *            字节数组
	 * @return 16进制字符串
	 */
	private static String bytesToHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		if (bytes.length == 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer(bytes.length);
		String temp;
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF avoids sign extension: byte 0x0A gives "a", which is padded to
			// "0A", and byte -1 gives "ff" rather than "ffffffff".
			temp = Integer.toHexString(0xFF & bytes[i]);
			if (temp.length() < 2) {
				sb.append(0); // 补0
			}
			sb.append(temp.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * 读取对象
	 *
	 * @param key
	 *            存储的键
	 */
	public static Object readObject1(Context context,String key) {
		try {
			SharedPreferences pref = context.getSharedPreferences("fn",
					Context.MODE_PRIVATE);
			// A missing key and a stored empty string both lead to null.
			if (pref.contains(key)) {
				String string = pref.getString(key, "");
				if (TextUtils.isEmpty(string)) {
					return null;
				} else {
					ByteArrayInputStream bais = new ByteArrayInputStream(
							hexStringToBytes(string));
					ObjectInputStream ois = new ObjectInputStream(bais);
					return ois.readObject();
				}
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 16进制字符串转字节数组，格式不合法时返回null
	 */
	private static byte[] hexStringToBytes(String text) {
		// Uppercasing lets lowercase hex through the 'A'-'F' check, and trim drops surrounding
		// whitespace before the length test.
		String value = text.toUpperCase().trim();
		int len = value.length();

		// Each byte needs two characters, so an odd length cannot be decoded.
		if ((len % 2) != 0) {
			return null;
		}

		byte[] b = new byte[len / 2];

		// i advances twice per pass, once at the inner i++ and once in the loop update, so each
		// pass consumes one pair and i/2 indexes the same byte for both characters; "3F" gives
		// 3*16 = 48, then 48+15 = 63.
		for (int i = 0; i < value.length(); i++) {
			int sub = 0;
			int b1 = value.charAt(i);
			// 48-57 are the ASCII codes for '0'-'9' and 65-70 for 'A'-'F'.
			if (b1 >= 48 && b1 <= 57) {
				sub = b1 - 48;
			} else if (b1 >= 65 && b1 <= 70) {
				sub = b1 - 65 + 10;
			} else {
				return null;
			}
			// For high nibbles of 8 and above the byte goes negative, e.g. 'F' gives 240, stored
			// as -16; adding the low nibble keeps the bit pattern, so -16+15 = -1 = 0xFF.
			b[i / 2] = (byte) (sub * 16);

			i++;
			int b2 = value.charAt(i);
			if (b2 >= 48 && b2 <= 57) {
				sub = b2 - 48;
			} else if (b2 >= 65 && b2 <= 70) {
				sub = b2 - 65 + 10;
			} else {
				return null;
			}

			b[i / 2] = (byte) (b[i / 2] + sub);
		}
		return b;
	}
	/**
	 * 保存登录信息
	 */
	public static void WriteSharedPreferencesLoginInfo(Context cxt, String _name,
													   String key, String data) {
		// Same steps as WriteSharedPreferencesString, writing into the caller-named file.
		SharedPreferences userInfo = cxt.getSharedPreferences(_name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor userEditor = userInfo.edit();
		userEditor.putString(key, data);
		userEditor.commit();
	}

	/**
	 * 读取登录信息，不存在时返回"null"
	 */
	public static String ReadSharedPreferencesLoginInfo(Context cxt, String _name,
														String key) {
		SharedPreferences userInfo = cxt.getSharedPreferences(_name,
				Context.MODE_PRIVATE);
		// Like ReadSharedPreferencesString, a missing entry returns the text "null".
		return userInfo.getString(key, "null");
	}
}
