/*
 * Exercises the friends tab, the reward pages, the customer list, the invitation, SMS and QR-code
 * screens, and the friend-request screens, each built with Robolectric against the local server's
 * store. Tests set up users and requests either by writing to ServerMain.store directly
 * (customer(), field writes) or by calling the API as another user through api(), which logs in
 * first and adds that user's token and userId. The app itself is logged in through login(), which
 * waits for the user data. Screens are followed with click(), which drains earlier started intents
 * so the one it returns belongs to that click, and with web(), which builds the screen and reports
 * the address its web view loaded. Server state is read back from the store to check that a tap
 * really changed it.
 */
package com.fennofen.moneybox;

import static com.fennofen.moneybox.TestServer.find;
import static com.fennofen.moneybox.TestServer.get;
import static com.fennofen.moneybox.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.config.Server;
import com.fennofen.moneybox.ui.activity.AddFriendsActivity;
import com.fennofen.moneybox.ui.activity.AddressBookActivity;
import com.fennofen.moneybox.ui.activity.CaptureActivity;
import com.fennofen.moneybox.ui.activity.FriendsCustomerListActivity;
import com.fennofen.moneybox.ui.activity.InviteFriendActivity;
import com.fennofen.moneybox.ui.activity.MainActivity;
import com.fennofen.moneybox.ui.activity.MenuWebViewActivity;
import com.fennofen.moneybox.ui.activity.MyFriendActivity;
import com.fennofen.moneybox.ui.activity.MyNewFriendsActivity;
import com.fennofen.moneybox.ui.activity.PersonalEWMActivity;
import com.fennofen.moneybox.ui.dummy.AccountActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.util.AccountManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerMain;
import stubserver.Store;

/** The friend, reward and invitation jobs, driven from their screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts the server first; tearDown stops it again.
		TestServer.start();
	}

	@After
	public void tearDown() throws Exception {
		TestServer.stop();
	}

	@Test
	public void friendsTabShowsTheRewardsAndEachTileLeadsByCfpType() throws Exception {
		// Built before any login, so the first click shows that the friends tab asks for an
		// account.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(AccountActivity.class.getName(), click(main.getWindow().getDecorView(), R.id.btn_friend_main).getComponent().getClassName());
		login("13900000001"); // salesman type 2
		main.findViewById(R.id.btn_friend_main).performClick();
		// The customer count and the menu label arrive from separate requests, so the wait needs
		// both.
		TestServer.waitFor(() -> TestServer.show(main).contains("1人") && TestServer.show(main).contains("会员特权"));
		// The friends tab is the fragment at index 1 of the main screen's fragment manager.
		View tab = main.getSupportFragmentManager().getFragments().get(1).getView();
		assertEquals("20.00", text(tab, R.id.tv_friend_shangjin_value)); // 1% of the customer's 2000 yuan
		// Only the start of the address is checked, so the test accepts parameters the screen
		// appends after it.
		assertTrue(web(click(tab, R.id.today_profit_rl), MenuWebViewActivity.class).startsWith(Server.myCurrentRewardPro()));
		assertTrue(web(click(tab, R.id.total_profit_rl), MenuWebViewActivity.class).startsWith(Server.myTotalRewardPro()));
		assertEquals(FriendsCustomerListActivity.class.getName(), click(tab, R.id.rl_friend_tuijian).getComponent().getClassName());
		assertEquals(InviteFriendActivity.class.getName(), click(tab, R.id.tv_friend_yaoqing_name).getComponent().getClassName());
		assertEquals(Server.myRewardLevel(), web(click(tab, R.id.aiv_daren), MyWebViewActivity.class));
		// The rules page is the invite page with "&level=1" added, the level this user's invite
		// pages show.
		assertEquals(Server.inviteFriend() + "&level=1", web(click(tab, R.id.rl_shangjinguize), MenuWebViewActivity.class));
		((android.view.ViewGroup) main.findViewById(R.id.line_menu)).getChildAt(1).findViewById(R.id.line_layout).performClick();
		// The line_layout of the second entry in the menu strip leads to the VIP page at SERVER +
		// "h5/vip".
		assertEquals(Server.SERVER + "h5/vip", web(shadowOf(main).getNextStartedActivity(), MyWebViewActivity.class));
		// The first ImageView inside the banner pager is the banner image that gets tapped.
		find(tab.findViewById(R.id.viewpager_friend), ImageView.class).performClick(); // the banner
		assertEquals(Server.SERVER + "h5/myRewardLevel", web(shadowOf(main).getNextStartedActivity(), MyWebViewActivity.class));

		login("13900000002"); // salesman type 1
		// A new main screen, so the tab loads again for the user who just logged in.
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		second.findViewById(R.id.btn_friend_main).performClick();
		TestServer.waitFor(() -> TestServer.show(second).contains("0人"));
		View tab2 = second.getSupportFragmentManager().getFragments().get(1).getView();
		// For this user the reward value itself, not the today-profit row, opens the "Low"
		// current-reward page.
		assertTrue(web(click(tab2, R.id.tv_friend_shangjin_value), MenuWebViewActivity.class).startsWith(Server.myCurrentRewardLow()));
		assertTrue(web(click(tab2, R.id.total_profit_rl), MenuWebViewActivity.class).startsWith(Server.myTotalRewardLow()));
		// The recommend row opens a web list here instead of the native customer list.
		assertEquals(Server.myRecommends(), web(click(tab2, R.id.rl_friend_tuijian), MyWebViewActivity.class));
	}

	@Test
	public void rewardPagesShowTheCommissionAndTheirMenusLeadOn() throws Exception {
		login("13900000001");
		assertTrue(get(Server.myCurrentRewardPro()).contains("本月赏金：20.00 元"));
		assertTrue(get(Server.myTotalRewardLow()).contains("139****0002"));
		assertTrue(get(Server.myRecommends()).contains("已推荐 1 人"));
		assertTrue(get(Server.myRewardLevel()).contains("见习理财师0.5%"));
		assertTrue(get(Server.inviteFriend() + "&level=1").contains("等级 1"));

		// menu() opens each page in MenuWebViewActivity and follows its right-hand label: the Pro
		// page leads to the native list, the Low page to the web list.
		assertEquals(FriendsCustomerListActivity.class.getName(), menu(Server.myCurrentRewardPro(), "邀请列表").getComponent().getClassName());
		assertEquals(Server.myRecommends(), web(menu(Server.myCurrentRewardLow(), "邀请列表"), MyWebViewActivity.class));
		assertEquals(Server.myCurrentRewardPro(), web(menu(Server.myTotalRewardLow(), "本月赏金"), MenuWebViewActivity.class));
		assertEquals(Server.myCurrentRewardPro(), web(menu(Server.myTotalRewardPro(), "本月赏金"), MenuWebViewActivity.class));
		// The customer-list page has an empty label, yet its menu still leads to the invite
		// screen.
		assertEquals(InviteFriendActivity.class.getName(), menu(Server.customerList(), "").getComponent().getClassName());
	}

	@Test
	public void myCustomersAreSearchedFilteredSortedAndOpened() throws Exception {
		// Gives the new customer a card (an empty JSON object is enough), so only 0003 passes the
		// 已绑卡 filter.
		customer("13900000003", "13900000001").card = new JSONObject();
		login("13900000001");
		FriendsCustomerListActivity a = Robolectric.buildActivity(FriendsCustomerListActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_friends_customer)).getRefreshableView();
		// 23 characters are two 11-digit numbers joined by one space, so both customers are
		// listed.
		TestServer.waitFor(() -> mobiles(list).length() == 23);
		assertTrue(TestServer.show(a).contains("未实名认证"));
		((EditText) a.findViewById(R.id.filter_edit)).setText("0003");
		a.findViewById(R.id.button_search).performClick();
		TestServer.waitFor(() -> mobiles(list).equals("13900000003"));
		a.findViewById(R.id.ib_close).performClick();
		a.findViewById(R.id.ll_invest_amount).performClick(); // a new column sorts ascending
		TestServer.waitFor(() -> mobiles(list).equals("13900000003 13900000002"));
		// A second tap on the same column reverses the order.
		a.findViewById(R.id.ll_invest_amount).performClick();
		TestServer.waitFor(() -> mobiles(list).equals("13900000002 13900000003"));
		// The date column puts 0003 first.
		a.findViewById(R.id.ll_invest_date).performClick();
		TestServer.waitFor(() -> mobiles(list).equals("13900000003 13900000002"));

		a.findViewById(R.id.ll_sort_all).performClick();
		// The filter choices live in the latest pop-up window, not among the activity's views.
		ListView filter = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		// populateItems makes the ListView create its rows so that one can be clicked.
		shadowOf(filter).populateItems();
		find(filter.getChildAt(1), TextView.class).performClick(); // 已绑卡
		TestServer.waitFor(() -> mobiles(list).equals("13900000003"));
		assertEquals("已绑卡", text(a.getWindow().getDecorView(), R.id.tv_sort_all));

		// Child 1 is the customer row tapped; click() returns the detail screen it starts.
		Intent detail = click(list.getChildAt(1), R.id.ll_customer);
		String url = web(detail, MyWebViewActivity.class);
		// The detail address is customerDetail() followed by the customer's userId, "U" + phone.
		assertEquals(Server.customerDetail() + "U13900000003", url);
		assertTrue(get(url).contains("客户：未实名认证 139****0003"));
	}

	@Test
	public void inviteSharesGoToTheStandInsTheSmsScreenAndTheQrDialog() throws Exception {
		login("13900000001");
		// The seeded template under "INVITEFRIEND|3" is the text the SMS invite must carry
		// unchanged.
		String template = ServerMain.store.seed.getJSONObject("messageTemplates").getString("INVITEFRIEND|3");
		InviteFriendActivity a = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
		View screen = a.getWindow().getDecorView();
		// The invite screen loads the same level-1 invite page as the tab's rules tile.
		assertEquals(Server.inviteFriend() + "&level=1", shadowOf(find(screen, WebView.class)).getLastLoadedUrl());
		a.findViewById(R.id.btn_weixin).performClick(); // the text comes first, then the chooser
		// popup() is read again on each use, so each check sees the window most recently opened.
		TestServer.waitFor(() -> popup() != null && popup().isShowing());
		assertEquals("分享给微信好友", text(popup().getContentView(), R.id.btn_take_photo));
		popup().getContentView().findViewById(R.id.btn_take_photo).performClick();
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btn_qq).performClick();
		assertEquals("分享给QQ好友", text(popup().getContentView(), R.id.btn_take_photo));
		a.findViewById(R.id.btn_weibo).performClick(); // the Weibo stand-in sends nothing
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		Intent sms = click(screen, R.id.btn_danxin);
		assertEquals(AddressBookActivity.class.getName(), sms.getComponent().getClassName());
		// The SMS entry hands the template to the address book as "message_content".
		assertEquals(template, sms.getStringExtra("message_content"));
		a.findViewById(R.id.btn_erweima).performClick();
		Dialog qr = ShadowDialog.getLatestDialog();
		assertTrue(qr.isShowing());
		// The QR dialog shows the logged-in user's phone number and seeded name.
		assertEquals("13900000001", text(qr.getWindow().getDecorView(), R.id.tv_user_phone_number));
		assertEquals("王大明", text(qr.getWindow().getDecorView(), R.id.tv_user_name));
		qr.findViewById(R.id.dialog_button_ok).performClick();

		// the customer list's pop-up offers the same five
		Intent list = click(screen, R.id.tv_charge_right_munu);
		assertEquals(FriendsCustomerListActivity.class.getName(), list.getComponent().getClassName());
		// The customer list is built from that intent; its own right-hand menu opens a pop-up
		// whose SMS entry must carry the same template.
		Activity customers = Robolectric.buildActivity(FriendsCustomerListActivity.class, list).setup().get();
		customers.findViewById(R.id.tv_charge_right_munu).performClick();
		assertEquals(template, click(popup().getContentView(), R.id.btn_danxin).getStringExtra("message_content"));
	}

	@Test
	public void smsInvitationsGoToTheChosenContactsWithTheInviteLink() throws Exception {
		// Numbers are given with spaces, dashes and a +86 prefix; the upload check below expects
		// bare 11-digit numbers in the order given.
		contacts(new String[] { "张三", "139 0000 0002" }, new String[] { "李四", "+86 138-0000-0009" });
		login("13900000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressBookActivity.class).putExtra("message_content", "来理财：");
		AddressBookActivity a = Robolectric.buildActivity(AddressBookActivity.class, intent).setup().get();
		TestServer.waitFor(() -> dialog().startsWith("还没有通讯录好友")); // nothing uploaded yet: read the phone's?
		// tv_tip_con accepts reading the phone's contacts, which uploads them and fills the list.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_con).performClick();
		ListView list = (ListView) a.findViewById(R.id.country_lvcountry);
		TestServer.waitFor(() -> list.getChildCount() == 2);
		// The server's store holds the contacts uploaded for user 0001.
		assertEquals("[13900000002, 13800000009]", ServerMain.store.byPhone("13900000001").contacts.stream()
				.map(c -> c.getString("friendMobile")).collect(java.util.stream.Collectors.toList()).toString());
		View lisi = list.getChildAt(0); // 李四 sorts before 张三
		assertEquals("李四", text(lisi, R.id.tv_sort_name));
		// Ticking the box selects the contact; the counter text confirms that one is chosen.
		lisi.findViewById(R.id.cb_sort).performClick();
		TestServer.waitFor(() -> TestServer.show(a).contains("已选中1人"));
		Intent sms = click(a.getWindow().getDecorView(), R.id.btn_yaoqing);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS goes only to the chosen contact, at the cleaned number.
		assertEquals("smsto:13800000009", sms.getDataString());
		// The body is the message passed in, then the share address with "&referrer=" and the
		// inviting user's phone.
		assertEquals("来理财：" + Server.shareMyQRCode() + "&referrer=13900000001", sms.getStringExtra("sms_body"));
	}

	@Test
	public void myQrCodeIsShownSavedToTheGalleryAndShared() throws Exception {
		login("13900000001");
		PersonalEWMActivity a = Robolectric.buildActivity(PersonalEWMActivity.class).setup().get();
		// Waits for the QR image to load into the view before saving it.
		TestServer.waitFor(() -> ((ImageView) a.findViewById(R.id.imageview)).getDrawable() != null);
		// Marks external storage as mounted so the app attempts the save.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.download).performClick(); // no DCIM folder yet: the save fails and may be retried
		TestServer.waitFor(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		// The button is enabled again after the failure, so the user can retry.
		assertTrue(a.findViewById(R.id.download).isEnabled());
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs(); // as on a phone
		a.findViewById(R.id.download).performClick();
		TestServer.waitFor(() -> "下载完成！".equals(ShadowToast.getTextOfLatestToast()));
		File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/CAMERA/user_ewm.png");
		// The saved file must equal, byte for byte, the image at the user's qrCode address.
		try (InputStream in = new URL(AccountManager.getAccountManager().userInfo.qrCode).openStream()) {
			assertTrue(Arrays.equals(in.readAllBytes(), Files.readAllBytes(saved.toPath())));
		}
		a.findViewById(R.id.share).performClick();
		popup().getContentView().findViewById(R.id.btn_pick_photo).performClick(); // moments
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myFriendsListTheFriendsTheNewCountAndTheContacts() throws Exception {
		// Two extra users with no referee.
		customer("13900000003", null);
		customer("13900000004", null);
		// 0003 asks 0001; the next two calls, made as 0001, list and then agree the request, so
		// 0003 becomes a friend.
		api("13900000003", "requestAddFriend", "friendUserId", id("13900000001"));
		api("13900000001", "getNewFriendList"); // seen, then agreed
		api("13900000001", "agreeAddFriend", "memberNewFriendsId", ServerMain.store.requests.get(0).getString("memberNewFriendsId"));
		// 0004's request is left unanswered: it is the one new request the badge must count.
		api("13900000004", "requestAddFriend", "friendUserId", id("13900000001"));
		// Uploads two contacts for 0001: an unregistered number and the number of user 0002.
		api("13900000001", "syncFirends", "friendJson", "[{friendName:'李四',friendMobile:'13800000009'},{friendName:'小李',friendMobile:'13900000002'}]");
		login("13900000001");
		MyFriendActivity a = Robolectric.buildActivity(MyFriendActivity.class).setup().get();
		View screen = a.getWindow().getDecorView();
		// The friend's nickname and the new-request count come from separate requests.
		TestServer.waitFor(() -> TestServer.show(a).contains("用户0003") && "1".equals(text(screen, R.id.tv_new_friend_num)));
		ListView friends = (ListView) a.findViewById(R.id.country_lvcountry);
		// Clicking the first friend shows the friend's name as a toast.
		friends.performItemClick(friends.getChildAt(0), 0, 0);
		assertEquals("用户0003", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.iv_serch).performClick();
		((EditText) a.findViewById(R.id.filter_edit)).setText("老王");
		// A name no friend has shows the empty-result view.
		assertTrue(a.findViewById(R.id.rl_no_search_reslut).isShown());
		a.findViewById(R.id.ib_close).performClick();
		assertEquals(MyNewFriendsActivity.class.getName(), click(screen, R.id.tv_new_friend).getComponent().getClassName());
		assertEquals(AddFriendsActivity.class.getName(), click(screen, R.id.tv_add_friend).getComponent().getClassName());

		// The address book opens as a second fragment on the same screen.
		a.findViewById(R.id.btn_address_book).performClick();
		TestServer.waitFor(() -> a.getSupportFragmentManager().getFragments().size() == 2);
		ListView book = (ListView) a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.country_lvcountry);
		TestServer.waitFor(() -> book.getChildCount() == 2);
		assertEquals("邀请", text(book.getChildAt(0), R.id.btn_friend)); // 李四, not registered
		// A one-element array lets the lambda hand the started intent out.
		Intent[] sms = new Intent[1];
		TestServer.waitFor(() -> { // a tap before the invite text has arrived only fetches it: the user taps again
			book.getChildAt(0).findViewById(R.id.btn_friend).performClick();
			return (sms[0] = shadowOf(a).getNextStartedActivity()) != null;
		});
		// The invite carries the contact's number as "friendMobile".
		assertEquals("13800000009", sms[0].getStringExtra("friendMobile"));
		assertEquals("添加", text(book.getChildAt(1), R.id.btn_friend)); // 小李
		book.getChildAt(1).findViewById(R.id.btn_friend).performClick();
		TestServer.waitFor(() -> "已发送".equals(text(book.getChildAt(1), R.id.btn_friend)));
		// User 0002 now has one new request in the store.
		assertEquals(1, ServerMain.store.byPhone("13900000002").newFriends);
	}

	@Test
	public void addFriendsBySearchAgreeingContactsSharesAndTheQrCode() throws Exception {
		customer("13900000003", null);
		customer("13900000004", null);
		api("13900000003", "requestAddFriend", "friendUserId", id("13900000002"));
		login("13900000002");
		AddFriendsActivity a = Robolectric.buildActivity(AddFriendsActivity.class).setup().get();
		View screen = a.getWindow().getDecorView();
		ListView found = (ListView) a.findViewById(R.id.lv_search_friend_result);
		// A search by member number ("M" + phone) finds the requester, whose row offers agree.
		search(a, "M13900000003");
		TestServer.waitFor(() -> found.getChildCount() == 1 && found.getChildAt(0).findViewById(R.id.tv_agree).isShown());
		found.getChildAt(0).findViewById(R.id.tv_agree).performClick();
		TestServer.waitFor(() -> "已添加".equals(text(found.getChildAt(0), R.id.tv_already_add)));
		// 0003's friend list now holds 0002, under the nickname 小李.
		assertEquals("小李", api("13900000003", "getMyFriendList").getJSONArray("list").getJSONObject(0).getString("nickname"));
		search(a, "13900000004");
		TestServer.waitFor(() -> TestServer.show(a).contains("用户0004"));
		// 0004 is not yet a friend, so its row offers add instead.
		found.getChildAt(0).findViewById(R.id.tv_add).performClick();
		TestServer.waitFor(() -> "已申请".equals(text(found.getChildAt(0), R.id.tv_already_add)));
		assertEquals(1, ServerMain.store.byPhone("13900000004").newFriends);

		// Scanning 0001's QR code sends 0001 a request.
		scan(a, "13900000001");
		TestServer.waitFor(() -> "好友申请已发送".equals(ShadowToast.getTextOfLatestToast()));
		// 0001's search for 0002 returns the friend status the server has set after the request.
		assertEquals(4, api("13900000001", "searchMember", "key", "13900000002").getJSONArray("list").getJSONObject(0).getIntValue("friendStatus"));

		assertEquals(AddressBookActivity.class.getName(), click(screen, R.id.rl_add_from_contact).getComponent().getClassName());
		a.findViewById(R.id.rl_add_from_wechat).performClick(); // straight to moments
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		// The title opens the user's own QR dialog.
		a.findViewById(R.id.rl_add_friend_title).performClick();
		Dialog qr = ShadowDialog.getLatestDialog();
		assertEquals("13900000002", text(qr.getWindow().getDecorView(), R.id.tv_user_phone_number));
		qr.findViewById(R.id.dialog_button_ok).performClick();
	}

	@Test
	public void newFriendRequestsAreAgreedAddedBackAndCleared() throws Exception {
		customer("13900000003", null);
		// 0002 asks 0001, and 0003 reaches 0001's list as an uploaded contact, shown with the
		// server's nickname rather than 小张.
		api("13900000002", "requestAddFriend", "friendUserId", id("13900000001"));
		api("13900000001", "syncFirends", "friendJson", "[{friendName:'小张',friendMobile:'13900000003'}]");
		login("13900000001");
		MyNewFriendsActivity a = Robolectric.buildActivity(MyNewFriendsActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_new_friends)).getRefreshableView();
		TestServer.waitFor(() -> TestServer.show(a).contains("小李") && TestServer.show(a).contains("用户0003"));
		// Rows are taken here for the clicks, but the waits look them up again by name.
		View xiaoli = row(list, "小李"), xiaozhang = row(list, "用户0003");
		xiaoli.findViewById(R.id.tv_agree).performClick();
		TestServer.waitFor(() -> "已添加".equals(text(row(list, "小李"), R.id.tv_already_add)));
		// 0002's friend list now holds 0001, nicknamed 老王.
		assertEquals("老王", api("13900000002", "getMyFriendList").getJSONArray("list").getJSONObject(0).getString("nickname"));
		xiaozhang.findViewById(R.id.tv_add).performClick();
		TestServer.waitFor(() -> "已申请".equals(text(row(list, "用户0003"), R.id.tv_already_add)));
		assertEquals(1, ServerMain.store.byPhone("13900000003").newFriends);

		// The right-hand menu clears the list, both on screen and on the server.
		a.findViewById(R.id.tv_charge_right_munu).performClick();
		TestServer.waitFor(() -> "成功清空数据".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(TestServer.show(a).contains("小李"));
		assertEquals(0, api("13900000001", "getNewFriendList").getJSONArray("list").size());
		// The invite row leads to the add-friends screen.
		assertEquals(AddFriendsActivity.class.getName(), click(a.getWindow().getDecorView(), R.id.ll_invite_friends).getComponent().getClassName());
	}

	@Test
	public void addingRefusesOneselfASecondRequestAnUnknownNumberAndAnEmptyAddressBook() throws Exception {
		login("13900000002");
		AddFriendsActivity a = Robolectric.buildActivity(AddFriendsActivity.class).setup().get();
		// Scanning one's own code is refused.
		scan(a, "13900000002");
		TestServer.waitFor(() -> "不能添加自己为好友".equals(ShadowToast.getTextOfLatestToast()));
		scan(a, "13900000001");
		TestServer.waitFor(() -> "好友申请已发送".equals(ShadowToast.getTextOfLatestToast()));
		// A second request to the same user is refused, and the store keeps only one.
		scan(a, "13900000001");
		TestServer.waitFor(() -> "已发送过好友申请，请等待对方同意".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ServerMain.store.requests.size());
		// An unknown number opens a not-found dialog.
		search(a, "13800000000");
		TestServer.waitFor(() -> dialog().startsWith("没有找到该用户"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();

		Robolectric.buildActivity(AddressBookActivity.class).setup(); // nothing uploaded, and the phone has no contacts
		TestServer.waitFor(() -> dialog().startsWith("还没有通讯录好友"));
		// Accepting to read the phone's contacts finds none and leads to the next dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_con).performClick();
		TestServer.waitFor(() -> dialog().startsWith("通讯录权限未开启"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		// Nothing was uploaded for 0002.
		assertTrue(ServerMain.store.byPhone("13900000002").contacts.isEmpty());
	}

	/**
	 * Joins the mobile numbers of the shown rows with spaces, skipping children without that view,
	 * giving for example "13900000003 13900000002"; trim removes the leading space.
	 */
	private static String mobiles(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i).findViewById(R.id.tv_customer_mobile);
			b.append(row == null ? "" : " " + ((TextView) row).getText());
		}
		return b.toString().trim();
	}

	/** The first text of the dialog on top, or "". */
	private static String dialog() {
		// Returns "" when there is no dialog or the latest one has closed, so waits on startsWith
		// keep polling.
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? "" : find(d.getWindow().getDecorView(), TextView.class).getText().toString();
	}

	/** The latest pop-up window. */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void search(AddFriendsActivity a, String key) {
		((EditText) a.findViewById(R.id.filter_edit)).setText(key);
		a.findViewById(R.id.button_search).performClick();
	}

	/**
	 * Opens the scanner from the add-friend screen and shows it the user's QR code from the server, frame after frame
	 * as a camera does, each a little more turned, until one is read: zxing reads some sharp, straight codes only so.
	 */
	private static void scan(AddFriendsActivity a, String phone) throws Exception {
		// click() returns the scanner's intent, which CaptureActivity is then built from.
		Intent intent = click(a.getWindow().getDecorView(), R.id.rl_add_from_erweima);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		// The user's QR image is read from the server by userId.
		BufferedImage qr = ImageIO.read(new URL(Server.SERVER + "img/qr/" + id(phone) + ".png"));
		// Adds a white margin of 30 pixels on each side: a 300x300 code gives a 360x360 frame.
		int w = qr.getWidth() + 60, h = qr.getHeight() + 60;
		Camera camera = Camera.open();
		Camera.Parameters p = camera.getParameters();
		// The preview size is set to the frame's size, so the width and height the camera reports
		// match the bytes passed in.
		p.setPreviewSize(w, h);
		camera.setParameters(p);
		// The turns tried are 0, 5, 10 and 15 degrees, and the assert fails once turn reaches 20;
		// the loop ends as soon as the capture screen finishes after a read.
		for (int turn = 0; !capture.isFinishing(); turn += 5) {
			assertTrue("no frame was read", turn < 20);
			BufferedImage seen = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = seen.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, w, h);
			// Bilinear interpolation softens the edges of the rotated code.
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.rotate(Math.toRadians(turn), w / 2.0, h / 2.0);
			g.drawImage(qr, 30, 30, null);
			// Only the first w*h bytes are filled; the chroma half stays zero.
			byte[] frame = new byte[w * h * 3 / 2]; // NV21: the luminance plane first
			for (int i = 0; i < w * h; i++) {
				// The low byte is the blue channel, which equals the grey level, since black,
				// white and their blends have equal red, green and blue.
				frame[i] = (byte) (seen.getRGB(i % w, i / w) & 0xFF);
			}
			capture.onPreviewFrame(frame, camera);
			// Gives the decoder up to 5000 ms for each frame before the next angle is tried.
			TestServer.idleUntil(capture::isFinishing, 5000);
		}
	}

	/**
	 * Returns the list child whose new-friend name equals name, or null when no shown row has it.
	 */
	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i).findViewById(R.id.tv_new_friend_name);
			if (row != null && name.equals(((TextView) row).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static String id(String phone) {
		// The store's userId of a seeded or added user.
		return ServerMain.store.byPhone(phone).userId;
	}

	/** Calls the server as the user does (logged in with password 123456) and returns the answer's data. */
	private static JSONObject api(String phone, String name, String... form) throws Exception {
		// Each call logs in afresh to get that user's token and userId.
		JSONObject user = post("login", "account", phone, "loginPwd", "123456").getJSONObject("result");
		// copyOf pads the form with four nulls, which arraycopy then fills: ["key","x"] becomes
		// ["key","x","token",t,"userId",u].
		String[] all = Arrays.copyOf(form, form.length + 4);
		System.arraycopy(new String[] { "token", user.getString("token"), "userId", user.getString("userId") }, 0, all, form.length, 4);
		return post(name, all);
	}

	private static JSONObject post(String name, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		// form holds name, value pairs, so its length must be even; each value is URL-encoded as
		// UTF-8.
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		JSONObject answer = JSON.parseObject(TestServer.post(Server.SERVER + "api/" + name, body.toString()));
		// Any non-zero code fails the test, with the server's msg as the failure message.
		assertEquals(answer.getString("msg"), 0, answer.getIntValue("code"));
		return answer.getJSONObject("data");
	}

	/** Fills the phone's contacts (name, number) as ContactsContract's Phone table answers them. */
	private static void contacts(String[]... rows) {
		// Answers queries on the phone table with these rows.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new BaseCursor() {
					// Starts before the first row, so the first moveToNext lands on row 0.
					int i = -1;

					@Override
					public boolean moveToNext() {
						return ++i < rows.length;
					}

					@Override
					public String getString(int column) {
						// Returns the current row's entry at the requested column index.
						return rows[i][column];
					}

					@Override
					public void close() {
					}
				});
	}

	/** Logs in as a seeded user (password 123456) and waits for the user data too. */
	private static void login(String phone) throws Exception {
		// Cleared first, so the wait below sees this login's user data and not the previous
		// user's.
		AccountManager.getAccountManager().userDataInfo = null;
		TestServer.login(phone, "123456");
		TestServer.waitFor(() -> AccountManager.getAccountManager().userDataInfo != null);
	}

	/** Clicks a view and returns the screen it starts (waiting for an answer the click may need first). */
	private static Intent click(View root, int id) throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Each call removes one intent, and the loop ends when none are left, so the intent
		// returned below belongs to this click.
		while (app.getNextStartedActivity() != null) {
			// screens started earlier, such as the home tab's advert
		}
		root.findViewById(id).performClick();
		Intent[] next = new Intent[1];
		// Polled because the click may first wait for a server answer.
		TestServer.waitFor(() -> (next[0] = app.getNextStartedActivity()) != null);
		return next[0];
	}

	/** Checks the started screen and returns the web address it loads. */
	private static String web(Intent intent, Class<? extends Activity> screen) throws Exception {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		// The address the web view was last asked to load.
		return shadowOf(find(a.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
	}

	/** Opens a page in MenuWebViewActivity, checks its right-hand menu and returns the screen the menu opens. */
	private static Intent menu(String url, String label) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuWebViewActivity.class).putExtra("webUrl", url)
				.putExtra("have_title", true);
		// web() builds the screen once to check the address; a second instance is built to read
		// and click the menu label.
		assertEquals(url, web(intent, MenuWebViewActivity.class));
		Activity a = Robolectric.buildActivity(MenuWebViewActivity.class, intent).setup().get();
		assertEquals(label, text(a.getWindow().getDecorView(), R.id.tv_charge_right_munu));
		return click(a.getWindow().getDecorView(), R.id.tv_charge_right_munu);
	}


	/** A registered customer of the referee, with no card and no investment. */
	private static Store.User customer(String phone, String referee) {
		// A new user: userId "U" + phone, memberNo "M" + phone, nickname "用户" plus the last four
		// digits, so 13900000003 gives 用户0003.
		Store.User c = new Store.User();
		c.userId = "U" + phone;
		c.phone = phone;
		c.memberNo = "M" + phone;
		c.nickName = "用户" + phone.substring(7);
		c.loginPwd = "123456";
		c.registerTime = Store.fmt(System.currentTimeMillis());
		// With a referee, the referee's userId links the customer to them; null leaves the
		// customer with no referee.
		c.refereeId = referee == null ? null : ServerMain.store.byPhone(referee).userId;
		// Added straight to the store, so the server knows the user without any registration.
		ServerMain.store.users.add(c);
		return c;
	}
}
