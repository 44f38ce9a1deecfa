package com.alnora.zhijiao.android;

import android.app.Activity;
import android.os.Looper;

import com.alnora.Index;
import com.alnora.Index1;
import com.alnora.zhijiao.android.activity.HomeActivity;
import com.alnora.zhijiao.android.zhijiaoutil.SharePCach;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.videolan.vlc.gui.Guide;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void launcherGoesThroughSplashAndGuideToHome() {
        Index index = Robolectric.buildActivity(Index.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Index1 splash = next(index, Index1.class);
        waitUntil("recommended books cached", () -> SharePCach.loadStringCach("topBookzy").contains("New Horizon"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Guide guide = next(splash, Guide.class);
        guide.findViewById(R.id.guide_skip).performClick();
        HomeActivity home = next(guide, HomeActivity.class);
        waitUntil("recommended books shown", () -> texts(home.getWindow().getDecorView()).toString().contains("New Horizon English 1"));
        System.out.println("home: " + texts(home.getWindow().getDecorView()));
    }
}
