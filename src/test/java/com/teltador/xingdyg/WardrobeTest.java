/*
 * Exercises the wardrobe screen and order confirmation against the records in me(). chosen holds
 * rented slots: status 1 shows 已下单 and status 0 a delete button, with at most three slots.
 * collection holds saved items shown in the grid. Each test seeds data with choose() before
 * logging in and launching, so the first load shows it. Store changes made afterwards only appear
 * after a reload, and slots() reads the slot row back in order.
 */
package com.teltador.xingdyg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** MyClothes (chosen slots, collection, main button) and ConfirmOder. */
public class WardrobeTest extends ScreenTest {

    /**
     * Appends a slot to me().chosen with goods id, size and status 0 or 1; it must run before the
     * screen loads in order to be shown.
     */
    private void choose(String id, String goods, String size, String status) {
        me().chosen.add(new HashMap<>(Map.of("id", id, "goods", goods, "size", size, "status", status)));
    }

    /**
     * Returns the texts of all views under the parent of the first slot, in order: each slot's
     * size, then its button label.
     */
    private static List<String> slots(Activity a) {
        return texts((View) a.findViewById(R.id.sel_1_v).getParent());
    }

    @Test
    public void wardrobeShowsAndEditsChosenAndCollection() {
        choose("c1", "1", "S", "1");
        choose("c2", "2", "M", "0");
        choose("c3", "4", "L", "0");
        me().collection.add(new HashMap<>(Map.of("id", "2", "goods", "1", "size", "L")));
        me().collection.add(new HashMap<>(Map.of("id", "3", "goods", "3", "size", "S")));
        login();
        Activity a = launch(MyClothesActivity.class, null);
        RecyclerView grid = a.findViewById(R.id.have_rv_mcf);
        waitFor("wardrobe", () -> text(a, R.id.selected_numb_tv_mcf).equals("3") && grid.getChildCount() > 0);
        assertEquals("3", text(a, R.id.max_numb_tv_mcf));
        assertEquals("3", text(a, R.id.havenumb_mcf));
        // Slot order follows me().chosen: c1, with status 1, shows 已下单, and the others show a
        // delete button.
        assertEquals(List.of("S", "已下单", "M", "删除", "L", "删除"), slots(a));
        // The grid lists one collected M item ahead of the two added here, three in all, and each
        // cell reads size, 删除, 租这件.
        assertEquals(List.of("M", "删除", "租这件", "L", "删除", "租这件", "S", "删除", "租这件"), texts(grid));

        // Deleting the second slot removes c2, so c3 moves to index 1.
        toast(a, R.id.delet_sel_2_but_item_selected_mcf, "删除成功");
        waitFor("two chosen", () -> text(a, R.id.selected_numb_tv_mcf).equals("2"));
        assertEquals(List.of("S", "已下单", "L", "删除"), slots(a));
        assertEquals("c3", me().chosen.get(1).get("id"));

        // c3 is marked ordered in the store before renting, and the reload after the rent shows it
        // as 已下单.
        me().chosen.get(1).put("status", "1");
        grid.getChildAt(0).findViewById(R.id.add_but_item_have_mcf).performClick();
        waitForToast("添加成功");
        waitFor("rented", () -> text(a, R.id.selected_numb_tv_mcf).equals("3"));
        assertEquals(List.of("S", "已下单", "L", "已下单", "M", "删除"), slots(a));
        Map<String, String> rented = me().chosen.get(2);
        // Renting grid item 0 appends a pending slot with goods 8 and size M.
        assertEquals(List.of("8", "M", "0"), List.of(rented.get("goods"), rented.get("size"), rented.get("status")));
        // A fourth rent is refused with the three-item limit, and the store keeps three slots.
        grid.getChildAt(1).findViewById(R.id.add_but_item_have_mcf).performClick();
        waitForToast("最多只能选择3件衣服");
        assertEquals(3, me().chosen.size());

        // The view with id size_but_item_have_mcf removes the collected item; the remaining ids 2
        // and 3 show that it was the first grid item.
        grid.getChildAt(0).findViewById(R.id.size_but_item_have_mcf).performClick();
        waitFor("collected item deleted", () -> grid.getChildCount() == 2);
        assertEquals("2", text(a, R.id.havenumb_mcf));
        assertEquals(List.of("2", "3"), List.of(me().collection.get(0).get("id"), me().collection.get(1).get("id")));

        // For a non-member the main button offers membership and opens JoinMembActivity.
        assertEquals("开通会员", text(a, R.id.joinmemeb_but_mcf));
        click(a, R.id.joinmemeb_but_mcf);
        started(a, JoinMembActivity.class);
    }

    @Test
    public void memberConfirmsOrderToPickedAddress() {
        me().level = "1";
        // The first shop.goods entry is repriced to 199.5 before launch, and the confirm screen's
        // total is expected to be 1357.5.
        shop.goods.get(0).put("price", "199.5");
        choose("c1", "1", "S", "0");
        choose("c2", "2", "M", "0");
        choose("c3", "4", "L", "0");
        // A second address with id 2 is added, while the seeded one stays the default shown first.
        me().addresses.add(new HashMap<>(Map.of("id", "2", "addresseename", "李四", "contactmobile",
                "13900000000", "province_city_areaname", "北京市朝阳区", "address", "建国路2号")));
        login();
        Activity a = launch(MyClothesActivity.class, null);
        waitFor("chosen", () -> text(a, R.id.selected_numb_tv_mcf).equals("3"));
        // A member with pending slots gets an enabled confirm button.
        assertEquals("确认并立即配送", text(a, R.id.joinmemeb_but_mcf));
        assertTrue(a.findViewById(R.id.joinmemeb_but_mcf).isEnabled());
        click(a, R.id.joinmemeb_but_mcf);
        Activity c = follow(a);
        waitFor("order", () -> text(c, R.id.total_numb_confirm_order_act).equals("3"));
        assertEquals("1357.5", text(c, R.id.total_price_confirm_order_act));
        // Each pending slot is listed with its size and a quantity of 1.
        assertEquals(List.of("尺寸: S", "数量: 1", "尺寸: M", "数量: 1", "尺寸: L", "数量: 1"), texts(c.findViewById(R.id.rv_confirm_order_act)));
        assertEquals(List.of("张小美", "13800000000", "广东省深圳市南山区科技园路1号"), receiver(c));

        click(c, R.id.more_address_confirm_order_act);
        Activity pick = follow(c);
        // The address link opens the list in pick mode, type 2.
        assertEquals(2, pick.getIntent().getIntExtra("type", 0));
        ListView list = pick.findViewById(R.id.address_listview_user_adress_activity);
        waitFor("addresses", () -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.address_view_item_address_listview).performClick();
        waitFor("picked", pick::isFinishing);
        // Robolectric does not pass a finished activity's result back by itself, so the picker's
        // code and intent are delivered to the confirm screen by hand.
        shadowOf(c).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals(List.of("李四", "13900000000", "北京市朝阳区建国路2号"), receiver(c));

        toast(c, R.id.submit_but_confirm_order_act, "订单提交成功");
        assertTrue(c.isFinishing());
        // Submitting adds an eighth order to the seven seeded, with address id 2, and marks every
        // slot as ordered.
        assertEquals(8, me().orders.size());
        assertEquals("2", me().orders.get(7).address_id);
        assertTrue(me().chosen.stream().allMatch(chosen -> chosen.get("status").equals("1")));
    }

    private static List<String> receiver(Activity c) {
        return List.of(text(c, R.id.receive_name_confrimorder_act), text(c, R.id.receive_phone_confrimorder_act),
                text(c, R.id.receive_address_confrimorder_act));
    }

    @Test
    public void refusesWithoutPendingClothesOrAddress() {
        me().level = "1";
        login();
        Activity none = launch(MyClothesActivity.class, null);
        // With no slots the empty view shows, and the button only toasts.
        waitFor("empty", () -> none.findViewById(R.id.no_sel_clothes_my_clothes_act).getVisibility() == View.VISIBLE);
        toast(none, R.id.joinmemeb_but_mcf, "请先选择要租赁的衣服");

        // Toasts are reset so the next check cannot pass on the earlier, identical toast.
        ShadowToast.reset();
        choose("c1", "1", "S", "1");
        choose("c2", "2", "M", "1");
        Activity ordered = launch(MyClothesActivity.class, null);
        waitFor("ordered", () -> text(ordered, R.id.selected_numb_tv_mcf).equals("2"));
        // When every slot is already ordered there is nothing to rent: the same toast appears and
        // no screen is started.
        toast(ordered, R.id.joinmemeb_but_mcf, "请先选择要租赁的衣服");
        assertNull(shadowOf(ordered).getNextStartedActivity());

        choose("c3", "4", "L", "1");
        ActivityController<MyClothesActivity> fc = Robolectric.buildActivity(MyClothesActivity.class).setup();
        Activity full = fc.get();
        // With three ordered slots the button shows the limit text and is disabled.
        waitFor("full", () -> text(full, R.id.joinmemeb_but_mcf).equals("已达到最大租衣数"));
        assertFalse(full.findViewById(R.id.joinmemeb_but_mcf).isEnabled());
        me().chosen.remove(2);
        // Removing one slot from the store and resuming reloads the screen; with two of three
        // slots used, the button is enabled again.
        fc.pause().resume();
        waitFor("one freed", () -> full.findViewById(R.id.joinmemeb_but_mcf).isEnabled());
        assertEquals("确认并立即配送", text(full, R.id.joinmemeb_but_mcf));

        choose("c3", "4", "L", "0");
        me().addresses.clear();
        // With one pending slot and no address, submit only toasts. No new dialog appears (the
        // latest is still the loading one) and no order is added.
        Activity c = launch(ConfirmOderActivity.class, null);
        waitFor("order", () -> text(c, R.id.total_numb_confirm_order_act).equals("1"));
        Dialog loading = ShadowDialog.getLatestDialog();
        toast(c, R.id.submit_but_confirm_order_act, "请先选择收货地址");
        assertSame(loading, ShadowDialog.getLatestDialog());
        assertEquals(7, me().orders.size());
    }
}
