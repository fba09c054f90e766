/*
 * Exercises the group screen in browse mode and in pick mode. Browse mode covers creating a group
 * through a dialog, filtering by the search text and deleting through the context menu, which also
 * removes the group from the database. Pick mode covers an alert when nothing is ticked and the
 * result returned once a group is ticked. shown reads the group names in the order the adapter has
 * them.
 */
package com.talvivan.scut.ui.meeting.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ContextMenu.ContextMenuInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;

import com.talvivan.AppTestBase;
import com.talvivan.R;
import com.talvivan.scut.model.dao.MchGroupDao;
import com.talvivan.scut.model.pojo.MchGroup;
import com.talvivan.scut.model.pojo.MchGroupContact;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddMemberFromGroupActivityTest extends AppTestBase {

	/**
	 * Formats the names like a List, for example [a, b], so whole lists can be compared as one
	 * string.
	 */
	private static String shown(ExpandableListView elv) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < elv.getExpandableListAdapter().getGroupCount(); i++)
			names.add(((MchGroup) elv.getExpandableListAdapter().getGroup(i)).getGroupname());
		return names.toString();
	}

	@Test
	public void browseCreateSearchDeleteAndPickGroups() throws Exception {
		logIn("13700000201", "abc123");
		AddMemberFromGroupActivity a = Robolectric.buildActivity(AddMemberFromGroupActivity.class).setup().get();
		ExpandableListView elv = (ExpandableListView) a.findViewById(R.id.dft_expandablelistview);
		assertEquals("[家人, 朋友, 同事]", shown(elv));

		click(a, R.id.button_add_group_top_right);
		Dialog d = ShadowDialog.getLatestDialog();
		// Confirming with an empty name shows a toast and leaves the dialog open for the second
		// try below.
		d.findViewById(R.id.btn_true).performClick();
		assertEquals("请先输入新的分组名称", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.et_new_group_name)).setText("球友");
		d.findViewById(R.id.btn_true).performClick();
		settle();
		assertEquals("[家人, 朋友, 同事, 球友]", shown(elv));

		((EditText) a.findViewById(R.id.actv_edit)).setText("py");
		// The search text py leaves only the second default group, and clearing the text brings
		// back all four.
		assertEquals("[朋友]", shown(elv));
		((EditText) a.findViewById(R.id.actv_edit)).setText("");
		// Deletion goes through onContextItemSelected with item id 2 and menu info packed for
		// group position 1, which removes the second group from the list and from the database.
		final long packed = ExpandableListView.getPackedPositionForGroup(1);
		a.onContextItemSelected(new RoboMenuItem(2) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new ExpandableListContextMenuInfo(null, packed, 0);
			}
		});
		assertEquals("[家人, 同事, 球友]", shown(elv));
		assertEquals(3, new MchGroupDao(app).getGroupList("13700000201").size());

		// The same screen opened with isAddGroup true is in pick mode; pressing add with nothing
		// ticked shows an alert and returns no result.
		AddMemberFromGroupActivity pick = Robolectric.buildActivity(AddMemberFromGroupActivity.class,
				a.getIntent().putExtra("isAddGroup", true)).setup().get();
		click(pick, R.id.btn_add);
		assertEquals("请选择通话群组，或点击“取消”回到上一个界面",
				((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_content)).getText().toString());
		elv = (ExpandableListView) pick.findViewById(R.id.dft_expandablelistview);
		// Ticks row 1's checkbox on a group view built straight from the adapter. The result is
		// RESULT_OK with that group's members under SelectedContact, here a single contact.
		elv.getExpandableListAdapter().getGroupView(1, false, null, elv).findViewById(R.id.cb_chosen).performClick();
		click(pick, R.id.btn_add);
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		@SuppressWarnings("unchecked")
		List<MchGroupContact> sent = (List<MchGroupContact>) shadowOf(pick).getResultIntent().getSerializableExtra("SelectedContact");
		assertEquals(1, sent.size());
		assertEquals("02000000000", sent.get(0).getPhonenumber());
	}
}
