// Stand-in for the QQ open SDK (com.tencent.tauth), which is not served here; only what the app uses.
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;
}
