/*
 * Checks membership purchase, wallet balance, history paging, recharge and withdraw, plus the
 * WeChat app registration receiver. A WeChat pay attempt first ends in the failure toast; after
 * setNextPayResult(0) the next attempt succeeds. The seeded balance of 12.50 anchors every sum:
 * each join, recharge and withdrawal is checked by the balance it leaves. payStep() walks the
 * membership screen to its payment step for a given number of months, and both join tests share
 * it.
 */
package com.teltador.xingdyg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltador.xingdyg.data.UserManager;
import com.teltador.xingdyg.wxapi.AppRegister;
import com.teltador.xingdyg.wxapi.WXEntryActivity;
import com.teltador.xingdyg.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Membership, wallet, its history, recharge, withdraw, WeChat registration. */
public class WalletTest extends ScreenTest {

    @Test
    public void joinsFromBalanceAndAccountTabReloads() {
        login();
        Activity main = main(3).get();
        // Before the join the main screen's account view shows 非会员.
        assertEquals("非会员", text(main, R.id.level_tv_account_frg));
        Activity memb = payStep(1);
        assertEquals("立即开通", text(memb, R.id.pay_but));
        // One month costs 10 and the balance of 12.50 covers it, so the button reads 立即开通 and
        // paying leaves 12.50 − 10 = 2.50.
        toast(memb, R.id.pay_but, "开通会员成功");
        assertTrue(memb.isFinishing());
        assertEquals("1", me().level);
        assertTrue(!me().over_time.isEmpty());
        assertEquals("2.50", me().balance());
        // Both the account view and UserManager's stored user_level pick up the new level without
        // a relaunch.
        waitFor("account reload", () -> text(main, R.id.level_tv_account_frg).equals("会员"));
        assertEquals("1", UserManager.getUserInfo("user_level"));
    }

    @Test
    public void joinPaysShortfallByWeChat() {
        login();
        Activity memb = payStep(2);
        // Two months cost 20; the shortfall of 20 − 12.50 = 7.50 is shown as 8 yuan to pay by
        // WeChat.
        assertEquals("打开微信支付8元", text(memb, R.id.pay_but));
        click(memb, R.id.pay_but);
        assertTrue(awaitNext(memb) instanceof WXPayEntryActivity);
        waitForToast("支付失败,请重试");
        // The failed first attempt leaves the level at 0.
        assertEquals("0", me().level);
        WXAPIFactory.setNextPayResult(0);
        click(memb, R.id.pay_but);
        awaitNext(memb);
        waitFor("joined", memb::isFinishing);
        assertEquals("1", me().level);
        // After the paid retry, 12.50 + 8 − 20 leaves 0.50.
        assertEquals("0.50", me().balance());
    }

    @Test
    public void walletShowsBalanceAndWithdrawsToWeChat() {
        login();
        Activity main = main(3).get();
        click(main, R.id.wallet_v_account_frg);
        Activity wallet = follow(main);
        // The wallet opens from the account view and loads a balance of 12.50.
        waitFor("balance", () -> text(wallet, R.id.balance_wallet_act).equals("12.50"));
        click(wallet, R.id.details_wallet_act);
        started(wallet, WalletHisActivity.class);
        click(wallet, R.id.recharge_v);
        started(wallet, RechargeActivity.class);
        click(wallet, R.id.withdraw_v);
        // Withdraw passes through WXEntryActivity before the amount popup appears, so the popup is
        // awaited rather than read at once.
        assertTrue(awaitNext(wallet) instanceof WXEntryActivity);
        waitFor("popup", () -> latestPopup() != null);
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        View pay = popup.getContentView().findViewById(R.id.pay);
        pay.performClick();
        // An empty amount is refused; withdrawing 5 then leaves 7.50 both on screen and in the
        // store.
        waitForToast("提现金额不能为空");
        ((TextView) popup.getContentView().findViewById(R.id.money)).setText("5");
        pay.performClick();
        waitForToast("提现成功");
        waitFor("new balance", () -> text(wallet, R.id.balance_wallet_act).equals("7.50"));
        assertEquals("7.50", me().balance());
    }

    @Test
    public void historySwitchesTypeAndPages() {
        login();
        Activity wallet = launch(WalletActivity.class, null);
        click(wallet, R.id.details_wallet_act);
        Activity his = follow(wallet);
        ListView list = his.findViewById(R.id.lv_whis_act);
        // The first income page has 6 rows.
        waitFor("income page", () -> list.getCount() == 6);
        assertTrue(texts(list).contains("评价奖励"));
        // Selecting the last row and idling moves the list to its end. This is needed because the
        // layout only starts a pull-up when the content's canPullUp() allows it.
        list.setSelection(5);
        idle();
        // An upward drag on the pull-to-refresh layout calls onLoadMore, and the next page adds
        // one row, 7 in all.
        drag(his.findViewById(R.id.rl_whis_act), -300);
        waitFor("next page", () -> list.getCount() == 7);
        // Switching to outlay replaces the list with 2 rows. Switching back reloads income from
        // its first page, giving 6 rows rather than 7.
        click(his, R.id.outlay_but_wallet_his_act);
        waitFor("outlay", () -> list.getCount() == 2);
        assertTrue(texts(list).contains("提现到微信"));
        click(his, R.id.income_but_wallet_his_act);
        waitFor("income again", () -> list.getCount() == 6);
    }

    @Test
    public void rechargeNeedsPaymentThenCreditsWallet() {
        login();
        ActivityController<WalletActivity> wc = Robolectric.buildActivity(WalletActivity.class).setup();
        click(wc.get(), R.id.recharge_v);
        Activity recharge = follow(wc.get());
        // An empty amount is refused before any payment starts.
        toast(recharge, R.id.pay, "金额不能为空");
        type(recharge, R.id.money_recharge_act, "10");
        click(recharge, R.id.pay);
        // The first WeChat payment fails; the one after setNextPayResult(0) succeeds, credits 10
        // and finishes the screen.
        awaitNext(recharge);
        waitForToast("支付失败,请重试");
        WXAPIFactory.setNextPayResult(0);
        click(recharge, R.id.pay);
        awaitNext(recharge);
        waitForToast("充值成功");
        assertTrue(recharge.isFinishing());
        // The wallet reloads on resume and shows 12.50 + 10 = 22.50.
        wc.pause().resume();
        waitFor("credited", () -> text(wc.get(), R.id.balance_wallet_act).equals("22.50"));
    }

    @Test
    public void withdrawScreenRefusesEmptyAmount() {
        ActivityController<WithdrawActivity> wc = Robolectric.buildActivity(WithdrawActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class).putExtra("wallet", "12.50")).setup();
        Activity w = wc.get();
        toast(w, R.id.recharge_click_recharge_act, "金额不能为空");
        // After recreate the old instance must be off EventBus and the new one on it, so
        // registration follows the activity lifecycle.
        wc.recreate();
        assertFalse(EventBus.getDefault().isRegistered(w));
        assertTrue(EventBus.getDefault().isRegistered(wc.get()));
    }

    @Test
    public void refreshBroadcastRegistersApp() {
        // registeredAppIds is cleared first so that an id left by another test cannot make the
        // check pass.
        WXAPIFactory.registeredAppIds.clear();
        Application app = RuntimeEnvironment.getApplication();
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // The manifest routes the refresh action to AppRegister; once the broadcast is sent and
        // the looper runs, the app id is registered.
        assertTrue(shadowOf(app).getReceiversForIntent(refresh).get(0) instanceof AppRegister);
        app.sendBroadcast(refresh);
        idle();
        assertTrue(WXAPIFactory.registeredAppIds.contains("YOUR_WX_APP_ID"));
    }

    /**
     * Opens the membership screen from the wardrobe and checks step one: price 10 and 3 clothes.
     * On step two it proceeds to the pay step once the balance of 12.5 appears. month must be 1 to
     * 3, since it indexes months.
     */
    private static Activity payStep(int month) {
        Activity clothes = launch(MyClothesActivity.class, null);
        click(clothes, R.id.joinmemeb_but_mcf);
        Activity memb = follow(clothes);
        waitFor("prices", () -> text(memb, R.id.price_joinmemb_activity).equals("10"));
        assertEquals("3", text(memb, R.id.clothes_numb_joinmemb_activity));
        click(memb, R.id.next1_but_joinmemb_activity);
        assertEquals(View.VISIBLE, memb.findViewById(R.id.step2_view_joinmemb_activity).getVisibility());
        int[] months = {R.id.one_but_joinmemb_acvtivity, R.id.two_but_joinmemb_acvtivity, R.id.three_but_joinmemb_acvtivity};
        // Clicks 3, 2 and 1 months, then the requested one, expecting price 10 × months each time;
        // for example, 2 months gives 20.
        for (int m : new int[]{3, 2, 1, month}) {
            click(memb, months[m - 1]);
            assertEquals(String.valueOf(10 * m), text(memb, R.id.price_joinmemb_activity));
        }
        click(memb, R.id.next2_but_joinmemb_activity);
        waitFor("balance", () -> text(memb, R.id.pay_msg).contains("12.5"));
        return memb;
    }
}
