/*
 * The object handed to the listener, not Singleton, carries the parsed fields. The caller compares
 * it with shouldUpdate and then calls showUpdate on that same object, so the dialog uses its url
 * and description.
 */
package com.talvivan.scut.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talvivan.scut.util.httputils.HttpUtil;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 服务器上的版本信息(version.xml)：
 * &lt;version&gt;&lt;versionCode/&gt;&lt;versionName/&gt;&lt;url/&gt;&lt;description/&gt;&lt;/version&gt;
 * 后台线程读取，在主线程回调；读取失败时回调的版本号为0（不提示更新）
 */
public class VersionUtil {

	public interface onGetVersionListener {
		void onGetVersion(VersionUtil version);
	}

	public static final VersionUtil Singleton = new VersionUtil();

	private int versionCode;
	private String url = "";
	private String description = "";

	public void getVersionInfo(final String versionUrl, final onGetVersionListener listener) {
		new Thread() {
			public void run() {
				// A new object per request: this method never writes Singleton's fields, and
				// concurrent requests share no state.
				final VersionUtil version = new VersionUtil();
				try {
					String xml = HttpUtil.httpRequestInfo(versionUrl);
					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new InputSource(new StringReader(xml)));
					// A missing versionCode tag gives "", which parseInt rejects. Since url and
					// description are read after it, the catch then leaves every field at its
					// default.
					version.versionCode = Integer.parseInt(text(doc, "versionCode"));
					version.url = text(doc, "url");
					version.description = text(doc, "description");
				} catch (Exception e) {
					Log.e("VersionUtil", "读取版本信息失败: " + e);
				}
				// Posted even after a failure, so the listener is called for every request.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						listener.onGetVersion(version);
					}
				});
			}
		}.start();
	}

	private static String text(Document doc, String tag) {
		NodeList list = doc.getElementsByTagName(tag);
		// Takes the first element with that tag anywhere in the document, trimmed; a missing tag
		// gives "".
		return list.getLength() > 0 ? list.item(0).getTextContent().trim() : "";
	}

	public boolean shouldUpdate(int currentVersionCode) {
		// A server code of 5 against 4 gives true; after a failed read the code is 0, so no
		// positive current code triggers an update.
		return versionCode > currentVersionCode;
	}

	/**
	 * 更新提示框，确定后用浏览器打开下载地址
	 * @param icon 标题图标的资源id，0为不显示
	 */
	public void showUpdate(final Activity activity, String title, int icon) {
		if (activity.isFinishing()) {
			return; // 版本信息回来时该界面已关闭
		}
		new AlertDialog.Builder(activity)
				.setIcon(icon)
				.setTitle(title)
				.setMessage(description)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
