/*
 * When the broadcast arrives, it toggles the player held by the bound audio service: it pauses the
 * player if it is playing and starts it otherwise, and logs each change through the study record
 * singleton using extras carried on the intent.
 */
package com.zaldenix.headlinelibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldenix.headlinelibrary.manager.AudioPlayerServiceManager;
import com.zaldenix.headlinelibrary.util.HeadlineStudyRecordUtil;
import com.zaldenix.headlinelibrary.widget.player.HeadlineStandardPlayer;

public class NotificationPauseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // If the manager or its service is absent, the broadcast is ignored and nothing is
        // recorded.
        if (AudioPlayerServiceManager.getInstance() != null
                && AudioPlayerServiceManager.getInstance().getPlayerService() != null) {
            HeadlineStandardPlayer player = AudioPlayerServiceManager.getInstance().getPlayerService().getPlayer();
            if (player.isPlaying()) {
                player.pause();
                // The stop record takes the intent's type and word count (0 when the extra is
                // missing), with both middle arguments fixed at "0".
                HeadlineStudyRecordUtil.getInstance().recordStop(intent.getStringExtra("type"),
                        "0", "0", intent.getIntExtra("wordCount", 0));
            } else {
                player.start();
                HeadlineStudyRecordUtil.getInstance().recordStart(intent.getStringExtra("id"));
            }
        }
    }
}
