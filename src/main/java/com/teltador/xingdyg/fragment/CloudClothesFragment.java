/*
 * Shows a filterable, pageable two-column grid of clothing items fetched from a remote goods list,
 * with a search shortcut and five filter controls. onCreateView builds the view once and loads
 * page 1 through getData. Responses come back on cHandler, and setDataToRecycleView copies them
 * into the list the adapter shows. The occasion, style, size and category controls fetch their
 * option lists on typeHandler, then show a reusable popup whose item clicks set one filter field,
 * reset page to 1 and reload. The filter fields, page and the shared data lists are read and
 * changed by all of these paths, so every tap clears the other filters first.
 */
package com.teltador.xingdyg.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.teltador.xingdyg.R;
import com.teltador.xingdyg.SearchActivity;
import com.teltador.xingdyg.adapter.CloudClothesRVAdapter;
import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;
import com.teltador.xingdyg.utils.S;
import com.teltador.xingdyg.utils.ScreenUtils;
import com.teltador.xingdyg.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 云衣柜
 */
@ContentView(R.layout.fragment_cloudclothes)
public class CloudClothesFragment extends Fragment {
    /**
     * Root view inflated on the first onCreateView and reused for the fragment's lifetime, so
     * handlers, adapter and popups are built only once.
     */
    private View mView; // 主视觉

    @ViewInject(R.id.changhe_iv_ccf)
    private ImageView changhe_IV;
    @ViewInject(R.id.chicun_iv_ccf)
    private ImageView chicun_IV;
    @ViewInject(R.id.fengge_iv_ccf)
    private ImageView fenge_IV;
    @ViewInject(R.id.fenlei_iv_ccf)
    private ImageView fenlei_IV;
    @ViewInject(R.id.shangxin_iv_ccf)
    private ImageView shangXin_IV;// 上新的图片
    @ViewInject(R.id.refresh_view_ccf)
    private PullToRefreshLayout refreshLayout;
    @ViewInject(R.id.refresh_rw_ccf)
    private PullableRecyclerView recyclerView;
    /**
     * Popups are placed at this view's on-screen position, so its layout position decides where
     * every filter menu appears.
     */
    @ViewInject(R.id.popop_re_view_ccf)
    private View popReV; // 用于在其位置显示 pw的锚点view


    // 菜单

    private PopupWindow changhePW; // 适合场合的menu
    /**
     * Option lists for the occasion, style and size menus. setMenuData fills each from a response,
     * and the popup adapters read them by position. The lists keep the same object when refilled,
     * so an adapter already bound to one keeps seeing current contents.
     */
    private List<Map<String, Object>> changheMenuData;

    private PopupWindow fenggePW; // 风格menu
    private List<Map<String, Object>> fenggeMenuData;

    private PopupWindow chicunPW; // 尺寸menu
    private List<Map<String, Object>> chicunMenuData;

    private PopupWindow typePW; // 服装分类menu
    private List<Map<String, Object>> typeMenuData;


    private List<Map<String, Object>> data; // 放置所有的该展示的衣服的list (用于展示)
    /**
     * Receives each raw page from the server. setDataToRecycleView copies it into data and then
     * empties it, so it only holds items between a response and that copy.
     */
    private List<Map<String, Object>> dataTemp; // 放置所有的该展示的衣服的list(接收用)


    private CloudClothesRVAdapter adapter;
    /**
     * Handles option-list responses. It branches on msg.arg1 using the codes passed to
     * HttpHelper.postRequest: 100 occasion, 200 style, 300 size, 400 category.
     */
    private Handler typeHandler;

    /**
     * Handles goods-list responses: 100 for the first load or a filter change, 200 for pull-down
     * refresh, 300 for load-more.
     */
    private Handler cHandler;

    /**
     * Filter values sent with getData. Null or empty means the filter is left out of the request.
     * resetMenuImg empties all five, so at most one filter is active at a time.
     */
    private String goods_new; // 上新时候的参数
    private String goods_rela; // 类型
    private String goods_occasion; // 适合场合
    private String goods_style; // 风格
    private String goods_size; // 尺寸

    /**
     * Page number sent as "p". Pull-down and every filter change set it back to 1, and load-more
     * increments it before the request.
     */
    private int page = 1; // 用于设置 下拉刷新中页码


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view, so a fragment whose view is recreated keeps its
        // loaded list, filters and page.
        if (mView == null) {

            // Handlers are created here, on the main thread, before getData(0) below can post a
            // request, so each response is handled on the main looper.
            initHandler();
            mView = x.view().inject(this, inflater, container);


            initView();

            getData(0); // 获取第一页数据
        }


        // A View can have only one parent, and returning a cached view still attached to an old
        // container would throw when the new container adds it. Detaching it first avoids this.
        if (mView.getParent() != null) {
            ViewGroup contentview = (ViewGroup) mView.getParent();
            if (contentview != null) {
                contentview.removeView(mView);
            }
        }

        return mView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 搜索按钮点击
     *
     * @param view
     */
    @Event(R.id.search_im_ccf)
    private void search(View view) {
        // Opens the search screen. This fragment passes no filter state to it.
        Intent intent = new Intent();
        intent.setClass(getContext(), SearchActivity.class);
        startActivity(intent);
    }

    /**
     * init handler
     */
    private void initHandler() {
        // 获取服装分类列表
        typeHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Called for every message before the code branches. A null result leaves each
                // branch below silent apart from the refresh and load-more finish calls.
                ResposeModle resposeModle = HttpHelper.handleErrorMessage(getContext(), msg);
                if (msg.arg1 == 100) {
                    if (resposeModle != null) {
                        // Occasion, style and size responses carry a plain list of option maps.
                        // The category response at 400 is instead a map holding the list under
                        // "cate_list".
                        List<Map<String, Object>> temp = (List<Map<String, Object>>) resposeModle.getData();

                        if (temp != null && temp.size() != 0) {
                            setMenuData(3, temp);
                            showChangheMenu(); // 显示场合菜单
                        } else {
                            ToastUtils.showShort(getContext(), "没有数据");
                        }

                    }
                } else if (msg.arg1 == 200) {
                    if (resposeModle != null) {

                        List<Map<String, Object>> temp = (List<Map<String, Object>>) resposeModle.getData();
                        if (temp != null && temp.size() != 0) {
                            setMenuData(4, temp); // 设置风格数据
                            showFengGeMenu(); // 显示风格menu
                        } else {
                            ToastUtils.showShort(getContext(), "没有数据");
                        }
                    }
                } else if (msg.arg1 == 300) { // 获取到了尺寸的数据
                    if (resposeModle != null) {

                        List<Map<String, Object>> temp = (List<Map<String, Object>>) resposeModle.getData();
                        if (temp != null && temp.size() != 0) {
                            setMenuData(5, temp); // 设置尺寸数据
                            showChicunMenu();
                        } else {
                            ToastUtils.showShort(getContext(), "没有数据");
                        }
                    }
                } else if (msg.arg1 == 400) {
                    // 获取选择服装分类列表
                    if (resposeModle != null) {
                        // The category list is stored by reference as typeMenuData, with no copy.
                        // showTypeMenu's adapter and click handler read it directly.
                        Map<String, Object> temp = (Map<String, Object>) resposeModle.getData();
                        typeMenuData = (List<Map<String, Object>>) temp.get("cate_list");
                        if (typeMenuData != null && typeMenuData.size() != 0) {
                            showTypeMenu();
                        }else {
                            ToastUtils.showShort(getContext(), "没有数据");
                        }
                    }
                }

            }
        };

        // 用于获取数据
        // 获取商品所有分类下的所有类型数据
        cHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Goods responses share dataTemp with initView and setDataToRecycleView, and each
                // successful branch ends by copying it into data and clearing it.
                ResposeModle resposeModle = HttpHelper.handleErrorMessage(getContext(), msg);

                // If the payload is not a list, the ClassCastException is caught and a "no data,
                // pick another category" toast is shown. The list stays as getData left it,
                // already cleared for this request type.
                if (msg.arg1 == 100) {// 获取主界面数据
                    if (resposeModle != null) {
                        try {
                            dataTemp = (List<Map<String, Object>>) resposeModle.getData();
                            setDataToRecycleView(1);
                        } catch (Exception e) {
                            Log.e("error", "json type cast error--json:" + msg.obj.toString());
                            ToastUtils.showShort(getContext(), "没有数据,请选择其他分类");
                        }
                    }
                } else if (msg.arg1 == 200) { // 下拉刷新的请求
                    if (resposeModle != null) {
                        try {
                            dataTemp = (List<Map<String, Object>>) resposeModle.getData();
                            setDataToRecycleView(1);
                        } catch (Exception e) {
                            Log.e("error", "json type cast error--json:" + msg.obj.toString());
                            ToastUtils.showShort(getContext(), "没有数据,请选择其他分类");
                        }
                        // Refresh always ends the pull-down animation. The finish code is 0 when a
                        // response arrived, even one that failed the cast, and 1 when the response
                        // was null.
                        refreshLayout.refreshFinish(0);
                    } else {
                        refreshLayout.refreshFinish(1);
                    }
                } else if (msg.arg1 == 300) { // 上拉刷新
                    if (resposeModle != null) {
                        try {
                            dataTemp = (List<Map<String, Object>>) resposeModle.getData();

                            // An empty page means there is nothing further. Decrementing page
                            // undoes the increment from onLoadMore, so the next load-more asks for
                            // the same page number again. For example, page 3 is requested, empty,
                            // and page returns to 2.
                            if (dataTemp == null || dataTemp.size() == 0) {
                                page--; // 把页码还原
                                refreshLayout.loadmoreFinish(3);
                            } else {
                                setDataToRecycleView(2);
                                refreshLayout.loadmoreFinish(0);
                            }
                        } catch (Exception e) {
                            // A payload that fails the cast ends load-more with the same code as
                            // an empty page.
                            refreshLayout.loadmoreFinish(3);
                            Log.e("error", "json type cast error");
                        }
                    } else {
                        // A null response also restores the page so the failed page can be
                        // requested again.
                        page--; // 把页码还原
                        refreshLayout.loadmoreFinish(1);
                    }
                }
            }
        };
    }

    /**
     * init view
     */
    private void initView() {

        // Both pull directions are enabled. Pull-down reloads page 1 with the current filters, and
        // pull-up appends the next page.
        refreshLayout.setPullDownEnable(true);
        refreshLayout.setPullUpEnable(true);

        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh reloads page 1 with the same filters. getData(2) empties the shown list
                // before the request is sent.
                page = 1; // 将数据请求的第几页的情况回复
                getData(2);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Incremented before the request so getData sends the next page number. cHandler's
                // 300 branch undoes this when the page comes back empty or null.
                page++;
                getData(3);
            }
        });

        // 定义recycle view
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(manager);
        // Calling setDataToRecycleView with an empty dataTemp creates data and the adapter now.
        // From then on the adapter is non-null and later responses take the update path.
        dataTemp = new ArrayList<>();
        setDataToRecycleView(1);
    }

    /**
     * 获取衣物数据
     *
     * @param type 0：首次加载 1：筛选条件改变 2：下拉刷新 3：加载更多
     */
    private void getData(int type) {
        // Types 0, 1 and 2 all start a fresh list, so the grid is emptied at once while the
        // request runs. Load-more, type 3, keeps existing items so the next page can be appended.
        if (type == 1 || type == 2 || type == 0) {

            if (data != null) {
                data.clear();
            }

            if (adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }


        Map<String, String> httpData = new HashMap<>();
        // Only non-empty filters are added. For example, after choosing a style with id "7" on
        // page 1, the body is p=1 and goods_style=7.
        httpData.put("p", "" + page);

        // goods_new is sent as the literal "1" whatever non-empty value the field holds.
        if (!TextUtils.isEmpty(goods_new)) {
            httpData.put("goods_new", "1");
        }
        if (!TextUtils.isEmpty(goods_occasion)) {
            httpData.put("goods_occasion", goods_occasion);
        }
        if (!TextUtils.isEmpty(goods_style)) {
            httpData.put("goods_style", goods_style);
        }
        if (!TextUtils.isEmpty(goods_size)) {
            httpData.put("goods_size", goods_size);
        }

        if (!TextUtils.isEmpty(goods_rela)) {
            httpData.put("goods_rela", goods_rela);
        }

        // The type only picks the response code 100, 200 or 300 that cHandler branches on, plus
        // the last argument passed to HttpHelper. The URL and body are the same for all four
        // types.
        if (type == 0) {
            HttpHelper.postRequest(getContext(), "http://www.shop.example/yimeng/product/goods_list", httpData,
                    cHandler, 100, 0);
        } else if (type == 1) {
            HttpHelper.postRequest(getContext(), "http://www.shop.example/yimeng/product/goods_list", httpData,
                    cHandler, 100, 1);
        } else if (type == 2) {
            HttpHelper.postRequest(getContext(), "http://www.shop.example/yimeng/product/goods_list", httpData,
                    cHandler, 200, 0);
        } else if (type == 3) {
            HttpHelper.postRequest(getContext(), "http://www.shop.example/yimeng/product/goods_list", httpData,
                    cHandler, 300, 0);
        }
    }

    /**
     * 设置菜单数据
     *
     * @param type 菜单类型 3：场合 4：风格 5：尺寸
     */
    private void setMenuData(int type, List<Map<String, Object>> tempData) {


        // Each list is cleared in place rather than replaced, because a popup adapter built
        // earlier holds a reference to it. Other type values change nothing.
        if (type == 3) {
            if (changheMenuData != null) {
                changheMenuData.clear();
            } else {
                changheMenuData = new ArrayList<>();
            }
            // Copies element references, so the menu list owns its own ordering while the option
            // maps themselves are shared with the response.
            for (int i = 0; i < tempData.size(); i++) {
                changheMenuData.add(tempData.get(i));
            }
        } else if (type == 4) {

            if (fenggeMenuData != null) {
                fenggeMenuData.clear();
            } else {
                fenggeMenuData = new ArrayList<>();
            }
            for (int i = 0; i < tempData.size(); i++) {
                fenggeMenuData.add(tempData.get(i));
            }
        } else if (type == 5) {

            if (chicunMenuData != null) {
                chicunMenuData.clear();
            } else {
                chicunMenuData = new ArrayList<>();
            }
            for (int i = 0; i < tempData.size(); i++) {
                chicunMenuData.add(tempData.get(i));
            }
        }
    }

    /**
     * 上新点击
     *
     * @param view
     */
    @Event(R.id.shangxin_tv_ccf)
    private void onShangXinMenuClick(View view) {
        // resetMenuImg also clears every filter, so "new" replaces any chosen occasion, style,
        // size or category instead of combining with it.
        resetMenuImg();
        shangXin_IV.setImageResource(R.drawable.shangxin_selected_ccf);
        // The filter takes effect at once with a page-1 reload. No popup is involved.
        goods_new = "1";
        page = 1;
        getData(1);
    }


    /**
     * 服装分类点击
     *
     * @param view
     */
    @Event(R.id.fenlei_tv_ccf)
    private void onTypeMenuClick(View view) {
        resetMenuImg();
        fenlei_IV.setImageResource(R.drawable.fenlei_selected_ccf);

        // The category popup is built only after its list arrives through typeHandler 400. Later
        // taps reuse it without requesting again, so the category list is fetched once per
        // fragment view.
        if (typePW == null) {
            HttpHelper.postRequest(getContext(), "http://www.shop.example/yimeng/product/goods_category_list", null,
                    typeHandler, 400, 1);
        } else {
            showTypeMenu();
        }
    }


    /**
     * 尺寸点击
     *
     * @param view
     */
    @Event(R.id.chicun_tv_ccf)
    private void onSizeMenuClick(View view) {
        resetMenuImg();
        chicun_IV.setImageResource(R.drawable.chicun_selected_ccf);

        // Both the list and the popup must exist to skip the request. On a first tap, or after an
        // earlier empty response, the size options are fetched again through getTypes(5).
        if (chicunMenuData != null && chicunPW != null) {
            showChicunMenu();
        } else {
            getTypes(5);
        }
    }


    /**
     * 风格分类点击
     *
     * @param view
     */
    @Event(R.id.fengge_tv_ccf)
    private void onFenggeMenuClick(View view) {
        resetMenuImg();
        fenge_IV.setImageResource(R.drawable.fengge_selected_ccf);

        // The same rule applies to the style menu: it reuses its popup only when both its list and
        // its popup are already built.
        if (fenggeMenuData != null && fenggePW != null) {
            showFengGeMenu();
        } else {
            getTypes(4);
        }
    }

    /**
     * 适合场合点击
     *
     * @param view
     */
    @Event(R.id.changhe_tv_ccf)
    private void onChangheMenuClick(View view) {
        resetMenuImg();

        // The occasion icon is not highlighted here. showChangheMenu does that, so after a failed
        // or empty fetch the icon stays in its default state.
        if (changheMenuData != null && changhePW != null) {
            showChangheMenu();
        } else {
            getTypes(3);
        }
    }


    /**
     * 显示服装类型的菜单数据及设置点击事件
     */
    public void showTypeMenu() {
        // The view is inflated on each call but used only when the popup is first built. Later
        // calls show the existing popup with its original content.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.type_menu_ccf, null);


        if (typePW == null) {

            // The popup is 95% of the screen width. The x offset of 2.5% in showAtLocation below
            // centres it. For example, on a 1080 px wide screen the popup is 1026 px wide, starts
            // 27 px from the anchor's x, and leaves 27 px on the right.
            typePW = new PopupWindow(contentView, (int) (ScreenUtils.getScreenWidth(getContext()) * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT, true);

            typePW.setTouchable(true);
            // Returning false consumes nothing, so touches reach the popup content and its normal
            // dismiss handling as usual.
            typePW.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            // 外部点击消失 不要修改此项
            typePW.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_graystoke_whitesolid));
            final RecyclerView rv = (RecyclerView) contentView.findViewById(R.id.rv_type_menu_ccf);
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
            rv.setLayoutManager(layoutManager);
            // One horizontal row of cards showing each category's "first_image" and "first_name".
            // A missing or failed image falls back to the same placeholder drawable.
            CommonAdapter<Map<String, Object>> adapter = new CommonAdapter<Map<String, Object>>(getContext(), R.layout.item_fl_ctype_ccf, typeMenuData) {

                @Override
                protected void convert(ViewHolder holder, Map<String, Object> o, int position) {
                    ImageView imageView = holder.getView(R.id.type_img_ccf);
                    // get(...).toString() requires every option map to contain these keys with
                    // non-null values.
                    ImageLoader.getInstance().displayImage(typeMenuData.get(position).get("first_image").toString(),
                            new ImageViewAware(imageView),
                            S.imageladerOptionsBuilder
                                    .showImageOnFail(R.drawable.test_ccf)
                                    .showImageForEmptyUri(R.drawable.test_ccf)
                                    .build());
                    holder.setText(R.id.type_name_ccf, typeMenuData.get(position).get("first_name").toString());

                }
            };

            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // The category's "first_id" becomes goods_rela. The list reloads from page 1
                    // before the popup is dismissed.
                    goods_rela = typeMenuData.get(position).get("first_id").toString();
                    page = 1;
                    getData(1);
                    typePW.dismiss();
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });

            rv.setAdapter(adapter);
        }

        int a[] = new int[2];
        popReV.getLocationOnScreen(a);
        // The popup's top-left corner is placed at the anchor's screen coordinates plus the
        // centring offset. It is not placed relative to the anchor's bottom edge.
        typePW.showAtLocation(popReV, Gravity.NO_GRAVITY, (int) (a[0] + ScreenUtils.getScreenWidth(getContext()) * .025), a[1]);


    }

    /**
     * 显示场合菜单及设置点击事件
     */
    public void showChangheMenu() {

        // The occasion icon is highlighted here rather than in onChangheMenuClick, so it lights up
        // only once options have loaded.
        changhe_IV.setImageResource(R.drawable.changhe_selected_ccf);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.changhe_menu_ccf, null);

        // Built once. The adapter binds to changheMenuData, which setMenuData refills in place, so
        // a reused popup shows the latest list.
        if (changhePW == null) {
            changhePW = new PopupWindow(contentView, (int) (ScreenUtils.getScreenWidth(getContext()) * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            changhePW.setTouchable(true);
            changhePW.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            // 外部点击消失 不要修改此项
            changhePW.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_graystoke_whitesolid));


            final RecyclerView rv = (RecyclerView) contentView.findViewById(R.id.rv_changhe_menu_ccf);
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
            rv.setLayoutManager(layoutManager);
            CommonAdapter<Map<String, Object>> adapter = new CommonAdapter<Map<String, Object>>(getContext(), R.layout.item_fl_ctype_ccf, changheMenuData) {

                @Override
                protected void convert(ViewHolder holder, Map<String, Object> o, int position) {
                    ImageView imageView = holder.getView(R.id.type_img_ccf);
                    ImageLoader.getInstance().displayImage(changheMenuData.get(position).get("image").toString(),
                            new ImageViewAware(imageView),
                            S.imageladerOptionsBuilder
                                    .showImageOnFail(R.drawable.test_ccf)
                                    .showImageForEmptyUri(R.drawable.test_ccf)
                                    .build());
                    holder.setText(R.id.type_name_ccf, changheMenuData.get(position).get("name").toString());

                }
            };

            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // Occasion and style filters send the option's "id". The size menu below sends
                    // its "name" instead.
                    goods_occasion = changheMenuData.get(position).get("id").toString();
                    page = 1;
                    getData(1);
                    changhePW.dismiss();
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });

            rv.setAdapter(adapter);
        }

        int a[] = new int[2];
        popReV.getLocationOnScreen(a);
        changhePW.showAtLocation(popReV, Gravity.NO_GRAVITY, (int) (a[0] + ScreenUtils.getScreenWidth(getContext()) * .025), a[1]);

    }

    /**
     * 显示风格菜单及设置点击事件
     */
    private void showFengGeMenu() {
        // Same pattern as the occasion menu, but over fenggeMenuData with its own layout and
        // RecyclerView id, and setting goods_style.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.fenge_menu_ccf, null);

        // 菜单
        if (fenggePW == null) {
            fenggePW = new PopupWindow(contentView, (int) (ScreenUtils.getScreenWidth(getContext()) * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            fenggePW.setTouchable(true);
            fenggePW.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            // 外部点击消失 不要修改此项
            fenggePW.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_graystoke_whitesolid));


            RecyclerView rv = (RecyclerView) contentView.findViewById(R.id.rv_fengge_menu_ccf);
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
            rv.setLayoutManager(layoutManager);
            CommonAdapter<Map<String, Object>> adapter = new CommonAdapter<Map<String, Object>>(getContext(), R.layout.item_fl_ctype_ccf, fenggeMenuData) {

                @Override
                protected void convert(ViewHolder holder, Map<String, Object> o, int position) {
                    ImageView imageView = holder.getView(R.id.type_img_ccf);
                    ImageLoader.getInstance().displayImage(fenggeMenuData.get(position).get("image").toString(),
                            new ImageViewAware(imageView),
                            S.imageladerOptionsBuilder
                                    .showImageOnFail(R.drawable.test_ccf)
                                    .showImageForEmptyUri(R.drawable.test_ccf)
                                    .build());
                    holder.setText(R.id.type_name_ccf, fenggeMenuData.get(position).get("name").toString());

                }
            };

            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    goods_style = fenggeMenuData.get(position).get("id").toString();
                    page = 1;
                    getData(1);
                    fenggePW.dismiss();
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });

            rv.setAdapter(adapter);
        }

        int a[] = new int[2];
        popReV.getLocationOnScreen(a);
        fenggePW.showAtLocation(popReV, Gravity.NO_GRAVITY, (int) (a[0] + ScreenUtils.getScreenWidth(getContext()) * .025), a[1]);
    }


    /**
     * 显示尺寸菜单及设置点击事件
     */
    private void showChicunMenu() {
        // Same popup pattern, over chicunMenuData.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.chicun_menu_ccf, null);

        if (chicunPW == null) {
            chicunPW = new PopupWindow(contentView, (int) (ScreenUtils.getScreenWidth(getContext()) * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            chicunPW.setTouchable(true);
            chicunPW.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            // 外部点击消失 不要修改此项
            chicunPW.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_graystoke_whitesolid));


            RecyclerView rv = (RecyclerView) contentView.findViewById(R.id.rv_chicun_menu_ccf);
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
            rv.setLayoutManager(layoutManager);
            CommonAdapter<Map<String, Object>> adapter = new CommonAdapter<Map<String, Object>>(getContext(), R.layout.item_fl_ctype_ccf, chicunMenuData) {

                @Override
                protected void convert(ViewHolder holder, Map<String, Object> o, int position) {
                    ImageView imageView = holder.getView(R.id.type_img_ccf);
                    ImageLoader.getInstance().displayImage(chicunMenuData.get(position).get("image").toString(), new ImageViewAware(imageView), S.imageladerOptionsBuilder
                            .showImageOnFail(R.drawable.test_ccf)
                            .showImageForEmptyUri(R.drawable.test_ccf)
                            .build());
                    holder.setText(R.id.type_name_ccf, chicunMenuData.get(position).get("name").toString());

                }
            };

            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // The size filter value is the option's display name, not an id, and getData
                    // sends it as goods_size.
                    goods_size = chicunMenuData.get(position).get("name").toString();
                    page = 1;
                    getData(1);
                    chicunPW.dismiss();
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });

            rv.setAdapter(adapter);
        }

        int a[] = new int[2];
        popReV.getLocationOnScreen(a);
        chicunPW.showAtLocation(popReV, Gravity.NO_GRAVITY, (int) (a[0] + ScreenUtils.getScreenWidth(getContext()) * .025), a[1]);


    }


    /**
     * 设置衣物数据到recycle view
     *
     * @param type 1：替换现有数据 2：追加数据
     */
    private void setDataToRecycleView(int type) {
        // The adapter and data are created together, so a non-null adapter means data is non-null
        // too. Type 1 replaces the list and type 2 appends to it. For example, 10 shown items plus
        // a 10-item page gives 20.
        if (adapter != null) {
            if (type == 1) {
                data.clear();
            }
            for (int i = 0; i < dataTemp.size(); i++) {
                data.add(dataTemp.get(i));
            }
            adapter.notifyDataSetChanged();
        } else {
            // The first call creates the adapter over data itself. Later updates change this same
            // list and call notifyDataSetChanged instead of replacing it.
            data = new ArrayList<>();
            for (int i = 0; i < dataTemp.size(); i++) {
                data.add(dataTemp.get(i));
            }
            adapter = new CloudClothesRVAdapter(getContext(), data);
            recyclerView.setAdapter(adapter);
        }
        // Clearing after the copy keeps dataTemp empty between responses, so a later response
        // cannot carry items over into the grid.
        dataTemp.clear();
    }

    /**
     * 获取相应分类的信息
     *
     * @param type 3:适合场合 4：风格 5：尺寸
     */
    private void getTypes(int type) {

        // The menu type number itself, 3, 4 or 5, is sent as "cls_id". It also chooses the
        // typeHandler code 100, 200 or 300. Other values send nothing.
        Map<String, String> httpData = new HashMap<>();
        httpData.put("cls_id", "" + type);

        if (type == 3) { // 获取适合场合信息
            HttpHelper.postRequest(getContext(), "http://www.shop.example/yimeng/product/goods_list_class",
                    httpData, typeHandler, 100, 0);
        } else if (type == 4) { // 获取风格信息
            HttpHelper.postRequest(getContext(), "http://www.shop.example/yimeng/product/goods_list_class",
                    httpData, typeHandler, 200, 0);
        } else if (type == 5) { // 获取商品尺寸信息
            HttpHelper.postRequest(getContext(), "http://www.shop.example/yimeng/product/goods_list_class",
                    httpData, typeHandler, 300, 0);
        }

    }


    /**
     * 刷新菜单图片
     */
    private void resetMenuImg() {
        // Every filter tap calls this first, so a new selection always replaces the previous one.
        // This includes "new", which is cleared here and set again only by its own tap.
        goods_new = "";
        goods_rela = "";
        goods_occasion = "";
        goods_style = "";
        goods_size = "";

        // All five icons go back to their default images. Each caller then highlights its own
        // icon; occasion does so only when its menu is shown.
        fenlei_IV.setImageResource(R.drawable.fenlei_ccf);
        shangXin_IV.setImageResource(R.drawable.shangxin__default_ccf);
        changhe_IV.setImageResource(R.drawable.changhe_default_ccf);
        fenge_IV.setImageResource(R.drawable.fengge_default_ccf);
        chicun_IV.setImageResource(R.drawable.chicun_default_ccf);

    }
}
