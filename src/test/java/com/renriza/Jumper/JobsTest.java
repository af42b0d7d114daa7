/*
 * Drives Main under Robolectric as a player would, from a fresh launch in every test, through
 * Play's launch, tap, hold, back and pass, with game time advancing one millisecond at a time.
 * After each step the tests check what shows on screen, the score, the sounds played, the stored
 * preferences and the in-memory leaderboard. The static helpers either read that state or steer a
 * round: start and take off, put a parachute under the hero, wait one frame, or play on until
 * something holds. RulesTest imports them too. Helpers that read hero, parachutes or speed_y
 * expect a round to be running and laid out.
 */
package com.renriza.Jumper;

import static com.renriza.Jumper.Play.back;
import static com.renriza.Jumper.Play.hold;
import static com.renriza.Jumper.Play.launch;
import static com.renriza.Jumper.Play.pass;
import static com.renriza.Jumper.Play.tap;
import static com.renriza.Jumper.Play.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.pinpo.pig.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

/** One test a job of the game, each driven from Main's start as a player drives it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    static SharedPreferences prefs() {
        // The tests expect the best score under "score" and the mute flag under "mute" here.
        // Robolectric gives each test an empty store, so a test that writes before launch sets
        // Main's starting state.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static boolean showing(Main m, int id) {
        // Only VISIBLE counts: INVISIBLE and GONE both read as not showing.
        return m.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Sound effects the SoundPool has played so far. */
    static int played(Main m) {
        // Reads the shadow's playedSounds list by reflection. Tests usually compare counts taken
        // before and after a step, rather than absolute numbers.
        return ReflectionHelpers.<List<?>>getField(shadowOf(m.sndpool), "playedSounds").size();
    }

    static long board(Main m) {
        // The one-element array lets the callback pass the score out. It is read as soon as
        // setResultCallback returns, so this relies on the callback having already run, as
        // PendingResult's shown code does.
        LeaderboardScore[] kept = new LeaderboardScore[1];
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(m.getApiClient(), m.getString(R.string.leaderboard_id),
                LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .setResultCallback(result -> kept[0] = result.getScore());
        // A board holding no score gives -1, which no test submits.
        return kept[0] == null ? -1 : kept[0].getRawScore();
    }

    /** Starts a round and lets the hero take off. */
    static Main flying(Main m) {
        // 1100 ms covers the take-off: roundJumps... shows the pause button appearing between 950
        // and 1100 ms after the start.
        tap(m, "btn_start");
        pass(1100);
        return m;
    }

    /**
     * Takes the other parachutes out of play and places the first so that the next frame brings
     * its box's centre, moved down by dy px, onto the hero's bottom centre.
     */
    static ImageView parachuteUnderHero(Main m, float dy) {
        // Only the first parachute is left in play, so no other one can be hit in the same frame
        // and change the score.
        for (ImageView p : m.parachutes.subList(1, m.parachutes.size())) p.setVisibility(View.GONE);
        ImageView p = m.parachutes.get(0);
        // Centres the parachute on the hero horizontally; this needs laid-out widths, so call it
        // during a round.
        p.setX(m.hero.getX() + m.hero.getWidth() / 2f - p.getWidth() / 2f);
        // The next frame is taken to move the parachute down by speed_y plus parachutes_speed[0],
        // so both are taken off in advance. Example: hero bottom 500, DpToPx(12) 24, dy 0, speed_y
        // 10 and parachute speed 6 give y 460 now and 476 after the frame.
        p.setY(m.hero.getY() + m.hero.getHeight() - m.DpToPx(12) + dy - m.speed_y - m.parachutes_speed[0]);
        return p;
    }

    /** Lets game time pass until the frame loop has moved the scene once. */
    static void frame(Main m) {
        float speed = m.speed_y;
        // A frame is recognised by speed_y changing. If it stays put, for example while paused,
        // this gives up after 100 ms without failing.
        for (int t = 0; t < 100 && m.speed_y == speed; t++) pass(1);
    }

    /**
     * Plays on in 10 ms steps until done, at most a minute of game time, and returns the number of
     * sounds played before the last step.
     */
    static int playUntil(Main m, BooleanSupplier done) {
        int sounds = played(m);
        // The count is taken before each step, so when done turns true it holds the total from
        // before the step that ended the wait; tests add 1 to check that this step played exactly
        // one sound. If done already holds, no step runs. The wait stops after 6000 steps, 60 s,
        // even if done never holds.
        for (int t = 0; t < 6000 && !done.getAsBoolean(); t++) {
            sounds = played(m);
            pass(10);
        }
        return sounds;
    }

    /** Plays on until the result shows; returns the sounds played before its last step. */
    static int toResult(Main m) {
        return playUntil(m, () -> showing(m, R.id.result));
    }

    /** Plays on until the hero lands; returns the sounds played before its last step. */
    static int toLanding(Main m) {
        // Landing is recognised by the pause button leaving view.
        return playUntil(m, () -> m.findViewById(R.id.btn_play).getVisibility() != View.VISIBLE);
    }

    @Test
    public void launchShowsTheMenuScaledWithItsFontBannerAndMusic() {
        Main m = launch().get();
        assertTrue(showing(m, R.id.main));
        assertFalse(showing(m, R.id.game) || showing(m, R.id.result));
        assertEquals(m.getString(R.string.btn_sign_in), text(m, R.id.btn_sign));
        assertEquals(m.getString(R.string.btn_mute), text(m, R.id.btn_sound));
        // The hero's width must be 28 dp scaled by density, truncated as layout params hold whole
        // pixels; the text size allows half a pixel of rounding.
        assertEquals((int) m.DpToPx(28), m.hero.getLayoutParams().width);
        assertEquals(m.DpToPx(40), ((TextView) m.findViewById(R.id.txt_result)).getTextSize(), 0.5);
        for (int id : new int[] {R.id.txt_score, R.id.txt_result, R.id.txt_high_result}) {
            // The shadow typeface records the font asset's file name as its family.
            assertEquals("CooperBlack.otf", shadowOf(((TextView) m.findViewById(id)).getTypeface()).getFontDescription().getFamilyName());
        }
        View banner = ((ViewGroup) m.findViewById(R.id.admob)).getChildAt(0);
        // The AdView measures 0 high until loadAd, so a positive height means the banner was
        // loaded.
        assertTrue(banner instanceof AdView && banner.getHeight() > 0);
        ShadowMediaPlayer music = shadowOf(m.mp);
        assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
        // 0.3 is the unmuted music volume; the sound and background tests expect the same figure.
        assertEquals(0.3f, music.getLeftVolume(), 0);
    }

    @Test
    public void roundJumpsFallsBackToTheGroundAndShowsTheResult() {
        Main m = launch().get();
        tap(m, "btn_start");
        View pause = m.findViewById(R.id.btn_play);
        assertTrue(showing(m, R.id.game));
        assertEquals(View.GONE, pause.getVisibility());
        // At the start the hero's bottom sits 3 dp below the ground view's top, within a pixel.
        assertEquals(m.ground.getY() + m.DpToPx(3), m.hero.getY() + m.hero.getHeight(), 1);
        for (ImageView v : m.clouds) assertTrue(v.getY() < 0);
        for (ImageView v : m.parachutes) assertTrue(v.getY() < 0);
        float cloud = m.clouds.get(0).getY(), ground = m.ground.getY();
        // The pause button must still be hidden at 950 ms and shown by 1100 ms, when the take-off
        // ends and the scene has begun to move down.
        pass(950);
        assertEquals(View.GONE, pause.getVisibility());
        pass(150);
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertTrue(m.clouds.get(0).getY() > cloud && m.ground.getY() > ground);
        assertTrue(m.speed_y < m.DpToPx(20));
        // speed_y counts down while the hero rises. This waits, at most 60 s, until it reaches
        // zero or below, where the falling drawable is expected.
        for (int t = 0; t < 60000 && m.speed_y > 0; t++) pass(1);
        assertEquals(R.drawable.hero_down, shadowOf(m.hero.getDrawable()).getCreatedFromResId());
        // Landing plays exactly one sound, in the step that ends toLanding.
        assertEquals(toLanding(m) + 1, played(m));
        // Just after landing the hero is in its bounce, above the ground's top.
        assertTrue(m.hero.getY() < m.ground.getY());
        // The result must not show 1900 ms after landing but must show by 2300 ms, with the
        // controls faded out.
        pass(1900);
        assertTrue(showing(m, R.id.game));
        pass(400);
        assertTrue(showing(m, R.id.result));
        assertEquals(0, m.findViewById(R.id.controls).getAlpha(), 0);
    }

    @Test
    public void parachuteHitScoresTenAndSendsTheHeroUpAgain() {
        Main m = flying(launch().get());
        ImageView p = parachuteUnderHero(m, 0);
        int sounds = played(m);
        // One frame is enough for the hit: it scores 10, hides the parachute and plays one sound.
        frame(m);
        assertEquals(10, m.score);
        assertEquals("Score: 10", text(m, R.id.txt_score));
        assertEquals(View.GONE, p.getVisibility());
        // The hit sends the hero up faster than DpToPx(14) per frame.
        assertTrue(m.speed_y > m.DpToPx(14));
        assertTrue(m.anim_explode.isRunning() && m.anim_score.isRunning());
        // Both animations are moved to the hit point, away from x 0.
        assertTrue(m.explode.getX() > 0 && m.findViewById(R.id.score).getX() > 0);
        assertEquals(sounds + 1, played(m));
    }

    @Test
    public void holdingArrowsSteersCappedAndKeepsTheHeroOnScreen() {
        Main m = flying(launch().get());
        float x = m.hero.getX();
        hold(m, "btn_right", true);
        // 300 ms of holding is enough to reach the cap of 4 dp, where speed_x then stays.
        pass(300);
        assertEquals(m.DpToPx(4), m.speed_x, 0.001);
        assertTrue(m.hero.getX() > x);
        hold(m, "btn_right", false);
        // Once released, speed_x must fall back to exactly 0 within a second.
        pass(1000);
        assertEquals(0, m.speed_x, 0);
        hold(m, "btn_left", true);
        // 1.5 s at the cap to the left reaches the left edge, where x is held at 0 rather than
        // going negative.
        pass(1500);
        assertEquals(-m.DpToPx(4), m.speed_x, 0.001);
        assertEquals(0, m.hero.getX(), 0);
    }

    @Test
    public void pauseToggleStopsTheSceneWhileTheLoopKeepsPolling() {
        Main m = flying(launch().get());
        tap(m, "btn_play");
        float speed = m.speed_y, cloud = m.clouds.get(0).getY();
        pass(500);
        assertEquals(speed, m.speed_y, 0);
        assertEquals(cloud, m.clouds.get(0).getY(), 0);
        // MOVE stays posted on h while paused, so unpausing needs no restart of the loop.
        assertTrue(m.h.hasCallbacks(m.MOVE));
        tap(m, "btn_play");
        pass(100);
        assertTrue(m.speed_y < speed);
    }

    @Test
    public void resultShowsTheScoresSavesTheBestSubmitsItAndShowsTheAd() {
        ActivityController<Main> c = launch();
        // Signing in first lets the result be submitted to the board.
        tap(c.get(), "btn_sign");
        Main m = flying(c.get());
        parachuteUnderHero(m, 0);
        frame(m);
        // The step that shows the result plays one sound.
        assertEquals(toResult(m) + 1, played(m));
        // More parachutes may be hit on the way down; no other test sends the board 10 or more.
        assertTrue(m.score >= 10);
        assertEquals(m.getString(R.string.score) + " " + m.score, text(m, R.id.txt_result));
        assertEquals(m.getString(R.string.high_score) + " " + m.score, text(m, R.id.txt_high_result));
        assertEquals(m.score, prefs().getInt("score", 0));
        assertEquals(m.score, board(m));
        // The interstitial is loaded at the result and takes InterstitialAd.LOAD_MS, 1000 ms, so
        // by 1100 ms one show must be logged.
        pass(1100);
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void homeOrATapOnTheResultGoesToTheMenuAndPlayAgainStartsFromZero() {
        Main m = launch().get();
        // Both ways out of the result are tried in turn within one launch.
        for (String leave : new String[] {"btn_home", "result"}) {
            tap(m, "btn_start");
            toResult(m);
            tap(m, leave);
            assertTrue(showing(m, R.id.main) && !showing(m, R.id.result));
        }
        // A parachute hit makes the last round score above 0, so btn_start2's reset to 0 can be
        // seen.
        parachuteUnderHero(flying(m), 0);
        toResult(m);
        tap(m, "btn_start2");
        assertTrue(showing(m, R.id.game));
        assertEquals(0, m.score);
        assertEquals("Score: 0", text(m, R.id.txt_score));
    }

    @Test
    public void soundButtonFlipsMuteVolumeAndWord() {
        Main m = launch().get();
        tap(m, "btn_sound");
        assertTrue(prefs().getBoolean("mute", false));
        assertEquals(0, shadowOf(m.mp).getLeftVolume(), 0);
        assertEquals(m.getString(R.string.btn_sound), text(m, R.id.btn_sound));
        tap(m, "btn_sound");
        assertFalse(prefs().getBoolean("mute", true));
        assertEquals(0.3f, shadowOf(m.mp).getLeftVolume(), 0);
        assertEquals(m.getString(R.string.btn_mute), text(m, R.id.btn_sound));
    }

    @Test
    public void signInAdoptsAHigherLeaderboardScoreAndSignOutFollows() {
        Main m = launch().get();
        // The board's map is static and may keep scores from other tests, so this asserts against
        // board(m) rather than 5. Submitting 5 first ensures the board beats the empty store's 0.
        Games.Leaderboards.submitScore(m.getApiClient(), m.getString(R.string.leaderboard_id), 5);
        tap(m, "btn_sign");
        assertEquals(m.getString(R.string.btn_sign_out), text(m, R.id.btn_sign));
        assertTrue(m.getApiClient().isConnected());
        assertEquals(board(m), prefs().getInt("score", 0));
        tap(m, "btn_sign");
        assertEquals(m.getString(R.string.btn_sign_in), text(m, R.id.btn_sign));
        assertFalse(m.getApiClient().isConnected());
    }

    @Test
    public void leaderboardSignsInSubmitsTheBestAndOpensTheBoard() {
        // Starting signed out, a tap on the leaderboard is expected to sign in, submit the stored
        // 3 and open the board. board(m) may be higher than 3 from earlier tests, hence >=.
        prefs().edit().putInt("score", 3).commit();
        Main m = launch().get();
        tap(m, "btn_leaderboard");
        assertEquals(m.getString(R.string.btn_sign_out), text(m, R.id.btn_sign));
        assertTrue(board(m) >= 3);
        // The board opens for a result with request code 9999, carrying the id as the extra
        // getLeaderboardIntent adds.
        ShadowActivity.IntentForResult opened = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(9999, opened.requestCode);
        assertEquals(m.getString(R.string.leaderboard_id), opened.intent.getStringExtra("leaderboard_id"));
    }

    @Test
    public void backLeavesTheGameAndTheResultAndFinishesFromTheMenu() {
        Main m = flying(launch().get());
        back(m);
        assertTrue(showing(m, R.id.main));
        // Leaving the game must remove MOVE from h, so 10 s later the menu still shows.
        assertFalse(m.h.hasCallbacks(m.MOVE));
        pass(10000);
        assertTrue(showing(m, R.id.main));
        tap(m, "btn_start");
        toResult(m);
        back(m);
        assertTrue(showing(m, R.id.main));
        // Back from the result returns to the menu; only Back from the menu finishes.
        assertFalse(m.isFinishing());
        back(m);
        assertTrue(m.isFinishing());
    }

    @Test
    public void exitFinishes() {
        Main m = launch().get();
        tap(m, "btn_exit");
        assertTrue(m.isFinishing());
    }

    @Test
    public void backgroundSilencesForegroundRestoresAndCloseReleases() {
        ActivityController<Main> c = launch();
        Main m = flying(c.get());
        // While paused the music volume is 0, yet the frame loop still runs: the hit scores 10 but
        // plays no sound.
        c.pause();
        assertEquals(0, shadowOf(m.mp).getLeftVolume(), 0);
        int sounds = played(m);
        parachuteUnderHero(m, 0);
        frame(m);
        assertEquals(10, m.score);
        assertEquals(sounds, played(m));
        c.resume();
        assertEquals(0.3f, shadowOf(m.mp).getLeftVolume(), 0);
        // Muting and then pausing and resuming keeps the volume at 0: resume restores the mute
        // setting, not 0.3.
        tap(m, "btn_sound");
        c.pause().resume();
        assertEquals(0, shadowOf(m.mp).getLeftVolume(), 0);
        // Destroy must take MOVE off h and release the player, whose state is then END.
        c.pause().stop().destroy();
        assertFalse(m.h.hasCallbacks(m.MOVE));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(m.mp).getState());
    }

    @Test
    public void systemBarsAreHiddenOnFocusAndWhenTheyComeBack() {
        ActivityController<Main> c = launch();
        View decor = c.get().getWindow().getDecorView();
        int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // The flags are cleared first, so the check can only pass if they are set again.
        decor.setSystemUiVisibility(0);
        // Regaining focus must set them again within 20 ms.
        c.windowFocusChanged(false).windowFocusChanged(true);
        pass(20);
        assertEquals(immersive, decor.getSystemUiVisibility() & immersive);
        decor.setSystemUiVisibility(0);
        // A visibility change reported on the root view "all" must set them again at once, with no
        // time passing.
        c.get().findViewById(R.id.all).dispatchSystemUiVisibilityChanged(0);
        assertEquals(immersive, decor.getSystemUiVisibility() & immersive);
    }
}
