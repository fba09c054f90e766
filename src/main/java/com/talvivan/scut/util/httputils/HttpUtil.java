/*
 * Wraps Apache HttpClient calls for an Android app: GET and form POST requests that return the
 * response body as a string, multipart uploads of files plus text fields, and helpers that turn a
 * map or an object's fields into request parameters. Each static request method creates its own
 * DefaultHttpClient, checks connectivity first through isNetWorkConnected, and reports failures by
 * putting marker text into the returned string rather than throwing. The instance side is
 * separate: init builds shared parameters and a thread-safe connection manager that release shuts
 * down, and setHttpProxy copies a carrier APN proxy into a given client.
 */
package com.talvivan.scut.util.httputils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParamBean;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParamBean;
import org.apache.http.protocol.HTTP;

public class HttpUtil {

	private static final String TAG = HttpUtil.class.getSimpleName();

	/**
	 * Connect timeout in milliseconds, used only by init; the static request methods set their own
	 * timeouts.
	 */
	private final int connTimeout = 5000;

	private HttpParams httpParams;

	private SchemeRegistry schemeRegistry;

	/**
	 * Created by init from httpParams and schemeRegistry; it stays null until init runs, so
	 * calling release before init does nothing.
	 */
	private ThreadSafeClientConnManager httpManager;

	public HttpUtil() {
	}

	/**
	 * Registers http on port 80 and https on port 443, then sets HTTP/1.1, a UTF-8 content
	 * charset, a 5000 ms connect timeout and a 10000 ms read timeout, and only then creates the
	 * manager so that it is built with these settings.
	 */
	public  void init(){

			schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			httpParams = new BasicHttpParams();
			HttpProtocolParamBean protocalBean = new HttpProtocolParamBean(
					httpParams);
			protocalBean.setVersion(HttpVersion.HTTP_1_1);
			protocalBean.setContentCharset("UTF-8");
			// With expect-continue the client sends the headers first and waits for the server's
			// interim reply before sending a request body.
			protocalBean.setUseExpectContinue(true);

			HttpConnectionParamBean connBean = new HttpConnectionParamBean(
					httpParams);
			connBean.setConnectionTimeout(connTimeout);
			connBean.setSoTimeout(10000);
			httpManager = new ThreadSafeClientConnManager(httpParams,
					schemeRegistry);
	}

	/**
	 * 设定系统代理
	 * 
	 * @param httpContext
	 * @param client
	 */
	public void setHttpProxy(Context httpContext, HttpClient client) {
		// Does nothing when either argument is null, and leaves the client's existing proxy
		// setting untouched when no carrier proxy is found.
		if (client != null && httpContext != null) {
			HttpHost proxy = getHttpProxy(httpContext);
			if (proxy != null) {
				client.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		}
	}
	/**
	 * 获得系统代理
	 */
	public HttpHost getHttpProxy(Context httpContext) {
		WifiManager wifiManager = (WifiManager) httpContext
				.getSystemService(Context.WIFI_SERVICE);
		// The carrier APN is consulted only while the Wi-Fi radio is switched off; with Wi-Fi
		// enabled the result is null even if Wi-Fi is not connected.
		if (!wifiManager.isWifiEnabled()) {
			Uri uri = Uri.parse("content://telephony/carriers/preferapn");
			Cursor mCursor = httpContext.getContentResolver().query(uri, null,
					null, null, null);
			if (mCursor != null) {
				try {
					// An empty cursor yields null, and the finally block still closes it.
					if (!mCursor.moveToNext()) {
						return null;
					}
					String proxyStr = mCursor.getString(mCursor
							.getColumnIndex("proxy"));
					if (proxyStr != null && proxyStr.trim().length() > 0) {
						// The APN's port is not read; the proxy is always taken to be plain http
						// on port 80.
						return new HttpHost(proxyStr, 80, "http");
					}
				} finally {
					mCursor.close();
				}
			}
		}
		return null;
	}

	public void release() {
		if (httpManager != null) {
			httpManager.shutdown();
		}
	}

	/**
	 * 判断网络是否连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as not
		// connected.
		return (info != null && info.isConnected());
	}

	/**
	 * 客户端发送http get请求
	 * 
	 * @param targeturl
	 * @return
	 */
	public static String httpRequestInfo(String targeturl) {
		// Stays empty when the request fails: BasicResponseHandler throws for any status of 300 or
		// above, and neither catch block changes info.
		String info = "";
		Log.d(TAG, "客户端发送的请求地址:" + targeturl);
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(targeturl);
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		try {
			info = httpclient.execute(httpget, responseHandler);
			Loger.d(TAG, ">>服务器返回的结果信息");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Loger.e(TAG,
					"ClientProtocolException客户端获取HTTP请求信息出错\n"
							+ e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Loger.e(TAG, "IOException客户端获取HTTP请求信息出错\n"
					+ e.getMessage());
		}
		return info;
	}

	/**
	 * HttpPost
	 * 
	 * @param requestMap
	 * @param requestUrl
	 * @param context
	 * 
	 * @return
	 */
	public static String httpPost(HashMap<String, String> requestMap,
			String requestUrl, Context context) {
		String result = "";
		// The checks run in this order and the first failing check's message becomes the result,
		// so the caller receives error text in place of a response body.
		if (requestMap == null ) {
			result = "requestMap 不能为空";
		} else if (requestUrl == null) {
			result = "url 不能为空";
		} else if (context == null) {
			result = "context 不能为空";
		} else {
			Loger.d(TAG, "requestMap:" + requestMap.toString());
			// HashMap iteration order is unspecified, so the order of form fields in the body can
			// vary between calls.
			ArrayList<NameValuePair> parameters = toNameValuePairs(requestMap);
			result = httpPost(parameters, requestUrl, context);
		}
		return result;
	}

	/**
	 * HttpPost string
	 * 
	 * @param url
	 *            请求路径
	 * @param context
	 * @return
	 */
	public static String httpPost(String url, Context context) {
		Loger.d(TAG, "httpPost");
		Loger.d(TAG, "url:" + url);
		StringBuilder builder = new StringBuilder();
		// 判断是否有网络
		if (!isNetWorkConnected(context)) {
			builder.append("NetWork error!");
		} else {
			HttpClient client = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			HttpParams parms = client.getParams();
			// 设置请求超时6秒
			HttpConnectionParams.setConnectionTimeout(parms, 60 * 100);
			// 读取数据超时45秒
			HttpConnectionParams.setSoTimeout(parms, 60 * 750);
			try {
				HttpResponse resp = client.execute(httpPost);
				// A 404 yields "NoData"; any other non-200 status leaves the result empty, and
				// abort releases the connection without reading the body.
				if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
						builder.append("NoData");
					}
					Loger.d(url, "HttpPost Method failed: " + resp.getStatusLine());
					httpPost.abort();

				} else {
					HttpEntity entity = resp.getEntity();

					if (entity != null) {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(entity.getContent(),
										"UTF-8"), 8192);
						String line = null;
						// readLine drops line terminators and each line gets a trailing \n, so a
						// body of "a\r\nb" comes back as "a\nb\n".
						while ((line = reader.readLine()) != null) {
							builder.append(line + "\n");
						}
						reader.close();
					}

				}
			} catch (UnsupportedEncodingException e) {
				Loger.d(TAG, "UnsupportedEncodingException");
				builder.append("UnsupportedEncodingException");
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				Loger.d(TAG, "ClientProtocolException");
				builder.append("ClientProtocolException");
				e.printStackTrace();
			} catch (IOException e) {
				Loger.d(TAG, e.toString());
				builder.append("IOException");
				e.printStackTrace();
			}

		}
		return builder.toString();

	}

	/**
	 * Same flow as the URL-only variant, except that the pairs are sent as a UTF-8,
	 * application/x-www-form-urlencoded body.
	 */
	public static String httpPost(ArrayList<NameValuePair> parameters,
			String url, Context context) {
		Loger.d(TAG, "httpPost");
		Loger.d(TAG, "url:" + url);
		Loger.d(url, "url:" + parameters.toString() + " size:"
				+ parameters.size());
		StringBuilder builder = new StringBuilder();
		// 判断是否有网络
		if (!isNetWorkConnected(context)) {
			builder.append("NetWork error!");
		} else {
			HttpClient client = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			HttpParams parms = client.getParams();
			// 设置请求超时6秒
			HttpConnectionParams.setConnectionTimeout(parms, 60 * 100);
			// 读取数据超时45秒
			HttpConnectionParams.setSoTimeout(parms, 60 * 750);
			try {
				// The entity is built inside the try because UrlEncodedFormEntity can throw
				// UnsupportedEncodingException, which is then reported as text like the other
				// failures.
				httpPost.setEntity(new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8));
				HttpResponse resp = client.execute(httpPost);
				if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
						builder.append("NoData");
					}
					Loger.d(url, "HttpPost Method failed: " + resp.getStatusLine());
					httpPost.abort();

				} else {
					HttpEntity entity = resp.getEntity();

					if (entity != null) {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(entity.getContent(),
										"UTF-8"), 8192);
						String line = null;
						while ((line = reader.readLine()) != null) {
							builder.append(line + "\n");

						}
						reader.close();
					}
				}

			} catch (UnsupportedEncodingException e) {
				Loger.d(TAG, "UnsupportedEncodingException");
				builder.append("UnsupportedEncodingException");
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				Loger.d(TAG, "ClientProtocolException");
				builder.append("ClientProtocolException");
				e.printStackTrace();
			} catch (IOException e) {
				Loger.d(TAG, e.toString());
				builder.append("IOException");
				e.printStackTrace();
			}

		}
		return builder.toString();

	}

	/**
	 * HashMap转换为ArrayList<NameValuePair>
	 * 
	 * @param param
	 *            HashMap<String, String>
	 * @return
	 */
	public static ArrayList<NameValuePair> toNameValuePairs(
			HashMap<String, String> param) {
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

		Set<String> keys = param.keySet();
		for (String key : keys) {
			NameValuePair value = new BasicNameValuePair(key, param.get(key));
			parameters.add(value);
		}
		return parameters;
	}

	/**
	 * HashMap转换为ArrayList<NameValuePair>
	 * 
	 * @param url
	 * @param param
	 *            HashMap<String, String>
	 * @return
	 */
	public static ArrayList<NameValuePair> toNameValuePairs(String url,
			HashMap<String, String> param) {
		// url is not read; every key except "photo" is copied, so a photo path list held in the
		// map can be passed to createMultipartEntity as file parts instead of a text field.
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

		Set<String> keys = param.keySet();
		for (String key : keys) {
			if (!key.equals("photo")) {
				NameValuePair value = new BasicNameValuePair(key, param
						.get(key));
				parameters.add(value);
			}
		}

		return parameters;
	}

	/**
	 * photoList is a comma-separated list of file paths: "a.jpg,,b.jpg" splits into three pieces,
	 * the empty one is skipped, and two parts both named "photo" are added. File parts go in
	 * before the text parts, and each text value is encoded as UTF-8.
	 */
	public static MultipartEntity createMultipartEntity(String photoList,
			ArrayList<NameValuePair> parameters)
			throws UnsupportedEncodingException {
		MultipartEntity entity = new MultipartEntity();
		if (photoList != null && !photoList.equals("")) {
			String[] strs = photoList.split(",");
			for (String photo : strs) {
				if (photo != null && !photo.equals("")) {
					entity.addPart("photo", new FileBody(new File(photo)));
				}
			}
		}
		for (NameValuePair param : parameters) {
			entity.addPart(param.getName(), new StringBody(param.getValue(),
					Charset.forName("UTF-8")));
		}
		return entity;
	}

	public static String httpPostUploadFile(HttpEntity httpEntity, String url,
			Context context) {
		// One 60000 ms value serves as both the connect and the read timeout; it shadows the
		// instance field of the same name.
		int connTimeout = 60000;
		StringBuilder builder = new StringBuilder();
		// 判断是否有网络
		if (!isNetWorkConnected(context)) {
			builder.append(buildErrorMes(context, "请检查网络!"));
		} else {
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, connTimeout);
			client.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, connTimeout);
			HttpPost httpPost = new HttpPost(url);

			// Registers https on its standard port 443 with the default socket factory before
			// execute, as init() does, so an https URL without a port goes where the other requests go.
			trustAllCertification(client);

			try {
				httpPost.setEntity(httpEntity);
				HttpResponse resp = client.execute(httpPost);
				if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					Loger.d(url, "HttpPost Method failed: " + resp.getStatusLine());
					// The returned text is the status line, e.g. "HTTP/1.1 500 Internal Server
					// Error", which is also shown as a toast.
					builder.append(buildErrorMes(context, "" + resp.getStatusLine()));
					httpPost.abort();
				} else {
					HttpEntity entity = resp.getEntity();
					if (entity != null) {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(entity.getContent(),
										"UTF-8"), 8192);
						String line = null;
						while ((line = reader.readLine()) != null) {
							builder.append(line + "\n");
						}
						reader.close();
					}
				}

			} catch (UnsupportedEncodingException e) {
				builder.append(buildErrorMes(context, "网络连接失败!请稍后重试!"));
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				builder.append(buildErrorMes(context, "网络连接失败!请稍后重试!"));
				e.printStackTrace();
			} catch (IOException e) {
				builder.append(buildErrorMes(context, "网络连接失败!请稍后重试!"));
				e.printStackTrace();
			} catch (Exception e) {
				builder.append(buildErrorMes(context, "连接超时!请稍后重试!"));
				e.printStackTrace();
			} finally {
				// Shutting down this call's own manager closes its connections whether the request
				// succeeded or failed.
				if (client.getConnectionManager() != null) {
					client.getConnectionManager().shutdown();
				}
			}

		}
		return builder.toString();
	}

	/**
	 * Shows the message as a short Toast and returns it unchanged, so the returned result and the
	 * on-screen text match; Toast.makeText needs a thread with a Looper, so callers must run where
	 * one exists.
	 */
	private static String buildErrorMes(Context context, String errorMes) {
		Toast.makeText(context, errorMes, Toast.LENGTH_SHORT).show();
		return errorMes;
	}

	/**
	 * 使用系统默认的证书校验
	 * 
	 * @param client
	 */
	public static void trustAllCertification(HttpClient client) {
		// Uses the platform default SSLSocketFactory, so certificate checks are those of that
		// factory; https keeps its standard port 443.
		Scheme scheme = new Scheme("https", SSLSocketFactory.getSocketFactory(), 443);
		client.getConnectionManager().getSchemeRegistry().register(scheme);
	}

	/**
	 * 将对象及其父类的字段转换为HashMap
	 */
	public static HashMap<String, String> getObject(Object value) {
		// Reads the object's own declared fields directly, and reads its direct superclass's
		// fields only through a matching getter, e.g. field "name" through getName(). A null own
		// field maps to an empty string, while a getter returning null stores null; a null value
		// gives an empty map.
		HashMap<String, String> objmap = new HashMap<String, String>();
		if (value != null) {
			Class clazz = value.getClass();
			Field[] fields = clazz.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				try {
					if (fields[i].isAccessible()) {
					} else {
						// Needed so that private fields can be read with get.
						fields[i].setAccessible(true);
					}
					if (fields[i].get(value) != null) {
						objmap.put(fields[i].getName(), fields[i].get(value)
								.toString());
					} else {
						objmap.put(fields[i].getName(), "");
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

			}

			Class theSuperclass = clazz.getSuperclass();
			// 获得父类
			Field[] fields_s = theSuperclass.getDeclaredFields();
			for (int i = 0; i < fields_s.length; i++) {
				try {
					Field f = fields_s[i];
					if (f.isAccessible()) {
					} else {
						f.setAccessible(true);
					}

					String key = f.getName();
					// Only the first character is capitalised: "userName" becomes "UserName",
					// giving the getter name "getUserName".
					String key1 = key.substring(0, 1).toUpperCase();
					String key2 = key1 + key.substring(1, key.length());
					try {
						// A field without such a getter raises NoSuchMethodException, is logged
						// and left out of the map.
						Method m = theSuperclass.getDeclaredMethod("get" + key2);
						String nameValue;
						try {
							nameValue = (String) m.invoke(value);
							objmap.put(key, nameValue);
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

			}

		}
		return objmap;
	}
}
