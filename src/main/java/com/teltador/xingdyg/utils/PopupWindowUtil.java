/*
 * Creates configured PopupWindows and sets or fades the alpha of the Window beneath them. The fade
 * runs on one static Timer and posts each step to a Handler, which applies it to the window
 * attributes. The current level is kept in static oldAlpha and the running task in fadeTask. Each
 * new fade cancels the previous one, so only one fade is active at a time across all windows.
 */
package com.teltador.xingdyg.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主要处理一些窗口事件
 */
public class PopupWindowUtil {
	/**
	 * Created lazily by initTimer and never cancelled, so its thread serves every later fade.
	 */
	private static Timer timer;
	private static TimerTask fadeTask;
	/**
	 * Updated on the Timer thread as each step is taken and reset from the window at the start of
	 * each fade.
	 */
	private static float oldAlpha = 0.0f;

	/**
	 * 获取 popupWindow对象
	 * 
	 * @param contentView
	 *            内容界面
	 * @param context
	 *            上下文的引用
	 */
	public static PopupWindow getPopWindow(View contentView, Context context,
			int contentViewWidth, int contentViewheight, boolean isFocus,
			int backgroundId, boolean touchable, boolean outsideTouchable,
			int animStyle) {
		PopupWindow popupWindow = new PopupWindow(contentView,
				contentViewWidth, contentViewheight,
				isFocus);
		// 必须给PopupWindow设置一个背景
		popupWindow
				.setBackgroundDrawable(context.getResources().getDrawable(backgroundId));
		// When touchable is false, the popup's content does not receive touch events.
		popupWindow.setTouchable(touchable);
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(outsideTouchable);
		// 给popupWindow添加一个动画式样
		popupWindow.setAnimationStyle(animStyle);
		return popupWindow;
	}

	/**
	 * 设置popupWindow之下的界面的背景透明度
	 * 
	 * @param alphaNumb
	 */
	public static void setWindowAlpha(Window window, float alphaNumb) {
		// 获取界面的属性（透明度）
		WindowManager.LayoutParams params = window.getAttributes();
		// 设置并添加窗口的状态
		params.alpha = alphaNumb;
		// 将状态（属性参数）设置给窗口
		window.setAttributes(params);
	}

	/**
	 * 设置popupWindow之下的界面的背景透明度 并且有动画效果
	 * 
	 * @param alphaNumb
	 */
	public static void setWindowAlphaHaveAnim(final Window window,
			final float alphaNumb, int time, final float changeSize) {
		initTimer();
		// 获取界面的属性（透明度）
		final WindowManager.LayoutParams params = window.getAttributes();
		// The fade starts from the window's actual alpha, not from the last target, so it works
		// even after setWindowAlpha changed it.
		oldAlpha = params.alpha;
		// The no-argument Handler binds to the calling thread's Looper, so this method must be
		// called on a thread that has one, normally the UI thread, where setAttributes then runs.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				params.alpha = (Float) msg.obj;
				// 将状态（属性参数）设置给窗口
				window.setAttributes(params);
			}
		};

		// Stops an unfinished fade so two tasks cannot both step oldAlpha toward different
		// targets.
		if (fadeTask != null) {
			fadeTask.cancel();
		}
		// When the target already equals the current alpha, nothing is scheduled.
		if (oldAlpha != alphaNumb) {
			if (oldAlpha > alphaNumb) {
				timer.schedule(fadeTask = new TimerTask() {

					@Override
					public void run() {
						Message msg = new Message();
						// The last step jumps to the exact target. From 1.0 to 0.7 in steps of
						// 0.05 this takes about six ticks of 25 ms, about 150 ms.
						if (oldAlpha - changeSize <= alphaNumb) {
							msg.obj = alphaNumb;
							handler.sendMessage(msg);
							cancel();
						} else {
							oldAlpha = oldAlpha - changeSize;
							msg.obj = oldAlpha;
							handler.sendMessage(msg);
						}
					}
				}, time, time);
			} else {
				timer.schedule(fadeTask = new TimerTask() {

					@Override
					public void run() {
						Message msg = new Message();
						// This is the mirror of the fade-out branch: it clamps to the target once
						// the next step would reach or pass it.
						if (oldAlpha + changeSize >= alphaNumb) {
							msg.obj = alphaNumb;
							handler.sendMessage(msg);
							cancel();
						} else {
							oldAlpha = oldAlpha + changeSize;
							msg.obj = oldAlpha;
							handler.sendMessage(msg);
						}
					}
				}, time, time);
			}
		}

	}

	private static void initTimer() {
		if (timer == null) {
			timer = new Timer();
		}
	}
}
