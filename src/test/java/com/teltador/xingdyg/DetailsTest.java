/*
 * Robolectric tests drive the clothes-details, message/help, share, share-people and evaluation
 * screens against the ShopServer data that ScreenTest resets before each test. Each test launches
 * an activity and uses waitFor to wait for server data to arrive. It then checks views, the
 * intents that were started, and server records such as the user's collection. Some tests change
 * the shop data partway through to show that a screen keeps what it loaded first and does not
 * fetch again. Shares are read by clearing WXAPIFactory.sentShares, clicking a button in the
 * latest popup and taking the first captured request.
 */
package com.teltador.xingdyg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer;

/** Clothes details, message / help centre, share, recommended people, evaluation. */
public class DetailsTest extends ScreenTest {

    /**
     * The seeded user's invite link. It is compared with the shared webpage URL, with the link
     * text shown on the share screen and with the text decoded from the QR image.
     */
    private static final String LINK = "http://www.shop.example/yimeng/user/recommend_register/recommend_code/XD0001";

    /**
     * Clearing the list first means get(0) is the request sent by this click; if the button sent
     * nothing, get(0) throws IndexOutOfBoundsException. The popup is dismissed after the click so
     * it does not stay open over later steps.
     */
    private static SendMessageToWX.Req share(int button) {
        WXAPIFactory.sentShares.clear();
        PopupWindow popup = latestPopup();
        popup.getContentView().findViewById(button).performClick();
        popup.dismiss();
        return WXAPIFactory.sentShares.get(0);
    }

    /**
     * Waits until the adapter is set and reports exactly count items. It then returns the texts of
     * the rows that are laid out, so the list may hold fewer entries than count when rows are off
     * screen.
     */
    private static List<String> rows(Activity a, int id, int count) {
        AdapterView<?> list = a.findViewById(id);
        waitFor("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return texts(list);
    }

    @Test
    public void detailsShowGoodsTabsAndWardrobeActions() {
        login();
        Activity a = launch(ClothesDetailsActivity.class, new Intent().putExtra("clothes_id", "1"));
        // The name is filled only after the goods request returns, so this wait guards every read
        // that follows.
        waitFor("goods", () -> text(a, R.id.clothes_name_cd_act).equals("碎花连衣裙"));
        assertEquals("12", text(a, R.id.like_cd_act));
        assertEquals("轻盈碎花,春夏约会首选", text(a, R.id.introduce_cd_act));
        ViewGroup sizes = a.findViewById(R.id.size_fl_cd_act);
        // The size options are the TextView children of size_fl_cd_act, in order; child 1 ("M") is
        // selected later.
        assertEquals(Arrays.asList("S", "M", "L"), texts(sizes));
        assertEquals(Arrays.asList("800000000", "xingdao_kefu", "000-00000000"), Arrays.asList(text(a, R.id.qq_kefu_clothes_details_act),
                text(a, R.id.weixin_kefu_clothes_details_act), text(a, R.id.tel_kefu_clothes_details_act)));
        // c_info_cd_act holds styled text with an embedded ImageSpan. Its drawable has zero width
        // until the image loads, which is why the test waits.
        Spanned info = (Spanned) ((android.widget.TextView) a.findViewById(R.id.c_info_cd_act)).getText();
        assertTrue(info.toString().contains("轻盈碎花"));
        ImageSpan img = info.getSpans(0, info.length(), ImageSpan.class)[0];
        waitFor("info image", () -> img.getDrawable().getBounds().width() > 0);
        AdapterView<?> flow = a.findViewById(R.id.vf_cd_act);
        assertEquals(3, flow.getAdapter().getCount());
        // Clicking the selected image starts an activity whose "data" extra carries all three
        // image entries, not only the one clicked.
        flow.getSelectedView().performClick();
        assertEquals(3, follow(a).getIntent().getStringArrayListExtra("data").size());

        // Switching to the comment tab hides the details view, and the tab label shows the comment
        // count, 2.
        click(a, R.id.pinlun_menu_cd_frg);
        assertEquals("评论(2)", text(a, R.id.pinlun_menu_cd_frg));
        assertEquals("小丽", rows(a, R.id.refresh_listview_cd_act, 2).get(0));
        assertEquals(View.GONE, a.findViewById(R.id.details_view_clothes_details_act).getVisibility());
        // Appends a duplicate comment on the server after the first load. Switching to after-sales
        // and back, and later finding the adapter count still at 2, shows the comment list is not
        // fetched again on tab switches.
        shop.comments.get("1").add(shop.comments.get("1").get(0));
        click(a, R.id.shouhou_menu_cd_frg);
        assertEquals(View.VISIBLE, a.findViewById(R.id.shouhou_view_clothes_details_act).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.pinlun_view_clothes_details_act).getVisibility());
        click(a, R.id.pinlun_menu_cd_frg);

        toast(a, R.id.buy_cd_act, "请选择尺寸");
        // Clears the latest toast so the next waitForToast cannot pass on the toast left by the
        // buy button.
        ShadowToast.reset();
        toast(a, R.id.add_my_choths_cd_act, "请选择尺寸");
        // Selecting size "M" (child 1) and then adding raises the like count from 12 to 13. It
        // also appends goods "1" with size "M" as the last entry of the user's collection on the
        // server.
        sizes.getChildAt(1).performClick();
        click(a, R.id.add_my_choths_cd_act);
        waitFor("like + 1", () -> text(a, R.id.like_cd_act).equals("13"));
        List<Map<String, String>> kept = me().collection;
        assertEquals("1 M", kept.get(kept.size() - 1).get("goods") + " " + kept.get(kept.size() - 1).get("size"));
        assertEquals(2, ((AdapterView<?>) a.findViewById(R.id.refresh_listview_cd_act)).getAdapter().getCount());
        click(a, R.id.buy_cd_act);
        // awaitNext is used because MyClothesActivity starts only after the server confirms; the
        // chosen item then sits at index 0 of the user's chosen list.
        assertTrue(awaitNext(a) instanceof MyClothesActivity);
        assertEquals("1 M", me().chosen.get(0).get("goods") + " " + me().chosen.get(0).get("size"));

        // Sharing from the details screen sends a webpage object carrying the same invite link as
        // the share screen.
        click(a, R.id.share_iv_cd_act);
        assertEquals(LINK, ((WXWebpageObject) share(R.id.wx_but).message.mediaObject).webpageUrl);
    }

    @Test
    public void messageAndHelpListsOpenContentOnce() {
        // Type "1" opens the message centre; the help centre later uses type "2".
        Activity msg = launch(MsgOrHelpActivity.class, new Intent().putExtra("type", "1"));
        assertEquals("消息中心", text(msg, R.id.title_custom_title));
        assertEquals(Arrays.asList("新用户注册送好礼", "会员服务升级通知"), rows(msg, R.id.listview_msg_or_help_activity, 2));
        AdapterView<?> list = msg.findViewById(R.id.listview_msg_or_help_activity);
        // Takes the title and content views of the first row; clicking the title expands the
        // content, which stays hidden until its text is loaded.
        View title = list.getChildAt(0).findViewById(R.id.title_v_msg_or_help_activity);
        View content = list.getChildAt(0).findViewById(R.id.content_v_msg_help_activity);
        title.performClick();
        waitFor("content", () -> content.getVisibility() == View.VISIBLE);
        assertTrue(texts(content).get(0).contains("新用户注册即送租衣优惠券"));
        // Changes the article on the server after the first open. The last assertion of the test
        // then checks that the reopened row still shows the first text, so content is fetched once
        // per row.
        shop.articles.get(0).put("articlecontent", "changed");
        title.performClick();
        waitFor("closed", () -> content.getVisibility() == View.GONE);
        title.performClick();
        waitFor("open", () -> content.getVisibility() == View.VISIBLE);

        Activity help = launch(MsgOrHelpActivity.class, new Intent().putExtra("type", "2"));
        assertEquals("帮助中心", text(help, R.id.title_custom_title));
        assertEquals(Arrays.asList("如何租衣服", "如何开通会员", "如何归还衣服"), rows(help, R.id.listview_msg_or_help_activity, 3));
        // content still refers to the message screen's first row, not the help screen.
        assertTrue(texts(content).get(0).contains("新用户注册即送租衣优惠券"));
    }

    @Test
    public void shareShowsCodeQrAndLinkAndSendsShares() throws Exception {
        login();
        // A first ShareActivity opens a popup. The later assertSame on the popup's context then
        // shows that the second activity builds its own popup instead of reusing the first one.
        Activity first = launch(ShareActivity.class, null);
        click(first, R.id.share_link);
        latestPopup().dismiss();
        Activity a = launch(ShareActivity.class, null);
        assertEquals("我的邀请码: XD0001", text(a, R.id.share_code));
        assertEquals(LINK, text(a, R.id.share_link_tv_share_act));
        // Reads the QR bitmap's ARGB pixels and decodes them with ZXing; the decoded text must
        // equal the invite link exactly.
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.qr_iv_share_act)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] px = new int[w * h];
        qr.getPixels(px, 0, w, 0, 0, w, h);
        assertEquals(LINK, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());

        click(a, R.id.share_qr);
        assertSame(a, latestPopup().getContentView().getContext());
        assertTrue(share(R.id.wx_but).message.mediaObject instanceof WXImageObject);
        click(a, R.id.share_link);
        // The pyq_but button sends to WXSceneTimeline. It is the same link share that the details
        // screen sends through wx_but.
        SendMessageToWX.Req link = share(R.id.pyq_but);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, link.scene);
        assertEquals(LINK, ((WXWebpageObject) link.message.mediaObject).webpageUrl);
        click(a, R.id.share_people);
        assertTrue(follow(a) instanceof SharePeopleActivity);
    }

    @Test
    public void sharePeopleListsUsersRegisteredWithTheInviteCode() {
        // Registers five more users (phone suffixes 5 to 9) with invite code XD0001. Each
        // sendmobile call issues a code that lastCode reads back for the register call. Seven
        // referrals are then expected in total: six on the first page, plus one more after the
        // pull-up load.
        for (int i = 5; i <= 9; i++) {
            shop.call("user/sendmobile", Map.of("mobile", "1390000000" + i), null);
            String code = shop.lastCode("1390000000" + i);
            shop.call("user/register", Map.of("phonenumb", "1390000000" + i, "verification_code", code, "password", "abc123",
                    "confirm_password", "abc123", "invite_code", "XD0001"), null);
        }
        login();
        Activity a = launch(SharePeopleActivity.class, null);
        AdapterView<?> list = a.findViewById(R.id.lv_my_order_act);
        assertTrue(rows(a, R.id.lv_my_order_act, 6).containsAll(Arrays.asList("小丽", "13900000001", "小芳", "13900000002")));
        // Scrolls to the last row so that the upward drag counts as a pull-up load, not a scroll.
        list.setSelection(5);
        idle();
        // With the server stopped, the pull-up request fails and the footer shows "加载失败".
        // Restarting the server and dragging again retries and loads the seventh referral, the
        // last one registered.
        ShopServer.stop();
        drag(a.findViewById(R.id.rl_my_order_act), -300);
        waitFor("load failed", () -> texts(a.findViewById(R.id.rl_my_order_act)).contains("加载失败"));
        ShopServer.start();
        drag(a.findViewById(R.id.rl_my_order_act), -300);
        rows(a, R.id.lv_my_order_act, 7);
        assertEquals("13900000009", ((Map<?, ?>) list.getAdapter().getItem(6)).get("mobile"));
    }

    @Test
    public void evaluationShowsTwoLocalGoodsRows() {
        // An empty Intent is enough, because both evaluation rows come from the screen itself and
        // not from the server.
        Activity a = launch(EvaluationActivity.class, new Intent());
        assertEquals(Arrays.asList("时尚连衣裙", "¥0200.00", "尺码：S    数量：0", "时尚连衣裙", "¥1200.00", "尺码：S    数量：1"),
                rows(a, R.id.goods_lv_eva_Act, 2));
    }
}
