/*
 * Shared host for the tests and for playing by hand. launch brings Main to its first focused frame
 * on a paused choreographer. tap, hold and back turn an id name or the Back key into input. pass
 * advances the main looper's clock, which is what lets every frame and delayed message run. The
 * play test reads -Dsteps, applies each step in turn and reports the state after it.
 */
package com.renriza.Jumper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pinpo.pig.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The game's start, not a test of the suite (its name matches no test pattern): Robolectric hosts
 * Main as Android does, then the steps given in -Dsteps are carried out in order. A view's id name
 * taps it, +name holds it pressed, -name lets go, "back" presses Back, a number lets that many
 * milliseconds of game time pass. After each step the section showing and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    /**
     * Starts Main as Android does, on a host whose media framework knows every audio asset and
     * whose display draws frames at its own pace rather than the moment an animation asks for one.
     * Each asset is taken as ten minutes long: Robolectric's player doubles its pending events each
     * time a looping track wraps, so the music must not wrap within a run.
     */
    static ActivityController<Main> launch() {
        // The second argument is the preparation delay, 0 so that preparing ends at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // With the choreographer paused, frame callbacks run only as the looper's clock advances,
        // so pass decides when frames come.
        ShadowChoreographer.setPaused(true);
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        pass(20); // the first frame is drawn
        // Focus comes after the first frame, as on a device; the next 20 ms let whatever Main
        // posts on focus run.
        main.windowFocusChanged(true);
        pass(20);
        return main;
    }

    static void tap(Main main, String name) {
        main.findViewById(id(main, name)).performClick();
    }

    static void hold(Main main, String name, boolean down) {
        View v = main.findViewById(id(main, name));
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, at point (1,1) inside the view. A hold is a down
        // here followed by a separate up call later.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static void back(Main main) {
        // Down then up, as a real press, since Activity acts on Back when the key comes up.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Game time passes a millisecond at a time, so that frames wait for the display as on a device. */
    static void pass(long ms) {
        // Advancing 1 ms at a time runs each due message and frame at its own time, rather than
        // making one large jump.
        for (long i = 0; i < ms; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    }

    static int id(Main main, String name) {
        // getIdentifier returns 0 for a name that is not in the layout.
        return main.getResources().getIdentifier(name, "id", main.getPackageName());
    }

    @Test
    public void play() {
        Main main = launch().get();
        report(main, "launch");
        // Splits on runs of whitespace; an empty or missing property gives a single empty step,
        // which is skipped.
        for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
            if (step.isEmpty()) continue;
            // "back" is matched before the number and the +/- prefixes; any other word is taken as
            // an id name to tap.
            if (step.equals("back")) back(main);
            else if (step.matches("\\d+")) pass(Long.parseLong(step));
            else if (step.startsWith("+") || step.startsWith("-")) hold(main, step.substring(1), step.startsWith("+"));
            else tap(main, step);
            report(main, step);
        }
    }

    private static void report(Main main, String step) {
        StringBuilder line = new StringBuilder("[" + step + "] ");
        if (main.isFinishing()) {
            System.out.println(line.append("finished"));
            return;
        }
        // Turns current_section's id back into its resource name for printing.
        String section = main.getResources().getResourceEntryName(main.current_section);
        line.append("section: ").append(section);
        if (main.current_section == R.id.main) {
            line.append(" | sign: ").append(text(main, R.id.btn_sign)).append(" | sound: ").append(text(main, R.id.btn_sound));
        } else if (main.current_section == R.id.game) {
            line.append(" | ").append(text(main, R.id.txt_score));
        } else {
            line.append(" | ").append(text(main, R.id.txt_result)).append(" | ").append(text(main, R.id.txt_high_result));
        }
        System.out.println(line);
        // Prints and then clears the interstitial log lines, so each shows under the step that
        // caused it. Started activities are drained the same way.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) System.out.println("  log: " + item.msg);
        ShadowLog.reset();
        Intent started;
        while ((started = shadowOf(main).getNextStartedActivity()) != null) {
            System.out.println("  started: " + started.getAction() + " " + started.getExtras());
        }
    }

    static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
