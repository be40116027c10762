/*
 * Builds and shows a bottom share popup whose two buttons send either the recommend link or a QR
 * image of that link through WXUtil, with the first button passing false and the second true.
 * getLinkUrl adds the logged-in user's recommend code to baseUrl, and getSharedQR encodes that URL
 * with the app icon in the middle. Both show methods reuse one static popup, rebuild it only when
 * the caller's Context changes, rebind its listeners on every call, and dim the caller's Window to
 * 0.7 while the popup is open, restoring 1.0 when it is dismissed.
 */
package com.teltador.xingdyg.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.teltador.xingdyg.R;
import com.teltador.xingdyg.data.UserManager;
import com.teltador.xingdyg.utils.ImageUtil;
import com.teltador.xingdyg.utils.PopupWindowUtil;
import com.teltador.xingdyg.utils.QRCodeUtils;
import com.teltador.xingdyg.utils.ScreenUtils;
import com.teltador.xingdyg.utils.ToastUtils;
import com.teltador.xingdyg.wxapi.WXUtil;

/**
 * 分享
 */
public class ShareUtils {
	private static String baseUrl="http://www.shop.example/yimeng/user/recommend_register/recommend_code/";
	/**
	 * Shared by showLinkPW and showQRPW, so the buttons do whatever the most recent show call
	 * bound to them.
	 */
	private static PopupWindow shareLinkPW;

	/**
	 * The popup is full screen width and 40% of that width tall, so a 1080-pixel screen gives a
	 * 1080x432 popup.
	 */
	public static PopupWindow getSharePW(Context context, final Window window) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.item_pw_shared, null);
		PopupWindow popupWindow = PopupWindowUtil.getPopWindow(view,
				context,
				ScreenUtils.getScreenWidth(context),
				(int) (ScreenUtils.getScreenWidth(context) * 0.4),
				true,
				R.drawable.no_bg,
				true,
				true, R.style.PopupAnimation);
		return popupWindow;
	}

	public static void showLinkPW(View parentV, final Context context,
			final Window window) {
		// Compares Context identity, so a new Activity gets a popup inflated with its own Context,
		// while a repeat call from the same Context reuses the cached one.
		if (shareLinkPW == null || shareLinkPW.getContentView().getContext() != context) {
			shareLinkPW = getSharePW(context, window);
		}
		//微信
		ImageButton wxBut = (ImageButton) shareLinkPW.getContentView()
				.findViewById(R.id.wx_but);
		// Listeners are set again on every call so they capture this call's context, and the link
		// is built at click time so a login after showing is still applied.
		wxBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//点击微信分享链接
				WXUtil.shareWebPage(context, getLinkUrl(context), false, "星道衣橱",
						"注册送大礼");
			}
		});
		//朋友圈
		ImageButton pyqBut = (ImageButton) shareLinkPW.getContentView()
				.findViewById(R.id.pyq_but);
		pyqBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//点击朋友圈分享链接
				WXUtil.shareWebPage(context, getLinkUrl(context), true, "星道衣橱",
						"注册送大礼");
			}
		});
		
		// Restores full opacity with the same 25 ms, 0.05 step fade used for dimming.
		shareLinkPW.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if (window != null) {
					PopupWindowUtil.setWindowAlphaHaveAnim(window, 1.0f, 25, 0.05f);
				}
			}
		});
		// The fade toward 0.7 starts after showing, so with defaults it runs 1.0, 0.95 and so on
		// until it reaches 0.7.
		shareLinkPW.showAtLocation(parentV, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (window != null) {
				PopupWindowUtil.setWindowAlphaHaveAnim(window, 0.7f, 25, 0.05f);
			}
		
	}

	public static void showQRPW(View parentV, final Context context,
			final Window window) {
		if (shareLinkPW == null || shareLinkPW.getContentView().getContext() != context) {
			shareLinkPW = getSharePW(context, window);
		}
		//微信
		ImageButton wxBut = (ImageButton) shareLinkPW.getContentView()
				.findViewById(R.id.wx_but);
		wxBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The QR bitmap is regenerated on every click on the UI thread instead of being
				// cached.
				Bitmap bitmap =getSharedQR(context);
				// A null bitmap from generation or compression shows a toast instead of sharing.
				if(bitmap!=null)
					WXUtil.shareImg(context, bitmap, false);
				else
					ToastUtils.showShort(context, "二维码获取失败");
			}
		});
		//朋友圈
		ImageButton pyqBut = (ImageButton) shareLinkPW.getContentView()
				.findViewById(R.id.pyq_but);
		pyqBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bitmap bitmap =getSharedQR(context);
				if(bitmap!=null)
					WXUtil.shareImg(context, bitmap, true);
				else
					ToastUtils.showShort(context, "二维码获取失败");
			}
		});
		
		shareLinkPW.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if (window != null) {
					PopupWindowUtil.setWindowAlphaHaveAnim(window, 1.0f, 25, 0.05f);
				}
			}
		});
		
		shareLinkPW.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if (window != null) {
					PopupWindowUtil.setWindowAlphaHaveAnim(window, 1.0f, 25, 0.05f);
				}
			}
		});
		shareLinkPW.showAtLocation(parentV, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		if (window != null) {
			PopupWindowUtil.setWindowAlphaHaveAnim(window, 0.7f, 25, 0.05f);
		}
	}
	
	/**
	 * 获取二维码（内容为分享链接，中间带应用图标）
	 * @param context 上下文
	 * @return Bitmap
	 */
	public static Bitmap getSharedQR(Context context){
		// The cast requires app_strone to resolve to a bitmap-backed drawable, or a
		// ClassCastException is thrown.
		BitmapDrawable dr = (BitmapDrawable) context.getResources().getDrawable(
				R.drawable.app_strone);
		Bitmap appLoc = dr.getBitmap();
		
		// The side is two thirds of the screen width, so 1080 pixels gives 720, drawn black on
		// white.
		Bitmap qrBM = QRCodeUtils.getInstance().createQRCodeWithLogo(getLinkUrl(context), ScreenUtils.getScreenWidth(context)*2/3, appLoc, Color.BLACK, Color.WHITE);
		
		qrBM = ImageUtil.compressImage(qrBM);
		return qrBM;
	}

	/**
	 * 获取分享链接
	 * @return String
	 */
	public static String getLinkUrl(Context context){
		String url = baseUrl;
		// When no user is logged in, the bare baseUrl is shared with no recommend code.
		if(UserManager.isLogin())
			url += UserManager.getUserInfo("user_recommend_code");
		return url;
	}
}
