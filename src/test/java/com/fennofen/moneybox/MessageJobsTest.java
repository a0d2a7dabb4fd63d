package com.fennofen.moneybox;

import static com.fennofen.moneybox.TestServer.find;
import static com.fennofen.moneybox.TestServer.get;
import static com.fennofen.moneybox.TestServer.post;
import static com.fennofen.moneybox.TestServer.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.base.http.config.Server;
import com.fennofen.moneybox.ui.activity.MainActivity;
import com.fennofen.moneybox.ui.activity.MyMessageActivity;
import com.fennofen.moneybox.ui.dummy.MessageDetailActivity;
import com.fennofen.moneybox.ui.fragment.MessageFragment;
import com.fennofen.moneybox.ui.fragment.PersonalMsgFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerMain;
import stubserver.Store;

/** The message jobs: announcements and system messages in the message centre, and the unread counts. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@After
	public void tearDown() throws Exception {
		TestServer.stop();
	}

	@Test
	public void announcementsOpenTheDetailMarkReadAndShareToWeChat() throws Exception {
		JSONArray all = ServerMain.store.seed.getJSONArray("spreadMessages");
		for (int i = 0; i < 20; i++) { // 23 announcements: more than the first page of 20
			JSONObject m = all.getJSONObject(1).clone();
			m.put("spreadMessageId", "A" + i);
			m.put("title", "公告" + i);
			all.add(m);
		}
		final MyMessageActivity centre = openCentre("13900000001");
		final Store.User u = ServerMain.store.byPhone("13900000001");
		TestServer.waitFor(() -> TestServer.show(centre).contains("邀请好友赚赏金"));
		View tab = MessageFragment.getInstance().getView();
		PullToRefreshListView pull = (PullToRefreshListView) tab.findViewById(R.id.list);
		final ListView list = pull.getRefreshableView();
		// pulling up at the end of the list loads the next page
		assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount());
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull, -600);
		TestServer.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 23);
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestServer.show(centre).contains("公告19"));
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();

		// a tap on the first announcement marks it read and opens its page
		tap(list, 0);
		Intent next = shadowOf(centre).getNextStartedActivity();
		assertEquals(Server.newsDetail() + "S1", next.getStringExtra("webUrl"));
		TestServer.waitFor(() -> u.spreadRead.contains("S1"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.unread_icon).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.unread_icon).getVisibility());
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, next).setup().get();
		WebView web = find(detail.getWindow().getDecorView(), WebView.class);
		assertEquals(Server.newsDetail() + "S1", shadowOf(web).getLastLoadedUrl());
		assertTrue(get(next.getStringExtra("webUrl")).contains("注册即送20元红包"));
		// share: WeChat friend or moments, and the WeChat stand-in is not installed
		detail.findViewById(R.id.right_actionbar).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_take_photo).performClick();
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

		// edit mode: tick the second, mark the selection read
		TextView edit = (TextView) centre.findViewById(R.id.right_actionbar);
		edit.performClick();
		TextView select = (TextView) tab.findViewById(R.id.select_all);
		assertEquals("全部标为已读", select.getText().toString());
		tap(list, 1);
		assertEquals("标为已读", select.getText().toString());
		select.performClick();
		TestServer.waitFor(() -> "编辑".equals(edit.getText().toString()));
		assertEquals("标记成功", ShadowToast.getTextOfLatestToast());
		assertTrue(u.spreadRead.contains("S2"));
		assertFalse(u.spreadRead.contains("S3"));
		assertEquals(21, count().getIntValue("spread"));
	}

	@Test
	public void systemMessagesPageExpandMarkReadDeleteAndTheUnreadCountsFollow() throws Exception {
		final Store.User u = ServerMain.store.byPhone("13900000001");
		u.spreadRead.addAll(Arrays.asList("S1", "S2", "S3"));
		for (int i = 0; i < 10; i++) { // twelve notices: more than the first page of ten
			JSONObject m = u.messages.get(0).clone();
			m.put("systemMessageId", "T" + i);
			m.put("content", "通知" + i);
			u.messages.add(m);
		}
		final MyMessageActivity centre = openCentre("13900000001");
		final View dot = centre.findViewById(R.id.tv_invest1_number), homeDot = main.findViewById(R.id.tv_msg_num);
		TestServer.waitFor(() -> dot.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, homeDot.getVisibility());
		centre.findViewById(R.id.rl_invest1).performClick();
		final PersonalMsgFragment tab = PersonalMsgFragment.getInstance();
		final ListView list = (ListView) tab.getView().findViewById(R.id.list);
		TestServer.waitFor(() -> tab.mList.size() == 10);

		// a tap expands the first notice and marks it read
		row(list, 0).performClick();
		assertEquals(100, ((TextView) row(list, 0).findViewById(R.id.tv_content)).getMaxLines());
		TestServer.waitFor(() -> u.messages.get(0).getIntValue("isRead") == 2);
		assertEquals(11, count().getIntValue("system"));
		// scrolling to the end loads the next page
		list.setSelection(list.getCount() - 1);
		TestServer.waitFor(() -> tab.mList.size() == 12);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();

		// edit mode: tick the second, mark it read; tick the third, delete it
		TextView edit = (TextView) centre.findViewById(R.id.right_actionbar), select = (TextView) tab.getView().findViewById(R.id.select_all);
		edit.performClick();
		row(list, 1).performClick();
		assertEquals("标为已读", select.getText().toString());
		select.performClick();
		TestServer.waitFor(() -> u.messages.get(1).getIntValue("isRead") == 2);
		assertEquals(10, count().getIntValue("system"));
		final String third = tab.mList.get(2).systemMessageId;
		TestServer.waitFor(() -> "编辑".equals(edit.getText().toString()));
		edit.performClick();
		row(list, 2).performClick();
		tab.getView().findViewById(R.id.delete).performClick();
		TestServer.waitFor(() -> tab.mList.size() == 11);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(u.messages.stream().noneMatch(m -> third.equals(m.getString("systemMessageId"))));
		assertEquals(11, u.messages.size());

		// nothing ticked: all are marked read, and the dots on the centre and on home go
		edit.performClick();
		assertEquals("全部标为已读", select.getText().toString());
		select.performClick();
		TestServer.waitFor(() -> dot.getVisibility() == View.GONE && homeDot.getVisibility() == View.INVISIBLE);
		assertEquals(0, count().getIntValue("total"));
		// the asset tab's dot, from the same count, stays for the unused new-user red packets
		TextView asset = (TextView) main.findViewById(R.id.btn_accounts_main);
		assertEquals(R.drawable.btn_footer_my_asset_dian, shadowOf(asset.getCompoundDrawables()[1]).getCreatedFromResId());
		TestServer.show(centre);
	}

	@Test
	public void editModeWithNothingSelectedAnEmptyListAndAnotherUsersMessage() throws Exception {
		final Store.User u = ServerMain.store.byPhone("13900000002"), other = ServerMain.store.byPhone("13900000001");
		final MyMessageActivity centre = openCentre("13900000002");
		final MessageFragment ads = MessageFragment.getInstance();
		TestServer.waitFor(() -> TestServer.show(centre).contains("邀请好友赚赏金"));
		// an announcement of type 2 opens its own page; its shared link is still the detail page
		tap(((PullToRefreshListView) ads.getView().findViewById(R.id.list)).getRefreshableView(), 2);
		Intent next = shadowOf(centre).getNextStartedActivity();
		assertEquals(Server.SERVER + "h5/myRewardLevel", next.getStringExtra("webUrl"));
		assertTrue(get(next.getStringExtra("webUrl")).contains("赏金规则"));
		assertTrue(get(Server.newsDetail() + next.getStringExtra("fId")).contains("获得赏金"));
		TextView edit = (TextView) centre.findViewById(R.id.right_actionbar);
		// announcements, a tick dropped by a pull that reloads them: nothing ticked, all are marked read
		edit.performClick();
		PullToRefreshListView pull = (PullToRefreshListView) ads.getView().findViewById(R.id.list);
		tap(pull.getRefreshableView(), 0);
		drag(pull, 600);
		TestServer.waitFor(() -> !pull.isRefreshing());
		TextView select = (TextView) ads.getView().findViewById(R.id.select_all);
		assertEquals("全部标为已读", select.getText().toString());
		select.performClick();
		TestServer.waitFor(() -> u.spreadRead.size() == 3);
		assertEquals(0, count().getIntValue("spread"));

		// system messages, nothing ticked: delete asks for a selection and sends nothing
		centre.findViewById(R.id.rl_invest1).performClick();
		final PersonalMsgFragment tab = PersonalMsgFragment.getInstance();
		ListView list = (ListView) tab.getView().findViewById(R.id.list);
		TestServer.waitFor(() -> tab.mList.size() == 1);
		edit.performClick();
		tab.getView().findViewById(R.id.delete).performClick();
		assertEquals("请先选择要删除的消息", ShadowToast.getTextOfLatestToast());
		assertEquals(1, u.messages.size());
		// the only one deleted: an empty list, where edit mode does not open
		row(list, 0).performClick();
		tab.getView().findViewById(R.id.delete).performClick();
		TestServer.waitFor(() -> u.messages.isEmpty() && tab.mList.isEmpty());
		edit.performClick();
		assertEquals(View.GONE, tab.getView().findViewById(R.id.dummy).getVisibility());

		// another user's message can be neither read nor deleted
		String theirs = other.messages.get(0).getString("systemMessageId");
		for (String api : new String[] { Server.updateSystemMessage(), Server.deleteSystemMessage() }) {
			JSONObject answer = JSON.parseObject(post(api, user() + "&type=0&systemMessageIds=" + theirs));
			assertEquals(1, answer.getIntValue("code"));
			assertEquals("消息不存在或不属于当前用户", answer.getString("msg"));
		}
		assertEquals(theirs, other.messages.get(0).getString("systemMessageId"));
		assertEquals(1, other.messages.get(0).getIntValue("isRead"));
	}

	private MyMessageActivity openCentre(String phone) throws Exception {
		TestServer.login(phone, "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestServer.waitFor(() -> TestServer.show(main).length() > 0);
		main.findViewById(R.id.iv_msg_more).performClick();
		Intent next;
		do {
			next = shadowOf(main).getNextStartedActivity();
		} while (!MyMessageActivity.class.getName().equals(next.getComponent().getClassName()));
		return Robolectric.buildActivity(MyMessageActivity.class, next).setup().get();
	}

	private static View row(ListView list, int i) {
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	/** A finger put on the view and moved by dy pixels, then lifted. */
	private static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		int y = v.getHeight() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row of the i-th message, as a finger on the list does. */
	private static void tap(ListView list, int i) {
		int position = list.getHeaderViewsCount() + i;
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The unread counts as the server gives them to the logged-in user. */
	private static JSONObject count() throws Exception {
		return JSON.parseObject(post(Server.getMessageCount(), user())).getJSONObject("data").getJSONObject("result");
	}
}
