/*
 * Drives the account screens under Robolectric. Each test logs in, opens a screen, acts on its
 * views and waits for asynchronous work, then checks the toasts and views along with the records
 * held in me() and shop. The ScreenTest helpers carry all interaction, and popup() adds the step
 * of opening a row's PopupWindow. The tests cover feedback, password change and user center edits,
 * including the avatar pick, crop and upload chain. They also cover body measurements and the
 * address list in both manage and pick modes.
 */
package com.teltador.xingdyg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.teltador.xingdyg.utils.S;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Feedback, alter password, user center (nickname, avatar upload, rows), body info, addresses. */
public class UserCenterTest extends ScreenTest {

    /**
     * Clicks the row, requires that the most recent PopupWindow is showing, and returns its
     * content view so callers can reach the popup's buttons and fields.
     */
    private static View popup(Activity a, int row) {
        click(a, row);
        PopupWindow p = latestPopup();
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    @Test
    public void feedbackIsSent() {
        login();
        Activity a = launch(AdviseActivity.class, null);
        // Empty content is refused with a toast before anything is sent.
        click(a, R.id.submit_advise_activity);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.content_advise_activity, "尺码偏小");
        click(a, R.id.submit_advise_activity);
        // Success is detected by the screen finishing; the typed text must then be the content of
        // the first entry in shop.feedbacks.
        waitFor("sent", a::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals("尺码偏小", shop.feedbacks.get(0).get("content"));
    }

    @Test
    public void passwordIsChecked() {
        login();
        Activity a = launch(AlterPwdActivity.class, null);
        int[] ids = {R.id.oldpwd_alterpwd_activity, R.id.newpwd_alterpwd_activity, R.id.confirmpwd_alterpwd_activity};
        String[] toasts = {"请输入原密码", "请输入新密码", "请确认新密码"};
        // Each pass clicks save with the remaining fields empty, so the toasts show the checks run
        // in the order old, new, confirm. Filling one field per pass reaches the next message, and
        // after the loop all three fields hold 654321.
        for (int i = 0; i < 3; i++) {
            click(a, R.id.save_alterpwd_activity);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            type(a, ids[i], "654321");
        }
        // The mismatch (654321 against 65432) must be reported before the old password is checked,
        // since the old one is also wrong here.
        type(a, R.id.oldpwd_alterpwd_activity, "000000");
        type(a, R.id.confirmpwd_alterpwd_activity, "65432");
        click(a, R.id.save_alterpwd_activity);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(a, R.id.confirmpwd_alterpwd_activity, "654321");
        // With matching new passwords, a wrong old password is refused and the screen stays open.
        toast(a, R.id.save_alterpwd_activity, "原密码错误");
        assertFalse(a.isFinishing());
        // 123456 is accepted as the current password; saving then finishes the screen and stores
        // 654321 in me().password.
        type(a, R.id.oldpwd_alterpwd_activity, "123456");
        click(a, R.id.save_alterpwd_activity);
        waitFor("changed", a::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("654321", me().password);
        // The password-edit path must not appear in shop.plain.
        assertFalse(shop.plain.contains("my/user_password_edit"));
    }

    @Test
    public void userCenterShowsAndEdits() throws Exception {
        login();
        // Membership fields are set before launch so the screen has a join date to show.
        me().level = "1";
        me().over_time = "2024-12-31";
        Activity a = launch(UserCenterActivity.class, null);
        waitFor("info", () -> text(a, R.id.nickname_tv_usercenter_activity).equals("小美"));
        assertEquals("2024-12-31", text(a, R.id.time_joinmemb_tv_usercenter_activity));
        ImageView avatar = a.findViewById(R.id.userimg_iv_usercenter_activity);
        // The avatar counts as loaded once the image loader has placed a
        // CircleBitmapDisplayer.CircleDrawable in the view.
        waitFor("avatar", () -> avatar.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);

        // The nickname popup uses the views with ids pay and money as its confirm button and
        // input; an empty input is refused by toast.
        View pw = popup(a, R.id.nickname_view_usercenter_activity);
        pw.findViewById(R.id.pay).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) pw.findViewById(R.id.money)).setText("小丽");
        pw.findViewById(R.id.pay).performClick();
        // A successful change reloads the user info, so the shown nickname, the toast and
        // me().nickname all turn to 小丽.
        waitFor("reloaded", () -> text(a, R.id.nickname_tv_usercenter_activity).equals("小丽"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小丽", me().nickname);

        popup(a, R.id.userimg_view_usercenter_activity).findViewById(R.id.gallery_but_select_uesrimg_pw).performClick();
        // The gallery button starts an ACTION_GET_CONTENT intent, and its results are fed back by
        // hand.
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A null result intent and an intent without a Uri are sent first; the screen must take
        // both without failing before the real pick arrives.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, null);
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent());
        // A 40×40 PNG written to the cache dir serves as the picked image, so its file Uri can be
        // returned.
        File png = new File(a.getCacheDir(), "pick.png");
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // A valid pick leads to a crop request whose data Uri names a readable file; its bytes are
        // decoded into the bitmap that the crop result returns in the data extra.
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        byte[] bytes = Files.readAllBytes(Paths.get(crop.getData().getPath()));
        Bitmap picked = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        // The avatar shows a new bitmap rather than the returned one, and it keeps the 40 px
        // width.
        Bitmap round = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        assertTrue(round != picked && round.getWidth() == 40);
        // The upload is done once me().upload is set; its bytes must equal the userimg.png the
        // screen wrote under S.ALBUM_PATH.
        waitFor("uploaded", () -> me().upload != null);
        assertArrayEquals(Files.readAllBytes(Paths.get(S.ALBUM_PATH, "userimg.png")), me().upload);
        waitForToast("修改成功");

        // The address row and the body-info row each open their own screen.
        click(a, R.id.address_view_usercenter_activity);
        assertTrue(follow(a) instanceof UserAddressActivity);
        click(a, R.id.bodyinfo_view_usercenter_activity);
        assertTrue(follow(a) instanceof BodyInfoActivity);
    }

    @Test
    public void bodyInfoLoadsAndSaves() {
        login();
        Activity a = launch(BodyInfoActivity.class, null);
        int[] ids = {R.id.bodyheight_bodyinfo_activity, R.id.bodyweight_bodyinfo_activity, R.id.bodybust_bodyinfo_activity,
                R.id.bodywaist_bodyinfo_activity, R.id.bodyhipline_bodyinfo_activity};
        String[] keys = {"userheight", "userweight", "userbust", "userwaist", "userhipline"};
        // Loading is complete once height shows 165, the seeded value; each field must then match
        // me().figures under its key.
        waitFor("figures", () -> text(a, ids[0]).equals("165"));
        Map<String, String> seed = me().figures;
        for (int i = 0; i < 5; i++) {
            assertEquals(seed.get(keys[i]), text(a, ids[i]));
            // Field i gets 170 + i, so height 170, weight 171, bust 172, waist 173 and hipline
            // 174.
            type(a, ids[i], "" + (170 + i));
        }
        // Saving finishes the screen and writes every value back under the same keys.
        click(a, R.id.save_bodyinfo_activity);
        waitFor("saved", a::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 5; i++) {
            assertEquals("" + (170 + i), me().figures.get(keys[i]));
        }
    }

    @Test
    public void addressesListAddEditDelete() throws InterruptedException {
        login();
        // The controller is kept so that pause().resume() can later make the list reload.
        ActivityController<UserAddressActivity> c = Robolectric.buildActivity(UserAddressActivity.class).setup();
        Activity list = c.get();
        ListView lv = list.findViewById(R.id.address_listview_user_adress_activity);
        waitFor("list", () -> lv.getChildCount() == 1);
        // A row shows the name, then the province, city and area joined with the street.
        assertEquals(List.of("张小美", "广东省深圳市南山区科技园路1号"), texts(lv.getChildAt(0)));

        click(list, R.id.add_address);
        Activity add = follow(list);
        assertEquals("新增地址", text(add, R.id.title_custom_title));
        type(add, R.id.username_addoralteraddress_activity, "李四");
        type(add, R.id.phone_addoralteraddress_activity, "13900000000");
        type(add, R.id.details_addoralteraddress_activity, "文三路2号");
        // Save is refused while no region has been picked, so the screen stays open.
        click(add, R.id.save_addoralteraddress_activity);
        assertFalse(add.isFinishing());
        // The region popup holds a group of NumberPickers at child 0 and its confirm view at child
        // 1. Setting the third picker to 1 and confirming yields 广东省广州市越秀区.
        ViewGroup picker = (ViewGroup) popup(add, R.id.provice_addoralteraddress_activity);
        ((NumberPicker) ((ViewGroup) picker.getChildAt(0)).getChildAt(2)).setValue(1);
        picker.getChildAt(1).performClick();
        assertEquals("广东省广州市越秀区", text(add, R.id.provice_addoralteraddress_activity));
        click(add, R.id.save_addoralteraddress_activity);
        waitFor("added", add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // A successful add finishes with result code 901 and stores a second address.
        assertEquals(901, shadowOf(add).getResultCode());
        assertEquals(2, me().addresses.size());

        // A third address is put straight into me().addresses; only the reload on resume brings it
        // onto the list.
        me().addresses.add(new HashMap<>(Map.of("id", "9", "addresseename", "王二", "contactmobile", "13900000002",
                "province_city_areaname", "广东省广州市越秀区", "address", "文三路3号")));
        c.pause().resume();
        waitFor("reloaded", () -> lv.getChildCount() == 3);
        // Row 0 is deleted first, and the loop waits until the store drops to two entries.
        lv.getChildAt(0).findViewById(R.id.delet_but_item_address_listview).performClick();
        while (me().addresses.size() == 3) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        // Index 2 is clicked for the second delete; afterwards the asserts require that only 李四 is
        // left, both on the list and in the store.
        lv.getChildAt(2).findViewById(R.id.delet_but_item_address_listview).performClick();
        waitFor("deleted", () -> lv.getChildCount() == 1);
        assertEquals("李四", texts(lv.getChildAt(0)).get(0));
        assertEquals(1, me().addresses.size());

        // In manage mode, tapping a row opens the editor titled 编辑地址.
        lv.getChildAt(0).findViewById(R.id.address_view_item_address_listview).performClick();
        Activity edit = follow(list);
        assertEquals("编辑地址", text(edit, R.id.title_custom_title));
        type(edit, R.id.username_addoralteraddress_activity, "王五");
        click(edit, R.id.save_addoralteraddress_activity);
        waitFor("edited", edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Editing updates the entry in place: id, phone, region and street stay, only the name
        // becomes 王五, and the count stays 1.
        Map<String, String> saved = me().addresses.get(0);
        assertEquals(Map.of("id", saved.get("id"), "addresseename", "王五", "contactmobile", "13900000000",
                "province_city_areaname", "广东省广州市越秀区", "address", "文三路2号"), saved);
        assertEquals(1, me().addresses.size());
    }

    @Test
    public void addressIsPicked() {
        login();
        // The type extra 2 puts the list in pick mode, which the 选择地址 title shows.
        Activity list = launch(UserAddressActivity.class, new Intent().putExtra("type", 2));
        assertEquals("选择地址", text(list, R.id.title_custom_title));
        ListView lv = list.findViewById(R.id.address_listview_user_adress_activity);
        waitFor("list", () -> lv.getChildCount() == 1);
        lv.getChildAt(0).findViewById(R.id.address_view_item_address_listview).performClick();
        waitFor("picked", list::isFinishing);
        // Tapping a row finishes with result code 101 and returns id, name, street, phone and
        // region as separate extras; the street comes without the region, unlike the list row.
        assertEquals(101, shadowOf(list).getResultCode());
        Intent r = shadowOf(list).getResultIntent();
        assertEquals(List.of("1", "张小美", "科技园路1号", "13800000000", "广东省深圳市南山区"), List.of(r.getStringExtra("addressid"),
                r.getStringExtra("name"), r.getStringExtra("address"), r.getStringExtra("phone"), r.getStringExtra("province_city_areaname")));
    }
}
