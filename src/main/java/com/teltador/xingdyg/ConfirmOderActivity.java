/*
 * Loads the order summary from CONFIRM_ORDER and shows the delivery address, a horizontal strip of
 * the ordered items, and the total count and price. Submitting posts the chosen address id to
 * SUBMIT_ORDER. Both requests reply to the same Handler and are told apart by msg.arg1: 100 for
 * loading and 200 for submitting. The address id comes from the summary, or from
 * UserAddressActivity through onActivityResult, and submitting is refused while it is empty.
 */
package com.teltador.xingdyg;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;
import com.teltador.xingdyg.http.URL;
import com.teltador.xingdyg.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.yzl.adapterandautolayout.CommonAdapter;
import com.yzl.adapterandautolayout.ViewHolder;
import com.zhy.autolayout.AutoLayoutActivity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_confirm_oder)
public class ConfirmOderActivity extends AutoLayoutActivity {

    /**标题栏*/
    @ViewInject(R.id.title_confirm_order_act)
    private View titleBar ;
    private ImageView titleImg_left ;
    private ImageView titleImg_right ;
    private TextView titleTV ;

    @ViewInject(R.id.receive_name_confrimorder_act)
    private TextView reName ;
    @ViewInject(R.id.receive_phone_confrimorder_act)
    private TextView rePhone ;
    @ViewInject(R.id.receive_address_confrimorder_act)
    private TextView reAddress ;
    @ViewInject(R.id.rv_confirm_order_act)
    private RecyclerView rv ;
    @ViewInject(R.id.total_numb_confirm_order_act)
    private TextView numbTV ;
    @ViewInject(R.id.total_price_confirm_order_act)
    private TextView privceTV ;
    @ViewInject(R.id.pay_confirm_order_act)
    private TextView payTV ;
    @ViewInject(R.id.submit_but_confirm_order_act)
    private TextView subBut ;

    private Handler handler ;
    /**
     * Empty until an address arrives, and submitOrder checks this before sending.
     */
    private String addressID = "";
    /**
     * The parsed summary; setDataToView reads its "address", "list", "num" and "price" entries.
     */
    private Map<String ,Object> data ;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection binds the views and the @Event methods, so it must come before any view is
        // touched.
        x.view().inject(this);
        setSystemBar();
        initView();
        initTitle();
        // The handler is created before getData sends the first request that uses it.
        initHandler();
        getData();
    }

    private void initView(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Items are laid out side by side and scroll sideways.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(linearLayoutManager);
    }

    private void initHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // A null model means the reply was rejected, and then neither branch runs.
                ResposeModle modle = HttpHelper.handleErrorMessage(ConfirmOderActivity.this , msg);
                if (modle != null ){
                    if (msg.arg1 == 100){
                        try {
                            // If the payload is not a map, data becomes null and setDataToView
                            // shows the failure toast.
                            data = (Map<String, Object>) modle.getData();
                        }catch (Exception e){
                            data = null ;
                        }finally {
                            setDataToView();
                        }
                    }
                    if (msg.arg1 == 200){
                        // After a successful submit the server's message is shown and the screen
                        // closes.
                        ToastUtils.showShort(ConfirmOderActivity.this , modle.getMessage());
                        finish();
                    }
                }
            }


        };

    }

    private void setDataToView(){
        if (data == null ){
            ToastUtils.showShort(this , "数据获取失败");
        }else{
            setAddress();
            // The "list" entry holds one map per ordered item, with size, num and image.
            final List<Map<String , Object>> cData = (List<Map<String, Object>>) data.get("list");
            rv.setAdapter(new CommonAdapter<Map<String, Object>>(this , R.layout.item_rv_confirm_oder , cData) {
                @Override
                protected void convert(ViewHolder holder, Map<String, Object> stringObjectMap, int position) {
                    holder.setText(R.id.size ,"尺寸: "+ cData.get(position).get("size").toString() );
                    // The code expects numeric JSON values as Double; the count is truncated for
                    // display, so 2.0 shows as 2.
                    Double numb = (Double) cData.get(position).get("num");
                    holder.setText(R.id.numb , "数量: "+(numb.intValue()));
                    ImageView iv = holder.getView(R.id.img);
                    // Images load asynchronously through the shared ImageLoader instance into the
                    // holder's ImageView.
                    ImageLoader.getInstance().displayImage(cData.get(position).get("image").toString(), new ImageViewAware(iv));
                }
            });
            // The count is truncated too; the price keeps its cents, so 199.9 shows "199.9".
            Double num = (Double) data.get("num") ;
            Double price = (Double) data.get("price");
            // The pattern drops trailing zeros, so 120.0 shows "120" and 35.5 shows "35.5".
            privceTV.setText(new DecimalFormat("0.##").format(price));
            numbTV.setText(num.intValue()+"");
        }
    }

    private void setAddress(){
        Map<String ,String > adressData =null ;
        try {
            // A cast failure leaves adressData null, and the fields then keep their layout text.
            adressData = (Map<String, String>) data.get("address");
        }catch (Exception e){
        }
        if (adressData != null){
            reName. setText(adressData.get("name"));
            rePhone. setText(adressData.get("mobile"));
            reAddress.setText(adressData.get("province")+adressData.get("address"));
            // Taking the id here lets an order be submitted straight away with the default
            // address.
            addressID = adressData.get("id");

        }
    }

    private void getData(){
        HttpHelper.postRequest(this , URL.CONFIRM_ORDER , null , handler , 100 , 1);
    }


    @Event(value = R.id.more_address_confirm_order_act)
    private void moreAddress(View view){
        Intent intent = new Intent() ;
        intent.setClass(this , UserAddressActivity.class );
        intent.putExtra("type" , 2);
        // Type 2 is passed as an extra to UserAddressActivity; the result comes back under request
        // code 100.
        startActivityForResult(intent , 100);
    }

    @Event(value = R.id.submit_but_confirm_order_act)
    private void submitOrder(View view){
        // This guard stops the submit request while no address id is known.
        if (TextUtils.isEmpty(addressID)){
            ToastUtils.showShort(this , "请先选择收货地址");
        }else {
            Map<String ,String> httpData = new HashMap<>();
            httpData.put("address_id" , addressID);
            // Code 200 routes the reply to the branch that shows the message and closes the
            // screen.
            HttpHelper.postRequest(this , URL.SUBMIT_ORDER , httpData , handler , 200 , 1);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 101 from the address picker is used; any other result leaves the
        // current address alone.
        if (requestCode == 100 && resultCode == 101){
            addressID = data.getExtras().getString("addressid") ;
            reName. setText(data.getExtras().getString("name"));
            rePhone. setText(data.getExtras().getString("phone"));
            // The displayed line joins the region text and the street address with no separator.
            reAddress.setText(data.getExtras().getString("province_city_areaname")+data.getExtras().getString("address"));

        }
    }

    //-----------------------初始化标题栏
    private void initTitle(){
        titleImg_left = (ImageView)titleBar.findViewById(R.id.leftimg_custom_title);
        titleImg_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleImg_left.setVisibility(View.VISIBLE);
        titleImg_right = (ImageView)titleBar.findViewById(R.id.rightimg_custom_title);
        titleImg_right.setVisibility(View.GONE);
        titleTV = (TextView)titleBar.findViewById(R.id.title_custom_title);
        titleTV.setText("填写地址");
    }

    private void setSystemBar(){
        // The translucent status flag needs API 19, so older devices get only the tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#F35C85"));
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Only this bit is changed; the window's other flags are kept.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
