/*
 * Shows the gift-transfer record screen. It inflates the layout, titles the header, hides the
 * check icon and closes when the back icon is tapped. No record data is loaded or shown by this
 * code, so the layout alone decides what appears.
 */
package com.talvivan.newappcode.activity.more.time;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivan.R;

/**
 * 转赠记录
 */
public class GiveOtherRecordActivity extends Activity{
	private ImageView iv_back,iv_check;
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_give_record);
		initTop();
	}
	private void initTop() {
		tv_title = (TextView)findViewById(R.id.tv_title);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_check = (ImageView)findViewById(R.id.iv_check);
		tv_title.setText("转赠记录");
		iv_check.setVisibility(View.GONE);
		// An anonymous listener is used here because the activity does not implement
		// OnClickListener itself.
		iv_back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
