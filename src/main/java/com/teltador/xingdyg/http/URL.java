package com.teltador.xingdyg.http;

/**
 * 接口地址
 *
 */
public class URL {

	/***
	 *首页
	 */
	//首页
	public static final String MAIN_INDEX = "http://www.clothes-api.example/app/index/index";

	/***
	 * 用户
	 */
	//登录
	public static final String LOGIN = "https://www.clothes-api.example/app/user/login/";

	//注册-发送手机验证码
	public static final String REGISTER_CODE = "https://www.clothes-api.example/app/user/sendmobile";

	//注册
	public static final String REGISTER = "https://www.clothes-api.example/app/user/register/";

	//忘记密码 发送验证码
	public static final String FORGETPWD_CODE = "https://www.clothes-api.example/app/user/pwd_sendmobile";

	//忘记密码
	public static final String FORGETPWD = "https://www.clothes-api.example/app/user/find_password/";

	//修改头像
	public static String ALTER_IMG = "http://www.clothes-api.example/app/user/uploadPicture";

	//修改昵称
	public static String ALTER_NICKNAME = "http://www.clothes-api.example/app/user/eidt_usernickname";

	//付款给用户
	public static String PAY_TO_USER = "http://www.clothes-api.example/app/user/pay_to_user";

	//钱包
	public static String WALLET = "http://www.clothes-api.example/app/user/user_account";

	//钱包记录
	public static String WALLET_HIS = "http://www.clothes-api.example/app/user/user_finance_list";

	//删除收藏
	public static String DELET_COLLECT = "http://www.clothes-api.example/app/clothes/my_clothes_delete";

	//推荐的用户列表
	public static String SHARED_PEOPLE = "http://www.clothes-api.example/app/user/user_recommend_list";

	//加入会员
	public static String JOIN_MEMB = "http://www.clothes-api.example/app/user/open_user";

	//加入会员的价格
	public static String JOINMEMB_PRICE = "http://www.clothes-api.example/app/user/user_pay_two";

	//加入会员成功通知接口
	public static String USER_PAY_SUCCESS_NOTIFY = "http://www.clothes-api.example/app/user/user_pay_notify";

	//生成订单
	public static String GET_ORDER = "http://www.clothes-api.example/app/user/user_pay_three/";

	//物流信息
	public static String LOGISTIC = "http://www.clothes-api.example/app/my/user_order_express";

	//退换货列表
	public static final String CLOTHES_RETURN = "http://www.clothes-api.example/app/product/comment_list";

	//我的订单列表
	public static String MY_ORDER = "http://www.clothes-api.example/app/my/user_order_list";

	//云衣橱-衣服列表
	public static final String CLOUD_CLOUTHES_LIST = "http://www.clothes-api.example/app/product/goods_list";

	//云衣橱-衣服类型
	public static final String CLOUD_CLOUTHES_TYPE = "http://www.clothes-api.example/app/product/goods_list_class";

	//云衣橱-衣服详情
	public static final String CLOUD_CLOUTHES_DETAILS = "http://www.clothes-api.example/app/product/goods_detail";

	//我的-帮助信息文章列表
	public static final String MSG_OR_HELP = "http://www.clothes-api.example/app/article/article_list";

	//我的-帮助信息文章打开
	public static final String MSG_OR_HELP_OPEN = "http://www.clothes-api.example/app/article/article_detail";

	//提交订单
	public static String SUBMIT_ORDER = "http://www.clothes-api.example/app/order/submit_my_order";

	//确认订单
	public static String CONFIRM_ORDER = "http://www.clothes-api.example/app/order/my_order_list";

	//立即购买
	public static String GOTO_BUY = "http://www.clothes-api.example/app/order/goto_buy";

	//删除用户选择的衣服列表
	public static String DELETE_SEL_CLOTHES = "http://www.clothes-api.example/app/clothes/delete_choice_clothes";

	//用户选择的衣服列表
	public static String MY_CHOTHES_SELECT = "http://www.clothes-api.example/app/clothes/choice_clothes_lists";

	//我的衣柜收藏列表
	public static String MY_CHOTHES_LIST = "http://www.clothes-api.example/app/clothes/my_clothes_lists";

	//添加服装到我的衣柜
	public static String ADD_MY_CLOTHES = "http://www.clothes-api.example/app/order/goto_user_product";

	//用户信息
	public static final String USER_CENTER = "http://www.clothes-api.example/app/my/user_info";

	//修改用户身材信息
	public static final String ALTER_USER_BODY_INFO = "http://www.clothes-api.example/app/my/user_edit_figure";

	//用户身材信息
	public static final String USER_BODY_INFO = "http://www.clothes-api.example/app/my/user_figure";

	//修改密码
	public static final String ALTER_PWD = "https://www.clothes-api.example/app/my/user_password_edit";

	//用户地址列表
	public static final String USER_ADDRESS = "http://www.clothes-api.example/app/my/user_address_list";

	//添加或编辑用户地址
	public static final String USER_ADDRESS_MANAGER = "http://www.clothes-api.example/app/my/user_address_edit";

	//删除用户地址
	public static final String USER_ADDRESS_DELETE = "http://www.clothes-api.example/app/my/user_address_del";

	//意见反馈
	public static final String ADVISE = "http://www.clothes-api.example/app/my/user_feedback";



}
