/*
 * Builds an invite-friends screen where each share row's click goes through onClick to WeChat,
 * Yixin, Weibo, QQ, Qzone or SMS. WeChat, Yixin and Weibo first open an editable text dialog built
 * by onCreteDialog, and the platform request is sent when its share button is pressed. QQ and
 * Qzone get a parameter Bundle that is handed to the Tencent SDK on a worker thread. The flags
 * wxorcircle, yxorcircle and isQzone are set in onClick and read later when the share actually
 * runs, and sinaShareText is the one text shared by the Yixin and Weibo dialogs and SMS. Results
 * return through onNewIntent and onResponse for Weibo and through onActivityResult for Tencent.
 */
package com.talvivan.newappcode.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.scut.ui.common.CustomDialog;
import com.talvivan.scut.ui.main.MainActivity;
import com.talvivan.scut.util.httputils.Cons;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXTextMessageData;

import java.io.File;
import java.util.ArrayList;

/**
 * Implementing IWeiboHandler.Response lets this activity be passed to handleWeiboResponse, so
 * Weibo results arrive in onResponse.
 */
public class RecommendFriActivity extends Activity implements View.OnClickListener, IWeiboHandler.Response {

	private static final String TAG = "RecommendFriActivity";
	private TextView tv_title;
	private ImageView iv_back, iv_check;
	private LinearLayout lin_weixin, lin_weixin_circle, lin_xinlang,
			lin_yixin, lin_yixin_circle, lin_qq, lin_qq_zone, lin_sms;
	Bundle savedInstanceState;
	/**
	 * Written on the UI thread just before shareThread starts; the runnable reads it back when it
	 * runs.
	 */
	Bundle shareParams = null;
	private ImageButton imagebutton_share_back = null;

	/**
	 * Stays null until the Weibo dialog's share button is confirmed, which is where the Weibo API
	 * is created.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	private IYXAPI api = null;
	/**
	 * Prefills the Yixin and Weibo dialogs and is the SMS body; confirming a Weibo share
	 * overwrites it with the edited text, so later dialogs and SMS start from that text.
	 */
	private String sinaShareText="我正在使用电话神器'多方通话'，真正的不耗流量不花钱，邀您一起来体验。http://download.example/app.apk";
	private final static String wxShareTitle="我正在使用电话神器'多方通话'，真正的不耗流量不花钱，邀您一起来体验。";
	private final static String wxShareText="下载多方通APP，注册成功后，即可随时随地免费拨打国内电话~Go>>";  
	private IWXAPI wx_api = null;
	private static final int THUMB_SIZE = 150;
	/**
	 * False sends the WeChat message to a chat session, true to the timeline; onClick sets it
	 * before the dialog is shown and the share button reads it.
	 */
	private boolean wxorcircle=false;
	private boolean yxorcircle=false;
	/**
	 * Chooses between shareToQzone and shareToQQ, and between the two bundle builders, in
	 * onClickShareToQQorQzone and doShareToQQorQzone.
	 */
	private boolean isQzone=false;
	/**
	 * These ids select a branch in onCreteDialog; WEIXIN_SHARE also picks the fixed WeChat prefill
	 * text instead of getSharedText.
	 */
	private static final int WEIXIN_SHARE=0;
	private static final int YIXIN_SHARE=1;
	private static final int SINAWEIBO_SHARE=2;
	private static final String APP_ID="YOUR_QQ_APP_ID";
	private Tencent mTencent;
	/**
	 * Created in onCreate on the main thread, so Runnables that showResult posts to it run on the
	 * main thread.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_recommend_friend);
		initViews();
		initDatas();
		bindEvent();
		Context ctxContext=getApplicationContext();
		// Uses the application context so the Tencent instance does not keep a reference to this
		// activity.
		mTencent= Tencent.createInstance(APP_ID,ctxContext);
		mHandler=new Handler();

		api = YXAPIFactory.createYXAPI(this,"YOUR_YIXIN_APP_ID");
		wx_api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		// Registers the app id with WeChat before any sendReq from the WeChat dialog.
		wx_api.registerApp("YOUR_WEIXIN_APP_ID");
	}

	/**
	 * Must run after setContentView in onCreate, because findViewById looks up views in the
	 * inflated layout.
	 */
	private void initViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_check = (ImageView) findViewById(R.id.iv_check);
		lin_weixin = (LinearLayout) findViewById(R.id.lin_weixin);
		lin_weixin_circle = (LinearLayout) findViewById(R.id.lin_weixin_circle);
		lin_xinlang = (LinearLayout) findViewById(R.id.lin_xinlang);
		lin_yixin = (LinearLayout) findViewById(R.id.lin_yixin);
		lin_yixin_circle = (LinearLayout) findViewById(R.id.lin_yixin_circle);
		lin_qq = (LinearLayout) findViewById(R.id.lin_qq);
		lin_qq_zone = (LinearLayout) findViewById(R.id.lin_qq_zone);
		lin_sms = (LinearLayout) findViewById(R.id.lin_sms);

	}

	/**
	 * Hides the check icon, which this screen does not use.
	 */
	private void initDatas() {
		tv_title.setText("邀请好友");
		iv_check.setVisibility(View.GONE);
	}

	/**
	 * Every row and the back icon share this activity as listener, so all clicks are dispatched by
	 * view id in onClick.
	 */
	private void bindEvent() {
		iv_back.setOnClickListener(this);
		lin_weixin.setOnClickListener(this);
		lin_weixin_circle.setOnClickListener(this);
		lin_xinlang.setOnClickListener(this);
		lin_yixin.setOnClickListener(this);
		lin_yixin_circle.setOnClickListener(this);
		lin_qq.setOnClickListener(this);
		lin_qq_zone.setOnClickListener(this);
		lin_sms.setOnClickListener(this);

	}

	/**
	 * 微信分享图片给好友
	 * 
	 * @param uri
	 */
	private void shareToWXFriend(Uri uri) {
		// The explicit component targets one WeChat activity, so startActivity throws
		// ActivityNotFoundException when no such activity exists.
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.tools.ShareImgUI");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra("android.intent.extra.TEXT", "测试微信");
		intent.putExtra("android.intent.extra.STREAM", uri);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Each case sets any scene flag before it opens a dialog or starts sharing, because that
		// later code reads the flag and not the clicked view.
		switch (v.getId()) {
		case R.id.iv_back:

			finish();
			break;

		case R.id.lin_weixin:
			
			// Set even when a toast is shown below, but it only takes effect once a dialog is
			// opened.
			wxorcircle=false;
		   	// Installation is checked first and API support second; the dialog appears only when
		   	// both pass, and each failure gets its own toast.
		   	if (!wx_api.isWXAppInstalled()) {   
				Toast.makeText(this, "您还没有安装微信,暂不支持此功能!", Toast.LENGTH_SHORT).show();
	        }else
	        if (!wx_api.isWXAppSupportAPI()) {   
	        	Toast.makeText(this, "你安装的微信版本不支持当前API", Toast.LENGTH_SHORT).show();
	        }else{
	        	Dialog weixinshareDialog=onCreteDialog(0);
				weixinshareDialog.show();
	        }
			
			
			break;

		case R.id.lin_weixin_circle:
			wxorcircle=true;
			if (!wx_api.isWXAppInstalled()) {   
				Toast.makeText(this, "您还没有安装微信,暂不支持此功能!", Toast.LENGTH_SHORT).show();
	        }else
	        if (!wx_api.isWXAppSupportAPI()) {   
	        	Toast.makeText(this, "你安装的微信版本不支持当前API", Toast.LENGTH_SHORT).show();
	        }else{
	        	Dialog weixinshareDialog=onCreteDialog(0);
				weixinshareDialog.show();
	        }
			
			
			break;
		case R.id.lin_xinlang:
			
			// No install check here; Weibo's environment is checked only after the dialog's share
			// button is pressed.
			Dialog weiboshareDialog=onCreteDialog(2);
			weiboshareDialog.show();
			
			break;
			
		case R.id.lin_yixin:
            yxorcircle=false;
			
			Dialog yixinshareDialog=onCreteDialog(1);
			yixinshareDialog.show();
			break;
			
		case R.id.lin_yixin_circle:
            yxorcircle=true;
			
			Dialog yixinCircleshareDialog=onCreteDialog(1);
			yixinCircleshareDialog.show();
			break;
			
		case R.id.lin_qq:
			isQzone=false;
			onClickShareToQQorQzone();
			break;

		case R.id.lin_qq_zone:
			isQzone=true;
			onClickShareToQQorQzone();
			break;
			
		case R.id.lin_sms:
			sendSMS();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Both bundle builders always return a new Bundle, so the null check passes and a share thread
	 * is started on each click.
	 */
	private void onClickShareToQQorQzone(){
		Bundle params=new Bundle();
		if(isQzone){
			params=getSharedBundleForQzone();
		}else{
			params=getShareBundle();
		}
		if(params!=null){
			this.shareParams=params;
			Thread shareThread=new Thread(this.shareThread);
			shareThread.start();
		}
	}
	
	/**
	 * QQ share parameters carry a single imageUrl string, a target link, summary text and app
	 * name.
	 */
	private Bundle getShareBundle(){
		final Bundle params=new Bundle();
		params.putString("title","多方通话");
		params.putString("imageUrl", Cons.DFD_APP_LOGO_URL);
		params.putString("targetUrl", "http://download.example/app.apk");
	    params.putString("summary", "我正在使用电话神器\'多方通话\'，真正的不耗流量不花钱，邀您一起来体验。http://download.example/app.apk");
	    params.putString("site","2222");
	    params.putString("appName","多方通话");
	    return params;
	}
	
	/**
	 * Unlike the QQ bundle, Qzone gets req_type 1 and its imageUrl key holds a list of URLs, here
	 * a single logo URL.
	 */
	private Bundle getSharedBundleForQzone(){
		Bundle params=new Bundle();
		// 图文分享类型
		params.putInt("req_type",1);
		params.putString("appName","多方通话");
	    params.putString("title", "多方通话");
	    params.putString("summary", "我正在使用电话神器\'多方通话\'，真正的不耗流量不花钱，邀您一起来体验。http://download.example/app.apk");
	    params.putString("targetUrl", "http://download.example/app.apk");
	    ArrayList<String> imageUrls = new ArrayList<String>();
	    imageUrls.add(Cons.DFD_APP_LOGO_URL);
	    params.putStringArrayList("imageUrl",imageUrls);
	    return params;
	}

	Handler shareHandler=new Handler(){
		public void handleMessage(Message msg){
			
		}
	};
	/**
	 * Calls doShareToQQorQzone off the UI thread with the stored shareParams, then posts a message
	 * to shareHandler.
	 */
	Runnable shareThread=new Runnable() {
		@Override
		public void run() {			
			doShareToQQorQzone(shareParams);
			Message msg=shareHandler.obtainMessage();
			shareHandler.sendMessage(msg);
		}
	};
	
	/**
	 * The same bundle goes to shareToQzone or shareToQQ depending on isQzone; each anonymous
	 * listener overrides the BaseUiListener defaults, with a label naming the target.
	 */
	private void doShareToQQorQzone(Bundle params){
		if(isQzone){
			mTencent.shareToQzone(RecommendFriActivity.this,params,new BaseUiListener(){
				@Override
				protected void doComplete(Object values){
					showResult("shareToQZone:","onComplete");
				}
				@Override
			    public void onError(UiError e) {
			        showResult("shareToQZone:", "onError code:" + e.errorCode + ", msg:"
			                + e.errorMessage + ", detail:" + e.errorDetail);
			    }

			    @Override
			    public void onCancel() {
			        showResult("shareToQZone", "onCancel");
			    }
			});
		}else{
			mTencent.shareToQQ(RecommendFriActivity.this,params,new BaseUiListener(){
				@Override
				protected void doComplete(Object values){
					showResult("shareToQQ:","onComplete");
				}
				@Override
			    public void onError(UiError e) {
			        showResult("shareToQQ:", "onError code:" + e.errorCode + ", msg:"
			                + e.errorMessage + ", detail:" + e.errorDetail);
			    }

			    @Override
			    public void onCancel() {
			        showResult("shareToQQ", "onCancel");
			    }
			});		
		}
	}
	/**
	 * Posting through mHandler keeps the work on the main thread even when the Tencent listener is
	 * called from another thread.
	 */
	private void showResult(final String base, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
	
	
	/**
	 * Tencent results enter through onComplete, which forwards to doComplete so subclasses
	 * override only that hook; onError and onCancel give defaults that the share listeners
	 * replace.
	 */
	private class BaseUiListener implements IUiListener {

	    @Override
	    public void onComplete(Object response) {
	      doComplete(response);
	    }

	    protected void doComplete(Object values) {

	    }

	    @Override
	    public void onError(UiError e) {
	      showResult("onError:", "code:" + e.errorCode + ", msg:"
	              + e.errorMessage + ", detail:" + e.errorDetail);
	    }

	    @Override
	    public void onCancel() {
	      showResult("onCancel", "");
	    }
	      
	}
	
	
	/**
	 * Builds a new dialog around a new EditText on each call, sized to 80% of the display width,
	 * so 1080 pixels gives an 864-pixel dialog. Ids other than 0, 1 and 2 return null.
	 */
	public Dialog onCreteDialog(int dialogId) {
		Dialog dialog = null;
		final EditText sharemessageEditText=new EditText(this);
		WindowManager wm= (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		int width=wm.getDefaultDisplay().getWidth();
		sharemessageEditText.setWidth(width);
		sharemessageEditText.setHeight(250);
		sharemessageEditText.setBackgroundResource(R.drawable.bac_rounded_select_group_new);
		// WeChat gets a fixed prefill, while Yixin and Weibo start from getSharedText, which
		// changes after each confirmed Weibo share.
		if(dialogId==WEIXIN_SHARE){
			sharemessageEditText.setText("我正在使用电话神器'多方通话'，真正的不耗流量不花钱，邀您一起来体验。");
		}else{
		    sharemessageEditText.setText(getSharedText());
		}
		switch (dialogId) {
		case WEIXIN_SHARE:
			CustomDialog.Builder weixin_shareDialogBuilder = new CustomDialog.Builder(
					this);
			weixin_shareDialogBuilder
					.setTitle("微信分享")
					.setContentView(sharemessageEditText)
					.setPositiveButton("分享",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									//初始化一个WXTextObject对象
									WXTextObject textObj = new WXTextObject();
									// The trimmed edited text becomes the web page message's
									// title, and the description is always the fixed wxShareText.
									String message=sharemessageEditText.getText().toString().trim();
									
									//初始化一个WXWebpageObject对象
					             WXWebpageObject webpage = new WXWebpageObject();
					             // The shared card links to Cons.DFD_SHARE_WX_URL; the edited text
					             // only shows as the title.
					             webpage.webpageUrl = Cons.DFD_SHARE_WX_URL;
					             //用WXWebpageObject对象初始化一个WXMediaMessage对象
					             WXMediaMessage msg = new WXMediaMessage(webpage);
					             msg.title =message;
					             msg.description = wxShareText;

					             Bitmap thumb = BitmapFactory.decodeResource(RecommendFriActivity.this.getResources(), R.drawable.applogo);
					             // The app logo is decoded from resources on each share and
					             // converted to bytes for the message thumbnail.
					             msg.thumbData = Util.bmpToByteArray(thumb, true);
					             //构造一个Req
					             SendMessageToWX.Req req = new SendMessageToWX.Req();
					             // The type prefix plus the current time in milliseconds tags this
					             // request as a transaction id.
					             req.transaction = buildTransaction("webpage"); //transaction字段用于唯一标识一个请求
					             req.message = msg;
					             // Evaluated when the button is pressed, so the flag's value from
					             // the click that opened this dialog decides the scene.
					             req.scene = wxorcircle?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
					             Log.e("调用接口发送数据", req.transaction+"--"+req.message+"--"+req.scene);
					           //调用api接口发送数据到微信
					             wx_api.sendReq(req);
					             
								dialog.dismiss();
								}
							})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							});
			dialog = weixin_shareDialogBuilder.create();
			((CustomDialog) dialog).setDialogSize(dialog, 0, 0,
					(int) (width * 0.8), 0);
			break;

		case YIXIN_SHARE:
			CustomDialog.Builder yinxin_shareDialogBuilder = new CustomDialog.Builder(
					this);
			yinxin_shareDialogBuilder
					.setTitle("易信分享")
					.setContentView(sharemessageEditText)
					.setPositiveButton("分享",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// Yixin receives a plain text message whose text and
									// description are both the trimmed edited text.
									String message=sharemessageEditText.getText().toString().trim();
									YXTextMessageData textObj=new YXTextMessageData();
									textObj.text = message; 
					             
					             
					                YXMessage msg = new YXMessage();
					                msg.messageData = textObj;
					                msg.description = message;
					                
					            
					                SendMessageToYX.Req req = new SendMessageToYX.Req();
					                req.transaction = buildTransaction("text"); 
					                req.message = msg;
					               // Chat session or timeline is chosen from yxorcircle, which the
					               // Yixin row's click set before opening the dialog.
					               req.scene = yxorcircle?SendMessageToYX.Req.YXSceneTimeline:SendMessageToYX.Req.YXSceneSession;
					                api.sendRequest(req);
								dialog.dismiss();
								}
							})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							});
			dialog = yinxin_shareDialogBuilder.create();
			((CustomDialog) dialog).setDialogSize(dialog, 0, 0,
					(int) (width * 0.8), 0);
			break;
			
		case SINAWEIBO_SHARE:
			CustomDialog.Builder sinaWeiBo_shareDialogBuilder = new CustomDialog.Builder(
					this);
			sinaWeiBo_shareDialogBuilder
					.setTitle("新浪分享")
					.setContentView(sharemessageEditText)
					.setPositiveButton("分享",new DialogInterface.OnClickListener() {
						        
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// Must be stored before sendMessage, because getTextObj reads
									// the text back from this field and not from the EditText.
									sinaShareText=sharemessageEditText.getText().toString().trim();
									
									try {
										// A new Weibo API is created and registered on every
										// confirm, and that instance is the one onNewIntent later
										// uses.
										mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(RecommendFriActivity.this,"YOUR_WEIBO_APP_KEY");
									
					        	    	mWeiboShareAPI.registerApp();
					        	    	
					        			//未安装微博时，注册取消下载的回调
					        			if (!mWeiboShareAPI.isWeiboAppInstalled()) {
					        					// Registered only when the Weibo app is missing; its
					        					// callback just toasts when the user cancels the
					        					// download.
					        					mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
					        						@Override
					        						public void onCancel() {
					        							Toast.makeText(RecommendFriActivity.this, "取消下载",Toast.LENGTH_SHORT).show();
					        						}
					        					});
					        		}
					        			
					        			// The request is sent only when checkEnvironment passes; a
					        			// WeiboShareException it throws is caught below and its
					        			// message shown as a long toast.
					        			if (mWeiboShareAPI.checkEnvironment(true)) {
					        				sendMessage(true, false, false, false, false, false);
					        			}
									} catch (WeiboShareException e) {
										e.printStackTrace();
										Toast.makeText(RecommendFriActivity.this, e.getMessage(),Toast.LENGTH_LONG).show();
									}
									
								// Runs after the try block, so the dialog closes whether the share
								// was sent, skipped or failed.
								dialog.dismiss();
								}
							})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							});
			dialog = sinaWeiBo_shareDialogBuilder.create();
			((CustomDialog) dialog).setDialogSize(dialog, 0, 0,
					(int) (width * 0.8), 0);
			break;

		default:
			break;
		}
		return dialog;
	}
	
	/**
	 * Appends the current time in milliseconds to the type; with a time of 12345, "webpage" gives
	 * "webpage12345", and a null type gives "12345".
	 */
	private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	
	/**
     * handle responce from weibo
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Weibo hands its result back with a new intent to this activity; handleWeiboResponse
        // reads it and calls onResponse.
        super.onNewIntent(intent);
        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }
    
    
    
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Only OK, cancel and fail codes produce a toast; any other code is ignored.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(RecommendFriActivity.this, "分享成功",Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(RecommendFriActivity.this, "取消分享",Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(RecommendFriActivity.this, "Error Message: " + baseResp.errCode+ baseResp.errMsg,Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * 发送微博消息
     * 微博客户端不支持 API 调用时给出提示
     * @param hasText
     * @param hasImage
     * @param hasWebpage
     * @param hasMusic
     * @param hasVideo
     * @param hasVoice
     */
    private void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
        // Sends only when the installed Weibo client supports the API, otherwise shows a short
        // toast; only hasText is passed on.
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            mWeiboShareAPI.getWeiboAppSupportAPI();
            sendSingleMessage(hasText);
        } else {
        	Toast.makeText(RecommendFriActivity.this, "不支持api",Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 发送单条消息到微博，唤起微博分享界面。
     * 
     * @param hasText 是否包含文本
     */
    private void sendSingleMessage(boolean hasText) {
		// The media object is set only when hasText is true, and the only caller passes true.
		WeiboMessage weiboMessage = new WeiboMessage();
		if (hasText) {
			weiboMessage.mediaObject = getTextObj();
		}
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// The current time in milliseconds serves as this request's transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		mWeiboShareAPI.sendRequest(request);
	}
    
    

	/**
	 * 获取分享文本。
	 * 
	 * @return 分享文本。
	 */
	
	private String getSharedText() {
		// Returns the current sinaShareText, which is either the default or the last text
		// confirmed in the Weibo dialog.
		return sinaShareText;
	}
    
	/**
	 * Wraps the current shared text in a Weibo TextObject for sendSingleMessage.
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = getSharedText();
		return textObject;
	}
	   @Override
	    public void onBackPressed() {
		   // Stores "settingtab" in MainActivity's static tabString before finishing this
		   // activity.
		   MainActivity.tabString="settingtab";  
		   this.finish();
	    }
    
	// 微信分享图片给好友
	private void shareToFriend(File file){
		// Sends a file as an image by file URI to a fixed WeChat activity for sharing with a
		// friend.
		Intent intent=new Intent();
		ComponentName comp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, "我是文字");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		startActivity(intent);
	}

	// 微信分享图片到朋友圈
	private void shareToTimeLine(File file){
		Intent intent=new Intent();
		// Same as shareToFriend, but targets WeChat's timeline share activity.
		ComponentName comp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareToTimeLineUI");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, "我是文字");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		startActivity(intent);
	}
	
	private void sendSMS(){
		 //发送短信
        Uri smsToUri = Uri.parse("smsto:");
        // The smsto: URI has no number, so only the body is filled in from getSharedText.
        Intent sendIntent =new Intent(Intent.ACTION_VIEW,smsToUri);
        sendIntent.putExtra("sms_body", getSharedText());
        sendIntent.setType("vnd.android-dir/mms-sms");
        // Request code 1002 returns through onActivityResult, which passes every result on to
        // Tencent.
        startActivityForResult(sendIntent,1002);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  // Tencent's share listeners depend on this forwarding; every request code is passed on,
		  // including the SMS one.
		  mTencent.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
