/*
 * Adapter for a ListView of addresses held as string maps; each row shows the recipient name and
 * the region plus street address. The delete icon posts the row's id and drops the row from the
 * shared list when a response model comes back. A tap on the row either opens
 * AddOrAlterAddressActivity to edit it (type 1) or, for any other type, sends the address fields
 * packed in an Intent to the handler given to the constructor as message 500. The list is the
 * caller's own object, so removals show up there too.
 */
package com.teltador.xingdyg.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltador.xingdyg.AddOrAlterAddressActivity;
import com.teltador.xingdyg.R;
import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AddressListAdapter extends BaseAdapter {
    private Handler handler;
    private List<Map<String,String>> data;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Reassigned on every getView call, so it only refers to the holder of the row bound last.
     */
    public ViewHolder holder;
    /**
     * Chooses the row-click branch in getView; the first two constructors leave it 0, and handler
     * is set only by the four-argument one.
     */
    private int type;

    public AddressListAdapter(Context context,List<Map<String,String>> data){
        this.context = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
    }

    public AddressListAdapter(Context context,List<Map<String,String>> data,int type){
        this.context = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
        this.type = type;
    }


    public AddressListAdapter(Context context,List<Map<String,String>> data,int type,Handler handler){
        this.context = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
        this.type = type;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift when rows are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder = null;
        // Views are recycled: a new row is inflated, its holder fields are injected by xUtils and
        // the holder is stored as the view's tag, while a reused view just returns its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_address_listview, null);
            holder = new ViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Map<String, String> item = data.get(position);
        holder.nameTV.setText(item.get("addresseename"));
        // Region and street are joined with no separator; a missing value is concatenated as the
        // text null.
        holder.detailsAddressTV.setText(item.get("province_city_areaname")+item.get("address"));
        // Listeners are set on every bind because a recycled row may now show another position;
        // item is captured so the delete removes the object shown here.
        holder.deleteIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String url = "http://shop.example/app/my/user_address_del";
                final Map<String, String> httpData = new HashMap<String, String>();
                httpData.put("id", data.get(position).get("id").toString());
                // Each delete gets its own handler. On a non-null response this row's item is
                // removed from the shared list and redrawn, and on failure the list is left as it
                // is.
                HttpHelper.postRequest(context, url, httpData, new Handler(){
                    public void handleMessage(Message msg){
                        ResposeModle resposeModle = HttpHelper.handleErrorMessage(context,msg);
                        if(resposeModle != null){
                            data.remove(item);
                            notifyDataSetChanged();
                        }
                    }
                }, 100, 0);
            }
        });
        holder.addressV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // type 1 opens the edit screen with this row's fields, sending contactmobile as
                // phone and tag as 2. Any other type passes the same fields to the owner through
                // handler message 500, with the id under addressid.
                switch (type) {
                    case 1:
                        Intent intent = new Intent();
                        intent.setClass(context, AddOrAlterAddressActivity.class);
                        intent.putExtra("id", item.get("id"));
                        intent.putExtra("addresseename", item.get("addresseename"));
                        intent.putExtra("address", item.get("address"));
                        intent.putExtra("province_city_areaname", item.get("province_city_areaname"));
                        intent.putExtra("phone", item.get("contactmobile"));
                        intent.putExtra("tag", "2");
                        context.startActivity(intent);
                        break;
                    default:
                        Message msg = new Message();
                        msg.what = 500;
                        Intent intent1 = new Intent();
                        intent1.putExtra("addressid" , data.get(position).get("id").toString());
                        intent1.putExtra("name", data.get(position).get("addresseename").toString());
                        intent1.putExtra("address", data.get(position).get("address").toString());
                        intent1.putExtra("phone", data.get(position).get("contactmobile").toString());
                        intent1.putExtra("province_city_areaname", data.get(position).get("province_city_areaname").toString());
                        msg.obj = intent1;
                        handler.sendMessage(msg);
                        break;
                }
            }
        });
            return convertView;
    }

    /**
     * Fields are filled by x.view().inject(holder, convertView) in getView, matching each view by
     * its resource id.
     */
    class ViewHolder {
        @ViewInject(R.id.name_tv_item_address_listview)
        private TextView nameTV;

        @ViewInject(R.id.details_tv_item_address_listview)
        private TextView detailsAddressTV;

        @ViewInject(R.id.delet_but_item_address_listview)
        private ImageView deleteIV;

        @ViewInject(R.id.address_view_item_address_listview)
        private View addressV;

    }
}
