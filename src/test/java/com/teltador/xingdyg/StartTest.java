/*
 * Builds MainActivity straight from the launcher intent so the test can follow the start page it
 * opens and wait for that page to finish. It then checks the four tab labels, the selected tab's
 * colour and icon, and that the first Back press only shows a toast.
 */
package com.teltador.xingdyg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher opens MainActivity, the start page closes, the tabs switch, Back toasts. */
public class StartTest extends ScreenTest {

    @Test
    public void startsWithStartPageAndFourTabs() {
        // Resolves the launcher intent from the manifest by package name.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.teltador.xingdyg");
        Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Taking this intent through follow removes it, so main's later started activities are not
        // mixed up with the start page.
        Activity start = follow(main);
        assertTrue(start instanceof StartPageActivity);
        waitFor("start page closed", start::isFinishing);

        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        assertEquals(4, tabs.getTabWidget().getChildCount());
        String[] names = {"主页", "云衣服", "买家秀", "账户"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], label(tabs, i).getText().toString());
        }
        tabs.setCurrentTab(1);
        // The selected tab's label uses title_color and the others do not; icons are compared by
        // the resource ids they were created from.
        int pink = main.getResources().getColor(R.color.title_color);
        assertEquals(pink, label(tabs, 1).getCurrentTextColor());
        assertTrue(pink != label(tabs, 0).getCurrentTextColor());
        assertEquals(R.drawable.tab2_selected, iconOf(tabs, 1));
        assertEquals(R.drawable.tab1_noselected, iconOf(tabs, 0));

        // The first Back press shows the exit prompt, and the activity must keep running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForToast("再按一次退出程序");
        assertTrue(!main.isFinishing());
    }

    private static TextView label(FragmentTabHost tabs, int i) {
        return tabs.getTabWidget().getChildAt(i).findViewById(R.id.textview_main_tabmenu);
    }

    private static int iconOf(FragmentTabHost tabs, int i) {
        // Robolectric's drawable shadow records the resource id each drawable was loaded from;
        // that id is returned for comparison.
        ImageView icon = tabs.getTabWidget().getChildAt(i).findViewById(R.id.imageview_main_tabmenu);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
