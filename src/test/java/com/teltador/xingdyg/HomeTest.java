/*
 * Tests for the home and buyer-show tabs, the entries on the home tab, and the photo viewer
 * reached from a goods image. Navigation is checked on the started intents through next, which
 * matches the component and the exact set of string extras, in the order the activities were
 * started. Image loading is checked by reading one pixel, whose expected colour is derived from
 * the image URL by showsImage.
 */
package com.teltador.xingdyg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.teltador.xingdyg.viewflow.ViewFlow;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The home and buyer-show tabs, their entries, and the goods photo viewer. */
public class HomeTest extends ScreenTest {

    /**
     * The popular RecyclerView gets children only after the index data arrives, so this one wait
     * covers every home section read afterwards.
     */
    private static Activity home() {
        Activity main = main(0).get();
        RecyclerView popular = main.findViewById(R.id.renqi_rv_main_frg);
        waitFor("home data", () -> popular.getChildCount() > 0);
        return main;
    }

    /**
     * extras alternate key and value. Checking the bundle size against the number of pairs rejects
     * unexpected keys, and a null bundle counts as zero extras. getNextStartedActivity removes the
     * intent it returns, so each call must match the next activity started, in order.
     */
    private static void next(Activity from, Class<?> type, String... extras) {
        Intent next = started(from, type);
        assertEquals(extras.length / 2, next.getExtras() == null ? 0 : next.getExtras().size());
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], next.getStringExtra(extras[i]));
        }
    }

    private static void showsImage(ImageView view, Object url) {
        // The expected colour uses only the URL path, with scheme and host removed. For a path
        // whose hashCode is h, the colour is 0xFF000000 | h | 0x404040, so it is fully opaque and
        // every channel is at least 0x40. The same path under another host gives the same colour.
        int colour = 0xFF000000 | url.toString().replaceFirst("http://[^/]*", "").hashCode() | 0x404040;
        waitFor("image " + url, () -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1) == colour);
    }

    @Test
    public void homeShowsIndexData() {
        Activity main = home();
        ViewFlow banner = main.findViewById(R.id.viewflow_main_frg);
        View dots = main.findViewById(R.id.viewflowindic_main_frg);
        // Three slides give three indicator dots. The indicator's content width is 16 dp per dot,
        // 48 dp in all, checked within 1 px.
        assertEquals(3, banner.getViewsCount());
        assertEquals(3 * 16 * main.getResources().getDisplayMetrics().density,
                dots.getWidth() - dots.getPaddingLeft() - dots.getPaddingRight(), 1);
        // The banner advances on its own; waitFor moves the looper clock forward in 50 ms steps
        // until position 1 is selected.
        waitFor("banner advances", () -> banner.getSelectedItemPosition() == 1);
        assertEquals(Arrays.asList("约会", "通勤", "派对", "度假"), texts(main.findViewById(R.id.gridlist_main_frg)));
        showsImage(main.findViewById(R.id.img1_xinptj_main_frg), shop.themes.get(0).get("image"));
        showsImage(main.findViewById(R.id.img2_xinptj_main_frg), shop.themes.get(1).get("image"));
        // The texts alternate between goods name and like count for each of the four popular
        // items.
        assertEquals(Arrays.asList("碎花连衣裙", "12", "真丝衬衫", "8", "羊毛大衣", "20", "晚礼服", "15"),
                texts(main.findViewById(R.id.renqi_rv_main_frg)));
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        // Adds a fourth slide before the home screen loads, so banner position 3 exists and opens
        // this URL at the end of the test.
        shop.slides.add(Map.of("image", "http://www.shop.example/img/slide4.jpg"));
        Activity main = home();
        click(main, R.id.renqi_view_main_frg);
        next(main, ClothesListActivity.class, "type", "1");
        click(main, R.id.shangxin_view_main_frg);
        next(main, ClothesListActivity.class, "type", "2");
        click(main, R.id.leimu_view_main_frg);
        next(main, SearchActivity.class);
        click(main, R.id.kefu_view_main_frg);
        // The customer-service entry starts an ACTION_DIAL intent and not an app activity, so it
        // is read directly from the shadow rather than through next.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000-00000000", dial.getDataString());
        ((ViewGroup) main.findViewById(R.id.gridlist_main_frg)).getChildAt(1).performClick();
        // Grid child 1 sends type "3" together with the category id and title.
        next(main, ClothesListActivity.class, "type", "3", "id", "2", "title", "通勤");
        click(main, R.id.img2_xinptj_main_frg);
        next(main, ClothesListActivity.class, "type", "4", "id", "5");
        ViewFlow banner = main.findViewById(R.id.viewflow_main_frg);
        banner.getSelectedView().findViewById(R.id.imgView).performClick();
        Activity page = follow(main);
        assertEquals(BannerActivity.class, page.getClass());
        showsImage(page.findViewById(R.id.img), "http://www.banner.example/1.jpg");
        // Selects the added fourth slide (index 3); its page must show the new slide's image.
        banner.setSelection(3);
        banner.getSelectedView().findViewById(R.id.imgView).performClick();
        showsImage(follow(main).findViewById(R.id.img), "http://www.shop.example/img/slide4.jpg");
    }

    @Test
    public void keywordSearch() {
        Activity main = home();
        click(main, R.id.searchBtn_main_frg);
        // Searching with an empty keyword only toasts and starts nothing.
        assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
        EditText keyword = main.findViewById(R.id.keyword_search_et_main_frg);
        keyword.setText("衬衫");
        // The IME search action submits the search just as the button does, sending type "6" with
        // the keyword.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        next(main, ClothesListActivity.class, "type", "6", "keyword", "衬衫");
    }

    @Test
    public void messageAndWardrobeNeedLogin() {
        Activity main = home();
        for (int id : new int[]{R.id.msg_but_main_frg, R.id.my_clothes_but_main_frg}) {
            // Resetting before each click means the assertion reads the toast caused by this
            // click, not the one before.
            ShadowToast.reset();
            click(main, id);
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        login();
        click(main, R.id.msg_but_main_frg);
        next(main, MsgOrHelpActivity.class, "type", "1");
        click(main, R.id.my_clothes_but_main_frg);
        next(main, MyClothesActivity.class);
    }

    @Test
    public void buyerShowTab() {
        Activity main = main(2).get();
        waitFor("buyer show", () -> main.findViewById(R.id.viewflow_show_frg) != null);
        ViewGroup flow = main.findViewById(R.id.viewflow_show_frg);
        assertEquals(3, ((ViewFlow) flow).getViewsCount());
        for (int i = 0; i < 3; i++) {
            flow.getChildAt(i).findViewById(R.id.imgView).performClick();
            // Each of the three buyer-show banner images toasts its own index.
            assertEquals("" + i, ShadowToast.getTextOfLatestToast());
        }
        RecyclerView items = main.findViewById(R.id.rv_show_frg);
        // One header plus four items.
        assertEquals(1 + 4, items.getAdapter().getItemCount());
        View rl = main.findViewById(R.id.rl_show_frg);
        // Drags down to refresh and then up to load more; each time the list is scrolled to its
        // end and the test waits until it cannot scroll further.
        for (int dy : new int[]{600, -600}) {
            drag(rl, dy);
            items.scrollToPosition(4);
            waitFor("list end", () -> !items.canScrollVertically(1));
        }
        List<String> shown = texts(rl);
        // Neither the refreshing nor the loading text is still shown, so both the refresh and the
        // load have finished.
        assertFalse(shown.toString(), shown.contains("正在刷新") || shown.contains("正在加载"));
    }

    @Test
    public void goodsImageOpensPhotoShowAtItsIndex() {
        Activity main = home();
        ((ViewGroup) main.findViewById(R.id.renqi_rv_main_frg)).getChildAt(0)
                .findViewById(R.id.clothes_img_item_rv_ccf).performClick();
        Activity details = follow(main);
        ViewGroup flow = details.findViewById(R.id.vf_cd_act);
        waitFor("goods images", () -> flow.getChildCount() == 3);
        // Clicking the third image (index 2) must open the photo viewer at that same index,
        // showing the goods' third image.
        flow.getChildAt(2).performClick();
        Activity photos = follow(details);
        ViewFlow shown = photos.findViewById(R.id.viewflow_photo_show_act);
        assertEquals(2, shown.getSelectedItemPosition());
        showsImage((ImageView) shown.getSelectedView(), ((List<?>) shop.goods.get(0).get("images")).get(2));
    }
}
