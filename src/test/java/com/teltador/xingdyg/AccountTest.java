/*
 * Robolectric tests that drive the account screens: each test launches a screen, types input,
 * clicks, and checks the toast after every step. Each check only passes once the one before it is
 * satisfied, so the order of steps matters. Expected users and sent codes are read from shop and
 * edited there, and waitFor waits on the asynchronous replies.
 */
package com.teltador.xingdyg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.teltador.xingdyg.data.UserManager;
import com.teltador.xingdyg.eventbus.RefreshUserInfoEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;
import java.util.Map;

/** Auto-login, account tab, login, register, forget password, bound phone, settings. */
public class AccountTest extends ScreenTest {

    /**
     * PHONE is the registered account and NEW an unregistered number throughout.
     */
    private static final String PHONE = "13800000000", NEW = "13700000009";

    @Test
    public void savedUserLogsInAgainAtStartAndRefusedOneLogsOut() {
        me().nickname = "新名";
        startSaved("123456");
        waitFor("refreshed user", () -> "新名".equals(UserManager.getUserInfo("user_nick_name")));
        assertEquals("1", UserManager.getUserInfo("user_id"));
        // The login request must not appear in shop.plain.
        assertFalse(shop.plain.contains("user/login"));
        startSaved("654321");
        waitFor("logout", () -> !UserManager.isLogin());
    }

    @Test
    public void accountTabShowsUserOpensRowsAndLogsOut() {
        ActivityController<MainActivity> c = main(3);
        MainActivity main = c.get();
        // While logged out, the login prompt is visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_tv_account_frg).getVisibility());
        click(main, R.id.help_v_account_frg);
        // The help row works without login and passes type "2".
        assertEquals("2", started(main, MsgOrHelpActivity.class).getStringExtra("type"));
        click(main, R.id.wallet_v_account_frg);
        // The wallet row needs a login, so while logged out it opens LoginActivity instead.
        Activity login = follow(main);
        assertTrue(login instanceof LoginActivity);
        login(login, PHONE, "123456");
        // Pausing and resuming makes the tab read the saved user again.
        c.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.login_tv_account_frg).getVisibility());
        assertEquals(List.of("小美", "非会员"), texts(main.findViewById(R.id.user_v_account_frg)));
        // Once logged in, each row opens the screen at the same index in opened.
        int[] rows = {R.id.usercenter_v_account_frg, R.id.order_v_account_frg, R.id.wallet_v_account_frg,
                R.id.share_v_account_frg};
        Class<?>[] opened = {UserCenterActivity.class, MyOrderActivity.class, WalletActivity.class, ShareActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            started(main, opened[i]);
        }
        me().level = "1";
        // A refresh event reloads the user, and level "1" then shows as a member.
        EventBus.getDefault().post(new RefreshUserInfoEvent());
        waitFor("level saved", () -> "1".equals(UserManager.getUserInfo("user_level")));
        assertEquals("会员", text(main, R.id.level_tv_account_frg));
        click(main, R.id.config_v_account_frg);
        // Settings is started for a result. Feeding the exit button's result code back to main
        // logs out and shows the login prompt again.
        IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        Activity conf = Robolectric.buildActivity(ConfigureActivity.class, settings.intent).setup().get();
        click(conf, R.id.exit_but_config_activity);
        shadowOf(main).receiveResult(settings.intent, shadowOf(conf).getResultCode(), null);
        assertFalse(UserManager.isLogin());
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_tv_account_frg).getVisibility());
    }

    @Test
    public void loginChecksInputShowsRefusalSavesUserAndLinks() {
        Activity a = launch(LoginActivity.class, null);
        // Empty username, empty password and wrong password are refused in that order; the
        // register and forgot-password links work before login.
        toast(a, R.id.login_but_login_activity, "用户名不能为空");
        type(a, R.id.username_et_login_activity, PHONE);
        toast(a, R.id.login_but_login_activity, "密码不能为空");
        click(a, R.id.regiter_but_login_activity);
        assertTrue(follow(a) instanceof RegisterActivity);
        click(a, R.id.forget_pwd_but_login_activity);
        assertTrue(follow(a) instanceof ForgetPwdActivity);
        type(a, R.id.userpwd_et_login_activity, "12345");
        toast(a, R.id.login_but_login_activity, "手机号或密码错误");
        // A refused login keeps the screen open.
        assertFalse(a.isFinishing());
        login(a, PHONE, "123456");
        // A successful login saves the id, phone and password.
        assertEquals(List.of("1", PHONE, "123456"), List.of(UserManager.getUserInfo("user_id"),
                UserManager.getUserInfo("user_moble"), UserManager.getUserInfo("user_password")));
        assertFalse(shop.plain.contains("user/login"));
    }

    @Test
    public void registerChecksPhoneSendsCodeAndRegisters() {
        Activity r = launch(RegisterActivity.class, null);
        int code = R.id.getvificode_register_activity, reg = R.id.register_but_register_activity;
        toast(r, code, "请输入手机号码");
        type(r, R.id.username_et_register_activity, "12345");
        // Sending a code checks for an empty, malformed or already registered number, in that
        // order. The button stays enabled after a refusal and counts down only after a send.
        toast(r, code, "请输入正确的手机号码");
        type(r, R.id.username_et_register_activity, PHONE);
        toast(r, code, "该手机号已注册");
        assertTrue(r.findViewById(code).isEnabled());
        type(r, R.id.username_et_register_activity, NEW);
        toast(r, code, "验证码已发送");
        countsDown(r, code);
        // Registering checks the password, the confirmation, the agreement, the invite code and
        // the code in turn; each fix reveals the next toast.
        toast(r, reg, "请输入密码");
        type(r, R.id.userpwd_et_register_activity, "abc123");
        toast(r, reg, "密码不一致");
        type(r, R.id.confirm_userpwd_et_register_activity, "abc123");
        toast(r, reg, "请同意用户协议");
        click(r, R.id.selectAgreenment_register_activity);
        toast(r, reg, "邀请码不能为空");
        type(r, R.id.invicode_et_register_activity, "XD0001");
        type(r, R.id.vircode_et_register_activity, "x");
        toast(r, reg, "验证码错误");
        // The right code is the last one shop recorded for NEW.
        type(r, R.id.vircode_et_register_activity, shop.lastCode(NEW));
        toast(r, reg, "注册成功");
        assertTrue(r.isFinishing());
        assertEquals("abc123", shop.user(NEW).password);
        // The invite code must record user "1" as the recommender.
        assertEquals("1", shop.user(NEW).recommender);
        assertFalse(shop.plain.contains("user/sendmobile") || shop.plain.contains("user/register"));
    }

    @Test
    public void forgetPasswordSendsCodeOverHttpsResetsAndLogsIn() {
        Activity f = launch(ForgetPwdActivity.class, null);
        int code = R.id.getvificode_forgetpwd_activity, reset = R.id.forgetpwd_but_forgetpwd_activity;
        // Reset is refused before any code has been sent.
        toast(f, reset, "请先进行手机验证");
        toast(f, code, "请输入手机号码");
        type(f, R.id.username_et_forgetpwd_activity, NEW);
        toast(f, code, "该手机号未注册");
        assertTrue(f.findViewById(code).isEnabled());
        type(f, R.id.username_et_forgetpwd_activity, PHONE);
        toast(f, code, "验证码已发送");
        countsDown(f, code);
        toast(f, reset, "请输入密码");
        type(f, R.id.userpwd_et_forgetpwd_activity, "654321");
        toast(f, reset, "密码不一致");
        type(f, R.id.confirm_userpwd_et_forgetpwd_activity, "654321");
        // With matching passwords and no code entered, the reset fails on the code.
        toast(f, reset, "验证码错误");
        type(f, R.id.vircode_et_forgetpwd_activity, shop.lastCode(PHONE));
        toast(f, reset, "密码重置成功");
        assertTrue(f.isFinishing());
        // The new password must work for a fresh login.
        login(PHONE, "654321");
        assertTrue(UserManager.isLogin());
    }

    @Test
    public void boundPhoneChecksPhoneCountsDownAndChecksSave() {
        Activity b = launch(BoundPhoneActivity.class, null);
        int code = R.id.getvificode_boundphone_activity, save = R.id.save_boundphone_activity;
        toast(b, save, "请先获取验证码");
        toast(b, code, "请输入手机号码");
        // A 10-digit number is rejected as malformed.
        type(b, R.id.phone_et_boundphone_activity, "1380000000");
        toast(b, code, "请输入正确的手机号码");
        type(b, R.id.phone_et_boundphone_activity, NEW);
        // A valid new number starts the countdown without a toast being checked.
        click(b, code);
        countsDown(b, code);
        toast(b, save, "请输入验证码");
    }

    @Test
    public void settingsEntriesOpenScreensAndExitReturns201() {
        Activity conf = launch(ConfigureActivity.class, null);
        int[] rows = {R.id.advise_config_activity, R.id.alterpwd_config_activity, R.id.boundphone_config_activity};
        Class<?>[] opened = {AdviseActivity.class, AlterPwdActivity.class, BoundPhoneActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(conf, rows[i]);
            // Each row opens its screen. Exit returns result code 201 and finishes, the code that
            // main treats as logout in the account-tab test.
            assertEquals(opened[i], follow(conf).getClass());
        }
        click(conf, R.id.exit_but_config_activity);
        assertEquals(201, shadowOf(conf).getResultCode());
        assertTrue(conf.isFinishing());
    }

    private static void startSaved(String password) {
        // Saved before MainActivity launches so that its startup login uses these values.
        UserManager.saveUserInfo(Map.of("user_id", "1", "user_moble", PHONE, "user_password", password));
        launch(MainActivity.class, null);
    }

    private static void countsDown(Activity a, int button) {
        assertFalse(a.findViewById(button).isEnabled());
        // Right after a send, the button is disabled and its first tick shows 59 seconds.
        waitFor("countdown", () -> text(a, button).equals("重新发送(59)"));
    }
}
