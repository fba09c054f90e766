/*
 * Draws a placeholder avatar on a TextView by choosing a colored background from the list position
 * and showing two characters of the name. Person avatars show the last two characters and group
 * avatars the first two.
 */
package com.talvivan.newappcode.widget;

import android.widget.TextView;

import com.talvivan.R;

/**
 * 显示默认头像仿真效果封装
 */
public class ShowHeadPhoto {

	public static void showHeadPhoto(TextView tv, int position, String name) {
		// The four backgrounds cycle with the position; a negative position gives a negative
		// remainder such as -1 % 4 = -1, so the background stays unchanged.
		switch (position%4) {
		case 0:
			tv.setBackgroundResource(R.drawable.head_blue);
			break;
		case 1:
			tv.setBackgroundResource(R.drawable.head_red);
			break;
		case 2:
			tv.setBackgroundResource(R.drawable.head_green);
			break;
		case 3:
			tv.setBackgroundResource(R.drawable.head_pink);
			break;
		default:
			break;
		}
		// Names longer than two characters keep the last two, so "abcd" shows "cd"; a null name
		// throws.
		if (name.length()>2) {
			tv.setText(name.substring(name.length()-2));
		}else {
			tv.setText(name);
		}
	}
	
	public static void showGroupHeadPhoto(TextView tv, int position, String name) {
		switch (position%4) {
		case 0:
			tv.setBackgroundResource(R.drawable.head_blue);
			break;
		case 1:
			tv.setBackgroundResource(R.drawable.head_red);
			break;
		case 2:
			tv.setBackgroundResource(R.drawable.head_green);
			break;
		case 3:
			tv.setBackgroundResource(R.drawable.head_pink);
			break;
		default:
			break;
		}
		// Group names keep the first two characters instead, so "abcd" shows "ab".
		if (name.length()>2) {
			tv.setText(name.substring(0, 2));
		}else {
			tv.setText(name);
		}
	}
}
