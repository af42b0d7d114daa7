/*
 * Checks the boundaries the game's jobs depend on, driving Main through JobsTest's and Play's
 * helpers. It covers where a hit stops counting, which score wins when two are compared, and what
 * muting, the timing of an ad load and Back during a landing must hold back.
 */
package com.renriza.Jumper;

import static com.renriza.Jumper.JobsTest.flying;
import static com.renriza.Jumper.JobsTest.frame;
import static com.renriza.Jumper.JobsTest.parachuteUnderHero;
import static com.renriza.Jumper.JobsTest.played;
import static com.renriza.Jumper.JobsTest.prefs;
import static com.renriza.Jumper.JobsTest.showing;
import static com.renriza.Jumper.JobsTest.toLanding;
import static com.renriza.Jumper.JobsTest.toResult;
import static com.renriza.Jumper.Play.back;
import static com.renriza.Jumper.Play.launch;
import static com.renriza.Jumper.Play.pass;
import static com.renriza.Jumper.Play.tap;
import static com.renriza.Jumper.Play.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.pinpo.pig.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The rules and branches the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void hitBoxEdgeDoesNotScoreAndAHitParachuteScoresOnce() {
        Main m = flying(launch().get());
        float bottom = m.hero.getY() + m.hero.getHeight();
        // The box's top edge, (int) DpToPx(8) above its centre, falls exactly on the hero's point.
        float onEdge = (int) bottom + (int) m.DpToPx(8) + 0.5f - bottom;
        parachuteUnderHero(m, onEdge);
        frame(m);
        assertEquals(0, m.score);
        // A centred parachute scores 10. Placing the same parachute again, now hidden, adds
        // nothing.
        parachuteUnderHero(m, 0);
        frame(m);
        assertEquals(10, m.score);
        parachuteUnderHero(m, 0);
        frame(m);
        assertEquals(10, m.score);
    }

    @Test
    public void bestScoreIsKeptWhenNotBeaten() {
        prefs().edit().putInt("score", 1000).commit();
        Main m = launch().get();
        tap(m, "btn_start");
        toResult(m);
        // A round with no parachute placed leaves 1000 stored and shown as the best.
        assertEquals(1000, prefs().getInt("score", 0));
        assertEquals(m.getString(R.string.high_score) + " 1000", text(m, R.id.txt_high_result));
    }

    @Test
    public void muteSetBeforeLaunchSilencesMusicAndEffects() {
        prefs().edit().putBoolean("mute", true).commit();
        ActivityController<Main> c = launch();
        assertEquals(c.get().getString(R.string.btn_sound), text(c.get(), R.id.btn_sound));
        Main m = flying(c.get());
        assertEquals(0, shadowOf(m.mp).getLeftVolume(), 0);
        parachuteUnderHero(m, 0);
        frame(m);
        assertEquals(10, m.score);
        // No sound plays at all, not even the hit's.
        assertEquals(0, played(m));
    }

    @Test
    public void interstitialIsNotShownWhenItLoadsDuringPlay() {
        Main m = launch().get();
        tap(m, "btn_start");
        toResult(m);
        tap(m, "btn_start2");
        // btn_start2 starts the next round before the 1000 ms load ends, so the ad loads during
        // play and no show is logged.
        pass(1500);
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
    }

    @Test
    public void lowerLeaderboardScoreIsNotAdopted() {
        prefs().edit().putInt("score", 5000).commit();
        Main m = launch().get();
        tap(m, "btn_sign");
        // The board holds at most what earlier tests submitted, below 5000, so the stored best
        // stays.
        assertEquals(5000, prefs().getInt("score", 0));
    }

    @Test
    public void backDuringTheBounceCancelsThePendingResult() {
        Main m = flying(launch().get());
        toLanding(m);
        // 500 ms after landing the result is still pending, since it shows only after 1.9 to 2.3
        // s. Back must cancel it and every sound it would play.
        pass(500);
        int sounds = played(m);
        back(m);
        pass(3000);
        assertTrue(showing(m, R.id.main));
        assertEquals(sounds, played(m));
    }
}
