/*
 * Hosts the app's four bottom tabs in a FragmentTabHost. Each tab pairs a label, a selected icon,
 * an unselected icon and a fragment class taken from parallel arrays at the same index. onCreate
 * tints the bars, builds the tabs and then opens StartPageActivity on top. Tab changes go through
 * OnTabChangedListener to updateTab, which restyles every indicator. Back presses are caught by
 * onKeyDown and routed to exitBy2Click, which needs a second press within two seconds to end the
 * process.
 */
package com.teltador.xingdyg;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.teltador.xingdyg.fragment.AccountFragment;
import com.teltador.xingdyg.fragment.CloudClothesFragment;
import com.teltador.xingdyg.fragment.MainFragment;
import com.teltador.xingdyg.fragment.ShowFragment;
import com.teltador.xingdyg.utils.ToastUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity {

    private FragmentTabHost myTabtHost;

    private LayoutInflater layoutInflater;

    // 是否已按过一次返回键
    private boolean isExit;

    /**
     * These four arrays are parallel: index i gives tab i's tag and label, selected icon,
     * unselected icon and fragment. They must stay in the same order, and each must hold at least
     * fragments.length entries.
     */
    private String[] menuName = {"主页","云衣服","买家秀","账户"};
    private int[] menuImgs_Select = {R.drawable.tab1_selected,R.drawable.tab2_selected,R.drawable.person_show_selected,R.drawable.tab4_selected};
    private int[] menuImgs_no_Select = {R.drawable.tab1_noselected,R.drawable.tab2_noselected,R.drawable.person_show,R.drawable.tab4_noselected};
    private Class[] fragments = {MainFragment.class,CloudClothesFragment.class,ShowFragment.class,AccountFragment.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Below API 19 setTranslucentStatus is skipped entirely, so the bar tinting inside it is
        // skipped too.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        initView();
        // Started after the tabs are built, so the tab screen sits beneath the start page on the
        // back stack.
        openStartPage();
    }

    /**
     * 打开启动页
     */
    private void openStartPage() {
        Intent intent = new Intent();
        intent.setClass(this, StartPageActivity.class);
        startActivity(intent);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
        // Here the tint manager lives inside the flag method, unlike the other screens, so it runs
        // only when the API check above passes.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#F35C85"));
    }

    /**
     * 初始化底部菜单
     */
    private void initView() {
        isExit = false;
        layoutInflater = LayoutInflater.from(this);
        myTabtHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before any addTab. Tab fragments are swapped into the
        // fragment_main_activity container.
        myTabtHost.setup(this, getSupportFragmentManager(), R.id.fragment_main_activity);
        // Removes the separators drawn between tab indicators.
        myTabtHost.getTabWidget().setDividerDrawable(null);
        myTabtHost.setOnTabChangedListener(new OnTabChangedListener());
        int count = fragments.length;
        for (int i = 0; i < count; i++) {
            // The menu label doubles as the tab tag, which is the tabId later passed to
            // onTabChanged.
            TabHost.TabSpec tabSpec = myTabtHost.newTabSpec(menuName[i]).setIndicator(getTabItemView(i));
            myTabtHost.addTab(tabSpec, fragments[i], null);
        }
    }

    /**
     * 更新选中菜单的图标和文字颜色
     */
    private void updateTab(FragmentTabHost tabHost) {
        // Walks every indicator. The current tab gets its selected icon and title_color, and every
        // other tab gets its unselected icon and dark gray text. The text size is set to 12 for
        // all.
        int selectTabIndex = tabHost.getCurrentTab();
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View view = tabHost.getTabWidget().getChildAt(i);
            TextView tv = (TextView) view.findViewById(R.id.textview_main_tabmenu);
            ImageView imgV = (ImageView) view.findViewById(R.id.imageview_main_tabmenu);
            tv.setTextSize(12.0F);
            if (selectTabIndex == i) {
                imgV.setImageDrawable(getApplication().getResources().getDrawable(menuImgs_Select[i]));
                tv.setTextColor(getResources().getColor(R.color.title_color));
            } else {
                tv.setTextColor(getResources().getColorStateList(android.R.color.darker_gray));
                imgV.setImageDrawable(getApplication().getResources().getDrawable(menuImgs_no_Select[i]));
            }
        }
    }

    private View getTabItemView(int index) {
        // Each indicator is inflated with its unselected icon; updateTab swaps in the selected
        // one.
        View view = layoutInflater.inflate(R.layout.tabhost_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview_main_tabmenu);
        imageView.setImageResource(menuImgs_no_Select[index]);
        TextView textView = (TextView) view.findViewById(R.id.textview_main_tabmenu);
        textView.setText(menuName[index]);
        return view;
    }

    /**
     * Back is routed to exitBy2Click. super.onKeyDown is not called for any key, and false is
     * returned every time.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * 两秒内连按两次返回键退出
     */
    public void exitBy2Click() {
        // The first press sets isExit, shows a toast and schedules a Timer that clears the flag
        // after 2000 ms. A press while the flag is still set finishes the activity and calls
        // System.exit(0). For example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5
        // s only toast twice.
        if (!isExit) {
            isExit = true;
            ToastUtils.showShort(this, "再按一次退出程序");
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread. Cancelling afterwards lets that thread end.
                    isExit = false;
                    tExit.cancel();
                }
            }, 2000L);
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    class OnTabChangedListener implements TabHost.OnTabChangeListener {
        @Override
        public void onTabChanged(String tabId) {
            // Re-selects the tab just reported by its tag, then restyles all indicators to match.
            myTabtHost.setCurrentTabByTag(tabId);
            System.out.println("tabid " + tabId);
            System.out.println("curreny after: " + myTabtHost.getCurrentTabTag());
            updateTab(myTabtHost);
        }
    }
}
