/*
 * Tests of the clothes grids on the cloud tab, ClothesListActivity and SearchActivity, run against
 * ShopServer data. Grids are read in order by the title text of their RecyclerView children.
 * Paging is driven by dragging the pull-to-refresh layout, and popup menus and tag layouts are
 * clicked by index.
 */
package com.teltador.xingdyg;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltador.xingdyg.http.HttpHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

/** Cloud tab grid and filters, ClothesList types, Search; their empty and failed replies. */
@Config(qualifiers = "h1600dp")
public class CloudTest extends ScreenTest {
    /**
     * The first page as served; the grids load six items per page.
     */
    static final List<String> PAGE1 = asList("碎花连衣裙", "真丝衬衫", "阔腿裤", "羊毛大衣", "晚礼服", "针织开衫");
    /**
     * Every item in server order; the second page holds only the last four.
     */
    static final List<String> ALL = asList("碎花连衣裙", "真丝衬衫", "阔腿裤", "羊毛大衣", "晚礼服", "针织开衫",
            "牛仔外套", "雪纺长裙", "西装套裙", "亮片半身裙");

    @Test
    public void cloudGridPages() {
        Activity main = cloudTab();
        pages(main, R.id.refresh_view_ccf, R.id.refresh_rw_ccf);
    }

    @Test
    public void cloudFilters() {
        Activity main = cloudTab();
        click(main, R.id.shangxin_tv_ccf);
        // The new-arrivals filter narrows the grid to five items.
        waitShows(main, R.id.refresh_rw_ccf, asList("真丝衬衫", "阔腿裤", "针织开衫", "牛仔外套", "亮片半身裙"));
        // Each row holds a menu button, its expected entries, the entry index to click and the
        // grid expected after the pick.
        Object[][] menus = {
                {R.id.fenlei_tv_ccf, asList("连衣裙", "上衣", "下装", "外套"), 3, asList("羊毛大衣", "牛仔外套")},
                {R.id.changhe_tv_ccf, asList("约会", "通勤", "派对", "度假"), 2, asList("晚礼服", "亮片半身裙")},
                {R.id.fengge_tv_ccf, asList("甜美", "简约", "复古"), 2, asList("羊毛大衣", "牛仔外套", "亮片半身裙")},
                {R.id.chicun_tv_ccf, asList("S", "M", "L", "XL"), 0,
                        asList("碎花连衣裙", "阔腿裤", "晚礼服", "牛仔外套", "雪纺长裙", "亮片半身裙")}};
        for (Object[] m : menus) {
            click(main, (int) m[0]);
            waitFor("menu " + m[1], () -> {
                PopupWindow p = latestPopup();
                // The menu counts as open only when the newest popup shows exactly these entries.
                return p != null && p.isShowing() && texts(p.getContentView()).equals(m[1]);
            });
            PopupWindow p = latestPopup();
            ((ViewGroup) p.getContentView()).getChildAt((int) m[2]).performClick();
            waitShows(main, R.id.refresh_rw_ccf, (List<?>) m[3]);
            // Picking an entry closes the popup.
            assertEquals(false, p.isShowing());
        }
        click(main, R.id.search_im_ccf);
        started(main, SearchActivity.class);
    }

    @Test
    public void clothesListTypes() {
        // Each row holds the type, id and title extras, the expected screen title and the expected
        // grid; only type 6 puts the keyword in its title.
        Object[][] types = {
                {"1", null, null, "人气", asList("碎花连衣裙", "真丝衬衫", "羊毛大衣", "晚礼服")},
                {"2", null, null, "上新", asList("真丝衬衫", "阔腿裤", "针织开衫", "牛仔外套", "亮片半身裙")},
                {"3", "2", "通勤", "通勤", asList("真丝衬衫", "阔腿裤", "羊毛大衣", "西装套裙")},
                {"4", "4", null, "人气推荐", asList("碎花连衣裙", "羊毛大衣", "晚礼服", "雪纺长裙", "亮片半身裙")},
                {"4", "5", null, "潮装扮", asList("真丝衬衫", "阔腿裤", "针织开衫", "牛仔外套", "西装套裙")},
                {"6", null, null, "裙", asList("碎花连衣裙", "雪纺长裙", "西装套裙", "亮片半身裙")}};
        for (Object[] t : types) {
            Intent intent = new Intent().putExtra("type", (String) t[0]).putExtra("id", (String) t[1])
                    .putExtra("title", (String) t[2]).putExtra("keyword", "裙");
            Activity list = launch(ClothesListActivity.class, intent);
            assertEquals(t[3], text(list, R.id.title_custom_title));
            waitShows(list, R.id.rv_clo_list_act, (List<?>) t[4]);
        }
        Activity all = launch(ClothesListActivity.class, new Intent().putExtra("type", "5"));
        assertEquals("综合搜索", text(all, R.id.title_custom_title));
        // Type 5 is the combined search, and it pages like the cloud grid.
        pages(all, R.id.rl_clo_list_act, R.id.rv_clo_list_act);
    }

    @Test
    public void searchPicksFilters() {
        Activity search = launch(SearchActivity.class, null);
        int[] fls = {R.id.type_fl_search_act, R.id.changhe_fl_search_act, R.id.style_fl_search_act,
                R.id.size_fl_search_act, R.id.stock_fl_search_act};
        // Tags load asynchronously, so the test first waits for the four categories.
        waitFor("categories", () -> texts(search.findViewById(fls[0])).size() == 4);
        List<String> tags = new ArrayList<>();
        for (int fl : fls) {
            tags.addAll(texts(search.findViewById(fl)));
        }
        assertEquals(asList("连衣裙", "上衣", "下装", "外套", "约会", "通勤", "派对", "度假", "甜美", "简约", "复古",
                "S", "M", "L", "XL", "有库存", "无库存", "所有"), tags);
        // Each pair is a tag layout index and a child index; occasion tag 0 is clicked twice,
        // which leaves no occasion selected.
        int[][] picks = {{0, 0}, {1, 0}, {1, 0}, {2, 0}, {3, 2}, {4, 0}};
        for (int[] p : picks) {
            ((ViewGroup) search.findViewById(fls[p[0]])).getChildAt(p[1]).performClick();
        }
        type(search, R.id.keyword_search_et_search_act, "裙");
        click(search, R.id.search_btn_search_act);
        Intent next = shadowOf(search).peekNextStartedActivity();
        // Type 5, category "1" from tag 0, an empty occasion after the double click, style "1",
        // size "L" from tag 2, stock "1" and the keyword.
        assertEquals("5|1||1|L|1|裙", String.join("|", next.getStringExtra("type"), next.getStringExtra("goods_rela"),
                next.getStringExtra("goods_occasion"), next.getStringExtra("goods_style"),
                next.getStringExtra("goods_size"), next.getStringExtra("stock"), next.getStringExtra("keyword")));
        Activity list = follow(search);
        waitShows(list, R.id.rv_clo_list_act, asList("碎花连衣裙", "雪纺长裙"));
    }

    @Test
    public void emptyAndFailedReplies() {
        // With no sizes on the server, opening the size menu gives a no-data toast instead of a
        // popup.
        shop.sizes.clear();
        Activity main = cloudTab();
        toast(main, R.id.chicun_tv_ccf, "没有数据");
        View pull = main.findViewById(R.id.refresh_view_ccf);
        ShopServer.stop();
        // An upward drag with the server stopped shows a failed-load footer and a network-error
        // toast; after a restart the same drag loads everything.
        drag(pull, -300);
        waitFor("load failed", () -> texts(pull).contains("加载失败"));
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        ShopServer.start();
        drag(pull, -300);
        waitShows(main, R.id.refresh_rw_ccf, ALL);
        // A keyword that matches nothing gives a no-data toast.
        launch(ClothesListActivity.class, new Intent().putExtra("type", "6").putExtra("keyword", "旗袍"));
        waitForToast("没有数据");
        Message reply = new Message();
        // handleErrorMessage is expected to return null and toast a failure for arg2 101 with an
        // empty body; the no-toast variant returns null for a body holding only a message.
        reply.arg2 = 101;
        reply.obj = "";
        assertNull(HttpHelper.handleErrorMessage(main, reply));
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
        reply.obj = "{\"message\":\"ok\"}";
        assertNull(HttpHelper.handleErrorMessageNoToast(main, reply));
    }

    private Activity cloudTab() {
        Activity main = main(1).get();
        // Opens main on tab 1 and waits for the first page.
        waitShows(main, R.id.refresh_rw_ccf, PAGE1);
        return main;
    }

    private void pages(Activity a, int layout, int grid) {
        View pull = a.findViewById(layout);
        waitShows(a, grid, PAGE1);
        drag(pull, -300);
        waitShows(a, grid, ALL);
        drag(pull, -300);
        waitFor("no more", () -> texts(pull).contains("没有更多了"));
        // Appends copies of the first three items, making 13. The next page starts at item 13, the
        // third copy, so only 阔腿裤 is added.
        shop.goods.addAll(shop.goods.subList(0, 3));
        drag(pull, -300);
        List<String> more = new ArrayList<>(ALL);
        more.add("阔腿裤");
        waitShows(a, grid, more);
        // Dragging down refreshes the grid back to the first page only.
        drag(pull, 300);
        waitShows(a, grid, PAGE1);
    }

    private static void waitShows(Activity a, int grid, List<?> names) {
        waitFor("grid " + names, () -> {
            ViewGroup rv = a.findViewById(grid);
            List<String> shown = new ArrayList<>();
            // rv may be null before the screen inflates, and then counts as an empty grid.
            for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
                shown.add(((TextView) rv.getChildAt(i).findViewById(R.id.title_item_rv_ccf)).getText().toString());
            }
            return shown.equals(names);
        });
    }
}
