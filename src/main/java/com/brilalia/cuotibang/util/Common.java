/*
 * Static helpers shared by the app's screens: parsing server replies and turning failure markers
 * or status codes into toast messages, checking network state, formatting durations, validating
 * input, reading cookies from HTTP headers, posting notifications and loading photos. All messages
 * go through one Toast kept in a static field, so checkReturnData and CheckNetworkState reuse the
 * same view, and the first tip call must get an Activity. The photo helpers first look for a
 * full-size JPEG under the app's image directory and otherwise use a server path built from a
 * string resource with the photo id.
 */
package com.brilalia.cuotibang.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.cuotibang.MyApplication;
import com.brilalia.cuotibang.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.json.JSONObject;

public class Common {
	/**
	 * Shared by every tip call and by cancelToast; null until the first tip.
	 */
	private static Toast mToast;

	public Common() {
	}

	/**
	 * Although this is an instance method, it cancels the process-wide Toast, whichever caller
	 * showed it.
	 */
	public void cancelToast() {
		if (mToast != null)
			mToast.cancel();
	}

	public static JSONObject checkReturnData(String s, Context cont, boolean isvalidatepassport) {
		return checkReturnData(s, cont, true, isvalidatepassport);
	}

	public static JSONObject checkReturnData(String s, Context cont) {
		return checkReturnData(s, cont, true, true);
	}

	/**
	 * Returns null for an empty reply, for the three connection markers and when the text is not
	 * valid JSON. Otherwise it returns the parsed object, whatever its code, so callers must still
	 * read code themselves. With tip false and a context given, the 1004, 1005 and 1007 messages
	 * and the error messages are not shown. isvalidatepassport false skips the re-login prompt for
	 * 1004.
	 */
	public static JSONObject checkReturnData(String s, Context cont, boolean tip, boolean isvalidatepassport) {
		JSONObject o = null;
		// Stays 200 when the reply has no integer code, so a JSON reply without one is handled
		// like a success.
		Integer code = ErrorCode.OK;
		if (!empty(s)) {
			try {
				if ("CONNECT_FAIL".equals(s)) {
					if (cont != null && tip)
						tip(cont, "连接服务器失败，请稍后再试");
					return o;
				} else if ("CONNECT_TIMEOUT".equals(s)) {
					if (cont != null && tip)
						tip(cont, "网络连接超时");
					return o;
				} else if ("CONNECT_EXC".equals(s)) {
					if (cont != null && tip)
						tip(cont, "网络连接异常");
					return o;
				} else {
					// If parsing fails, o stays null, control reaches the outer catch, "数据异常" is
					// shown and null is returned.
					o = new JSONObject(s);
					try {
						// 后台未返回code时，保持默认值
						code = o.getInt("code");
					} catch (Exception e) {
					}
					try {
						if (code == 1003) {
							// If "msg" is missing, the inner catch is taken: "数据异常" is shown and
							// the already parsed object is still returned.
							String msg = o.getString("msg");
							if (cont != null)
								tip(cont, msg);
						} else if (code == 1004 && isvalidatepassport) {
							// 用户未登录
							if (cont != null && tip)
								tip(cont, "请重新登录");
						} else if (code == 1005) {
							// 后台验证失败
							if (cont != null && tip)
								tip(cont, "弹出验证框");
						} else if (code == 1007) {
							if (cont != null && tip)
								tip(cont, "出了点小问题");
						}
						return o;
					} catch (Exception e1) {
					}
				}
			} catch (Exception e) {
			}
			// 解析或处理出错时提示
			if (cont != null && tip) {
				tip(cont, "数据异常");
			}
		} else if (cont != null && tip) {
			// Reached for null, "" or any spelling of "null", since empty treats those strings as
			// empty.
			tip(cont, "服务器端异常");
		}
		return o;
	}

	// 将秒数格式化为分秒
	public static String showAudLen(int audlen) {
		String auds = "";
		// For example, 120 gives "2分", 125 gives "2分5秒" and 45 gives "45秒".
		if (audlen >= 60) {
			if (audlen % 60 == 0) {
				auds = audlen / 60 + "分";
			} else {
				auds = audlen / 60 + "分" + audlen % 60 + "秒";
			}
		} else {
			auds = audlen + "秒";
		}
		return auds;
	}

	// 将秒数格式化为 0分:秒
	public static String showAudLen2(int audlen) {
		// Both parts are prefixed with a literal 0, and the seconds only when below 10; 125 gives
		// fen 2 and miao 5, so "02:05", and 75 gives "01:15".
		int fen = audlen / 60;
		int miao = audlen % 60;
		String auds;
		if (miao < 10) {
			auds = 0 + "" + fen + ":" + 0 + "" + miao;
		} else {
			auds = 0 + "" + fen + ":" + miao;
		}
		return auds;
	}

	/**
	 * Holds the context of the latest check; it is written only while curNetWorkLock is held.
	 */
	private static Context curNetWorkContext;
	private static Object curNetWorkLock = new Object();

	/**
	 * @return 当前网络是否可用
	 * @describe 判断当前网络是否可用，当前网络状态指mobile或wifi或同时都开启时的状态
	 */
	public static boolean CheckNetworkState(Context mContext, boolean showtip) {
		synchronized (curNetWorkLock) {
			curNetWorkContext = mContext;
			try {
				ConnectivityManager manager = (ConnectivityManager) curNetWorkContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo.State mobileState = null;
				if (info != null)
					mobileState = info.getState();
				info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo.State wifiState = null;
				if (info != null)
					wifiState = info.getState();
				// A mobile or Wi-Fi connection still being set up counts as available; a type the
				// device lacks gives null info and a null state, which matches nothing.
				if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING || wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
					return true;
				}
				if (showtip) {
					tip(mContext, "当前网络不可用，请检查");
				}

			} catch (Exception e) {
				// Shown whether or not showtip is set, and the method then returns false.
				tip(mContext, e.toString());
			}
			return false;
		}
	}

	/**
	 * 弹出Toast消息
	 * 
	 * @param msg
	 */
	public static void tip(Context mContext, String msg) {
		tip(mContext, msg, Toast.LENGTH_SHORT);
	}

	public static void tip(Context mContext, String msg, int time) {

		// One Toast is reused for the whole process, so a new tip replaces the text of one still
		// showing. The first call must pass an Activity, because the layout is inflated through
		// the Activity cast; each call sets its own duration.
		if (mToast == null) {
			// 加载Toast布局
			View toastRoot = ((Activity) mContext).getLayoutInflater().inflate(R.layout.mytoast, null);
			// 初始化布局控件
			TextView message = (TextView) toastRoot.findViewById(R.id.tv_myToastMsg);
			// 为控件设置属性
			message.setText(msg);
			// 将Toast布局设置到Toast中
			mToast = new Toast(mContext);
			mToast.setView(toastRoot);
		} else {
			// 加载Toast布局
			View toastRoot = mToast.getView();
			// 初始化布局控件
			TextView message = (TextView) toastRoot.findViewById(R.id.tv_myToastMsg);
			// 为控件设置属性
			message.setText(msg);
		}
		// Any value other than LENGTH_SHORT, such as a millisecond count, ends up as LENGTH_LONG.
		if (time == Toast.LENGTH_SHORT) {
			mToast.setDuration(Toast.LENGTH_SHORT);
		} else {
			mToast.setDuration(Toast.LENGTH_LONG);
		}
		mToast.show();
	}

	/**
	 * Empty means null, "", the strings "null", "NULL" or "Null", any number equal to zero, false,
	 * or an empty collection, map or object array. The string "0" is not empty, but Integer 0 is.
	 */
	public static boolean empty(Object obj) {
		if (obj == null)
			return true;
		if (obj instanceof String && (obj.equals("") || obj.equals("null") || obj.equals("NULL") || obj.equals("Null")))
			return true;
		else if (obj instanceof Number && ((Number) obj).doubleValue() == 0)
			return true;
		else if (obj instanceof Boolean && ((Boolean) obj).booleanValue() == false)
			return true;
		else if (obj instanceof Collection && ((Collection) obj).isEmpty())
			return true;
		else if (obj instanceof Map && ((Map) obj).isEmpty())
			return true;
		else if (obj instanceof Object[] && ((Object[]) obj).length == 0)
			return true;
		else
			return false;
	}

	public static boolean isSDcardExist() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static String getSDFilePath() {
		// The path ends in "/." after the app folder, so callers append names to it.
		return Environment.getExternalStorageDirectory().getPath() + "/com.cuotibang/.";
	}

	public static boolean isPassword(String pwd) {
		// Accepts 6 to 16 letters, digits or underscores; "abc_123" passes, "abc12" (five) and
		// "abc-123" fail.
		return Pattern.compile("^([\\w]){6,16}$").matcher(pwd).matches();
	}

	/**
	 * 验证手机号
	 * */
	public static boolean isMobile(String phoneNum) {
		// Needs exactly eleven characters: 1, one character from the bracketed class, then nine
		// digits.
		return Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$").matcher(phoneNum).matches();
	}

	public static String getSetCookie(Header[] hearders) {
		return getSetCookie(hearders, "rememberMe");
	}

	/**
	 * The first element whose name equals cookieName wins. Only the text before its first ';' is
	 * returned, so the value "abc; Path=/" gives "abc". Any exception, such as null headers, is
	 * swallowed and yields null.
	 */
	public static String getSetCookie(Header[] hearders, String cookieName) {
		String setCookie = null;
		try {
			// Every header is searched, whatever the order; null when none carries the cookie.
			for (Header hd : hearders) {
				HeaderElement[] hes = hd.getElements();
				for (HeaderElement he : hes) {
					String name = he.getName();
					if (name.equals(cookieName)) {
						String[] temp = he.getValue().split(";");
						setCookie = temp[0];
						return setCookie;
					}
				}
			}
		} catch (Exception e) {
		}
		return setCookie;
	}
	
	/**
	 * 显示一个消息
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param clazz
	 *            点击这个消息跳转到那个activity
	 */
	public static void showNotification(int notifyId, String id, Context context, String title, String content, String ticker, Class<?> clazz) {

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		// The notification clears itself when tapped and plays the default sound and lights.
		mBuilder.setAutoCancel(true).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true).setOngoing(false).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(content).setTicker(ticker);

		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(context, clazz);
		// With CLEAR_TOP, tapping brings back an existing instance of clazz and finishes the
		// activities above it instead of stacking another one.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Bundle bundle = new Bundle();
		// 将id保存到Bundle
		bundle.putString("id", id);

		// 然后将需要传递的数据通过intent.putExtras(bundle)传递
		resultIntent.putExtras(bundle);

		// The notification id is the request code, so each notification keeps its own id extra;
		// reposting under the same notification id updates it.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(pendingIntent);
		mNotificationManager.notify(notifyId, mBuilder.build());
	}
	
	/**
	 * 显示一个消息
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param action
	 *            点击这个消息执行发送什么广播消息
	 */
	public static void showNotificationBroadcast(int notifyId, String id, Context context, String title, String content, String ticker, String action) {

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setAutoCancel(true).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true).setOngoing(false).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(content).setTicker(ticker);

		// No component is set, so the broadcast reaches only receivers that register for the given
		// action.
		Intent resultIntent = new Intent();
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Bundle bundle = new Bundle();
		// 将id保存到Bundle
		bundle.putString("id", id);

		// 然后将需要传递的数据通过intent.putExtras(bundle)传递
		resultIntent.putExtras(bundle);

		resultIntent.setAction(action);
		// As in showNotification, the notification id doubles as the request code, so each
		// notification keeps its own id extra.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(pendingIntent);
		mNotificationManager.notify(notifyId, mBuilder.build());
	}
	
	/**
	 * 显示一个点击后发送广播的消息
	 * @param id 任务或其他开放的id号,可随意用
	 * @param context
	 * @param title 标题,一般APP名称
	 * @param content 消息内容
	 * @param action 执行的广播action
	 * @param notificationId 消息的id号
	 */
	@SuppressWarnings("deprecation")
	public static void showNotificationBroadcast(String id, Context context,String title, String content,String action,int notificationId){
		NotificationManager notifimanager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Built with the older Notification constructor and setLatestEventInfo rather than the
		// compat builder used above.
		Notification notification = new Notification(R.drawable.ic_launcher,content, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.ledOnMS = 5000;
		Intent notificationIntent = new Intent();
		Bundle bundle = new Bundle();
		// 将id保存到Bundle
		bundle.putString("id", id);
		// 然后将需要传递的数据通过intent.putExtras(bundle)传递
		notificationIntent.putExtras(bundle);
		notificationIntent.setAction(action);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The notification id is the request code and the extras are updated, so each
		// notification sends its own id.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, content, pendingIntent);
		try {
		      // 获取com.android.internal.R.id的成员变量icon
		      Field field = Class.forName("com.android.internal.R$id").getField("icon");
		      field.setAccessible(true);
		      // 获取icon的ID值
		      int id_icon = field.getInt(null);
		      // 通知显示的图标
		      notification.contentView.setImageViewResource(id_icon, R.drawable.ic_launcher);
		    } catch (Exception e) {
		      e.printStackTrace();
		    }
		notifimanager.notify(notificationId, notification);
	}

	/**
	 * 判断是否在前台顶部运行
	 * 
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static boolean isRunningForeground(Context context) {
		String packageName = context.getPackageName();
		String topActivityClassName = getTopActivityName(context);
		// Only true when the top activity's class name begins with this app's package name, so
		// activities of other apps, and of this app's classes outside that package, count as
		// background.
		if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取运行任务栈的前台activity的类名
	 * 
	 * @param context
	 * @return
	 */
	public static String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		// Asks for just the single most recent task, whose topActivity gives the class name.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (runningTaskInfos != null) {
			ComponentName f = runningTaskInfos.get(0).topActivity;
			topActivityClassName = f.getClassName();
		}
		return topActivityClassName;
	}
	
	public static void display(Context context,View container, String photoId){
		String photouri;
		// A local full-size copy is preferred; otherwise the string resource is formatted with
		// photoId to build the address, and loading is left to the shared bitmapUtils.
		if(new File(MyApplication.FILE_PATH_IMAGES_BIG+photoId+".jpg").exists()){
			photouri=MyApplication.FILE_PATH_IMAGES_BIG+photoId+".jpg";
		}else{
			photouri=context.getString(R.string.viewPhotoPath2, photoId);
		}
		MyApplication.bitmapUtils.display(container, photouri);
	}
	
	public static String generateId() {
		// Gives 32 hex characters, the random UUID with its four hyphens removed.
		return UUID.randomUUID().toString().replace("-", "").trim();
	}
	
	/**
	 * 获取要打开的图片：本地大图存在时直接解码，否则从缓存中获取
	 * 
	 * @param context
	 * @param photoId
	 * @param mScreenWidth
	 * @param mScreenHeight
	 * @return
	 */
	public static Bitmap getBitmap(Context context, String photoId, int mScreenWidth, int mScreenHeight) {
		// The local file is decoded to fit the given screen size; only when it is absent are the
		// caches consulted.
		if (new File(MyApplication.FILE_PATH_IMAGES_BIG + photoId + ".jpg").exists()) {
			return ImageUtils.createBitmap(MyApplication.FILE_PATH_IMAGES_BIG + photoId + ".jpg", mScreenWidth, mScreenHeight);
		} else {
			String photouri = context.getString(R.string.viewPhotoPath2, photoId);
			
			Bitmap bitmap =null;
			try {
				// A memory-cache miss falls back to the disk cache; null when neither has it.
				bitmap = MyApplication.bitmapUtils.getBitmapFromMemCache(photouri, null);
				System.out.println();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (bitmap == null) {
				File bitmapFileFromDiskCache = MyApplication.bitmapUtils.getBitmapFileFromDiskCache(photouri);
				if (bitmapFileFromDiskCache != null)
					bitmap = ImageUtils.createBitmap(bitmapFileFromDiskCache.getAbsolutePath(), mScreenWidth, mScreenHeight);
			}
			return bitmap;
		}
	}
	
	public static void recycleBitmap(Bitmap bitmap){
		// The bitmap must not be null, and a bitmap that is already recycled is left alone.
		if(!bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
}
