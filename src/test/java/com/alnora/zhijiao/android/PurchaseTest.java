/*
 * Tests activation, payment and the order list for USER, who is signed in before each test. The
 * helpers chain bookUnits, tapLockedUnit and activation to the activation screen, and buy then
 * reaches the pay screen. No payment app finishes here: the tests follow orders through
 * LocalBackend's order numbers and statuses. A successful WeChat payment is staged by marking the
 * order paid and calling WXPayEntryActivity.onResp with ERR_OK.
 */
package com.alnora.zhijiao.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.entity.Books;
import com.alnora.zhijiao.android.activity.AudioPlayerActivity;
import com.alnora.zhijiao.android.activity.BookResByUnitActivity;
import com.alnora.zhijiao.android.activity.BookUnitActivity;
import com.alnora.zhijiao.android.activity.MyOrderActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoBookActiveitActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoBookPayConfirmActivity;
import com.alnora.zhijiao.android.activity.ZhijiaoPayResultActivity;
import com.alnora.zhijiao.android.config.ZhijiaoConstants;
import com.alnora.zhijiao.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import localbackend.LocalBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activating a book (every code is refused here), paying for a book or resource, orders. */
public class PurchaseTest extends AppTest {

    /**
     * The same phone number signs in and keys LocalBackend.orderNos.
     */
    private static final String USER = "13800000001";

    @Before
    public void signedIn() {
        // Reset before every test so no WeChat success is left over from an earlier test.
        ZhijiaoConstants.wxpaysuccess = false;
        signIn(USER, "secret01");
    }

    /** The book's unit list, loaded from the backend. */
    private static BookUnitActivity bookUnits(String bookId) {
        final BookUnitActivity units = Robolectric.buildActivity(BookUnitActivity.class,
                new Intent(app(), BookUnitActivity.class).putExtra("book_id", bookId)).setup().get();
        // Waits for more than one row so that position 1, the unit tapLockedUnit taps, exists.
        waitUntil("unit list", () -> ((ListView) units.findViewById(R.id.listview)).getCount() > 1);
        return units;
    }

    /** Taps the book's second (locked) unit. */
    private static void tapLockedUnit(BookUnitActivity units) {
        ListView list = (ListView) units.findViewById(R.id.listview);
        // The second unit is tapped with a null view and the adapter's own id for that position.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
    }

    /** The activation screen a locked unit leads to, with its price loaded. */
    private static ZhijiaoBookActiveitActivity activation(String bookId) {
        BookUnitActivity units = bookUnits(bookId);
        tapLockedUnit(units);
        final ZhijiaoBookActiveitActivity act = next(units, ZhijiaoBookActiveitActivity.class);
        // The price text is empty until the activation screen has loaded the book's price.
        waitUntil("price", () -> tv(act, R.id.tv_price_new).length() > 0);
        return act;
    }

    /** 点击购买 → the confirm screen (its controller), with its price loaded. */
    private static ActivityController<ZhijiaoBookPayConfirmActivity> buy(Activity from) {
        // started() removes the launch intent from the queue and checks its class; the controller
        // is returned so tests can pause and resume the screen.
        ActivityController<ZhijiaoBookPayConfirmActivity> c = Robolectric.buildActivity(
                ZhijiaoBookPayConfirmActivity.class, started(from, ZhijiaoBookPayConfirmActivity.class)).setup();
        waitUntil("pay info", () -> tv(c.get(), R.id.tv_price).startsWith("￥"));
        return c;
    }

    /** Pays with Alipay on the confirm screen for a book (qrCode "") or a QR resource; returns the order. */
    private static String orderByAlipay(String bookId, String qrCode) {
        Books book = new Books();
        book.bookID = bookId;
        Activity pay = Robolectric.buildActivity(ZhijiaoBookPayConfirmActivity.class,
                new Intent(app(), ZhijiaoBookPayConfirmActivity.class).putExtra("data", book)
                        .putExtra("code", qrCode).putExtra("type", qrCode.isEmpty() ? "444" : "222")).setup().get();
        // The toast history is cleared so toastIs waits for the failure toast of this payment, not
        // an earlier one.
        ShadowToast.reset();
        pay.findViewById(R.id.tv_zhifubao).performClick();
        toastIs("支付失败");
        List<String> orders = LocalBackend.orderNos(USER);
        // The last entry of orderNos is taken as the order just created.
        return orders.get(orders.size() - 1);
    }

    private static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String tv(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void toastIs(final String text) {
        // Only the latest toast is compared, so an earlier matching toast does not count once a
        // newer one appears.
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static View withText(View root, String text) {
        // Depth-first; returns the first TextView whose whole text equals the given text, or null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void activationCodeIsRefusedWithTheServersMessage() {
        ZhijiaoBookActiveitActivity act = activation("101");
        // Book 101's activation screen shows its price as "(价格39元)".
        assertEquals("(价格39元)", tv(act, R.id.tv_price_new));
        ((EditText) act.findViewById(R.id.et_code)).setText("ABCD1234EFGH");
        act.findViewById(R.id.tv_submit).performClick();
        toastIs("激活码无效，请核对后重新输入");
        assertFalse(act.isFinishing());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void activationRefusesAnEmptyCodeAndAnUnknownStudentNumber() {
        ZhijiaoBookActiveitActivity act = activation("104");
        ((EditText) act.findViewById(R.id.et_code)).setText("   ");
        act.findViewById(R.id.tv_submit).performClick();
        toastIs("请输入验证码");

        ((EditText) act.findViewById(R.id.et_code)).setText("SCHOOL2019");
        act.findViewById(R.id.tv_submit).performClick();
        AlertDialog ask = studentNumberDialog();
        // Confirming with the field empty only shows a toast; the next submit opens the dialog
        // again.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toastIs("您没有输入学号信息");

        act.findViewById(R.id.tv_submit).performClick();
        ask = studentNumberDialog();
        firstEditText(ask).setText("20190001");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toastIs("学号验证失败，无法激活");
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    /** The "请输入学号" dialog that the activate answer 2044 opens (not the progress dialog). */
    private static AlertDialog studentNumberDialog() {
        // The reset drops earlier dialogs, so only one shown after this call can match; the title
        // check also skips the progress dialog.
        ShadowAlertDialog.reset();
        waitUntil("student number dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "请输入学号".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static EditText firstEditText(Dialog d) {
        View v = d.getWindow().getDecorView();
        // Breadth-first, so the EditText closest to the dialog's root is returned; null if there
        // is none.
        java.util.ArrayDeque<View> q = new java.util.ArrayDeque<>();
        q.add(v);
        while (!q.isEmpty()) {
            View x = q.poll();
            if (x instanceof EditText) {
                return (EditText) x;
            }
            for (int i = 0; x instanceof ViewGroup && i < ((ViewGroup) x).getChildCount(); i++) {
                q.add(((ViewGroup) x).getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void wechatPaymentStaysUnpaidUntilTheOrderIsPaid() {
        ZhijiaoBookActiveitActivity act = activation("101");
        act.findViewById(R.id.tv_price).performClick();
        ActivityController<ZhijiaoBookPayConfirmActivity> c = buy(act);
        ZhijiaoBookPayConfirmActivity pay = c.get();
        assertEquals("New Horizon English 1", tv(pay, R.id.tv_name));
        pay.findViewById(R.id.tv_submit).performClick();
        // With WeChat not installed the attempt ends in a toast, but one order with status "0"
        // (unpaid) already exists.
        toastIs("微信未安装");
        List<String> orders = LocalBackend.orderNos(USER);
        assertEquals(1, orders.size());
        assertEquals("0", LocalBackend.orderStatus(orders.get(0)));
        c.pause().resume();
        // Without a reported success, resuming the screen launches nothing.
        assertNull(shadowOf(pay).getNextStartedActivity());

        // The payment made elsewhere: the backend marks the order paid, WeChat reports success.
        LocalBackend.markOrderPaid(orders.get(0));
        // The screen is paused before onResp and resumed after it, so it meets the reported
        // success when it resumes.
        c.pause();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
        c.resume();
        ZhijiaoPayResultActivity result = next(pay, ZhijiaoPayResultActivity.class);
        // The result screen shows the paid price, ￥39.0 for book 101.
        assertEquals("￥39.0", tv(result, R.id.tv_price));
        result.findViewById(R.id.tv_submit).performClick();
        BookUnitActivity units = next(result, BookUnitActivity.class);
        waitUntil("unit list", () -> ((ListView) units.findViewById(R.id.listview)).getCount() > 1);
        tapLockedUnit(units);
        // The paid book's second unit is no longer locked and opens its resources.
        started(units, BookResByUnitActivity.class);
    }

    @Test
    public void alipayPaymentEndsUnpaid() {
        ZhijiaoBookActiveitActivity act = activation("101");
        act.findViewById(R.id.tv_price).performClick();
        ZhijiaoBookPayConfirmActivity pay = buy(act).get();
        pay.findViewById(R.id.tv_zhifubao).performClick();
        toastIs("支付失败");
        // A failed Alipay payment leaves the order at status "0".
        assertEquals("0", LocalBackend.orderStatus(LocalBackend.orderNos(USER).get(0)));
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void ordersAreListedOpenedContinuedAndCancelled() {
        // Two orders for book 102: a paid QR resource and an unpaid book purchase.
        String resourceOrder = orderByAlipay("102", "QR102A1");
        String bookOrder = orderByAlipay("102", "");
        LocalBackend.markOrderPaid(resourceOrder);

        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        final ListView list = (ListView) orders.findViewById(R.id.listview);
        waitUntil("orders", () -> list.getCount() == 2);
        // Rows come from the adapter: row 0 is the unpaid book order, row 1 the paid resource.
        View unpaid = list.getAdapter().getView(0, null, list);
        View paid = list.getAdapter().getView(1, null, list);
        assertTrue(texts(unpaid).containsAll(java.util.Arrays.asList(
                "未支付", "Practical English Listening", "需付款:", "￥25", "取消订单", "去支付")));
        assertTrue(texts(paid).containsAll(java.util.Arrays.asList(
                "已完成", "Station announcement", "已付款:", "￥3")));
        assertFalse(texts(paid).contains("去支付"));

        paid.performClick();
        // A paid resource order opens the audio player for its QR code.
        assertEquals("QR102A1", started(orders, AudioPlayerActivity.class).getStringExtra("QRCODE"));
        unpaid.findViewById(R.id.tv_pay).performClick();
        // 去支付 on the unpaid order reopens the pay screen with that order number.
        assertEquals(bookOrder, started(orders, ZhijiaoBookPayConfirmActivity.class).getStringExtra("orderid"));

        unpaid.findViewById(R.id.tv_cancel_order).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        assertTrue(sure.isShowing());
        // Cancelling sets the book order to status "2" and leaves the paid resource order at "1".
        withText(sure.getWindow().getDecorView(), "放弃").performClick();
        waitUntil("list after cancel", () -> list.getCount() == 1);
        assertEquals("2", LocalBackend.orderStatus(bookOrder));
        assertEquals("1", LocalBackend.orderStatus(resourceOrder));
    }
}
