// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which is not served here; only what the app uses.
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends RuntimeException {
}
