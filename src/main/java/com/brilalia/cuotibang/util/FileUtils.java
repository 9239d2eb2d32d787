/*
 * Static helpers for two jobs: reading and writing an object's fields by reflection from string
 * values, and saving or reading image and file bytes on external storage or in the app's private
 * files directory. The Bitmap savers (writeBitmap, writeBitmapDEL, writeBitmapHead) compress a
 * bitmap into an in-memory byte array and pass it to a byte writer (Write, WriteBitmap,
 * WriteHeadBitmap), which creates the target directory before opening the file. External-storage
 * paths are built by checking that storage is mounted, then appending a folder to the storage
 * root's canonical path. Every method is static and no state is shared between calls.
 */
package com.brilalia.cuotibang.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FileUtils {

	/**
	 * Parses fieldValue according to the field's declared type and stores it, opening private
	 * fields first. Numeric parses throw NumberFormatException on bad text, and char takes only
	 * the first character, so empty text throws. Dates must match yyyy-MM-dd HH:mm:ss; a parse
	 * failure is printed and the field keeps its old value. Booleans become true only for "true"
	 * in any case, so "1" gives false. Other types, including the Character wrapper and byte, are
	 * skipped without error.
	 */
	public static void setValueToFiled(Field field, Object object, String fieldValue)
			throws IllegalArgumentException, IllegalAccessException {
		field.setAccessible(true);
		Class<?> fieldType = field.getType();
		if (int.class == fieldType || Integer.class == fieldType) {
			Integer value = Integer.parseInt(fieldValue);
			field.set(object, value);
		} else if (String.class == fieldType) {
			field.set(object, fieldValue);
		} else if (long.class == fieldType || Long.class == fieldType) {
			Long value = Long.parseLong(fieldValue);
			field.set(object, value);
		} else if (float.class == fieldType || Float.class == fieldType) {
			Float value = Float.parseFloat(fieldValue);
			field.set(object, value);
		} else if (short.class == fieldType || Short.class == fieldType) {
			Short value = Short.parseShort(fieldValue);
			field.set(object, value);
		} else if (double.class == fieldType || Double.class == fieldType) {
			Double value = Double.parseDouble(fieldValue);
			field.set(object, value);
		} else if (char.class == fieldType) {
			Character value = fieldValue.charAt(0);
			field.set(object, value);
		} else if (Date.class == fieldType) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date date = sdf.parse(fieldValue);
				field.set(object, date);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (boolean.class == fieldType || Boolean.class == fieldType) {
			field.set(object, Boolean.parseBoolean(String.valueOf(fieldValue)));
		}

	}

	

	/**
	 * Resets a field to a zero-like value by type: 0 for the numeric types, an empty string for
	 * String, null for Date and false for boolean. Primitive char and any other type are left
	 * unchanged.
	 */
	public static void setDefValueToFiled(Field field, Object object)
			throws IllegalArgumentException, IllegalAccessException {
		field.setAccessible(true);
		Class<?> fieldType = field.getType();
		if (int.class == fieldType || Integer.class == fieldType) {
			Integer value = 0;
			field.set(object, value);
		} else if (String.class == fieldType) {
			field.set(object, "");
		} else if (long.class == fieldType || Long.class == fieldType) {
			Long value = Long.parseLong("0");
			field.set(object, value);
		} else if (float.class == fieldType || Float.class == fieldType) {
			Float value = Float.parseFloat("0");
			field.set(object, value);
		} else if (short.class == fieldType || Short.class == fieldType) {
			Short value = Short.parseShort("0");
			field.set(object, value);
		} else if (double.class == fieldType || Double.class == fieldType) {
			Double value = Double.parseDouble("0");
			field.set(object, value);
		} else if (Date.class == fieldType) {
			Date date = null;
			try {
				field.set(object, date);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (boolean.class == fieldType || Boolean.class == fieldType) {
			field.set(object, false);
		}

	}

	public static void getValueFromField(Field field, Object object)
			throws IllegalArgumentException, IllegalAccessException {
		field.setAccessible(true);
		Class<?> fieldType = field.getType();
		if (int.class == fieldType || Integer.class == fieldType) {
			field.get(object);
		} else if (String.class == fieldType) {
			String.valueOf(field.get(object));
		} else if (Short.class == fieldType) {
			field.get(object);
		} else if (Long.class == fieldType) {
			field.get(object);
		} else if (Float.class == fieldType) {
			field.get(object);
		} else if (Double.class == fieldType) {
			field.get(object);
		} else if (Character.class == fieldType) {
			field.get(object);
		} else if (Date.class == fieldType) {
			String.valueOf(field.get(object));
		} else if (Boolean.class == fieldType) {
			field.get(object);
		}

	}

	/**
	 * Returns String text for String and Character fields, where a null value becomes the text
	 * "null" through String.valueOf. It returns the boxed value for int, long and float fields,
	 * and a Boolean only for primitive boolean. Any other type, including Boolean, double and
	 * Date, returns null, so a null result does not tell an unset field apart from an unsupported
	 * type.
	 */
	public static Object getFieldValue(Field field, Object object)
			throws Exception {
		Object temp = null;
		field.setAccessible(true);
		Class<?> fildType = field.getType();
		if (String.class == fildType || Character.class == fildType) {
			temp = String.valueOf(field.get(object));
		} else if (int.class == fildType || Integer.class == fildType) {
			temp = field.get(object);
		} else if (boolean.class == fildType) {
			temp = field.getBoolean(object);
		} else if (long.class == fildType || Long.class == fildType) {
			temp = field.get(object);
		} else if (float.class == fildType || Float.class == fildType) {
			temp = field.get(object);
		}
		return temp;
	}

	/**
	 * 保存图片到SD卡
	 * 
	 */
	public static void writeBitmap(Bitmap bmp, Context context, String name) {
		// The bitmap is compressed to PNG in memory first so that Write receives the whole image
		// as one byte array. An IOException from Write is only printed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		try {
			Write(baos.toByteArray(), context, name);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the xydr folder under the external storage root and creates it when missing. It
	 * returns null when storage is not mounted or resolving the canonical path throws.
	 */
	public static File getAppExternalStoragePath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			try {
				File file = new File(Environment.getExternalStorageDirectory()
						.getCanonicalPath() + "/xydr");
				if (!file.exists()) {
					file.mkdirs();
				}
				return file;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取崩溃日志所在的目录
	 * 
	 * @return
	 */
	public static File getCrashLogPath() {
		// Follows the same steps as getAppExternalStoragePath for the crash subfolder inside xydr.
		// Null means storage was not mounted or resolving the path threw.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			try {
				File file = new File(Environment.getExternalStorageDirectory()
						.getCanonicalPath() + "/xydr/crash");
				if (!file.exists()) {
					file.mkdirs();
				}
				return file;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 创建临时文件
	 * 
	 * @param prefix
	 *            文件名前缀
	 * @param suffix
	 *            文件名后缀
	 * @return 临时文件
	 */
	public static File createTempFile(String prefix, String suffix) {
		File file = null;
		try {
			// File.createTempFile rejects prefixes shorter than three characters, so a short
			// prefix gets "_tmp" appended, e.g. "ab" becomes "ab_tmp". A null prefix throws here
			// and the method returns null.
			if (prefix.length() < 3) {
				prefix += "_tmp";
			}
		} catch (Exception e1) {
			return file;
		}

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		// With storage mounted the file goes under xydr/.temp; otherwise it goes to the system
		// default temp directory. Any failure yields null, and a null suffix makes createTempFile
		// use ".tmp".
		if (sdCardExist) {
			try {
				File path = new File(Environment.getExternalStorageDirectory()
						.getCanonicalPath() + "/xydr/.temp/");
				if (!path.exists()) {
					path.mkdirs();
				}
				file = File.createTempFile(prefix, suffix, path);
			} catch (Exception e) {
				e.printStackTrace();
				file = null;
			}
		} else {
			try {
				file = File.createTempFile(prefix, suffix);
			} catch (Exception e) {
				e.printStackTrace();
				file = null;
			}
		}
		return file;
	}

	/**
	 * The file is always named name + ".png" inside xydr on external storage, overwriting any
	 * earlier file of that name. When storage is not mounted nothing is written, nothing is
	 * thrown, and only the second Common.tip message is shown.
	 */
	public static void Write(byte[] data, Context context, String name)
			throws IOException {
		// 先获取有没有SD卡，有的话就先将图片存入SD卡
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			File sdCardDir = Environment.getExternalStorageDirectory();// 获取跟目录
			long time = Calendar.getInstance().getTimeInMillis();
			String fileName = name + ".png";
			File dir = new File(sdCardDir.getCanonicalPath() + "/xydr");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File cacheFile = new File(dir, fileName);
			// 写入失败时异常交给调用者，不提示保存成功
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(cacheFile));
			try {
				bos.write(data, 0, data.length);
			} finally {
				bos.close();
			}
			Common.tip(context, "图片保存在内存卡下\"xydr\"文件夹中，请查看！", Toast.LENGTH_LONG);
		} else {
			Common.tip(context, "请检查内存卡是否有效");
		}
	}

	/**
	 * 毫秒时间转为年月日时分秒
	 * 
	 * @param timeInMillis
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getFormatDate2YMDHMS(long timeInMillis) {
		// Each call builds its own SimpleDateFormat, so no formatter instance is shared between
		// calls. The device's default time zone applies.
		SimpleDateFormat dateformat1 = new SimpleDateFormat(
				"yyyy年MM月dd日   HH时mm分ss秒");
		java.util.Date date = new java.util.Date(timeInMillis);
		return dateformat1.format(date);
	}

	/**
	 * 将文件保存到/data/data目录下具体包名的files目录下
	 */
	public static void WriteBitmap(byte[] data, Context context, String name, String fileName)
			throws IOException {
		// 首先判断要指定的文件夹在不在
		File filesDir = context.getFilesDir();
		long time = Calendar.getInstance().getTimeInMillis();
		getFormatDate2YMDHMS(time);
		// The file goes into the Image folder under the app's private files directory and is named
		// by fileName. Open and write errors are printed rather than thrown, so only a failing
		// close reaches the caller as an IOException.
		File dir = new File(filesDir.getCanonicalPath() + "/Image");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File cacheFile = new File(dir, fileName);
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(
					new FileOutputStream(cacheFile));
			bos.write(data, 0, data.length);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bos != null)
				bos.close();
		}
	}

	/**
	 * 保存图片到应用files目录下的Image文件夹
	 */
	public static void writeBitmapDEL(Bitmap bmp, Context context, String name, String fileName) {
		// Compresses to PNG, where the quality of 100 has no effect because PNG is lossless. The
		// bytes are handed to WriteBitmap, which stores them as Image/fileName in the app files
		// directory.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);// (0-100)压缩文件
		try {
			WriteBitmap(baos.toByteArray(), context, name, fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将图片数据保存到指定目录下
	 */
	public static void WriteHeadBitmap(byte[] data, Context context, String name, String path)
			throws IOException {
		// 首先判断要指定的文件夹在不在
		File dir = new File(path);
		// Creates path along with any missing parents, then writes data to the file called name
		// inside it, replacing an existing file. As in WriteBitmap, open and write failures are
		// only printed and only close failures propagate.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File cacheFile = new File(dir, name);
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(
					new FileOutputStream(cacheFile));
			bos.write(data, 0, data.length);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bos != null)
				bos.close();
		}
	}

	/**
	 * 以JPEG格式保存头像图片到指定目录
	 */
	public static void writeBitmapHead(Bitmap bmp, Context context, String name, String path) {
		// Compresses as JPEG at quality 100, unlike the PNG savers, so any transparency is lost.
		// The bytes are passed to WriteHeadBitmap, which writes them to path/name.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);// (0-100)压缩文件
		try {
			WriteHeadBitmap(baos.toByteArray(), context, name, path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the text from the last dot onward in lower case, e.g. "Photo.JPG" gives ".jpg". With
	 * no dot, or a dot as the last character as in "file.", the whole name is returned in lower
	 * case instead. A null filename throws NullPointerException at toLowerCase.
	 */
	public static String getFileExtension(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int i = filename.lastIndexOf('.');

			if ((i > -1) && (i < (filename.length() - 1))) {
				filename = filename.substring(i);
			}
		}
		filename = filename.toLowerCase();
		Log.i("getFileExtension", filename);
		return filename;
	}

	/**
	 * Extracts the extension the same way as getFileExtension, then replaces anything other than
	 * .jpg, .jpeg, .png or .gif with .png. For example "scan.BMP" gives ".png", and "noext" also
	 * gives ".png". A null filename is caught and returns null.
	 */
	public static String getImageFileExtension(String filename) {
		try {
			if ((filename != null) && (filename.length() > 0)) {
				int i = filename.lastIndexOf('.');

				if ((i > -1) && (i < (filename.length() - 1))) {
					filename = filename.substring(i);
				}
			}
			filename = filename.toLowerCase();
			Log.i("getFileExtension", filename);
			if (!".jpg".equals(filename) && !".jpeg".equals(filename)
					&& !".png".equals(filename) && !".gif".equals(filename)) {
				filename = ".png";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return filename;
	}

	/**
	 * Reads the whole file into memory in 1024-byte chunks. It returns null if opening or reading
	 * fails, and an empty file gives an empty array rather than null. The input stream is closed
	 * in finally in every case.
	 */
	public static byte[] getBytes(File f) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Writes bmp as JPEG at quality 100, first rotating it by angle degrees when angle is
	 * non-zero. The rotated copy has the rotated bounds, e.g. a 400x300 image saved at 90 becomes
	 * 300x400. Only the rotated copy is recycled; the caller's bmp is left as it was. Returns true
	 * after flush and close, and false on any IOException.
	 */
	public static boolean saveBitmapJpeg(Bitmap bmp, File pictureFile,
			float angle) {
		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);
			if (angle != 0) {
				Matrix m = new Matrix();
				m.setRotate(angle);
				Bitmap newImg = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), m, true);
				newImg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				newImg.recycle();
			} else {
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}
			fos.flush();
			fos.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 保存二维码图片到SD卡的xydr/qrcode文件夹
	 * @param bmp
	 * @param context
	 * @param name
	 */
	public static void saveLocalPng(Bitmap bmp, Context context, String name) {
		// Saves the bitmap as PNG to xydr/qrcode/name.png on external storage and passes a result
		// message to Common.tip. On an IOException the error is printed and no message is shown.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		try {
			// 先获取有没有SD卡，有的话就先将图片存入SD卡
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
			if (sdCardExist) {
				File sdCardDir = Environment.getExternalStorageDirectory();// 获取跟目录
				String fileName = name + ".png";
				File dir = new File(sdCardDir.getCanonicalPath()
						+ "/xydr/qrcode");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File cacheFile = new File(dir, fileName);
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(cacheFile));
				bos.write(baos.toByteArray(), 0, baos.toByteArray().length);
				bos.close();
				Common.tip(context, "二维码已保存至Ischool_Image/" + fileName);
			} else {
				Common.tip(context, "二维码保存失败,请检查内存卡是否有效");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
