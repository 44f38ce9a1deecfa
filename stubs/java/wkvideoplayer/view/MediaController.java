// Stand-in for the wkvideoplayer widget's MediaController (not served by any registry): a plain
// control bar on the platform's views (play/pause, position, seek bar, full-screen switch, close).
package wkvideoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Builds a horizontal bar of play, time text, seek bar, page and close buttons, and forwards each
 * click or user seek to the single ControlListener, dropping it while none is set. The player
 * pushes state back through setPlaying, setPageType and setProgress, which clamps negatives to
 * zero, so position 75000 of 200000 shows 01:15/03:20.
 */
public class MediaController extends LinearLayout {

    public enum PageType {
        SHRINK, EXPAND
    }

    /** What the bar asks of the player it sits in. */
    interface ControlListener {
        void onPlayTurn();

        void onPageTurn();

        void onSeekTo(int positionMs);

        void onClose();
    }

    private final ImageView playButton;
    private final TextView timeText;
    private final SeekBar seekBar;
    private final ImageView pageButton;
    private ControlListener listener;

    public MediaController(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPlayTurn();
            }
        });
        addView(playButton);

        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        timeText.setPadding(pad, 0, pad, 0);
        addView(timeText);

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && listener != null) listener.onSeekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        pageButton = new ImageView(context);
        pageButton.setImageResource(android.R.drawable.ic_menu_zoom);
        pageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPageTurn();
            }
        });
        addView(pageButton);

        ImageView closeButton = new ImageView(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClose();
            }
        });
        addView(closeButton);

        setProgress(0, 0);
    }

    void setControlListener(ControlListener listener) {
        this.listener = listener;
    }

    void setPlaying(boolean playing) {
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    void setPageType(PageType type) {
        // In full screen the button offers to shrink back, and the other way round.
        pageButton.setImageResource(type == PageType.EXPAND
                ? android.R.drawable.ic_menu_revert : android.R.drawable.ic_menu_zoom);
    }

    void setProgress(int positionMs, int durationMs) {
        seekBar.setMax(Math.max(durationMs, 0));
        seekBar.setProgress(Math.max(positionMs, 0));
        timeText.setText(format(positionMs) + "/" + format(durationMs));
    }

    private static String format(int ms) {
        int s = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
