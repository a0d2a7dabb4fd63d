/*
 * Builds the invite-a-friend screen: an invite web page is shown in a fragment, and the share text
 * is fetched from the server's message-template endpoint. That text is then sent to WeChat, QQ,
 * Weibo, the SMS address-book screen or a QR-code dialog. The `content` and `params` fields are
 * shared by all share paths: `content` is filled asynchronously by `getBindinfo`, and `onClick`
 * copies it into `params` before any share runs. A first fetch starts silently on creation. A
 * button tapped before the text arrives triggers a visible fetch, and the same tap is replayed
 * once the text is present.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.NLog;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.ui.fragment.MyWebViewFragment;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.JsObject;
import com.fennofen.moneybox.util.MyQQShare;
import com.fennofen.moneybox.util.WeiXin;
import com.fennofen.moneybox.widget.InviteFriendDialog;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.way.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @ClassName: InviteFriendActivity
 * @Description:邀请好友活动
 *
 */
public class InviteFriendActivity extends NetworkBaseActivity implements
        View.OnClickListener, IWeiboHandler.Response {
    private final static String TAG = "InviteFriendActivity";

    private TextView chargeNote;

    private TextView weixin;
    private TextView qq;
    private TextView weibo;
    private TextView danxin;
    private TextView erweima;
    private MyWebViewFragment webFragment;

    private InviteFriendDialog errorDialog;
    private Tencent mTencent;
    private IWeiboShareAPI mWeiboShareAPI; // 分享SDK 接口的实例
    /**
     * Share text from the server. It stays empty until a `getBindinfo` response arrives, and while
     * empty every share button starts a fetch instead of sharing.
     */
    private String content;
    /**
     * A single map reused for every share: each tap overwrites the same four keys (`type`, `link`,
     * `title`, `desc`) before any share helper reads them.
     */
    private Map<String, String> params; // 分享参数

    @Override
    protected int getSubContentLayout() {
        return R.layout.activity_invite_friend;
    }

    @Override
    public void onContentCreate(Bundle savedInstanceState, View subContent) {
        super.onContentCreate(savedInstanceState, subContent);
        // Both SDK handles are created before anything else in this method, because `onClick`,
        // `onActivityResult` and `onNewIntent` all dereference them.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // 当 SDK 被加载到第三方应用时，要调用 registerApp() 方法
        mWeiboShareAPI.registerApp();
        // 初始化请求参数
        params = new HashMap<>();
//        拉取绑定信息
        getBindinfo(null);
        initTitle();
        // `initView` calls `chargeNote.setText`, so `onRightContentCreated` must already have run
        // by this point or `chargeNote` is still null.
        initView(subContent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 接收微客户端博请求的数据。
        mWeiboShareAPI.handleWeiboResponse(intent, this); // 当应用程序处于后台时，微博客户端发起请求，应用程序被激活到前台，在 onNewIntent 中接收并处理微博的请求完成数据请求，
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Response codes 0, 1 and 2 are only logged; any other code is ignored silently.
        switch (baseResp.errCode) {
            case 0:
                NLog.i(TAG, " WeiBoShare : ERR_OK");
                break;
            case 1:
                NLog.i(TAG, " WeiBoShare : ERR_CANCEL");
                break;
            case 2:
                NLog.i(TAG, " WeiBoShare : ERR_FAIL");
                break;
        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleIcon(R.drawable.actionbar_back);
        setTitleText(R.string.yaoqinghaoyou);
        enableBack();
    }

    @Override
    protected int getRightLayout() {
        return R.layout.menu_charge;
    }

    @Override
    protected void onRightContentCreated(View rightLayout) {
        super.onRightContentCreated(rightLayout);
        chargeNote = (TextView) rightLayout.findViewById(R.id.tv_charge_right_munu);

        chargeNote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The right-hand menu depends on `cfpType`: 1 opens the recommendations web page,
                // 2 opens the friends customer list, and any other value makes the tap do nothing.
                if (AccountManager.getAccountManager().userDataInfo.cfpType == 1) {
                    Intent intent = new Intent(InviteFriendActivity.this, MyWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("webUrl", Server.myRecommends());
                    bundle.putBoolean("have_title", true);
                    bundle.putBoolean("pullToRefresh", false);

                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (AccountManager.getAccountManager().userDataInfo.cfpType == 2) {
                    Intent intent = new Intent(InviteFriendActivity.this, FriendsCustomerListActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void initView(View contentView) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("have_title", true);
        bundle.putBoolean("pullToRefresh", false);
        // The level is appended with "&", so it becomes an extra query parameter on whatever URL
        // `Server.inviteFriend()` returns. For example, a URL ending in "?a=b" with level 3
        // becomes "?a=b&level=3".
        bundle.putString("webUrl", Server.inviteFriend() + "&level=" + AccountManager.getAccountManager().userDataInfo.cfpLevel);

        webFragment = new MyWebViewFragment();
        webFragment.setArguments(bundle);
        // `commitAllowingStateLoss` lets the fragment swap go through even if the activity state
        // has already been saved; the trade-off is that the transaction may be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, webFragment).commitAllowingStateLoss();
        weixin = (TextView) contentView.findViewById(R.id.btn_weixin);
        qq = (TextView) contentView.findViewById(R.id.btn_qq);
        weibo = (TextView) contentView.findViewById(R.id.btn_weibo);
        danxin = (TextView) contentView.findViewById(R.id.btn_danxin);
        erweima = (TextView) contentView.findViewById(R.id.btn_erweima);
        weixin.setOnClickListener(this);
        qq.setOnClickListener(this);
        weibo.setOnClickListener(this);
        danxin.setOnClickListener(this);
        erweima.setOnClickListener(this);
        chargeNote.setText(R.string.jilou);
    }

    @Override
    public void onClick(View v) {
        // With no share text yet, the tapped view is passed along so the fetch can call `onClick`
        // again for that same button once the text arrives.
        if (StringUtil.isEmpty(content)) {
//          onClick调用getbindinfo进行对分享信息的拉取
            getBindinfo(v);
        } else {
            params.put("type", "0");
            // The shared link carries the current user's login name as `referrer`, so each invite
            // is tied to the sharer.
            params.put("link", Server.shareMyQRCode() + "&referrer=" + AccountManager.getAccountManager().userInfo.loginName);
            params.put("title", getString(R.string.app_name));
            params.put("desc", content);

            switch (v.getId()) {
                case R.id.btn_weixin:
                    JsObject.getJsObject().setCallBack(null, null);
                    new WeiXin(InviteFriendActivity.this, params).share(v);
                    break;
                case R.id.btn_qq:
                    new MyQQShare(InviteFriendActivity.this, params, new BaseUiListener(), mTencent).share(v);
                    break;
                case R.id.btn_weibo:
                    weiBoShare();
                    break;
                case R.id.btn_danxin:
                    Intent intent = new Intent(InviteFriendActivity.this, AddressBookActivity.class);
                    intent.putExtra("message_content", content);
                    startActivity(intent);
                    break;
                case R.id.btn_erweima:
                    // A new dialog is created on every tap, and the field keeps only the latest
                    // one.
                    errorDialog = InviteFriendDialog.createDialog(InviteFriendActivity.this, R.layout.invite_erweima_dialog);
                    errorDialog.show();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ share results come back through activity results. They are handed to the Tencent SDK
        // with a fresh `BaseUiListener`, so the outcome is only logged.
        if (mTencent != null)
            Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
    }

    /**
     * @Title: weiBoShare
     * @Description: 以文本+URL的形式分享文本
     * @return: void
     */

    private void weiBoShare() {
        // 1. 初始化微博的分享消息
        // 用户可以分享文本、图片、网页、音乐、视频中的一种
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Only a web-page object is attached, so the post appears as a titled link card rather
        // than plain text.
        weiboMessage.mediaObject = getWebpageObj();

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        // The transaction is the current time in milliseconds, which tells apart requests made in
        // different milliseconds.
        request.multiMessage = weiboMessage;
        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(InviteFriendActivity.this, request);
    }

    /**
     * @Title: getWebpageObj
     * @Description: 用于封装"网页式"微博分享时所需要的多媒体数据对象
     * @return: WebpageObject
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
//        分享网页的链接
        mediaObject.actionUrl = params.get("link");
//        分享网页片段的UUID
        mediaObject.identify = Utility.generateGUID();

        mediaObject.title = getResources().getString(R.string.app_name);
//        分享网页的描述
        mediaObject.description = content;

//        分享网页的默认图片
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon120);
        // The app icon resource is decoded on each share to serve as the card's thumbnail.
        mediaObject.setThumbImage(bmp);

        return mediaObject;
    }

    /**
     * @return: void
     * @Title: getBindinfo
     * @Description:拉取推荐人分享的信息
     */
    public void getBindinfo(final View view) {
        // A progress view appears only for a fetch started by a button tap; the silent startup
        // fetch passes null and shows nothing.
        if (view != null) {
            showProgress();
        }
        VolleyCallback listener = new VolleyCallback() {
            @Override
            public void onResponse(JSONObject reponse) {
                showContent();
                // The text is read from `result.content` in the response and stored in the shared
                // field, even when it is empty.
                content = reponse.getJSONObject("result").getString("content");
                // The tap is replayed only when the text is non-empty. Otherwise `onClick` would
                // call `getBindinfo` again, and an empty reply would keep looping requests.
                if (view != null && !StringUtil.isEmpty(content)) {
                    onClick(view);
                }
            }

            @Override
            public void onError(int code, String msg) {
                showContent();
                // Restores the normal content view before reporting the error, so a failed
                // tap-triggered fetch does not leave the progress view on screen.
                haveError(code, msg);
            }
        };
        HashMap<String, String> pramas = new HashMap<String, String>();
//        请求模板类型
        pramas.put("type", String.valueOf(3));
//        邀请好友
        pramas.put("moduleId", "INVITEFRIEND");
        // Only queues the request; `content` is set later on the response callback, so code right
        // after this call cannot rely on it.
        VolleyHelper.getDefault().addRequestQueue(Server.getMessageTemplate(), listener, pramas);
    }

    /**
     * Listener handed to the Tencent SDK for QQ shares. Completion, error and cancel are only
     * written to the log, and nothing in the activity's state changes.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            NLog.i(TAG, " qqShare: onComplete");
        }

        @Override
        public void onError(UiError e) {
            NLog.w(TAG, " qqShare: " + e.errorMessage);
        }

        @Override
        public void onCancel() {
            NLog.i(TAG, " qqShare: OnCancel");
        }
    }
}
