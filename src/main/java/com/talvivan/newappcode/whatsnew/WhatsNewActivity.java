/*
 * Pages through three full-screen images in a ViewPager and shows the start button only on the
 * last page. The start button opens WelcomeActivity and finishes this activity, so pressing back
 * does not return here. Page changes are routed through OnViewChange, which onCreate also calls
 * with 0 so the button starts hidden.
 */
package com.talvivan.newappcode.whatsnew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.talvivan.R;
import com.talvivan.scut.ui.welcome.WelcomeActivity;

/**
 * 新版本特性页面：左右滑动浏览，最后一页点击进入应用
 */
public class WhatsNewActivity extends Activity implements OnViewChangeListener {

	private static final int[] PAGES = { R.drawable.wellcom_img_1,
			R.drawable.wellcom_img_2, R.drawable.wellcom_img_3 };
	private Button btn_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whatsnew);
		btn_start = (Button) findViewById(R.id.btn_start);
		ViewPager pager = (ViewPager) findViewById(R.id.ScrollLayout);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// Builds each page on demand and adds it to the container; the view itself is the key
			// returned here, which is why isViewFromObject compares by identity and destroyItem
			// removes that same view.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(WhatsNewActivity.this);
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setImageResource(PAGES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				OnViewChange(position);
			}
		});
		btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 回到欢迎页走正常启动流程（加载联系人、自动登录）
				startActivity(new Intent(WhatsNewActivity.this, WelcomeActivity.class));
				finish();
			}
		});
		OnViewChange(0);
	}

	@Override
	public void OnViewChange(int view) {
		// With three pages, only position 2 shows the button.
		btn_start.setVisibility(view == PAGES.length - 1 ? View.VISIBLE : View.GONE);
	}
}
