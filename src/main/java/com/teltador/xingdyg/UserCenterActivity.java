/*
 * Shows and edits the signed-in user's profile: the name, the avatar, and a membership line.
 * onCreate injects the views, builds the title bar, the handler and the nickname popup, then
 * requests the profile. Replies come back to the same handler and are routed by msg.arg1: 100
 * fills the views from the shared data map, and 200 confirms a nickname change and requests the
 * profile again. An avatar change runs picker → onActivityResult → crop → onActivityResult →
 * saveUserImg. That last step rounds the image, writes it to a file, uploads it, and on success
 * requests the profile again.
 */
package com.teltador.xingdyg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltador.xingdyg.data.UserManager;
import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;
import com.teltador.xingdyg.http.URL;
import com.teltador.xingdyg.utils.CircleImageUtil;
import com.teltador.xingdyg.utils.DialogUtil;
import com.teltador.xingdyg.utils.GsonUtils;
import com.teltador.xingdyg.utils.ImageUtil;
import com.teltador.xingdyg.utils.KeyBoardUtils;
import com.teltador.xingdyg.utils.PopupWindowUtil;
import com.teltador.xingdyg.utils.S;
import com.teltador.xingdyg.utils.ScreenUtils;
import com.teltador.xingdyg.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人中心Activity
 */
@ContentView(R.layout.activity_user_center)
public class UserCenterActivity extends Activity {
    //个人信息
    private Map<String, Object> data;

    //标题栏
    @ViewInject(R.id.title_usercenter_activity)
    private View titleBar;
    //标题文字
    private TextView titleTV;
    private ImageView titleImg_left;
    private ImageView titleImg_right;

    //主View
    @ViewInject(R.id.view_usercenter_act)
    private View mainV;

    //获取图片的PopopWindow
    private PopupWindow getPhotoPW;
    //相册
    private Button galleryBut;
    //拍照
    private Button cameraBut;
    //取消
    private Button cancelBut;
    //请求码相册
    private static final int SELEC_PTHOTO_REQUEST_CODE = 900;
    //请求码裁剪
    private static final int CROP_PTHOTO_REQUEST_CODE = 901;
    //Handler常量
    private static final int SUCESS = 901, CANCEL = 902;
    //修改昵称PW
    private PopupWindow alterNickNamePW;
    //修改昵称
    private Button alterNickNameBut;
    /**
     * Text field inside the nickname popup; createAlterNamePW binds it and alterNickName reads it,
     * so it stays the same instance for the life of the Activity.
     */
    private EditText nickNameTVPW;

    /**
     * OnCreat
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before everything else: initTitle reads titleBar and the popups anchor to
        // mainV, and both are filled only by this injection.
        x.view().inject(this);
        setSystemBar();
        initTitle();
        // Runs before getData because the request is given the handler field; if the order were
        // swapped, the first reply would have no handler to reach.
        initHandler();
        // The nickname popup is built once here, so showAlterNamePW only has to show it and the
        // EditText keeps its text between openings.
        createAlterNamePW();
        getData();
    }

    /**
     * 请求数据
     */
    private void getData() {
        Map<String, String> data = new HashMap<>();
        // Sends an empty parameter map; the tag 100 is what later lets handleMessage send the
        // reply to the profile branch.
        HttpHelper.postRequest(this, "http://www.service.example/api/my/user_info", data, handler, 100, 1);
    }

    /**
     * 初始化handler
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A null result from the helper skips both branches, so an error reply changes
                // neither the views nor the data field.
                ResposeModle resposeModle = HttpHelper.handleErrorMessage(getBaseContext(), msg);
                if (resposeModle != null) {
                    if (msg.arg1 == 100) {
                        try {
                            // Unchecked cast of the response payload. Any exception from the cast
                            // or from setData is swallowed, which leaves the screen showing its
                            // previous values.
                            data = (Map<String, Object>) resposeModle.getData();
                            setData();
                        } catch (Exception e) {
                        }
                    } else if (msg.arg1 == 200) {
                        ToastUtils.showShort(UserCenterActivity.this, resposeModle.getMessage());
                        // After a successful rename the whole profile is fetched again, so the
                        // shown name is the one the server returned.
                        getData();
                    }
                }
            }
        };
    }

    /**
     * Assigned only in initHandler; shared by the profile, nickname and avatar flows as the single
     * reply target.
     */
    private Handler handler;

    /**
     * 将数据加载到界面
     */
    private void setData() {
        try {
            // If the "image" key is missing, toString throws and the catch leaves the stored
            // avatar unchanged; the display call below copes with null through Objects.toString.
            UserManager.saveUserInfo("user_img", data.get("image").toString());
        } catch (Exception e) {

        }
        //用户头像
        ImageLoader.getInstance().displayImage(Objects.toString(data.get("image"), ""), new ImageViewAware(userImgIV),
                S.imageladerCircleOptionsBuilder
                        .showImageOnFail(R.drawable.tab4_selected)
                        .showImageForEmptyUri(R.drawable.tab4_selected)
                        .build());
        //昵称
        if (TextUtils.isEmpty(Objects.toString(data.get("nickname"), ""))) {
            // Objects.toString turns a missing or null nickname into "", so both cases show the
            // placeholder and nothing is saved.
            nickNameTV.setText("未设置");
        } else {
            // Only a non-empty nickname reaches here, so the toString calls below do not see null.
            nickNameTV.setText(data.get("nickname").toString());
            try {
                UserManager.saveUserInfo("user_nick_name", data.get("nickname").toString());
            } catch (Exception e) {

            }
        }
        //加入会员时间和级别
        if (UserManager.getUserInfo("user_level").equals(0)) {
            //非会员
            timeJoinMembTV.setText("未开通");
        } else {
            //会员
            if (TextUtils.isEmpty(Objects.toString(data.get("over_time"), ""))) {
                // A member whose over_time is missing or empty is shown the same as a non-member.
                timeJoinMembTV.setText("未开通");
            } else {
                // The over_time value is shown exactly as the server sent it, with no date
                // formatting.
                timeJoinMembTV.setText(data.get("over_time").toString());
            }
        }
    }

    //获取界面--------------
    //用户头像
    @ViewInject(R.id.userimg_iv_usercenter_activity)
    private ImageView userImgIV;
    //昵称
    @ViewInject(R.id.nickname_tv_usercenter_activity)
    private TextView nickNameTV;
    //加入时间和级别
    @ViewInject(R.id.time_joinmemb_tv_usercenter_activity)
    private TextView timeJoinMembTV;
    //--------------------------

    /**
     * 标题初始化
     */
    private void initTitle() {
        //标题左边图标
        titleImg_left = (ImageView) titleBar.findViewById(R.id.leftimg_custom_title);
        titleImg_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left title icon works as the back button and simply closes this screen.
                finish();
            }
        });
        titleImg_left.setVisibility(View.VISIBLE);
        //标题右图标
        titleImg_right = (ImageView) titleBar.findViewById(R.id.rightimg_custom_title);
        // The right title icon is hidden because this screen has no right-hand action.
        titleImg_right.setVisibility(View.GONE);
        //标题文字
        titleTV = (TextView) titleBar.findViewById(R.id.title_custom_title);
        titleTV.setText("个人中心");
    }

    /**
     * 选择头像POPWINDOW
     */
    private void showGetPhotoPW() {
        // Dims the window to 0.7 before the popup shows; the dismiss listener set below brings it
        // back to 1, so every way of closing the popup restores the screen.
        PopupWindowUtil.setWindowAlphaHaveAnim(getWindow(), 0.7f, 25, 0.05f);
        // The popup is built on first use and reused later, so the listeners are attached only
        // once.
        if (getPhotoPW == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_pw_select_userimg, null);
            //相册
            galleryBut = (Button) view.findViewById(R.id.gallery_but_select_uesrimg_pw);
            //拍照
            cameraBut = (Button) view.findViewById(R.id.camera_but_select_uesrimg_pw);
            //取消
            cancelBut = (Button) view.findViewById(R.id.cancel_but_select_uesrimg_pw);
            //相册点击事件
            galleryBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any value other than 1 picks the gallery branch of getPhoto; 2 is just that
                    // choice.
                    getPhoto(2);
                    getPhotoPW.dismiss();
                }
            });
            //拍照点击事件
            cameraBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Camera branch; the popup is dismissed right after the intent starts, and
                    // dismissing runs the alpha restore.
                    getPhoto(1);
                    getPhotoPW.dismiss();
                }
            });
            //取消事件
            cancelBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPhotoPW.dismiss();
                }
            });
            //根据View创建PopupWindow
            getPhotoPW = PopupWindowUtil.getPopWindow(view, this, (int) (ScreenUtils.getScreenWidth(this) * 0.8),
                    ViewGroup.LayoutParams.WRAP_CONTENT, true, R.drawable.no_bg,
                    true, true, R.style.PopupAnimation);
            // A single dismiss listener covers the three buttons and taps outside the popup alike.
            getPhotoPW.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    PopupWindowUtil.setWindowAlphaHaveAnim(getWindow(), 1f, 25, 0.05f);
                }
            });
            getPhotoPW.showAtLocation(mainV, Gravity.CENTER, 0, 0);
        } else {
            // Later openings reuse the cached popup and its buttons.
            getPhotoPW.showAtLocation(mainV, Gravity.CENTER, 0, 0);
        }
    }

    //--------------事件监听---------------
    @Event({R.id.userimg_view_usercenter_activity, R.id.nickname_view_usercenter_activity,
            R.id.address_view_usercenter_activity, R.id.bodyinfo_view_usercenter_activity})
    private void OnMenuClick(View view) {
        // xUtils sends clicks from the four view ids in the @Event annotation here; any other id
        // falls through with no effect.
        switch (view.getId()) {
            //头像
            case R.id.userimg_view_usercenter_activity:
                showGetPhotoPW();
                break;
            //修改昵称
            case R.id.nickname_view_usercenter_activity:
                showAlterNamePW();
                break;
            //收货地址
            case R.id.address_view_usercenter_activity:
                // Request code 0 makes the local startActivity helper use a plain start, so no
                // result comes back to onActivityResult.
                startActivity(UserAddressActivity.class, 0);
                break;
            //身体信息
            case R.id.bodyinfo_view_usercenter_activity:
                startActivity(BodyInfoActivity.class, 0);
                break;
        }
    }
    //-------------------------

    /**
     * Activity跳转
     *
     * @param activityClass 要跳转的Class
     * @param requestCode   请求码
     */
    private void startActivity(Class activityClass, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, activityClass);
        // A positive code such as 900 starts for a result; 0 or a negative code starts with no
        // result expected.
        if (requestCode > 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }


    /**
     * 获取图片
     *
     * @param photoType 1为拍照,其他为相册
     */
    private void getPhoto(int photoType) {
        // Both branches use the same request code, so onActivityResult handles a camera photo and
        // a gallery pick in one case.
        if (photoType == 1) {
            //通过照相获取
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(camera, SELEC_PTHOTO_REQUEST_CODE);
        } else {
            //通过相册获取
            Intent local = new Intent();
            local.setType("image/*");
            local.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(local, SELEC_PTHOTO_REQUEST_CODE);
        }
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void cropPhotoZoom(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The aspect 1:1 and 320×320 output ask for a square avatar. return-data asks for the
        // cropped bitmap inline under the "data" extra, which is where the CROP case reads it.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_PTHOTO_REQUEST_CODE);
    }

    /**
     * 接受activity返回结果方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 如果未获取成功则不处理
        if (resultCode != RESULT_CANCELED && data != null) {
            // Cancelled results and results with no intent are dropped, so the user can back out
            // at any step with no side effects.
            switch (requestCode) {
                // 拍照或从相册获取
                case SELEC_PTHOTO_REQUEST_CODE:
                    Log.e("userimg", "onActivityResult: " + data.getData());
                    // A gallery pick arrives as a Uri and goes straight to cropping. A camera
                    // capture without an output Uri carries a bitmap in the "data" extra instead.
                    if (data.getData() != null) {
                        cropPhotoZoom(data.getData());
                    } else if (data.getExtras() != null) {
                        Bitmap photo = (Bitmap) data.getExtras().getParcelable("data");
                        // The camera bitmap is written into the media store to get a content Uri
                        // the crop intent can open. A null return means the insert failed, and the
                        // user gets the retry toast.
                        String img = MediaStore.Images.Media.insertImage(getContentResolver(), photo, null, null);
                        if (img != null) {
                            cropPhotoZoom(Uri.parse(img));
                        } else {
                            ToastUtils.showShort(UserCenterActivity.this, "头像数据异常,请重试");
                        }
                    }
                    break;
                case CROP_PTHOTO_REQUEST_CODE:
                    // 从剪切图片返回的数据
                    if (data.getExtras() != null) {
                        // The cropped square bitmap is taken from the extras and handed to the
                        // upload.
                        Bitmap bitmap = data.getExtras().getParcelable("data");
                        saveUserImg(bitmap);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 上传头像
     */
    private void saveUserImg(Bitmap bitmap) {
        // The loading dialog is dismissed on every path below: the missing-file check, the network
        // failure, and both success outcomes.
        DialogUtil.createLoadingDialog(this, "").show();
        // The image is rounded before display and before saving, so the file that is uploaded is
        // the rounded version.
        bitmap = CircleImageUtil.toRoundBitmap(bitmap);
        userImgIV.setImageBitmap(bitmap);
        String path = ImageUtil.savePhotoToSDCard(bitmap, S.ALBUM_PATH, "userimg");
        File imgFile = new File(path);
        // The saved path is checked on disk; if the file is missing, the upload is skipped and the
        // dialog is closed at once.
        if (!imgFile.exists()) {
            DialogUtil.cancleLoadingDialog();
            ToastUtils.showShort(UserCenterActivity.this, "头像数据异常,请重试");
        } else {
            RequestParams params = new RequestParams();
            // The multipart form carries the stored user id as usid and the image file as imgfile.
            params.put("usid", UserManager.getUserInfo("user_id"));
            try {
                params.put("imgfile", imgFile);
            } catch (FileNotFoundException e) {
                ToastUtils.showShort(UserCenterActivity.this, "头像数据异常,请重试");
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(URL.ALTER_IMG, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    DialogUtil.cancleLoadingDialog();
                    ToastUtils.showShort(UserCenterActivity.this, "网络错误");
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    ResposeModle resposeModle = GsonUtils.getGson().fromJson(s, ResposeModle.class);
                    // Only a parsed reply whose flag equals "success" counts as done; a reply that
                    // fails to parse or has any other flag shows the server's message or a generic
                    // failure text.
                    if (resposeModle != null && "success".equals(resposeModle.getFlag())) {
                        ToastUtils.showShort(UserCenterActivity.this, "修改成功");
                        DialogUtil.cancleLoadingDialog();
                        // A successful upload requests the profile again so the shown avatar and
                        // the cached user_img match the server.
                        getData();
                    } else {
                        DialogUtil.cancleLoadingDialog();
                        ToastUtils.showShort(UserCenterActivity.this, resposeModle == null ? "获取数据失败" : resposeModle.getMessage());
                    }
                }
            });
        }
    }

    //设置系统状态栏透明
    private void setSystemBar() {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices get the tint manager
        // alone.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // Colours the status and navigation bars, which the tint manager enabled just above.
        tintManager.setTintColor(Color.parseColor("#F35C85"));// 根据自己的应用情况自己选择合适的颜色
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit and leaves the other window flags as
            // they were.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 创建修改昵称PW
     */
    private void createAlterNamePW() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_alter_nickname, null);
        // The popup layout uses the ids pay and money for the confirm button and the name field.
        alterNickNameBut = (Button) view.findViewById(R.id.pay);
        nickNameTVPW = (EditText) view.findViewById(R.id.money);

        alterNickNameBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyBoardUtils.closeKeybord(nickNameTVPW, UserCenterActivity.this);
                // An empty name is refused with a toast and the popup stays open; otherwise
                // alterNickName dismisses it and sends the request.
                if (TextUtils.isEmpty(nickNameTVPW.getText())) {
                    ToastUtils.showLong(UserCenterActivity.this, "昵称不能为空");
                } else {
                    alterNickName();
                }
            }
        });
        alterNickNamePW = PopupWindowUtil.getPopWindow(view, this, (int) (ScreenUtils.getScreenWidth(this) * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT, true, R.drawable.no_bg, true, true, R.style.PopupAnimation);
        alterNickNamePW.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity on dismiss, undoing the 0.5 dim applied in
                // showAlterNamePW.
                PopupWindowUtil.setWindowAlphaHaveAnim(getWindow(), 1f, 25, 0.1f);
            }
        });
    }

    /**
     * 修改昵称接口
     */
    private void alterNickName() {
        // The popup closes before the request is sent; the reply arrives under tag 200 and leads
        // to a profile refresh.
        alterNickNamePW.dismiss();
        Map<String, String> params = new HashMap<>();
        params.put("usernickname", nickNameTVPW.getText().toString());
        HttpHelper.postRequest(this, URL.ALTER_NICKNAME, params, handler, 200, 1);
    }

    /**
     * 展示修改昵称的PW
     */
    private void showAlterNamePW() {
        alterNickNamePW.showAtLocation(mainV, Gravity.CENTER, 0, 0);
        // The dim follows showAtLocation; its steps of 0.1 run faster than the 0.05 steps used by
        // the avatar popup.
        PopupWindowUtil.setWindowAlphaHaveAnim(getWindow(), 0.5f, 25, 0.1f);

    }
}
