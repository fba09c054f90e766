/*
 * Main screen that hosts four tab fragments in a ViewPager and keeps it in step with a bottom
 * RadioGroup. Tapping a button moves the pager, and swiping the pager checks the matching button.
 * On first launch, tracked by a boolean preference flag, it seeds the local database with three
 * default contact groups. Each group is owned by the current account and holds one preset contact.
 * It finishes only on a second back press within two seconds, and it offers methods that slide the
 * bottom bar out of view and back in.
 */
package com.talvivan.newappcode.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.activity.InitiateCallFragment;
import com.talvivan.newappcode.activity.MailListFragment;
import com.talvivan.newappcode.activity.ManyCallFragment;
import com.talvivan.newappcode.activity.MoreFragment;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.dao.MchGroupContactDao;
import com.talvivan.scut.model.dao.MchGroupDao;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.model.pojo.MchGroup;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.scut.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends FragmentActivity {

    private RadioGroup bottom;

    private InitiateCallFragment initiateCallFragment;

    private ManyCallFragment manyCallFragment;

    private MailListFragment mailListFragment;

    private MoreFragment moreFragment;

    private FragmentManager mManager = null;

    private ViewPager viewPager;

    private RadioButton bottom_button_1;

    private RadioButton bottom_button_2;

    private RadioButton bottom_button_3;

    private RadioButton bottom_button_4;

    // 记录上次按下返回按钮的时间的成员变量
    private long mExitTime;

    /* 数据库连接 */
    private MchGroupDao groupDao = null;

    private MchGroupContactDao groupContactDao = null;

    private MchAccountDao _accountDao;

    private MchAccount mAccount;

    private Context context;

    /* 引入配置文件 */
    private SharedPreferencesUtil sharedPre;

    /**
     * Fragments in page order: the index here is the pager position, and also the bottom button
     * number minus one.
     */
    private List<Fragment> viewList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);
        // initViews assigns context, and the DAOs built below receive that context, so this call
        // must come first.
        initViews();
        initViewList();
        sharedPre = SharedPreferencesUtil.getInstance(HomeActivity.this);
        groupDao = new MchGroupDao(context);
        groupContactDao = new MchGroupContactDao(context);
        _accountDao = new MchAccountDao(context);
        // addGroup uses this account as the owner of every seeded group and as the stored number,
        // so it must be loaded before addThreeGroup runs.
        mAccount = _accountDao.getAccount();
        // 首次启动时添加三个初始分组
        addThreeGroup();
        mManager = getSupportFragmentManager();
        // The adapter serves pages from viewList, so initViewList must have run before this line.
        viewPager.setAdapter(new MyFragmentPagerAdapter(mManager));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new OnPageChangeListenerImpl());
    }

    /**
     * 初始化相关控件
     */
    private void initViews() {
        context = this;
        viewPager = (ViewPager)findViewById(R.id.mViewPage);
        bottom_button_1 = (RadioButton)findViewById(R.id.bottom_button_1);
        bottom_button_2 = (RadioButton)findViewById(R.id.bottom_button_2);
        bottom_button_3 = (RadioButton)findViewById(R.id.bottom_button_3);
        bottom_button_4 = (RadioButton)findViewById(R.id.bottom_button_4);
        bottom = (RadioGroup)findViewById(R.id.rg_bottom);
        bottom_button_1.setChecked(true);
    }

    private void initViewList() {
        viewList = new ArrayList<>();
        Log.e("initViewList", "" + viewList);
        // The null checks keep any existing fragment instances; on the call from onCreate all four
        // are null and get created.
        if (initiateCallFragment == null) {
            initiateCallFragment = new InitiateCallFragment();
        }
        if (manyCallFragment == null) {
            manyCallFragment = new ManyCallFragment();
        }
        if (mailListFragment == null) {
            mailListFragment = new MailListFragment();
        }
        if (moreFragment == null) {
            moreFragment = new MoreFragment();
        }
        viewList.add(initiateCallFragment);
        viewList.add(manyCallFragment);
        viewList.add(mailListFragment);
        viewList.add(moreFragment);
    }

    /**
     * 底部标签切换按钮点击监听
     *
     * @param view
     */
    public void onBottomButtonClick(View view) {
        // Maps each bottom button to page 0 to 3; any other view id is ignored.
        switch (view.getId()) {
        case R.id.bottom_button_1:
            viewPager.setCurrentItem(0);
            break;
        case R.id.bottom_button_2:
            viewPager.setCurrentItem(1);
            break;
        case R.id.bottom_button_3:
            viewPager.setCurrentItem(2);
            break;
        case R.id.bottom_button_4:
            viewPager.setCurrentItem(3);
            break;
        }
    }

    /**
     * 该Adapter方便ViewPager加载Fragment
     *
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager only asks for positions below getCount, which is the list size, so the
            // index stays within 0 to 3.
            return viewList.get(position);
        }

        @Override
        public int getCount() {
            return viewList.size();
        }
    }

    private class OnPageChangeListenerImpl implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            // Checking the button here keeps the RadioGroup in step with swipes; pages 1 to 3 also
            // make the bar visible again.
            switch (index) {
            case 0:
                bottom_button_1.setChecked(true);
                break;
            case 1:
                bottom_button_2.setChecked(true);
                bottom.setVisibility(View.VISIBLE);
                break;
            case 2:
                bottom_button_3.setChecked(true);
                bottom.setVisibility(View.VISIBLE);
                break;
            case 3:
                bottom_button_4.setChecked(true);
                bottom.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("HomeActivity OnDestroy", "是哪个先onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isFinish = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: on the first press mExitTime is 0, so the difference is far above 2000; the
            // toast shows and the time is recorded. A second press 1500 ms later finishes the
            // activity, while one 2500 ms later shows the toast again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Back is reported as handled in both branches, so the default back handling never
            // runs; every other key goes to the superclass.
            isFinish = true;
        } else {
            isFinish = super.onKeyDown(keyCode, event);
        }
        return isFinish;
    }

    // ----------------------------- 初始化联系人方法 ---------------------//

    /**
     * 初始化分组 : 配置中未标记已添加时新建三个分组, 并记录已添加
     */
    private void addThreeGroup() {
        // The flag defaults to false, so on a fresh install the three groups are created once and
        // the flag is then saved as true.
        boolean isAddedOk = sharedPre.getKeyBooleanValue("isAddedOk", false);
        if (!isAddedOk) {
            for (int i = 0; i < 3; i++) {
                addGroup(i);
            }
            groupDao.release();
            groupContactDao.release();
            sharedPre.saveKeyBooleanValue("isAddedOk", true);
        } else {
            sharedPre.saveKeyBooleanValue("isAddedOk", true);
        }
    }

    /**
     * 初始化新建分组(家人、朋友、同事)
     *
     * @param i
     *            传入i和上方法循环3次,添加三个分组
     */
    private void addGroup(int i) {
        // Index 0, 1 and 2 select the names family, friends and colleagues; any other index leaves
        // the name empty.
        String name = "";
        if (i == 0) {
            name = "家人";
        } else if (i == 1) {
            name = "朋友";
        } else if (i == 2) {
            name = "同事";
        }
        // Writes the account number under NativeNumber in the "mch" preferences on every call, so
        // it is written three times while seeding.
        SharedPreferences settings = getSharedPreferences("mch", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("NativeNumber", mAccount.getAccount());
        editor.commit();
        MchGroup mchgroup = new MchGroup();
        // The id is read from the new group before any field is set and is written back unchanged;
        // the contact then copies it, which links the contact to this group.
        String groupId = mchgroup.getGroupid();
        mchgroup.setGroupname(name);
        mchgroup.setGroupowner(mAccount.getAccount());
        mchgroup.setGroupid(groupId);
        ArrayList<MchGroupContact> groupContactslist = new ArrayList<MchGroupContact>();
        MchGroupContact contact = new MchGroupContact();
        contact.setGroupid(mchgroup.getGroupid());
        contact.setContactname("多方通");
        contact.setPhonenumber("02000000000");
        // The contact and the group are each registered as an observer of the other.
        contact.addObserver(mchgroup);
        mchgroup.addObserver(contact);
        groupContactslist.add(contact);
        // The contact is saved before the group, and the group count comes from the one-item list,
        // so it is 1 for every seeded group.
        groupContactDao.create(contact);
        mchgroup.setGroupContactslist(groupContactslist);
        mchgroup.setGroupcount(groupContactslist.size());
        groupDao.create(mchgroup);
    }

    // --------------------------- 底部RadioGroup的动画效果 ----------------//

    public void hideBottomRadioGroup() {
        // Slides the bar from its own position down by its full height (1f relative to itself)
        // over 500 ms, then sets it to GONE.
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation =
            new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 1f);
        translateAnimation.setDuration(500);
        animationSet.addAnimation(translateAnimation);
        bottom.startAnimation(translateAnimation);
        bottom.setVisibility(View.GONE);
    }

    public void showBottomRadioGroup() {
        AnimationSet animationSet = new AnimationSet(true);
        // Reverse of the hide motion: the bar starts one full height below its position and slides
        // up into place over 500 ms, then is made visible.
        TranslateAnimation translateAnimation =
            new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                1f, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(500);
        animationSet.addAnimation(translateAnimation);
        bottom.startAnimation(translateAnimation);
        bottom.setVisibility(View.VISIBLE);
    }

}
