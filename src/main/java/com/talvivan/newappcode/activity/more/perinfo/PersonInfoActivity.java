/*
 * Lets the signed-in account view and edit its profile (name, sex, birthday) and replace its
 * avatar. onCreate finds the views, loads the last uploaded avatar from a local file and fills the
 * fields from the application-wide MchAccount. Clicks then open sub-screens, dialogs, the gallery
 * or the camera, and their results come back through onActivityResult. A cropped avatar is
 * uploaded in the background straight away. The check button sends the text fields to the server,
 * and when the reply carries error code 7 the activity logs in again and resends. The static
 * ResultCode is what the caller receives when this screen closes.
 */
package com.talvivan.newappcode.activity.more.perinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.activity.more.headpic.ModifyAvatarDialog;
import com.talvivan.newappcode.activity.more.headpic.roundimage.RoundCropImageActivity;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.newappcode.widget.datetimepicker.MyDateTimePickerDialog;
import com.talvivan.newappcode.widget.wheelview.OnWheelChangedListener;
import com.talvivan.newappcode.widget.wheelview.OnWheelScrollListener;
import com.talvivan.newappcode.widget.wheelview.WheelView;
import com.talvivan.newappcode.widget.wheelview.adapters.AbstractWheelTextAdapter;
import com.talvivan.scut.http.model.HeadPhotoHttpRequest;
import com.talvivan.scut.http.model.LoginHttpRequest;
import com.talvivan.scut.http.model.SimpleResultParser;
import com.talvivan.scut.http.model.UploadPersonInfoRequest;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.dao.xmlparser.HeadPhotoXmlParser;
import com.talvivan.scut.model.dao.xmlparser.LoginXmlParser;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.SharedPreferencesUtil;
import com.talvivan.scut.util.ToastUtil;
import com.talvivan.scut.util.Tool;
import com.talvivan.scut.util.asynctask.AsyncTaskCallback;
import com.talvivan.scut.util.httputils.AsyncTaskHanlder;
import com.talvivan.scut.util.httputils.HttpTaskHelperImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * 修改个人信息相关Activity
 */

public class PersonInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Folder name under the external storage root; FILE_LOCAL and FILE_PIC_SCREENSHOT are built
	 * from it.
	 */
	public static final String IMAGE_PATH = "talvivan";

	/**
	 * Static, so the storage root is read once when the class loads rather than on each opening.
	 */
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	/**
	 * Camera captures are written here under a timestamp name, and doGoToPhone creates the folder
	 * when it is missing.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");

	/**
	 * Request codes for the avatar chain: pick or capture, then crop. They differ from 101 and
	 * 102, which onActivityResult uses for the name and card screens.
	 */
	private static final int FLAG_CHOOSE_IMG = 0x05;
	private static final int FLAG_CHOOSE_PHONE = 0x06;
	private static final int FLAG_MODIFY_FINISH = 0x07;
	/**
	 * Holds the file name chosen in doGoToPhone so that onActivityResult can rebuild the same File
	 * when the camera returns; each capture overwrites it.
	 */
	private static String localTempImageFileName = "";

	/**
	 * Parses the replies of the avatar upload and of the login. Its head-photo parser is set in
	 * initDatas, and a new login parser is set for each login reply.
	 */
	private MchAccountDao _accountDao;

	/**
	 * Shared with _accountDao, so after headPhoto_handleXML has run, the photo name and error
	 * message can be read from this object.
	 */
	private HeadPhotoXmlParser head_parser;

	private String TAG = "PersonInfoActivity";
	/**
	 * True while an avatar upload runs; it blocks the check button and further uploads until the
	 * failure or completion callback clears it.
	 */
	private boolean isUploading = false;
	/**
	 * Path of the latest cropped avatar; uploadHeadPhoto sends it and stores it as LocalePhotoPath
	 * once the server accepts it.
	 */
	private String path = "";
	private String photoUrl = "";
	private SharedPreferencesUtil sharedPre;
	private String localePath = Environment.getExternalStorageDirectory()
			+ "/duofangtongm.jpg";

	private LinearLayout ll_head;
	private ImageView iv_head;
	private LinearLayout ll_name, ll_nameCard;
	private LinearLayout ll_sex, ll_birthday;

	private TextView tv_name, tv_phone, tv_sex, tv_birthday;

	/**
	 * Static, so it keeps its value from one opening of this activity to the next. It starts at 0,
	 * becomes 800 after a saved profile or 900 after a saved avatar, and is passed to setResult
	 * when the screen closes.
	 */
	private static int ResultCode = 0;

	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_person_info);

		// Order matters: initDatas writes into the views that initViews finds, and bindEvens
		// attaches listeners to those same views.
		initViews();
		initDatas();
		bindEvens();
	}

	/**
	 * 查找Views
	 */
	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText("个人信息");
		ll_head = (LinearLayout) findViewById(R.id.ll_head);
		ll_name = (LinearLayout) findViewById(R.id.ll_name);
		ll_nameCard = (LinearLayout) findViewById(R.id.ll_namecard);
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		ll_birthday = (LinearLayout) findViewById(R.id.ll_birthday);
		iv_head = (ImageView) findViewById(R.id.iv_head_image);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {

		sharedPre = SharedPreferencesUtil.getInstance(this);
		_accountDao = new MchAccountDao(this);
		head_parser = new HeadPhotoXmlParser();// 头像上传的解析类
		// The parser is registered before any upload can start, because uploadHeadPhoto reads its
		// results from head_parser.
		_accountDao.setHeadPhotoXmlParser(head_parser);
		// 取出并加载头像文件
		String photoPath = sharedPre.getKeyStringValue("LocalePhotoPath", "");
		// The avatar comes from the local file of the last accepted upload, not from the server;
		// if the file cannot be decoded, decodeFile returns null and the image view is cleared.
		if (photoPath != null && !photoPath.equals("")) {// 存在头像,直接加载
			Bitmap bmp = BitmapFactory.decodeFile(photoPath);
			iv_head.setImageBitmap(bmp);
		}
		refreshViewsData();
	}

	/**
	 * Fills the fields from the in-memory account; it runs at start and again after the card
	 * screen returns, since that screen may have changed the account.
	 */
	private void refreshViewsData() {
		MchAccount account = DFTApplication.getInstance().getAccount();
		tv_name.setText(account.getAccountName());
		tv_phone.setText(account.getAccount());
		// Only "M" shows male, and any other non-empty value shows female; a missing value shows
		// male, so an untouched field is later sent as "M".
		if (account.getSex() != null && !"".equals(account.getSex())) {
			String s = account.getSex().equals("M") ? "男" : "女";
			tv_sex.setText(s);
		} else {
			tv_sex.setText("男");
		}
		String birthdayStr = account.getBirthday();
		// The stored birthday is eight digits, year, month and day: "19900215" is shown as
		// "1990-02-15". Any other length is shown unchanged, and prepareData strips the dashes
		// again.
		if (birthdayStr != null && birthdayStr.length() == 8) {
			String year = birthdayStr.substring(0, 4);
			String month = birthdayStr.substring(4, 6);
			String day = birthdayStr.substring(6, 8);
			birthdayStr = year + "-" + month + "-" + day;
		}

		tv_birthday.setText(birthdayStr);

	}

	/**
	 * 绑定监听事件
	 */
	private void bindEvens() {
		ll_head.setOnClickListener(this);
		ll_name.setOnClickListener(this);
		ll_nameCard.setOnClickListener(this);
		ll_sex.setOnClickListener(this);
		ll_birthday.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_check).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// All clickable rows, the back and check icons, and the sex dialog ids are handled in this
		// one switch.
		switch (v.getId()) {
		case R.id.iv_back:
			// Returns whatever ResultCode holds, which may already be 900 from an avatar upload
			// even if the profile was never saved.
			setResult(ResultCode);
			finish();
			break;
		case R.id.iv_check:
			// Profile saving waits for a running avatar upload; the upload callback resets
			// isUploading.
			if (!isUploading) {
				uploadOrModifyPersonInfo();
			} else {
				ToastUtil.toastShort("正在上传图片信息，请稍后执行修改操作.");
			}
			break;
		case R.id.ll_head:
			// An anonymous subclass supplies what the dialog's two choices do: pick from the
			// gallery or capture with the camera.
			ModifyAvatarDialog modifyAvatarDialog = new ModifyAvatarDialog(
					PersonInfoActivity.this) {
				@Override
				public void doGoToImg() {
					dismiss();
					Intent intent = new Intent();
					/* 开启Pictures画面Type设定为image */
					intent.setAction(Intent.ACTION_PICK);
					intent.setType("image/*");
					/* 取得相片后返回本画面 */
					startActivityForResult(intent, FLAG_CHOOSE_IMG);

				}

				@Override
				public void doGoToPhone() {
					dismiss();
					// Without mounted external storage there is nowhere to write the capture, so
					// the tap does nothing.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						try {
							localTempImageFileName = "";
							// The current time in milliseconds plus ".png" gives a fresh name each
							// time, for example "1234567890123.png".
							localTempImageFileName = String.valueOf((new Date())
									.getTime()) + ".png";
							File filePath = FILE_PIC_SCREENSHOT;
							if (!filePath.exists()) {
								filePath.mkdirs();
							}
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							File f = new File(filePath, localTempImageFileName);
							Uri u = Uri.fromFile(f);
							intent.putExtra("orientation", 0);
							// EXTRA_OUTPUT makes the camera write the full image to this file,
							// which is why the result branch rebuilds the path instead of reading
							// the returned intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
							startActivityForResult(intent, FLAG_CHOOSE_PHONE);
						} catch (ActivityNotFoundException e) {
						}
					}

				}
			};

			// The title is centred and drawn at 25 density-independent pixels across the whole
			// text.
			AlignmentSpan span = new AlignmentSpan.Standard(
					Layout.Alignment.ALIGN_CENTER);
			AbsoluteSizeSpan span_size = new AbsoluteSizeSpan(25, true);
			final SpannableStringBuilder spannable = new SpannableStringBuilder();
			String dTitle = "选择图片";
			spannable.append(dTitle);
			spannable.setSpan(span, 0, dTitle.length(),
					SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(span_size, 0, dTitle.length(),
					SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			modifyAvatarDialog.setTitle(spannable);
			modifyAvatarDialog.show();
			break;
		case R.id.ll_name:
			Intent nameIt = new Intent();
			nameIt.setClass(this, EditNameActivity.class);
			// The current name goes out under "name"; EditNameActivity answers request 101 with
			// "changedName".
			nameIt.putExtra("name", tv_name.getText().toString().trim());
			startActivityForResult(nameIt, 101);
			break;
		case R.id.ll_namecard:
			Intent PersonCardIt = new Intent();
			PersonCardIt.setClass(this, PersonCardActivity.class);
			startActivityForResult(PersonCardIt, 102);
			break;
		case R.id.ll_sex:
			// The field turns light blue while the picker is open; the dialog buttons or a cancel
			// turn it back to deep gray.
			tv_sex.setTextColor(getResources().getColor(R.color.light_blue));
			checkSex(tv_sex.getText().toString());
			break;
		case R.id.ll_birthday:
			// The displayed "yyyy-MM-dd" text is the dialog's starting value, and the selectable
			// years run from 1900 to 2015.
			String setDate = tv_birthday.getText().toString();
			// 生日用datedialog

			myDateDialog = new MyDateTimePickerDialog(this, setDate, 1900,
					2015, "", new MyDateTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hour, int minute, int week) {
							// Month and day are zero-padded to two digits so the text always has
							// ten characters. Stripping the dashes then gives eight digits: 1990,
							// 2, 5 becomes "1990-02-05" and later "19900205".
							String monthOfYearStr = null;
							if (monthOfYear >= 10) {
								monthOfYearStr = monthOfYear + "";
							} else {
								monthOfYearStr = "0" + monthOfYear;
							}
							String s;
							if (dayOfMonth >= 10) {
								s = dayOfMonth + "";
							} else {
								s = "0" + dayOfMonth;
							}
							String dateString = year + "-" + monthOfYearStr
									+ "-" + s;
							tv_birthday.setText(dateString);
							myDateDialog.cancel();
						}
					});
			myDateDialog.show();
			// 通过获得window 对象, 调用.getAttributes() 获得当前的属性参数
			// 调用WindowManager 对象的getDefaultDisplay() 方法获得屏幕参数
			Display display = getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams lp = myDateDialog.getWindow()
					.getAttributes();
			// The dialog is three quarters of the screen width, for example 1080 px gives 810 px;
			// this is applied after show().
			lp.width = display.getWidth() * 3 / 4;
			myDateDialog.getWindow().setAttributes(lp);
			break;


		case R.id.btnCancle:
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			break;
		case R.id.lin_man:
			tv_sex.setText("男");
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.iv_woman_true.setVisibility(View.GONE);
				}
			}
			dialog.iv_man_true.setVisibility(View.VISIBLE);
			dialog.dismiss();
			break;
		case R.id.lin_woman:
			tv_sex.setText("女");
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.iv_man_true.setVisibility(View.GONE);
				}
			}
			dialog.iv_woman_true.setVisibility(View.VISIBLE);
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Gives the same result as the back icon.
		setResult(ResultCode);
		finish();
		super.onBackPressed();
	}

	private ProgressDialog progressDialog;
	private MyDateTimePickerDialog myDateDialog;

	/**
	 * 上传个人信息
	 */
	private void uploadOrModifyPersonInfo() {
		// The request is built from the on-screen values at the moment of the tap.
		final UploadPersonInfoRequest request = prepareData();
		final HttpTaskHelperImpl impl = new HttpTaskHelperImpl(this);
		impl.setTaskType(93);
		new AsyncTaskHanlder(this, new AsyncTaskCallback() {

			@Override
			public void OnTaskFailed() {
				hideProgressDialog();
			}

			@Override
			public void OnTaskComplete(Object result) {
				String resultStr = String.valueOf(result);
				SimpleResultParser paser = new SimpleResultParser();
				paser.parse(resultStr);
				// A status of "Y" means the server saved the profile. The screen then returns 800,
				// writes the same values into the local account and closes.
				if ("Y".equals(paser.getXmlStatus())) {
					hideProgressDialog();
					ResultCode = 800;
					Intent mItent = new Intent();
					setResult(ResultCode, mItent);
					updateLocalInfo();
					finish();
					ToastUtil.toastShort("个人信息修改成功");
				} else {
					// 当returnCode = 7时，需要重新登录
					if (paser.getErrCode() == 7) {
						excuteLogin();
					} else {
						hideProgressDialog();
						ToastUtil.toastShort("个人信息修改失败");
					}
				}
			}

			@Override
			public void OnTaskCancle() {
				hideProgressDialog();
			}

			@Override
			public void OnTaskBegin() {
				// The dialog is created once and reused on later saves, including the retry after
				// a re-login.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(PersonInfoActivity.this);
					progressDialog.setMessage("正在更新个人信息，请稍后...");
				}
				showProgressDialog();
			}
		}, impl).execute(request);
	}

	/**
	 * Requires that OnTaskBegin has already created progressDialog; the same holds for
	 * hideProgressDialog.
	 */
	private void showProgressDialog() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void hideProgressDialog() {
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	/**
	 * 准备个人信息数据
	 */
	private UploadPersonInfoRequest prepareData() {
		// Combines the edited fields with the untouched ones from the account, so the request
		// always carries the full profile.
		UploadPersonInfoRequest req = new UploadPersonInfoRequest();
		MchAccount account = DFTApplication.getInstance().getAccount();

		req.setAccount(account.getAccount());
		req.setSessionID(account.getSessionID());
		req.setEmail(account.getEmail());

		// 名称
		req.setUsername(tv_name.getText().toString());

		String sexStr = tv_sex.getText().toString().trim();
		// Turns the display text back into a code; anything other than "男" becomes "F", matching
		// refreshViewsData.
		if ("男".equals(sexStr)) {
			sexStr = "M";
		} else {
			sexStr = "F";
		}
		// 性别
		req.setSex(sexStr);

		// Turns "1990-02-05" into "19900205", the form refreshViewsData reads back.
		req.setBirthday(tv_birthday.getText().toString().replaceAll("-", ""));

		req.setEnglishName(account.getEnglishName());
		req.setPosition(account.getJob());
		req.setCompany(account.getCompany());
		req.setDepartment(account.getDepartment());
		req.setAddress(account.getAddress());

		// The timestamp is read once and used both in the request field and in the hash, so the
		// two always match.
		String timestamp = req.getTimestamp();
		req.setTimestamp(timestamp);
		// The auth string is the MD5 of the session ID, the timestamp and a fixed suffix,
		// concatenated in that order.
		String authstring = Tool
				.getMD5Str(account.getSessionID() + timestamp + "AUTH_SALT_PLACEHOLDER");
		req.setAuthstring(authstring);
		return req;
	}

	/**
	 * Runs only after the server accepts the profile. It applies the same conversions as
	 * prepareData to the in-memory account, so other screens see the new values.
	 */
	private void updateLocalInfo() {
		DFTApplication app = DFTApplication.getInstance();
		MchAccount account = app.getAccount();
		account.setAccountName(tv_name.getText().toString());
		String sexStr = tv_sex.getText().toString().trim();
		if ("男".equals(sexStr)) {
			sexStr = "M";
		} else {
			sexStr = "F";
		}
		// 性别
		account.setSex(sexStr);
		account.setBirthday(tv_birthday.getText().toString().replaceAll("-", ""));
		app.setAccount(account);
	}

	@Override
	protected void onResume() {
		// The keyboard is kept hidden each time the screen comes back to the foreground.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onResume();
	}

	/**
	 * 性别选择dialog
	 */
	private MenuDialog dialog;

	/**
	 * The dialog is built once with the sex shown at that moment. Its onCreate runs only on the
	 * first show, so later tick marks are updated by the button handlers.
	 */
	private void checkSex(String sex) {
		if (dialog == null) {
			dialog = new MenuDialog(this, sex);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
		}
		// Dialog.dismiss does not fire this listener, so it only restores the colour on back or
		// outside-touch cancels; the button handlers reset the colour themselves.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				tv_sex.setTextColor(getResources().getColor(
						R.color.deep_gray));

			}
		});
		dialog.show();
		// 通过获得window 对象, 调用.getAttributes() 获得当前的属性参数
		// 调用WindowManager 对象的getDefaultDisplay() 方法获得屏幕参数
		Point p = new Point();
		getWindowManager().getDefaultDisplay().getSize(p);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Same three-quarter width as the date dialog, measured with Display.getSize.
		lp.width = p.x * 3 / 4;
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * 性别筛选Dialog
	 */

	class MenuDialog extends Dialog {
		public ImageView iv_man_true;
		public ImageView iv_woman_true;
		private String sex;

		public MenuDialog(Context context, String sex) {
			super(context, R.style.DialogFullscreen);
			this.sex = sex;

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			getWindow().setGravity(Gravity.CENTER);

			setContentView(R.layout.dialog_sex_new);
			iv_man_true = (ImageView) findViewById(R.id.iv_man_true);
			iv_woman_true = (ImageView) findViewById(R.id.iv_woman_true);

			// Starts with the female tick for "女" and the male tick for anything else.
			if (sex != null && "女".equals(sex)) {
				iv_woman_true.setVisibility(View.VISIBLE);
				iv_man_true.setVisibility(View.GONE);
			} else {
				iv_man_true.setVisibility(View.VISIBLE);
				iv_woman_true.setVisibility(View.GONE);
			}

			findViewById(R.id.btn_man).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							tv_sex.setText("男");
							tv_sex.setTextColor(getResources().getColor(
									R.color.deep_gray)); // 更改颜色样式
							// dialog is the outer activity field, which refers to this instance
							// once checkSex has created it.
							if (dialog != null) {
								if (dialog.isShowing()) {
									iv_woman_true.setVisibility(View.GONE);
									iv_man_true.setVisibility(View.VISIBLE);
									dialog.dismiss();
								}
							}
						}
					});
			findViewById(R.id.btn_female).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							tv_sex.setText("女");
							tv_sex.setTextColor(getResources().getColor(
									R.color.deep_gray)); // 更改颜色样式
							if (dialog != null) {
								if (dialog.isShowing()) {
									iv_man_true.setVisibility(View.GONE);
									iv_woman_true.setVisibility(View.VISIBLE);
									dialog.dismiss();
								}
							}
						}
					});
		}
	}

	/**
	 * 性别筛选栏
	 */

	class MenuDialog2 extends Dialog {
		/**
		 * Wheel-based sex picker: the end of a scroll previews the choice in light blue, and the
		 * confirm button commits it in deep gray.
		 */
		private WheelView sex_menu;
		private Button btn_true;
		/**
		 * True between the start and the end of a wheel scroll.
		 */
		private boolean scrolling = false;
		private ArrayList<String> sexDatas = new ArrayList<String>();

		public MenuDialog2(Context context) {
			super(context, R.style.DialogFullscreen);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			setContentView(R.layout.dialog_sex_menu_wheelview);

			sexDatas.add("男");
			sexDatas.add("女");
			btn_true = (Button) findViewById(R.id.btn_sex_menu_true);

			sex_menu = (WheelView) this.findViewById(R.id.wheel_view_sex);

			sex_menu.setViewAdapter(new SexAdapter(getApplicationContext(),
					sexDatas));
			// Both entries are visible at once, the wheel does not wrap around, and it starts on
			// index 0, "男".
			sex_menu.setVisibleItems(2);
			sex_menu.setCyclic(false);
			sex_menu.setCurrentItem(0);
			sex_menu.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
				}
			});

			sex_menu.addScrollingListener(new OnWheelScrollListener() {

				@Override
				public void onScrollingStarted(WheelView wheel) {
					scrolling = true;
				}

				/**
				 * 滚动停止时显示所选性别，并且变色
				 */
				@Override
				public void onScrollingFinished(WheelView wheel) {

					scrolling = false;
					// The wheel index maps straight into sexDatas: 0 is male and 1 is female.
					tv_sex.setText(sexDatas.get(sex_menu.getCurrentItem()));
					tv_sex.setTextColor(getResources().getColor(
							R.color.light_blue)); // 更改颜色样式
				}
			});

			btn_true.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
					tv_sex.setText(sexDatas.get(sex_menu.getCurrentItem()));
					tv_sex.setTextColor(getResources().getColor(
							R.color.deep_gray));
				}
			});

		}
	}

	/**
	 * Sex Adapter
	 */
	public class SexAdapter extends AbstractWheelTextAdapter {
		// Strings
		ArrayList list;

		/**
		 * Constructor
		 */
		protected SexAdapter(Context context, ArrayList list) {
			super(context, R.layout.item_dialog_sex_menu, 0);
			this.list = list;
			setItemTextResource(R.id.tv_sex);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {

			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {

			// Concatenating with "" turns any list element into text; an index out of range throws
			// from list.get.
			return "" + list.get(index);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The name and card results are handled first; the avatar branches below are checked
		// separately.
		if (resultCode == RESULT_OK) {
			if (requestCode == 101) {// 名字
				if (data != null) {
					String changedName = data.getStringExtra("changedName");
					tv_name.setText(changedName);
					// The new name goes into the account at once, although the server only
					// receives it when the check button is pressed.
					DFTApplication.getInstance().getAccount().setAccountName(changedName);
				}
			} else if (requestCode == 102) {// 名片
				refreshViewsData();
			}
		}

		// 当为图库截取时,存储路径原图地址
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				// A URI with an authority is looked up through MediaStore to get a file path; a
				// URI without one is used as a path directly.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver()
							.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						Toast.makeText(this, "图片没找到", 0).show();
						return;
					}
					// 光标移动至开头 获取图片路径
					int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					// Handles both a missing DATA column and an empty result, closing the cursor
					// before returning.
					if (dataIndex < 0 || !cursor.moveToFirst()) {
						cursor.close();
						Toast.makeText(this, "图片没找到", 0).show();
						return;
					}
					String path = cursor.getString(dataIndex);
					cursor.close();
					Log.e(TAG, "path=" + path);
					Intent intent = new Intent(PersonInfoActivity.this, RoundCropImageActivity.class);

					intent.putExtra("path", path);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				} else {
					Log.e(TAG, "path=" + uri.getPath());
					Intent intent = new Intent(PersonInfoActivity.this, RoundCropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}
			}
		} else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == RESULT_OK) {
			// The path is rebuilt from the static name set in doGoToPhone, because the camera
			// wrote the image there.
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			Intent intent = new Intent(PersonInfoActivity.this, RoundCropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(intent, FLAG_MODIFY_FINISH);
		} else if (requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK) {
			// 得到新剪切的头像地址
			if (data != null) {
				// The crop screen returns a file path under "path"; the image is shown before the
				// server has confirmed it.
				path = data.getStringExtra("path");
				Log.i(TAG, "截取到的图片路径是 = "
						+ path);
				Bitmap b = BitmapFactory.decodeFile(path);
				iv_head.setImageBitmap(b);
				// 开始上传头像
				if (!isUploading) {
					uploadHeadPhoto();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传头像到服务器
	 */

	private void uploadHeadPhoto() {
		// Set before the request starts so that the check button and further crops wait; the
		// failure and completion callbacks clear it.
		isUploading = true;
		final HttpTaskHelperImpl impl = new HttpTaskHelperImpl(this);
		impl.setTaskType(94);
		HeadPhotoHttpRequest photoRequest = new HeadPhotoHttpRequest();
		// Captured once so the same value is used in the hash and saved as LastTimeStamp.
		final String timestamp = photoRequest.getTimestamp();
		photoRequest.setSessionID(DFTApplication.getInstance().getAccount().getSessionID());
		photoRequest.setTimestamp(timestamp);
		photoRequest.setAuthstring(Tool
				.getMD5Str(DFTApplication.getInstance().getAccount().getSessionID() + photoRequest.getTimestamp()
						+ "AUTH_SALT_PLACEHOLDER"));
		photoRequest.setPhoto(path);

		new AsyncTaskHanlder(this, new AsyncTaskCallback() {

			@Override
			public void OnTaskFailed() {
				isUploading = false;
			}

			@Override
			public void OnTaskComplete(Object result) {
				isUploading = false;
				// The DAO parses the raw reply and fills head_parser, which the branches below
				// read.
				String result1 = _accountDao
						.headPhoto_handleXML((String) impl.getResult());

				Log.e("result.toString--impl", result1 + "--" + impl.getResult());
				if (result1 != null
						&& "success".equalsIgnoreCase(result1)) {
					// The local path is kept only when the server returns a non-empty photo name,
					// so the next opening loads this avatar; ResultCode becomes 900.
					photoUrl = head_parser.getPhotoName();
					if (photoUrl != null && !photoUrl.equals("")) {
						sharedPre.saveKeyStringValue("LocalePhotoPath", path);
						sharedPre.saveKeyStringValue(
								"LastTimeStamp", timestamp);
						CacheHolder.getInstance().setHeadPhotoUrl(photoUrl);
						ResultCode = 900;
						Toast.makeText(PersonInfoActivity.this, "头像上传成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(PersonInfoActivity.this, "头像地址返回为空",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					head_parser.getErrCode();
					// Shows the server's error message if it has one, otherwise a generic network
					// hint.
					if (head_parser.getErrMsg() != null
							&& !head_parser.getErrMsg().equals("")) {
						String errMsg = head_parser.getErrMsg();
						Toast.makeText(PersonInfoActivity.this, errMsg,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(PersonInfoActivity.this,
								"头像上传失败,赶紧看看网络是否正常", Toast.LENGTH_LONG)
								.show();
					}
				}
			}

			@Override
			public void OnTaskCancle() {
			}

			@Override
			public void OnTaskBegin() {
			}
		}, impl).execute(photoRequest);
	}

	/**
	 * 使用用户名、密码重新登录以便获取sessionID
	 */
	private void excuteLogin() {
		// Logs in again with the stored account and password to get a new session ID; the hash
		// uses the account name instead of the expired session.
		final HttpTaskHelperImpl impl = new HttpTaskHelperImpl(this);
		impl.setTaskType(100);
		MchAccount account = DFTApplication.getInstance().getAccount();
		String password = account.getPassword();

		LoginHttpRequest request = new LoginHttpRequest();
		request.setAccount(account.getAccount());
		request.setPassword(password);
		request.setLoginMode("1");
		request.setAuthstring(Tool.getMD5Str(account.getAccount()
				+ request.getTimestamp() + "AUTH_SALT_PLACEHOLDER"));

		Log.e("提交的参数", request.toString());

		new AsyncTaskHanlder(this, new AsyncTaskCallback() {

			@Override
			public void OnTaskFailed() {
			}

			@Override
			public void OnTaskComplete(Object result) {
				LoginXmlParser parser = new LoginXmlParser();
				// A new parser is registered for each reply, before login_handleXML runs, so the
				// session ID can be read from it afterwards.
				_accountDao.setLoginXmlParser(parser);

				String status = _accountDao.login_handleXML((String) impl
						.getResult());

				Log.e("result.toString--impl", status + "--"
						+ impl.getResult());
				if (status != null
						&& "success".equalsIgnoreCase(status)) {
					MchAccount account = DFTApplication.getInstance()
							.getAccount();
					// The new session ID is stamped with the current time, saved through the DAO
					// and pushed into CacheHolder and the application, so prepareData uses it on
					// the retry.
					account.setSessionID(parser.getSessionID());
					Date date = new Date();
					account.setRegtime(date);
					_accountDao.create(account);
					CacheHolder.getInstance().setAccount(account);
					DFTApplication.getInstance().setAccount(account);
					// 登录成功后，继续上传个人信息
					uploadOrModifyPersonInfo();
				} else {
					parser.getErrCode();
					if (parser.getErrMsg() != null
							&& !parser.getErrMsg().equals("")) {
						String errMsg = parser.getErrMsg();
						Toast.makeText(PersonInfoActivity.this, errMsg,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(PersonInfoActivity.this, "网络异常",
								Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void OnTaskCancle() {
			}

			@Override
			public void OnTaskBegin() {
			}
		}, impl).execute(request);
	}

}
