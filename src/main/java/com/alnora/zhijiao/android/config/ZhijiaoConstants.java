/*
 * Gathers endpoint addresses, built by appending fixed paths to two base hosts (one for the
 * sign-on service, one for the main API), plus storage paths and mutable static state that screens
 * share for the life of the process. The URL constants are static final concatenations of
 * constants, so Java inlines them into every class that reads them, and changing a base host means
 * recompiling those readers too. The non-final statics (refresh flags, the saved book, the
 * activity list, the paths) have no locking, and any code can overwrite them. imageName builds
 * timestamped file names, and fillCommonParam writes device, OS and app fields into a
 * RequestParams, echoing them through LogUtils when debug output is on.
 */
package com.alnora.zhijiao.android.config;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import com.loopj.android.http.RequestParams;
import com.alnora.entity.Books;
import com.alnora.zhijiao.android.zhijiaoutil.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 常用的常量
 */
public class ZhijiaoConstants {

    // SSO帐号服务系统
    public static final String ZHIJIAO_SSO_BASE_URL = "https://auth.example";
    // 注册
    public static final String ZHIJIAO_SSO_REGISTER = ZHIJIAO_SSO_BASE_URL + "/sso/2.0/sso/register";
    // 登录
    public static final String ZHIJIAO_SSO_LOGIN = ZHIJIAO_SSO_BASE_URL + "/sso/1.0/sso/login";
    // 登出
    public static final String ZHIJIAO_SSO_LOGINOUT = ZHIJIAO_SSO_BASE_URL + "/sso/1.0/sso/logout";
    // 获取ServiceTicket
    public static final String ZHIJIAO_SSO_UPDATE_TICKET = ZHIJIAO_SSO_BASE_URL + "/sso/1.0/sso/grantServiceTicket";
    // 修改密码
    public static final String ZHIJIAO_SSO_UPDATE_PWD = ZHIJIAO_SSO_BASE_URL + "/sso/1.0/sso/update_password";
    // 修改昵称
    public static final String ZHIJIAO_SSO_UPDATE_NICKNAME = ZHIJIAO_SSO_BASE_URL + "/sso/1.0/sso/update_nick";
    // 通过手机号码修改密码
    public static final String ZHIJIAO_SSO_FIND_CODE_BY_MOBILE = ZHIJIAO_SSO_BASE_URL + "/sso/1.0/sso/update_password_phone_code";
    // 通过邮箱验证码修改密码
    public static final String ZHIJIAO_SSO_FIND_CODE_BY_EMAIL = ZHIJIAO_SSO_BASE_URL + "/sso/1.0/sso/update_password_email_code";
    // 校验验证码
    public static final String ZHIJIAO_SSO_FIND_CHECKCODE = ZHIJIAO_SSO_BASE_URL + "/sso/1.0/sso/check_code";
    // 提交手机验证码
    public static final String ZHIJIAO_SSO_LOGIN_GET_PHONE_CODE = ZHIJIAO_SSO_BASE_URL + "/sso/1.0/sso/put_phone_code";
    // 提交邮箱验证码
    public static final String ZHIJIAO_SSO_LOGIN_GET_EMAIL_CODE = ZHIJIAO_SSO_BASE_URL + "/sso/1.0/sso/put_code_email";
    // 登录服务子系统
    public static final String ZHIJIAO_SSO_LOGIN_TICKIT = ZHIJIAO_SSO_BASE_URL;
    // 查看当前的绑定信息
    public static final String ZHIJIAO_SSO_FINDUSERINFO = ZHIJIAO_SSO_BASE_URL + "/sso/1.0/sso/find_userinfo";
    // 修改邮箱
    public static final String ZHIJIAO_SSO_UPDATE_EMAIL = ZHIJIAO_SSO_BASE_URL + "/sso/1.0/sso/update_email";
    // 修改手机
    public static final String ZHIJIAO_SSO_UPDATE_MOBILE = ZHIJIAO_SSO_BASE_URL + "/sso/1.0/sso/update_mobile";
    // 智绞接口地址
    public static final String ZHIJIAO_NOMAL_BASE_URL = "https://api.example";
    /**
     * Same host as ZHIJIAO_NOMAL_BASE_URL but ending in a slash; the API constants below append
     * paths that start with '/', so they build on the slash-free base, while this form suits paths
     * with no leading slash.
     */
    public static final String ZHIJIAO_NOMAL_BASE_WEB_URL = "https://api.example/";
    // 智绞登出接口
    public static final String ZHIJIAO_NOMAL_LOGINOUT = ZHIJIAO_NOMAL_BASE_URL + "/api/1/user/logout";
    // 上传头像
    public static final String ZHIJIAO_NOMAL_UPLOAD_PHONE = ZHIJIAO_NOMAL_BASE_URL + "/api/1/user/upload_photo";
    // 智绞登录接口
    public static final String ZHIJIAO_NOMAL_LOGIN = ZHIJIAO_NOMAL_BASE_URL + "/api/1/user/login";
    // 更多书籍列表
    public static final String ZHIJIAO_NOMAL_MORE_BOOKLIST = ZHIJIAO_NOMAL_BASE_URL + "/api/1/book/morelist";
    // 查看书籍购买价格
    public static final String ZHIJIAO_NOMAL_BOOK_PRICE = ZHIJIAO_NOMAL_BASE_URL + "/api/1/book/getBookPrice";
    // 排行
    public static final String ZHIJIAO_NOMAL_RANK = ZHIJIAO_NOMAL_BASE_URL + "/api/1/user/rank";
    // 排行提升
    public static final String ZHIJIAO_NOMAL_RANKPRO = ZHIJIAO_NOMAL_BASE_URL + "/api/1/user/get_report_percent";
    /**
     * Ends in study_action like url_study_log, but sits under /api/1/user rather than /api/1/app,
     * so the two name different endpoints.
     */
    public static final String ZHIJIAO_NOMAL_MESSAGE_ACTION = ZHIJIAO_NOMAL_BASE_URL + "/api/1/user/study_action";
    // 书籍搜索
    public static final String ZHIJIAO_NOMAL_MORE_SEARCH = ZHIJIAO_NOMAL_BASE_URL + "/api/1/book/searchBooks";
    // 订单列表
    public static final String ZHIJIAO_NOMAL_ZHIFUBAO_My_ORDER = ZHIJIAO_NOMAL_BASE_URL + "/api/1/order/order_list";
    // 校验激活码
    public static final String ZHIJIAO_NOMAL_CHECK_STUDYCODE = ZHIJIAO_NOMAL_BASE_URL + "/api/1/book/validate_personalId";
    // 激活
    public static final String ZHIJIAO_NOMAL_BOOK_ACTIVITE = ZHIJIAO_NOMAL_BASE_URL + "/api/1/book/activate";
    // 消息列表
    public static final String ZHIJIAO_NOMAL_MESSAGE = ZHIJIAO_NOMAL_BASE_URL + "/api/1/app/message";
    // 帮助列表
    public static final String ZHIJIAO_NOMAL_HELP = ZHIJIAO_NOMAL_BASE_URL + "/api/1/app/help";
    // 关于我们
    public static final String ZHIJIAO_NOMAL_ABOUTUS = ZHIJIAO_NOMAL_BASE_URL + "/api/1/app/about_us";
    // 意见反馈
    public static final String ZHIJIAO_NOMAL_FEEDBACK = ZHIJIAO_NOMAL_BASE_URL + "/api/1/app/feedback";
    // 支付宝下单
    public static final String ZHIJIAO_NOMAL_ZHIFUBAO_ORDER = ZHIJIAO_NOMAL_BASE_URL + "/api/1/order/get_alipay_order_info";
    // 取消订单
    public static final String ZHIJIAO_NOMAL_ZHIFUBAO_CACEL_ORDER = ZHIJIAO_NOMAL_BASE_URL + "/api/1/order/cancleOrder";
    // 微信下单
    public static final String ZHIJIAO_NOMAL_WEIXIN_ORDER = ZHIJIAO_NOMAL_BASE_URL + "/api/1/order/get_weixin_order_info";
    // 版本更新
    public static final String check_apk = ZHIJIAO_NOMAL_BASE_URL + "/api/1/app/android_version";
    // 书籍市场接口
    public static final String URL_BOOK_MARKET = ZHIJIAO_NOMAL_BASE_URL + "/api/1/book/book_market_zy";
    // 我的书籍
    public static final String URL_MY_BOOKS = ZHIJIAO_NOMAL_BASE_URL + "/api/1/my/my_book_collect";
    //我的课本自定义排序
    public static final String URL_BOOK_SORT = ZHIJIAO_NOMAL_BASE_URL + "/api/1/my/update_book_collectTime";
    //收藏更多教材的书籍
    public static final String URL_ADD_BOOKCOLLECTION = ZHIJIAO_NOMAL_BASE_URL + "/api/1/my/add_book_collect";
    /**
     * Sits under the same /api/1/my path as URL_ADD_BOOKCOLLECTION and URL_MY_BOOKS.
     */
    public static final String URL_DELETE_BOOKS = ZHIJIAO_NOMAL_BASE_URL + "/api/1/my/del_book_collect";
    //查看专区的内容
    public static final String URL_BOOKDETAIL_ZONE = ZHIJIAO_NOMAL_BASE_URL + "/api/1/book/detail_by_zone";
    //查看单元的内容
    public static final String URL_BOOKDETAIL_UNIT = ZHIJIAO_NOMAL_BASE_URL + "/api/1/book/detail_by_unit";
    // 上传成绩日志
    public static final String url_action_file = ZHIJIAO_NOMAL_BASE_URL + "/api/1/app/upload_score_log";
    // 上报接口
    public static final String url_study_log = ZHIJIAO_NOMAL_BASE_URL + "/api/1/app/study_action";
    // 打开查看书籍详情列表接口
    public static final String url_zhijiao_bookdetail = ZHIJIAO_NOMAL_BASE_URL + "/api/1/book/detail";
    // 智绞书籍列表接口
    public static final String url_zhijiao_booklist = ZHIJIAO_NOMAL_BASE_URL + "/api/1/book/top_zy";
    // 智绞首页页面
    public static final String url_ad = ZHIJIAO_NOMAL_BASE_URL + "/api/1/app/index_page";
    // 支付信息
    public static final String url_pay_info = ZHIJIAO_NOMAL_BASE_URL + "/api/1/book/get_pay_info";
    // 控制标签显示或隐藏
    public static final String url_tab_vislble_gone = ZHIJIAO_NOMAL_BASE_URL + "/api/1/app/check_hzf_status";
    // 扫描二维码
    public static final String url_qr_code = ZHIJIAO_NOMAL_BASE_URL + "/api/1/qrcode/validate_qrcode";
    /**
     * Shares the /api/1/qrcode prefix with url_qr_code and the collect endpoints below.
     */
    public static final String url_qr_code_player = ZHIJIAO_NOMAL_BASE_URL + "/api/1/qrcode/find_series_list";
    // 二维码图书详情
    public static final String url_qr_code_detail = ZHIJIAO_NOMAL_BASE_URL + "/api/1/qrcode/detail_qr_book";
    // 我的收藏
    public static final String url_qr_mine_collect = ZHIJIAO_NOMAL_BASE_URL + "/api/1/qrcode/my_qr_collect";
    // 删除收藏
    public static final String url_qr_delete_collect = ZHIJIAO_NOMAL_BASE_URL + "/api/1/qrcode/del_qr_collect";
    // 添加收藏
    public static final String url_qr_add_collect = ZHIJIAO_NOMAL_BASE_URL + "/api/1/qrcode/add_qr_collect";
    // 日志上传
    public static final String url_log = ZHIJIAO_NOMAL_BASE_URL + "/api/1/app/action";
    // 支持语种
    public static final String URL_ALL_LANGUAGE = ZHIJIAO_NOMAL_BASE_URL + "/api/1/language/get_all_languages";
    // 当前语种
    public static final String URL_MINE_LANGUAGE = ZHIJIAO_NOMAL_BASE_URL + "/api/1/language/get_languages";
    // 设置语种
    public static final String URL_SET_LANGUAGE = ZHIJIAO_NOMAL_BASE_URL + "/api/1/language/set_languages";
    /**
     * Not final and built from a runtime call, so this is set once when the class initializes
     * rather than inlined like the URLs; concatenating the File yields its path string, and the
     * trailing slash lets callers append a file name directly, e.g. FILEPATH + imageName().
     */
    public static String FILEPATH = Environment.getExternalStorageDirectory() + "/zhijiao/cache/";
    /**
     * Same rule as FILEPATH: resolved at class initialization, trailing slash included, and
     * reassignable by any code.
     */
    public static String PICPATH = Environment.getExternalStorageDirectory() + "/zhijiao/pic/";
    public static String weixinAppid = "";
    // 更多书籍界面是否需要刷新
    public static boolean needUpdateMore = false;
    // 我的书籍是否需要刷新
    public static boolean needUpdateMineBook = false;
    //当前用户选中的书籍是否被激活
    public static boolean currentBookActive = false;
    //微信支付完成
    public static boolean wxpaysuccess = false;
    /**
     * Plain static int starting at 0; every reader in the process sees the last value written.
     */
    public static int setCurrentItem = 0;

    /**
     * Process-wide ArrayList of Activity objects; nothing in this class adds or removes entries,
     * and ArrayList has no locking of its own, so callers need to keep access on one thread.
     */
    public static List<Activity> activitieList = new ArrayList<Activity>();
    // 生成图片文件名
    public static String imageName() {
        // A new formatter per call means no SimpleDateFormat instance is shared between threads;
        // it formats in the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date();
        String time = dateFormat.format(date);
        // The result is 'IMG_' + 8 date digits + '_' + 6 time digits + '.jpg'; two calls within
        // the same second return the same name, so a second file saved under it replaces the
        // first.
        String imageName = "IMG_" + time + ".jpg";
        return imageName;
    }

    /**
     * Static Books reference, null until some caller assigns it, and shared by every reader.
     */
    public static Books saveBooks;


    /**
     * Writes the shared device and app fields into the given RequestParams in place, so the caller
     * goes on using the same object it passed in.
     */
    public static void fillCommonParam(RequestParams oldParams) {
        if (oldParams == null) {
            oldParams = new RequestParams();
        }
        // device_id and udid both come from CommonUtil.getUUID, which is called once for each key.
        oldParams.put("device_id", CommonUtil.getUUID());
        oldParams.put("udid", CommonUtil.getUUID());

        // os is the fixed text 'android'; brand takes Build.MODEL and os_version takes
        // Build.VERSION.RELEASE from the running device.
        oldParams.put("os", "android");
        oldParams.put("brand", Build.MODEL);
        oldParams.put("os_version", Build.VERSION.RELEASE);

        // app_version comes from CommonUtil.getVersionName.
        oldParams.put("app_version", CommonUtil.getVersionName());

        // lng and lat are always sent as the fixed text '0.0', not a measured location.
        oldParams.put("lng", "0.0");
        oldParams.put("lat", "0.0");
        // Logs the filled params through LogUtils.i, which prints only while LogUtils.isDebug is
        // true.
        LogUtils.i("params----------" + oldParams.toString());
    }
}
