/*
 * MyOrderActivity loads orders page by page. The tests check the first page, a pull-up load that
 * fails while the server is stopped, a retry that loads the second page, and the "no more" footer.
 * They then open the logistics screen from the last order and check its header and tracking list.
 */
package com.teltador.xingdyg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.util.List;

import shopserver.ShopServer;

/** MyOrder paging and its logistics button, Logistic. */
public class OrderTest extends ScreenTest {

    /**
     * Selects the last row and waits until the list cannot scroll further down. Only then is the
     * refresh layout dragged up by 250 px, so the drag counts as a pull-up load, not a scroll.
     */
    private static void pullUp(Activity a, ListView lv) {
        lv.setSelection(lv.getCount() - 1);
        waitFor("bottom", () -> !lv.canScrollList(1));
        drag(a.findViewById(R.id.rl_my_order_act), -250);
    }

    @Test
    public void ordersPageAndShowLogistics() {
        login();
        Activity a = launch(MyOrderActivity.class, null);
        ListView lv = a.findViewById(R.id.lv_my_order_act);
        // The first page holds six orders.
        waitFor("page 1", () -> lv.getCount() == 6 && lv.getChildCount() > 0);
        assertEquals(List.of("已结束的订单", "订单号: ", "XD20240114001", "订单结束", "亮片半身裙", "尺寸: ", "S",
                "数量: ", "1", "459"), texts(lv.getChildAt(0)).subList(0, 10));
        assertTrue(texts(lv.getChildAt(0)).containsAll(List.of("阔腿裤", "碎花连衣裙", "查看物流")));

        // The failed load must leave the list unchanged. The retry after restarting the server
        // adds one order (count 7), and a third pull shows "没有更多了" with the count still at 7.
        ShopServer.stop();
        pullUp(a, lv);
        waitFor("load failed", () -> texts(a.findViewById(R.id.rl_my_order_act)).contains("加载失败"));
        ShopServer.start();
        pullUp(a, lv);
        waitFor("page 2", () -> lv.getCount() == 7);
        pullUp(a, lv);
        waitFor("no more", () -> texts(a.findViewById(R.id.rl_my_order_act)).contains("没有更多了"));
        assertEquals(7, lv.getCount());

        lv.setSelection(6);
        waitFor("last row", () -> lv.getLastVisiblePosition() == 6);
        // getChildAt takes an index among the rows on screen, so the adapter position 6 is offset
        // by the first visible position.
        View last = lv.getChildAt(6 - lv.getFirstVisiblePosition());
        assertEquals(List.of("订单号: ", "XD20231203001", "订单结束", "碎花连衣裙", "尺寸: ", "M", "数量: ", "1", "199",
                "真丝衬衫", "尺寸: ", "M", "数量: ", "1", "259", "查看物流"), texts(last));
        last.findViewById(R.id.logistic_but_item_order_listview).performClick();
        Activity l = follow(a);
        // The last order's logistics button passes order_id "1".
        assertEquals("1", l.getIntent().getStringExtra("order_id"));
        waitFor("logistics", () -> text(l, R.id.company_tv_logistic_activity).equals("顺丰速运"));
        assertEquals(List.of("XD20231203001", "95338", "2023-12-03 10:00:00", "XD20231203001"),
                List.of(text(l, R.id.orderno_tv_logistic_activity), text(l, R.id.tel_tv_logistic_activity),
                        text(l, R.id.time_tv_logistic_activity), text(l, R.id.orderno2_tv_logistic_activity)));
        waitFor("tracking", () -> texts(l.findViewById(R.id.listview_logistic_activity)).size() == 4);
        assertEquals(List.of("快件已揽收", "2023-12-03 18:00:00", "已签收", "2023-12-04 15:00:00"),
                texts(l.findViewById(R.id.listview_logistic_activity)));
    }
}
