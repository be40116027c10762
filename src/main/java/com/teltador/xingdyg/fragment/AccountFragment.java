/*
 * Account tab. When logged in, the header shows the avatar, nickname and member status; otherwise
 * it shows a login prompt, and each entry opens a screen. The header is redrawn from UserManager
 * on every resume. A RefreshUserInfoEvent triggers a user-center request, and the reply is saved
 * to UserManager and redrawn. Returning from settings with RESULT_LOGOUT clears the stored user.
 */
package com.teltador.xingdyg.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltador.xingdyg.ConfigureActivity;
import com.teltador.xingdyg.LoginActivity;
import com.teltador.xingdyg.MsgOrHelpActivity;
import com.teltador.xingdyg.MyOrderActivity;
import com.teltador.xingdyg.R;
import com.teltador.xingdyg.ShareActivity;
import com.teltador.xingdyg.UserCenterActivity;
import com.teltador.xingdyg.WalletActivity;
import com.teltador.xingdyg.data.UserManager;
import com.teltador.xingdyg.eventbus.RefreshUserInfoEvent;
import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;
import com.teltador.xingdyg.http.URL;
import com.teltador.xingdyg.utils.S;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 账户
 */
@ContentView(R.layout.fragment_account)
public class AccountFragment extends Fragment {

    /**
     * Request code for the settings screen, checked in onActivityResult.
     */
    private static final int REQUEST_CONFIGURE = 300;
    private static final int RESULT_LOGOUT = 201;//设置界面退出登录

    /**
     * The view is inflated once and reused when the view is recreated, so the injected fields keep
     * pointing at it.
     */
    private View mView;
    private Handler handler;
    @ViewInject(R.id.userimg_iv_account_frg)
    private ImageView userImgIV;
    @ViewInject(R.id.user_v_account_frg)
    private View userV;
    @ViewInject(R.id.nickname_tv_account_frg)
    private TextView nickNameTV;
    @ViewInject(R.id.level_tv_account_frg)
    private TextView levelTV;
    @ViewInject(R.id.login_tv_account_frg)
    private TextView loginTV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initHandler runs before registration because onEvent hands the handler to the request.
        // Registration lasts from onCreate to onDestroy, so events arrive even while no view
        // exists.
        initHandler();
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = x.view().inject(this, inflater, container);
        }
        // A reused view may still be attached to the old container. It is detached first, because
        // adding a view that already has a parent throws.
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from stored values on every resume, so changes saved while another screen was
        // open appear on return.
        refreshHeader();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initHandler() {
        // The handler is created on the main thread, so replies are handled there and may update
        // views.
        handler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                // Only arg1 100 is handled; onEvent passes 100 to HttpHelper.postRequest for the
                // user-center call.
                if (msg.arg1 == 100) {
                    ResposeModle modle = HttpHelper.handleErrorMessage(getContext(), msg);
                    // If the model is null, nothing is saved and the header keeps its old values.
                    if (modle != null) {
                        Map<String, Object> data = (Map<String, Object>) modle.getData();
                        // Saved under the same keys that refreshHeader reads and that
                        // convertLoginKeysMap produces. A missing field throws on toString.
                        UserManager.saveUserInfo("user_img", data.get("image").toString());
                        UserManager.saveUserInfo("user_nick_name", data.get("nickname").toString());
                        UserManager.saveUserInfo("user_level", data.get("level").toString());
                        refreshHeader();
                    }
                }
            }
        };
    }

    /**
     * 头部：已登录显示头像、昵称、会员状态，未登录显示登录提示
     */
    private void refreshHeader() {
        boolean login = UserManager.isLogin();
        // The two views are toggled together, so exactly one of the prompt and the user block is
        // visible.
        loginTV.setVisibility(login ? View.GONE : View.VISIBLE);
        userV.setVisibility(login ? View.VISIBLE : View.GONE);
        String nickName = UserManager.getUserInfo("user_nick_name");
        nickNameTV.setText(TextUtils.isEmpty(nickName) ? "未设置" : nickName);
        // Only a stored level of exactly "1" counts as a member; empty, "0" or any other value
        // shows the non-member text.
        levelTV.setText("1".equals(UserManager.getUserInfo("user_level")) ? "会员" : "非会员");
        // 未登录时地址为空，显示默认头像
        ImageLoader.getInstance().displayImage(UserManager.getUserInfo("user_img"), new ImageViewAware(userImgIV),
                S.imageladerCircleOptionsBuilder
                        .showImageOnFail(R.drawable.tab4_selected)
                        .showImageForEmptyUri(R.drawable.tab4_selected)
                        .build());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserInfoEvent event) {
        // Runs on the main thread whichever thread posted the event, then requests fresh user data
        // with no parameters.
        HttpHelper.postRequest(getActivity(), URL.USER_CENTER, null, handler, 100, 0);
    }

    @Event(value = {R.id.login_tv_account_frg,
            R.id.usercenter_v_account_frg,
            R.id.order_v_account_frg,
            R.id.wallet_v_account_frg,
            R.id.share_v_account_frg,
            R.id.help_v_account_frg,
            R.id.config_v_account_frg})
    private void onClick(View view) {
        Intent intent = new Intent();
        // Help opens without login and sets type "2". Every other entry sends a logged-out user to
        // LoginActivity, and the login prompt itself falls into that branch.
        if (view.getId() == R.id.help_v_account_frg) {
            intent.setClass(getContext(), MsgOrHelpActivity.class);
            intent.putExtra("type", "2");//1.消息中心，2.帮助中心
        } else if (!UserManager.isLogin()) {
            intent.setClass(getContext(), LoginActivity.class);
        } else {
            switch (view.getId()) {
                case R.id.usercenter_v_account_frg:
                    intent.setClass(getContext(), UserCenterActivity.class);
                    break;
                case R.id.order_v_account_frg:
                    intent.setClass(getContext(), MyOrderActivity.class);
                    break;
                case R.id.wallet_v_account_frg:
                    intent.setClass(getContext(), WalletActivity.class);
                    break;
                case R.id.share_v_account_frg:
                    intent.setClass(getContext(), ShareActivity.class);
                    break;
                case R.id.config_v_account_frg:
                    intent.setClass(getContext(), ConfigureActivity.class);
                    // Settings is started for a result and returns here, so it never reaches
                    // startActivity below.
                    startActivityForResult(intent, REQUEST_CONFIGURE);
                    return;
                // Reached only for the login prompt while logged in, when the prompt is hidden;
                // nothing starts.
                default:
                    return;
            }
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_LOGOUT from settings clears all stored user data and redraws the header as
        // logged out.
        if (requestCode == REQUEST_CONFIGURE && resultCode == RESULT_LOGOUT) {
            UserManager.logout();
            refreshHeader();
        }
    }
}
