/*
 * Full-width dialog for picking a countdown. Rows llA to llG map to TimerCounter types 0 to 6, and
 * a cancel button sits beside them. Every start rebuilds the layout and registers with EventBus,
 * and every stop unregisters, so the two onMessage handlers only touch views while the dialog is
 * showing. The click and event handlers hide all seven llControl panels and then show at most one.
 * Panel A stands for no countdown; each other panel has a timerView with the remaining mm:ss.
 * Clicking a duration first writes its full length, then calls setTimeType, which starts counting,
 * and then closes the dialog.
 */
package org.videolan.vlc.gui.video;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.zhijiao.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TimerDialog extends Dialog implements View.OnClickListener {


    /**
     * Clickable rows, one per choice; onClick tells them apart by view id. llA stands for no
     * countdown and llB to llG for the six durations.
     */
    private LinearLayout llA;
    private TextView tvA;
    ImageView ivSucc;
    private LinearLayout llB;
    private TextView tvB;
    private LinearLayout llC;
    private TextView tvC;
    private LinearLayout llD;
    private TextView tvD;
    private LinearLayout llE;
    private TextView tvE;
    private LinearLayout llF;
    private TextView tvF;
    private LinearLayout llG;
    private Button btnCancle;

    /**
     * Status panels, matched to rows A to G by letter. Every handler sets all seven to GONE before
     * showing one, so an old panel never stays visible next to a new one.
     */
    private LinearLayout llControlA;
    private LinearLayout llControlB;
    private LinearLayout llControlC;
    private LinearLayout llControlD;
    private LinearLayout llControlE;
    private LinearLayout llControlF;
    private LinearLayout llControlG;

    /**
     * Countdown text for panels B to G; there is no timerViewA because type 0 has no countdown.
     */
    private TextView timerViewB;
    private TextView timerViewC;
    private TextView timerViewD;
    private TextView timerViewE;
    private TextView timerViewF;
    private TextView timerViewG;


    /**
     * No constructor touches views; the fields stay null until onStart binds them.
     */
    public TimerDialog(@NonNull Context context) {
        super(context);
    }

    public TimerDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected TimerDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Without this, the timer's once-per-second events would keep reaching the views of a dialog
     * that is gone. Android's Dialog calls onStop when it is dismissed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // 注销订阅者
        EventBus.getDefault().unregister(this);
    }

    /**
     * The layout is inflated and the views are rebound each time the dialog starts, so the view
     * fields only point to the current content after this method runs. Registering here pairs
     * with the unregister in onStop, so a dialog shown again receives the timer events too.
     */
    @Override
    public void onStart() {
        super.onStart();
        //填充对话框的布局
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.activity_control_player, null);
        //将布局设置给Dialog
        setContentView(inflate);
        // The params must be read after setContentView: a view inflated with a null parent has no
        // layout params until the window attaches it, so an earlier read would give null.
        ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
        //宽度设为屏幕宽度
        layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels;
        //设置Dialog的布局参数
        inflate.setLayoutParams(layoutParams);

        // Views are bound before registering, so an event delivered right after registration never
        // finds a null panel field.
        findViewById(inflate);
        // 注册订阅者
        EventBus.getDefault().register(this);
    }

    /**
     * Handles a countdown reaching zero (hideDialog true, so the dialog closes) and a countdown
     * cleared through type 0 (hideDialog false, so only the panels reset to A).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventTimerEnd event) {

        llControlA.setVisibility(View.VISIBLE);
        llControlB.setVisibility(View.GONE);
        llControlC.setVisibility(View.GONE);
        llControlD.setVisibility(View.GONE);
        llControlE.setVisibility(View.GONE);
        llControlF.setVisibility(View.GONE);
        llControlG.setVisibility(View.GONE);

        if (event.hideDialog)
            TimerDialog.this.dismiss();
    }


    /**
     * 通过 @Subscribe 注册，表示处理事件的方法，
     * 其方法名可以随便取
     *
     * 定时时间已经改变
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventTimerChanged event) {

        // Everything is hidden first, so a switch from type 2 to type 5 leaves only panel F
        // showing.
        llControlA.setVisibility(View.GONE);
        llControlB.setVisibility(View.GONE);
        llControlC.setVisibility(View.GONE);
        llControlD.setVisibility(View.GONE);
        llControlE.setVisibility(View.GONE);
        llControlF.setVisibility(View.GONE);
        llControlG.setVisibility(View.GONE);

        // The panel comes from the counter's current type, not from the event, which only carries
        // text. A type outside 0 to 6 leaves every panel hidden.
        switch (TimerCounter.getInstance().getTimeType()) {
            case 0:
                llControlA.setVisibility(View.VISIBLE);
                break;
            case 1:
                llControlB.setVisibility(View.VISIBLE);
                timerViewB.setText(event.remainTimes + "");
                break;
            case 2:
                llControlC.setVisibility(View.VISIBLE);
                timerViewC.setText(event.remainTimes + "");
                break;
            case 3:
                llControlD.setVisibility(View.VISIBLE);
                timerViewD.setText(event.remainTimes + "");
                break;
            case 4:
                llControlE.setVisibility(View.VISIBLE);
                timerViewE.setText(event.remainTimes + "");
                break;
            case 5:
                llControlF.setVisibility(View.VISIBLE);
                timerViewF.setText(event.remainTimes + "");
                break;
            case 6:
                llControlG.setVisibility(View.VISIBLE);
                timerViewG.setText(event.remainTimes + "");
                break;
        }
    }


    /**
     * Binds every field from the given root, which onStart passes as the newly inflated layout. It
     * also sets this dialog as the click listener of the seven rows and the cancel button. It must
     * run before any handler reads a field.
     */
    protected void findViewById(View findViewById) {

        llControlA = (LinearLayout) findViewById.findViewById(R.id.ll_control_a);

        llA = (LinearLayout) findViewById.findViewById(R.id.ll_A);
        ivSucc = (ImageView) findViewById.findViewById(R.id.iv_succ);
        timerViewB = (TextView) findViewById.findViewById(R.id.count_down_timer_view_b);

        llControlB = (LinearLayout) findViewById.findViewById(R.id.ll_control_b);

        llB = (LinearLayout) findViewById.findViewById(R.id.ll_B);
        timerViewC = (TextView) findViewById.findViewById(R.id.count_down_timer_view_c);

        llControlC = (LinearLayout) findViewById.findViewById(R.id.ll_control_c);

        llC = (LinearLayout) findViewById.findViewById(R.id.ll_C);
        timerViewD = (TextView) findViewById.findViewById(R.id.count_down_timer_view_d);

        llControlD = (LinearLayout) findViewById.findViewById(R.id.ll_control_d);

        llD = (LinearLayout) findViewById.findViewById(R.id.ll_D);
        timerViewE = (TextView) findViewById.findViewById(R.id.count_down_timer_view_e);

        llControlE = (LinearLayout) findViewById.findViewById(R.id.ll_control_e);

        llE = (LinearLayout) findViewById.findViewById(R.id.ll_E);
        timerViewF = (TextView) findViewById.findViewById(R.id.count_down_timer_view_f);

        llControlF = (LinearLayout) findViewById.findViewById(R.id.ll_control_f);

        llF = (LinearLayout) findViewById.findViewById(R.id.ll_F);
        timerViewG = (TextView) findViewById.findViewById(R.id.count_down_timer_view_g);

        llControlG = (LinearLayout) findViewById.findViewById(R.id.ll_control_g);

        llG = (LinearLayout) findViewById.findViewById(R.id.ll_G);
        tvA = (TextView) findViewById.findViewById(R.id.tv_a);
        tvB = (TextView) findViewById.findViewById(R.id.tv_b);
        tvC = (TextView) findViewById.findViewById(R.id.tv_c);
        tvD = (TextView) findViewById.findViewById(R.id.tv_d);
        tvE = (TextView) findViewById.findViewById(R.id.tv_e);
        tvF = (TextView) findViewById.findViewById(R.id.tv_f);
        btnCancle = (Button) findViewById.findViewById(R.id.btn_cancle);

        llA.setOnClickListener(this);
        llB.setOnClickListener(this);
        llC.setOnClickListener(this);
        llD.setOnClickListener(this);
        llE.setOnClickListener(this);
        llF.setOnClickListener(this);
        llG.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
    }

    /**
     * Each duration row follows the same steps: write its full length, show its panel, call
     * setTimeType, then dismiss. Setting the type before dismiss lets the counter run on after the
     * dialog is gone.
     */
    @Override
    public void onClick(View v) {

        llControlA.setVisibility(View.GONE);
        llControlB.setVisibility(View.GONE);
        llControlC.setVisibility(View.GONE);
        llControlD.setVisibility(View.GONE);
        llControlE.setVisibility(View.GONE);
        llControlF.setVisibility(View.GONE);
        llControlG.setVisibility(View.GONE);

        switch (v.getId()) {
            case R.id.ll_A:

                llControlA.setVisibility(View.VISIBLE);

                // Type 0 cancels the counter and posts EventTimerEnd(false). The dialog is still
                // registered, and EventBus delivers MAIN-mode events at once when posted on the
                // main thread, so the reset handler runs before dismiss.
                TimerCounter.getInstance().setTimeType(0);
                TimerDialog.this.dismiss();
                break;

            case R.id.ll_B:

                // Shows the full length before the first tick arrives: MINUTES_10 is 600 s, which
                // formats to 10:00.
                timerViewB.setText(TimerCounter.getInstance().getFormatTime(TimerCounter.MINUTES_10));

                llControlB.setVisibility(View.VISIBLE);

                TimerCounter.getInstance().setTimeType(1);
                TimerDialog.this.dismiss();
                break;

            case R.id.ll_C:

                llControlC.setVisibility(View.VISIBLE);

                // Same pattern as row B: MINUTES_20 is 1200 s, shown as 20:00.
                timerViewC.setText(TimerCounter.getInstance().getFormatTime(TimerCounter.MINUTES_20));
                TimerCounter.getInstance().setTimeType(2);
                TimerDialog.this.dismiss();
                break;

            case R.id.ll_D:

                timerViewD.setText(TimerCounter.getInstance().getFormatTime(TimerCounter.MINUTES_30));

                llControlD.setVisibility(View.VISIBLE);

                TimerCounter.getInstance().setTimeType(3);
                TimerDialog.this.dismiss();
                break;

            case R.id.ll_E:

                timerViewE.setText(TimerCounter.getInstance().getFormatTime(TimerCounter.MINUTES_45));
                llControlE.setVisibility(View.VISIBLE);
                TimerCounter.getInstance().setTimeType(4);
                TimerDialog.this.dismiss();
                break;

            case R.id.ll_F:

                timerViewF.setText(TimerCounter.getInstance().getFormatTime(TimerCounter.MINUTES_60));

                llControlF.setVisibility(View.VISIBLE);

                TimerCounter.getInstance().setTimeType(5);
                TimerDialog.this.dismiss();
                break;

            case R.id.ll_G:

                // MINUTES_90 is 5400 s, which getFormatTime shows as 90:00 rather than in hours.
                timerViewG.setText(TimerCounter.getInstance().getFormatTime(TimerCounter.MINUTES_90));
                llControlG.setVisibility(View.VISIBLE);

                TimerCounter.getInstance().setTimeType(6);
                TimerDialog.this.dismiss();
                break;

            // Closes without calling TimerCounter, so a running countdown keeps going. The panels
            // were already hidden at the top of onClick.
            case R.id.btn_cancle:
                TimerDialog.this.dismiss();
                break;

        }

    }
}
