/*
 * Shows the user's chat session history as a pull-to-refresh expandable list, filled page by page
 * from the web or from a local database. onCreate runs InitData_asyncTask, which starts the first
 * web load when a network is available and the local database load otherwise. Each first load
 * fills groupList_show, turns it into groupMapList and childMapListList through
 * groupChildDataChanger, and then calls recreate, which swaps in the list layout. Pulling down
 * fetches the newest groups and merges them by time; pulling up fetches older pages from the web
 * and falls back to the database. groupList_show_map keys every shown group by id so that repeated
 * fetches do not add duplicates, and the refreshing flag keeps refresh tasks from running at the
 * same time.
 */
package com.talvivan.scut.ui.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.scut.ui.common.CustomProgressDailog;
import com.talvivan.scut.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 会话记录的主页面
 */
public class ChattingHistoryActivity extends Activity {

	/**
	 * Built only in recreate when initDataSuccess is true, so it stays null while the no-list
	 * layout is shown; the newest-data refresh checks for this null.
	 */
	private PullToRefreshExpandableListView exList = null;

	private PullToRefreshExpandableListAdapter adapter;

	private Context context;

	private CustomProgressDailog gettingDataProgressDialog = null;

	private ChattingHistoryDataSource chattingHistoryDataSource = new ChattingHistoryDataSource();// 获取数据源

	private boolean isConnectToNetwork;// 是否可以连接到互联网
	/**
	 * Set false before each web load and true when the web gives nothing and a database load is
	 * started instead.
	 */
	private boolean read_fromWeb_success;// 是否读取网络成功

	/**
	 * Set to 1 by the first web load; no other value is assigned here.
	 */
	private int dataOrigin;// 数据源：1：网络

	private RefreshGetDataAsyncTask_fromLocalDB refreshGetDataAsyncTask_fromLocalDB;
	private RefreshGetDataAsyncTask_new_fromWeb refreshGetDataAsyncTask_new_fromWeb;// 从网络上刷新数据线程
	private RefreshGetDataAsyncTask_old_fromWeb refreshGetDataAsyncTask_old_fromWeb;// 从网络上刷新数据线程

	// 全部数据
	private Map<String, Group> groupList_show_map = new HashMap<String, Group>();// 要显示的期刊列表
	/**
	 * Display order, newest first: the merge in addGroupListShow_resort relies on this descending
	 * time order, and child long-presses index into it by group position. The first-load tasks and
	 * the merge replace this list rather than editing it.
	 */
	private List<Group> groupList_show = new ArrayList<Group>();// 要显示的期刊列表
	// 刷新数据
	private List<Group> groupList_refresh = new ArrayList<Group>();// 临时期刊列表
	/**
	 * Only the groups from the last fetch that were not yet in groupList_show_map; each refresh
	 * task clears it first.
	 */
	private List<Group> groupList_refresh_new = new ArrayList<Group>();// 临时期刊列表
	private List<Child> childList_recall = new ArrayList<Child>();// 点击呼叫按钮是的期刊记录列表

	/**
	 * Produced by groupChildDataChanger and handed to the adapter in recreate; the tasks reassign
	 * these fields from the changer's getters.
	 */
	private List<Map<String, String>> groupMapList = new ArrayList<Map<String, String>>();// 用于分组标题数据
	private List<List<Map<String, String>>> childMapListList = new ArrayList<List<Map<String, String>>>();// 用于分组数据

	/**
	 * Set true before a refresh task executes and cleared in that task's onPostExecute. When the
	 * older-data web task hands off to the database task, it stays true until the database task
	 * finishes.
	 */
	private boolean refreshing = false;
	private GroupChildDataChanger groupChildDataChanger = new GroupChildDataChanger();

	/**
	 * Only the older-data web task reads this. It becomes 2 after a non-empty first load and is
	 * recomputed after each newest-data refresh.
	 */
	private int pageindex_web = 1;// 从网络上获取数据 页数,用于网络数据查询，1表示查询最新数据，>2表示查询更多旧数据
	/**
	 * Next database page to read; it advances only when a page comes back non-empty.
	 */
	private int pageindex_localDB = 1;// 从本地数据库上获取数据 页数
	private int pagesize = 5;// 每页获取记录个数

	/**
	 * True only when a first load produced non-empty group and child map lists. It decides which
	 * layout recreate builds, and onResume retries the first load while it stays false.
	 */
	private boolean initDataSuccess = false;// 初始化(首次获取）数据是否成功

	private TextView getDataResult;

	private int groupViewId;// 分组显示View配置文件

	private static final int ITME1_RECALL = Menu.FIRST; // 会话记录组项目标识
	private static final int ITME2 = Menu.FIRST + 1;// 会话记录子项目标识 测试标识

	/**
	 * Set when either first-load task finishes. It keeps onResume from starting a second first
	 * load while one is still running.
	 */
	private boolean hasInitData = false;// 是否已经进行过第一次数据初始化

	/**
	 * 监听Back键按下事件: 两次按下间隔不超过2秒时关闭当前Activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press stores the time and shows a toast; a second press within 2000 ms
		// finishes the activity. For example, presses at t=10000 and t=11500 give 1500 ≤ 2000, so
		// the activity finishes. Because mExitTime starts at 0, the first press always shows the
		// toast. Back is consumed in both cases, so the default handling never closes the
		// activity.
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {

				finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private long mExitTime;// 退出间隔

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Starts with the layout that has no list; recreate replaces it once data has arrived.
		setContentView(R.layout.activity_chatting_history_main_nolist);
		context = this;
		MainActivity.tabString = "historytab";
		// The load runs asynchronously; recreate is called from the task's onPostExecute.
		InitData_asyncTask();

	}

	/**
	 * When initDataSuccess is true, replaces the content view with the list layout and wires up
	 * the pull handlers and a fresh adapter over the current map lists. Otherwise it only writes
	 * "no data" into the current layout's result text. isLoadOldData decides whether pulling up
	 * loads older pages; the newest-data refresh passes false.
	 */
	public void recreate(boolean isLoadOldData) {
		if (initDataSuccess) {
			setContentView(R.layout.activity_chatting_history_main);
			context = this;
			exList = (PullToRefreshExpandableListView) findViewById(R.id.pullToRefreshExpandableListView);
			exList.setHeaderView(getLayoutInflater().inflate(R.layout.activity_chatting_history_list_group, exList, false));
			groupViewId = R.layout.activity_chatting_history_list_group;
			exList.listViewInit((LinearLayout) findViewById(R.id.topLayout), new PullToRefreshExpandableListView.Handler() {
				@Override
				public void upRefresh() {
					// Timer runs on its own thread, so the close is posted back to the UI thread.
					// The header closes after 8 seconds whether or not the refresh has finished.
					// Each pull creates a new Timer.
					new Timer().schedule(new TimerTask() {// 8秒后自动关闭顶部刷新界面
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											exList.closeHeader();// 关闭顶部刷新界面
										}
									});
								}
							}, 8 * 1000);
					// Does nothing while another refresh is running, and only shows a toast when
					// offline.
					refresh_new_asyncTask();
				}

				@Override
				public void downRefresh() {
					new Timer().schedule(new TimerTask() {// 8秒后自动关闭尾部刷新界面
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											exList.closeFooter();// 关闭尾部刷新
										}
									});
								}
							}, 8 * 1000);
					if (isLoadOldData) {// 如果加载旧数据，则启用类似自动刷新业的功能
						refresh_old_asyncTask();
					}

				}
			});
			// The header starts hidden; it appears only while the user is pulling down.
			exList.closeHeader();
			adapter = new PullToRefreshExpandableListAdapter(this, exList, groupMapList, childMapListList, groupViewId);
			exList.setAdapter(adapter);
			// Long-pressing a row opens the menu built in onCreateContextMenu.
			registerForContextMenu(exList);// 长按上下文菜单
		} else {
			getDataResult = (TextView) findViewById(R.id.getDataResult);
			getDataResult.setText("没有数据");
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		MainActivity.tabString = "historytab";
		MainActivity.historyRb.setChecked(true);
		// Retries only when the first load has finished (hasInitData) and found nothing. The text
		// update needs the no-list layout's view, which was looked up in recreate.
		if (!initDataSuccess && hasInitData) {
			if (getDataResult != null) {
				getDataResult.setText("正在获取数据");
			}

			InitData_asyncTask();
		}
		SharedPreferences sharedPreferences = getSharedPreferences("mch", Activity.MODE_PRIVATE);

		String refreshTag = sharedPreferences.getString("refreshTag", "");
		System.out.println("ChattingHistoryActivity    refreshTag =" + refreshTag);
		// A refreshTag of "1" in the "mch" preferences asks for a fresh web load, once the first
		// load is in (that load already fetches the newest). It is reset to "0" either way.
		if ("1".equals(refreshTag)) {
			if (hasInitData)
				refresh_new_asyncTask();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("refreshTag", "0");
			editor.commit();// 最后设置刷新标识
		}

	}

	/*
	 * 上下文菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only the recall item (ITME1_RECALL) is added. The long-pressed view v is recolored as
		// selection feedback.
		menu.setHeaderIcon(R.drawable.img07);
		menu.setHeaderTitle("选择");
		v.setBackgroundColor(getResources().getColor(R.color.background_color));
		menu.add(0, ITME1_RECALL, 0, "重新呼叫");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Works out the group id of the long-pressed row, then for recall hands that group's
		// children to MainActivity.
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();

		// 该值为 ExpandableListView中的某一项：可能为 PACKED_POSITION_TYPE_GROUP（组）或
		// PACKED_POSITION_TYPE_CHILD（子）
		int selectType = ExpandableListView.getPackedPositionType(info.packedPosition);

		// 将packedPositionGroup解压成组位置
		int groupNumber = ExpandableListView.getPackedPositionGroup(info.packedPosition);

		// 将 packedPositionChild 解压成子组项位置
		int childNumber = ExpandableListView.getPackedPositionChild(info.packedPosition);

		String groupId_select;

		System.out.println("ChattingHistoryActivity      selectType  =" + selectType);
		System.out.println("ChattingHistoryActivity      groupNumber =" + groupNumber);
		System.out.println("ChattingHistoryActivity      childNumber =" + childNumber);

		// A group row carries its id in its groupId TextView. A child row is resolved through
		// groupNumber, which relies on groupList_show being in the same order as the displayed
		// groups.
		if (selectType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			groupId_select = (String) ((TextView) info.targetView.findViewById(R.id.groupId)).getText().toString().trim();// 期刊号
		} else {
			groupId_select = groupList_show.get(groupNumber).getGroupId();
		}

		System.out.println("ChattingHistoryActivity      groupId_select =" + groupId_select);

		// A row without an id ends handling without any action.
		if (groupId_select == null || "".equals(groupId_select)) {
			return true;
		}

		switch (item.getItemId()) {
		// Menu.FIRST is ITME1_RECALL. If several groups share the id, the last match wins.
		case Menu.FIRST: {
			for (int i = 0; i < groupList_show.size(); i++) {
				if (groupList_show.get(i).getGroupId().equals(groupId_select)) {
					childList_recall = groupList_show.get(i).getChildList();
				}
			}
			// Navigation happens only when the chosen group has at least one child.
			if (childList_recall != null && childList_recall.size() > 0) {

				// 传递期刊号给 ChattingView 进行检索
				SharedPreferences sharedPreferences = getSharedPreferences("mch", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("groupId", groupId_select);
				editor.commit();

				Intent intent = new Intent(this, MainActivity.class);
				Bundle bundle = new Bundle();
				// The cast throws ClassCastException if getChildList returns a List that is not an
				// ArrayList.
				bundle.putSerializable("childList_recall", (ArrayList<Child>) childList_recall);// 直接传递给主页
				intent.putExtras(bundle);
				// Switches MainActivity's static tab state before starting it, the same way
				// onResume does for the history tab.
				MainActivity.tabString = "chattingtab";
				MainActivity.chattingRb.setChecked(true);
				startActivity(intent);
			}
		}
			break;
		// This id is never added to the menu here, so this case is not reached from this
		// activity's menu.
		case ITME2:
			break;
		}

		return true;

	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @return 屏幕宽度
	 */
	public int getScreenWidth() {
		// Reads the default display's metrics into dm and returns widthPixels.
		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 窗口的宽度
		int screenWidth = dm.widthPixels;
		// 窗口高度
		int screenHeight = dm.heightPixels;
		return screenWidth;

	}

	/**
	 * 启动获取数据的ProgressDialog
	 */
	private void startGettingDataProgressDialog() {

		// Created lazily; stopGettingDataProgressDialog nulls it, so the next start builds a new
		// dialog. A second start while the dialog is showing just shows the same instance again.
		if (gettingDataProgressDialog == null) {
			gettingDataProgressDialog = new CustomProgressDailog(this);
			gettingDataProgressDialog.setMessage("正在获取数据");
		}
		gettingDataProgressDialog.show();
	}

	/**
	 * 结束获取数据的ProgressDialog
	 */
	private void stopGettingDataProgressDialog() {

		if (gettingDataProgressDialog != null) {
			gettingDataProgressDialog.dismiss();
			gettingDataProgressDialog = null;
		}
	}

	/**
	 * 将接收到的新数据添加到groupList_show中,并按时间排序
	 */
	public void addGroupListShow_resort() {
		// Two-pointer merge of groupList_show and groupList_refresh_new, both newest first; on
		// equal times the shown item goes first. Example: shown times [9,5] and new times [7,3]
		// give [9,7,5,3]. The result replaces groupList_show.
		List<Group> groupList_show_temp = new ArrayList<Group>();

		int i, j;
		i = 0;
		j = 0;

		while (i < this.groupList_show.size() && j < groupList_refresh_new.size()) {

			long groupTimeMillis_show = this.groupList_show.get(i).getGroupTimeMillis();
			long groupTimeMillis_new = groupList_refresh_new.get(j).getGroupTimeMillis();

			if (groupTimeMillis_show >= groupTimeMillis_new) {
				groupList_show_temp.add(this.groupList_show.get(i));
				i++;
			} else {
				groupList_show_temp.add(groupList_refresh_new.get(j));
				j++;
			}
		}

		while (i < this.groupList_show.size()) {
			groupList_show_temp.add(this.groupList_show.get(i));
			i++;

		}

		while (j < groupList_refresh_new.size()) {
			groupList_show_temp.add(groupList_refresh_new.get(j));
			j++;

		}

		this.groupList_show = groupList_show_temp;
	}

	/**
	 * 将接收到的新数据添加到groupList_show中
	 */
	public void addGroupListShow() {
		// Appends at the end without comparing times, so it is meant for groups that are all older
		// than the shown ones.
		for (int i = 0; i < groupList_refresh_new.size(); i++) {
			groupList_show.add(groupList_refresh_new.get(i));
		}

	}

	/**
	 * 将接收到的新数据添加到groupList_show_map中
	 */
	public void addGroupListShowMap() {
		// A duplicate id overwrites the earlier map entry.
		for (int i = 0; i < groupList_refresh_new.size(); i++) {
			groupList_show_map.put((String) groupList_refresh_new.get(i).getGroupId(), (Group) groupList_refresh_new.get(i));
		}

	}

	/**
	 * 初始化数据的异步线程 判断是否 可以与服务器连接，如果可以 则 从服务器中获取数据 ；否则 从本地数据库获取数据
	 * 如果第一次未读取到网络上的数据，则读取本地数据库
	 */
	private void InitData_asyncTask() {
		// The web path can still end in a database load if the web returns nothing.
		isConnectToNetwork = isConnectToNetwork();
		System.out.println("ChattingHistoryActivity   InitData_AsyncTask()   isConnectToNetwork =" + isConnectToNetwork);
		if (isConnectToNetwork) {

			read_fromWeb_success = false;// 默认为false
			FirstGetDataAsyncTask_fromWeb firstGetDataAsyncTask_fromWeb = new FirstGetDataAsyncTask_fromWeb();
			firstGetDataAsyncTask_fromWeb.execute();
		} else {
			FirstGetDataAsyncTask_fromLocalDB firstGetDataAsyncTask_fromLocalDB = new FirstGetDataAsyncTask_fromLocalDB();
			firstGetDataAsyncTask_fromLocalDB.execute();
		}
	}

	/**
	 * 从网络刷新最新数据
	 */
	public void refresh_new_asyncTask() {
		System.out.println("ChattingHistoryActivity    refresh_new_AsyncTask()");
		isConnectToNetwork = isConnectToNetwork();

		if (isConnectToNetwork) {
			// The flag is checked and set on the calling thread before the task starts.
			if (refreshing == false) {
				refreshing = true;
				refreshGetDataAsyncTask_new_fromWeb = new RefreshGetDataAsyncTask_new_fromWeb();
				refreshGetDataAsyncTask_new_fromWeb.execute();
			}
		} else {
			Toast.makeText(this, "网络连接有问题", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 加载更早的数据：可以连接网络时从网络获取，否则从本地数据库获取
	 */
	public void refresh_old_asyncTask() {
		// Online, this starts the older-data web task; offline, it starts the database task
		// directly. Either way nothing starts while a refresh is running.
		isConnectToNetwork = isConnectToNetwork();

		if (isConnectToNetwork) {
			read_fromWeb_success = false;// 默认为false
			if (refreshing == false) {
				refreshing = true;
				refreshGetDataAsyncTask_old_fromWeb = new RefreshGetDataAsyncTask_old_fromWeb();
				refreshGetDataAsyncTask_old_fromWeb.execute();
			}
		} else if (refreshing == false) {
			refreshing = true;
			refreshGetDataAsyncTask_fromLocalDB = new RefreshGetDataAsyncTask_fromLocalDB();
			refreshGetDataAsyncTask_fromLocalDB.execute();
		}

	}

	/**
	 * 从配置文件中获取手机号码
	 * 
	 * @return 手机号码
	 */
	public String getPhoneNumber() {
		SharedPreferences sharedPreferences = getSharedPreferences("mch", Activity.MODE_PRIVATE);
		// An empty string is passed on to the data source when no number is stored.
		String phoneNumber = sharedPreferences.getString("NativeNumber", "");

		return phoneNumber;
	}

	/**
	 * 是否可以连接到网络
	 * 
	 * @return true 可连接到网络 false 不可连接到网络
	 */
	public boolean isConnectToNetwork() {
		ConnectivityManager cManager;
		cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no active network, which counts as offline.
		NetworkInfo info = cManager.getActiveNetworkInfo();
		return info != null && info.isAvailable();

	}

	/**
	 * 第一次从网络上加载数据线程：从网络上查找数据如果失败，则从本地数据库上获取数据
	 * 
	 */
	class FirstGetDataAsyncTask_fromWeb extends AsyncTask<Integer, Integer, String> {
		/**
		 * 1 when the web returned null, 2 when it returned an empty list, and 0 otherwise.
		 */
		int webState;

		@Override
		protected void onPreExecute() {
			startGettingDataProgressDialog();
			super.onPreExecute();
		}

		/**
		 * 数据开始加载
		 */
		@Override
		protected String doInBackground(Integer... params) {
			// Replaces groupList_show directly from the background thread; the result may be null.
			groupList_show = chattingHistoryDataSource.getGroupList_FromWeb(context, getPhoneNumber(), pageindex_web, pagesize);
			dataOrigin = 1;// 数据源为网络

			if (groupList_show == null) {
				webState = 1;
			} else if (groupList_show.size() == 0) {
				webState = 2;
			}

			if (groupList_show != null && groupList_show.size() > 0) {
				// Advanced only on a non-empty result, so after a successful first load the
				// older-data task asks for page 2.
				pageindex_web++;
			}
			return null;// 向onPostExecute(String result)传递结果
		}

		@Override
		protected void onPostExecute(String result) {
			if (groupList_show != null && groupList_show.size() > 0) {
				groupChildDataChanger.onGroupListRefresh(groupList_show);

				groupMapList = groupChildDataChanger.getGroupMapList();
				childMapListList = groupChildDataChanger.getChildMapListList();
				// Success requires both map lists to be non-empty, not just groupList_show.
				if (groupMapList != null && groupMapList.size() > 0 && childMapListList != null && childMapListList.size() > 0) {
					initDataSuccess = true;
				}
				for (int i = 0; i < groupList_show.size(); i++) {
					groupList_show_map.put((String) groupList_show.get(i).getGroupId(), (Group) groupList_show.get(i));
					System.out.println("key    = " + groupList_show.get(i).getGroupId());
					System.out.println("value  = " + groupList_show.get(i));
				}
				// 更新本地数据库
				System.out.println("ChattingHistoryActivity  ------------ chattingHistoryDataSource.updateLocalDB(groupList_show) ");
				// Stores the first web page locally so that later offline loads can read it.
				chattingHistoryDataSource.updateLocalDB(groupList_show);
			} else {
				// Calling execute runs the database task's onPreExecute right away, which shows
				// the still-open dialog again. The stop call below then dismisses it. The recreate
				// call below also runs before the database result arrives, so "no data" is shown
				// until that task's own recreate.
				FirstGetDataAsyncTask_fromLocalDB firstGetDataAsyncTask_fromLocalDB = new FirstGetDataAsyncTask_fromLocalDB();
				firstGetDataAsyncTask_fromLocalDB.execute();
				read_fromWeb_success = true;
			}

			recreate(true);

			hasInitData = true;

			stopGettingDataProgressDialog();

			super.onPostExecute(result);
		}

	}

	/**
	 * 第一次从本地数据库加载数据线程
	 */
	class FirstGetDataAsyncTask_fromLocalDB extends AsyncTask<Integer, Integer, String> {
		int LocalDBState;

		@Override
		protected void onPreExecute() {
			startGettingDataProgressDialog();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Reads database page pageindex_localDB (1 at first) and replaces groupList_show.
			groupList_show = chattingHistoryDataSource.getGroupList_FromLocalDB(pageindex_localDB, pagesize, getPhoneNumber());
			System.out.println("ChattingHistoryActivity     groupList_show =" + groupList_show);
			if (groupList_show == null) {
				LocalDBState = 1;
			} else if (groupList_show.size() == 0) {
				LocalDBState = 2;
			}

			if (groupList_show != null && groupList_show.size() > 0) {
				pageindex_localDB++;
			}
			return null;// 向onPostExecute(String result)传递结果
		}

		@Override
		protected void onPostExecute(String result) {
			if (groupList_show != null && groupList_show.size() > 0) {
				groupChildDataChanger.onGroupListRefresh(groupList_show);

				groupMapList = groupChildDataChanger.getGroupMapList();
				childMapListList = groupChildDataChanger.getChildMapListList();

				if (groupMapList != null && groupMapList.size() > 0 && childMapListList != null && childMapListList.size() > 0) {
					initDataSuccess = true;
				}
				for (int i = 0; i < groupList_show.size(); i++) {
					groupList_show_map.put((String) groupList_show.get(i).getGroupId(), (Group) groupList_show.get(i));
				}
			}

			recreate(true);

			hasInitData = true;

			stopGettingDataProgressDialog();

			super.onPostExecute(result);
		}

	}

	/**
	 * 从网络上刷新最新数据线程：从第一页开始逐页获取，直到衔接到已有的数据为止
	 */
	class RefreshGetDataAsyncTask_new_fromWeb extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			// 清空临时期刊数据
			groupList_refresh_new.clear();
			// Pages from 1 upward. It stops on a null or empty page, or when a page's last group
			// is already known. Example with pagesize 5: all five groups on page 1 are unseen, so
			// page 2 is fetched; page 2 ends with a known id, so the loop stops after keeping page
			// 2's unseen groups.
			int pageindex_hasNew = 1;
			boolean hasNew = true;
			while (hasNew) {
				if (groupList_refresh == null) {
					System.out.println("ChattingHistoryActivity  ****************************************************************groupList_refresh  ="
							+ groupList_refresh);
					groupList_refresh = new ArrayList<Group>();
				} else {
					groupList_refresh.clear();
				}

				groupList_refresh = chattingHistoryDataSource.getGroupList_FromWeb(context, getPhoneNumber(), pageindex_hasNew, pagesize);
				if (groupList_refresh != null && groupList_refresh.size() > 0) {
					// Only the last group of each page is checked for joining existing data.
					String groupId = groupList_refresh.get(groupList_refresh.size() - 1).getGroupId();
					hasNew = true;
					// 查看groupId 是否已经存在于groupList_show_map中，如果已经存在，表示已经衔接到已有的数据，
					// 不需要再查看下一页数据
					if (groupList_show_map.get(groupId) != null) {
						hasNew = false;
					}
					// 查看groupId 是否已经存在于groupList_refresh_new中，如果已经存在，
					// 不需要再查看下一页数据
					if (hasNew == true) {
						for (int i = 0; i < groupList_refresh_new.size(); i++) {
							if (groupList_refresh_new.get(i).getGroupId().equals(groupId)) {
								hasNew = false;
								break;
							}
						}
					}

					if (hasNew == true) {// 如果hasNew还是为true，则需要参照下一页
						pageindex_hasNew++;
					}

				} else {
					hasNew = false;
				}

				// Unseen groups go into groupList_show_map at once, so later pages in this loop
				// skip them.
				if (groupList_refresh != null && groupList_refresh.size() > 0) {
					for (int i = 0; i < groupList_refresh.size(); i++) {
						Group group_temp = groupList_show_map.get(groupList_refresh.get(i).getGroupId());
						if (group_temp == null) {
							groupList_refresh_new.add(groupList_refresh.get(i));
							groupList_show_map.put((String) (groupList_refresh.get(i).getGroupId()), (Group) groupList_refresh.get(i));
						}
					}
				}
			}
			if (groupList_refresh_new != null && groupList_refresh_new.size() > 0) {

				addGroupListShow_resort();
			}

			// 计算pageindex_web
			pageindex_web = groupList_show.size() / 5 + 1;

			if (groupList_refresh_new != null && groupList_refresh_new.size() > 0) {
				// The whole reordered groupList_show is rebuilt into map lists, not just the new
				// groups.
				groupChildDataChanger.setHasResort(true);

				groupChildDataChanger.onGroupListRefresh(groupList_show);

				groupMapList = groupChildDataChanger.getGroupMapList();
				childMapListList = groupChildDataChanger.getChildMapListList();
			}

			return null;// 向onPostExecute(String result)传递结果
		}

		@Override
		protected void onPostExecute(String result) {

			// Nothing changes when no unseen groups came back; refreshing is still cleared below.
			if (groupList_refresh_new != null && groupList_refresh_new.size() > 0) {
				if (adapter != null && exList != null) {
					adapter.notifyDataSetChanged();
				} else {// 如果ExpandableListView exList为空，表示刷新时exexpandableListView还未生成，
					// exList is null when the first load showed the no-list layout. recreate
					// builds the list only if initDataSuccess is true, and with false it disables
					// pull-up loading of older pages.
					recreate(false);
				}
				// Only the new groups are written back locally.
				chattingHistoryDataSource.updateLocalDB(groupList_refresh_new);
			}
			refreshing = false;

			super.onPostExecute(result);
		}
	}

	/**
	 * 从网络上获取更早记录线程，未获取到新记录时从本地数据库获取
	 */
	class RefreshGetDataAsyncTask_old_fromWeb extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			System.out.println("ChattingHistoryActivity    RefreshGetDataAsyncTask_old_fromWeb");

			if (groupList_refresh != null) {
				groupList_refresh.clear();
			} else {
				groupList_refresh = new ArrayList<Group>();
			}

			groupList_refresh_new.clear();
			// Uses pageindex_web, which the first load and the newest-data refresh keep current.
			groupList_refresh = chattingHistoryDataSource.getGroupList_FromWeb(context, getPhoneNumber(), pageindex_web, pagesize);

			if (groupList_refresh != null && groupList_refresh.size() > 0) {
				for (int i = 0; i < groupList_refresh.size(); i++) {
					Group group_temp = groupList_show_map.get(groupList_refresh.get(i).getGroupId());
					if (group_temp == null) {
						groupList_refresh_new.add(groupList_refresh.get(i));
					}
				}

				// Advanced for any non-empty page, even one whose groups were all seen, so the
				// next pull asks for the following page.
				pageindex_web++;
			}

			if (groupList_refresh_new != null && groupList_refresh_new.size() > 0) {
				// If the newest unseen group is newer than the oldest shown one, it is merged by
				// time; otherwise it is appended. Example: oldest shown at 100 and new first at
				// 120 means a merge.
				if (groupList_refresh_new.get(0).getGroupTimeMillis() > groupList_show.get(groupList_show.size() - 1).getGroupTimeMillis()) {
					groupChildDataChanger.setHasResort(true);
					addGroupListShow_resort();// 将接收到的新数据添加到groupList_show中
					addGroupListShowMap();// 需要重新置一次map
				} else {
					groupChildDataChanger.setHasResort(false);
					addGroupListShow();// 将接收到的新数据添加到groupList_show中
					addGroupListShowMap();// 需要重新置一次map
				}
			}

			if (groupList_refresh_new != null && groupList_refresh_new.size() > 0) {
				// Only the newly added groups are handed to the changer here, whereas the
				// newest-data refresh hands over all of groupList_show.
				groupChildDataChanger.onGroupListRefresh(groupList_refresh_new);
				groupMapList = groupChildDataChanger.getGroupMapList();
				childMapListList = groupChildDataChanger.getChildMapListList();
			}

			// When the web gives nothing unseen, the next older page comes from the local
			// database. That task is started from onPostExecute on the UI thread.
			if (groupList_refresh_new == null || groupList_refresh_new.size() == 0) {
				read_fromWeb_success = true;
			}

			return null;// 向onPostExecute(String result)传递结果
		}

		@Override
		protected void onPostExecute(String result) {

			if (groupList_refresh_new != null && groupList_refresh_new.size() > 0) {
				adapter.notifyDataSetChanged();
				chattingHistoryDataSource.updateLocalDB(groupList_refresh_new);
			}
			// Closes the footer now rather than waiting for the 8-second timer.
			exList.closeFooter();
			if (groupList_refresh_new == null || groupList_refresh_new.size() == 0) {
				// Hands off to the database task and leaves refreshing true; that task clears it.
				refreshGetDataAsyncTask_fromLocalDB = new RefreshGetDataAsyncTask_fromLocalDB();
				refreshGetDataAsyncTask_fromLocalDB.execute();
			} else {
				refreshing = false;
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * 从本地数据库加载下一页数据线程
	 */
	class RefreshGetDataAsyncTask_fromLocalDB extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			System.out.println("ChattingHistoryActivity    RefreshGetDataAsyncTask_fromLocalDB");

			if (groupList_refresh != null) {
				groupList_refresh.clear();
			} else {
				groupList_refresh = new ArrayList<Group>();
			}

			groupList_refresh_new.clear();
			// The next database page is read whether or not the web task ran first.
			groupList_refresh = chattingHistoryDataSource.getGroupList_FromLocalDB(pageindex_localDB, pagesize, getPhoneNumber());
			System.out.println("ChattingHistoryActivity   RefreshGetDataAsyncTask_fromLocalDB   pageindex_localDB      =" + pageindex_localDB);
			System.out.println("ChattingHistoryActivity   RefreshGetDataAsyncTask_fromLocalDB   pagesize               =" + pagesize);

			if (groupList_refresh != null) {
				System.out.println("ChattingHistoryActivity   RefreshGetDataAsyncTask_fromLocalDB   groupList_refresh.size()="
						+ groupList_refresh.size());
			}

			if (groupList_refresh != null && groupList_refresh.size() > 0) {
				for (int i = 0; i < groupList_refresh.size(); i++) {
					Group group_temp = groupList_show_map.get(groupList_refresh.get(i).getGroupId());
					System.out.println("ChattingHistoryActivity   groupList_refresh.get(i).getGroupId()   =" + groupList_refresh.get(i).getGroupId());
					System.out.println("ChattingHistoryActivity   group_temp                             =" + group_temp);
					if (group_temp == null) {
						groupList_refresh_new.add(groupList_refresh.get(i));
					}
				}

				// Advanced for any non-empty page, even one whose groups were all already shown.
				pageindex_localDB++;
			}
			// Appends without a time check. When every group was already shown,
			// groupList_refresh_new is empty and both calls add nothing.
			addGroupListShow();// 将接收到的新数据添加到groupList_show中
			addGroupListShowMap();// 需要重新置一次map
			return null;// 向onPostExecute(String result)传递结果
		}

		@Override
		protected void onPostExecute(String result) {

			if (groupList_refresh_new != null && groupList_refresh_new.size() > 0) {

				// As in the older-data web task, only the new groups are passed to the changer.
				groupChildDataChanger.onGroupListRefresh(groupList_refresh_new);

				groupMapList = groupChildDataChanger.getGroupMapList();
				childMapListList = groupChildDataChanger.getChildMapListList();

				adapter.notifyDataSetChanged();
			}
			exList.closeFooter();
			// Cleared here for both the offline path and the hand-off from the web task.
			refreshing = false;

			super.onPostExecute(result);
		}
	}

}
