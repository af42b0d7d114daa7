/*
 * A one-screen vertical jumping game: the hero launches upward while the scene scrolls past clouds
 * and parachutes, each parachute touched adds points and a fresh upward boost, and reaching the
 * ground ends the round. onCreate builds views, audio and the banner once. START resets the round
 * and schedules JUMP, which starts the MOVE loop; MOVE re-posts itself on the shared Handler every
 * 10 ms until landing, then STOP shows results, keeps the best score and submits it. The
 * runnables, the click handler and the lifecycle methods all read and write shared fields such as
 * speed_y, score, game_paused and current_section, all on the main thread. The preferences "mute"
 * and "score" keep the sound choice and the best score between launches.
 */
package com.renriza.Jumper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.pinpo.pig.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the whole game as one activity; the base class supplies the games API client and the
 * sign-in calls and callbacks used below (getApiClient, beginUserInitiatedSignIn, signOut,
 * onSignInSucceeded, onSignInFailed).
 */
public class Main extends BaseGameActivity {

    AdView adMob_smart;
    InterstitialAd adMob_interstitial;
    /**
     * One editor is created in onCreate and reused for every write; each write path ends with
     * commit so values are stored at once.
     */
    SharedPreferences sp;
    SharedPreferences.Editor ed;

    ImageView hero, explode, ground;
    AnimationDrawable anim_hero, anim_explode, anim_score;
    Handler h = new Handler();
    /**
     * Screen sizes are read from the root view in START, not in onCreate, because a view reports
     * zero size until it has been laid out.
     */
    int score, screen_width, screen_height;
    /**
     * speed_y > 0 means the hero is rising, which is drawn by moving everything else down; gravity
     * is subtracted from it on every tick.
     */
    float speed_x, speed_y, gravity;
    /**
     * show_leaderboard asks onSignInSucceeded to open the leaderboard; both sign-in callbacks
     * clear it.
     */
    boolean game_paused, show_leaderboard;
    List<ImageView> clouds = new ArrayList<>();
    List<ImageView> parachutes = new ArrayList<>();
    /**
     * Vertical cursors marking the top of the highest placed cloud and parachute; each recycled
     * item is stacked above them, and MOVE shifts them by speed_y so they stay in scene
     * coordinates.
     */
    float y_clouds, y_parachutes;
    final int num_clouds = 8, num_parachutes = 8;
    /**
     * Per-cloud horizontal drift and per-parachute extra fall speed, indexed like the two view
     * lists.
     */
    float[] clouds_speed = new float[num_clouds];
    float[] parachutes_speed = new float[num_parachutes];
    MediaPlayer mp;
    SoundPool sndpool;
    int snd_explode, snd_ground, snd_result;
    /**
     * Cleared in onPause and set in onResume; every sound effect checks it before playing.
     */
    boolean isForeground = true;
    /**
     * Tracks which of the three screens is visible; onBackPressed and the interstitial listener
     * branch on it.
     */
    int current_section = R.id.main;
    final boolean show_admob_smart = true; //--- Set true if want to show banner ad
    final boolean show_admob_interstitial = true; //--- Set true if want to show interstitial ad

    @Override
    public void onCreate(Bundle savedInstanceState) {  //------- onCreate
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Hides the status bar on every API level; hide_navigation_bar adds immersive mode on
        // newer ones.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        ed = sp.edit();

        // The banner is only added when some network is present.
        add_admob_smart();

        //------------------------------------------------------- Load references
        hero = findViewById(R.id.hero);
        ground = findViewById(R.id.ground);
        explode = findViewById(R.id.explode);


        //------------------------------------------------------ Load and play background music
        mp = new MediaPlayer();

        // Music always plays, looping from the asset; muting only changes its volume, so the
        // player never has to be restarted.
        try {          //----------- Play bg music using MediaPlayer
            AssetFileDescriptor afd = getAssets().openFd("snd_bg.mp3");
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setLooping(true);
            // Held silent until the mute preference is read just below.
            mp.setVolume(0, 0);
            mp.prepare();
            mp.start();
        } catch (Exception e) {
        }


        // When muted the music stays at zero and the button shows the same label onClick sets for
        // the muted state.
        if (sp.getBoolean("mute", false)) {          //---- set mute or volume level
            ((Button) findViewById(R.id.btn_sound)).setText(getString(R.string.btn_sound));
        } else {
            mp.setVolume(0.3f, 0.3f);
        }


        //---------------------------------------------------------------- Load sounds
        sndpool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        try {
            AssetFileDescriptor afd = getAssets().openFd("snd_explode.mp3");
            snd_explode = sndpool.load(afd, 1);
            afd.close();
            afd = getAssets().openFd("snd_ground.mp3");
            snd_ground = sndpool.load(afd, 1);
            afd.close();
            afd = getAssets().openFd("snd_result.mp3");
            snd_result = sndpool.load(afd, 1);
            afd.close();
        } catch (IOException ioe) {
        }


        //------------------------------------------------------ Show full screen
        findViewById(R.id.all).setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int visibility) {
                hide_navigation_bar();
            }
        });


        //-------------------------------- Init clouds
        for (int i = 0; i < num_clouds; i++) {
            ImageView img = new ImageView(this);
            // Math.round(Math.random() * 2) yields 0 for values below 0.5, 1 up to 1.5 and 2
            // above, so cloud1 is picked about half the time and cloud0 and cloud2 a quarter each.
            int img_id = getResources().getIdentifier("cloud" + Math.round(Math.random() * 2), "drawable", getPackageName());
            img.setImageResource(img_id);
            // Sizes go through DpToPx so clouds scale with the screen like the rest of the layout.
            img.setLayoutParams(new ActionBar.LayoutParams((int) DpToPx(300), (int) DpToPx(139)));
            ((ViewGroup) findViewById(R.id.game)).addView(img);
            clouds.add(img);

        }


        //-------------------------------- Init parachutes
        for (int i = 0; i < num_parachutes; i++) {
            ImageView img = new ImageView(this);
            img.setImageResource(R.drawable.parachute);
            img.setLayoutParams(new ActionBar.LayoutParams((int) DpToPx(54), (int) DpToPx(84)));
            ((ViewGroup) findViewById(R.id.game)).addView(img);
            parachutes.add(img);
        }

        //-------------------------------------------- Init explode and score
        anim_explode = (AnimationDrawable) getResources().getDrawable(R.drawable.explode);
        explode.setImageDrawable(anim_explode);
        anim_explode.stop();

        anim_score = (AnimationDrawable) getResources().getDrawable(R.drawable.score);
        ((ImageView) findViewById(R.id.score)).setImageDrawable(anim_score);
        anim_score.stop();


        //----------------------------------- Make sure important objects are visible (bring to front)
        findViewById(R.id.explode).bringToFront();
        findViewById(R.id.score).bringToFront();
        findViewById(R.id.hero).bringToFront();
        findViewById(R.id.ground).bringToFront();
        findViewById(R.id.txt_score).bringToFront();
        findViewById(R.id.controls).bringToFront();
        findViewById(R.id.btn_play).bringToFront();

        //---- set font
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "CooperBlack.otf");
        ((TextView) findViewById(R.id.txt_result)).setTypeface(custom_font);
        ((TextView) findViewById(R.id.txt_high_result)).setTypeface(custom_font);
        ((TextView) findViewById(R.id.txt_score)).setTypeface(custom_font);


        // Runs after all views exist, so every size it sets is in place before the first layout
        // pass.
        SCALE();

    } //----------- onCreate end



    /**
     * Overrides layout sizes with DpToPx values so every element scales with the display's longer
     * side instead of screen density.
     */
    void SCALE() {   // Scale everything according to screen size

        // The cast requires btn_play's parent to be a FrameLayout; margins keep it near the
        // top-right corner.
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) findViewById(R.id.btn_play).getLayoutParams();  //---- Checkbox (pause button)
        l.width = (int) DpToPx(50);
        l.height = (int) DpToPx(50);
        l.setMargins(0, (int) DpToPx(7), (int) DpToPx(7), 0);
        findViewById(R.id.btn_play).setLayoutParams(l);

        findViewById(R.id.ground).getLayoutParams().height = (int) DpToPx(150);  //-- ground
        findViewById(R.id.hero).getLayoutParams().width = (int) DpToPx(28);  //-- hero
        findViewById(R.id.hero).getLayoutParams().height = (int) DpToPx(42);  //-- hero

        findViewById(R.id.arrow_left).getLayoutParams().width = (int) DpToPx(80);  //-- arrow left
        findViewById(R.id.arrow_left).getLayoutParams().height = (int) DpToPx(80);  //-- arrow left
        findViewById(R.id.arrow_right).getLayoutParams().width = (int) DpToPx(80);  //-- arrow right
        findViewById(R.id.arrow_right).getLayoutParams().height = (int) DpToPx(80);  //-- arrow right


        findViewById(R.id.score).getLayoutParams().width = (int) DpToPx(50);  //-- score
        findViewById(R.id.score).getLayoutParams().height = (int) DpToPx(100);  //-- score
        findViewById(R.id.explode).getLayoutParams().width = (int) DpToPx(140);  //-- explode
        findViewById(R.id.explode).getLayoutParams().height = (int) DpToPx(180);  //-- explode

        ((TextView) findViewById(R.id.txt_score)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(18));  //--- Score


        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) findViewById(R.id.txt_score).getLayoutParams();  //---- Score
        lp.setMargins((int) DpToPx(5), (int) DpToPx(2), 0, 0);
        findViewById(R.id.txt_score).setLayoutParams(lp);



        //---- Menu
        ((TextView) findViewById(R.id.btn_sign)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(24));  //--- Sign
        ((TextView) findViewById(R.id.btn_leaderboard)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(24));  //--- Leaderboard
        ((TextView) findViewById(R.id.btn_sound)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(18));  //--- Sound
        ((TextView) findViewById(R.id.btn_start)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(24));  //--- Start
        ((TextView) findViewById(R.id.btn_exit)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(18));  //--- Exit


        //---- Result
        ((TextView) findViewById(R.id.btn_home)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(28));  //--- Home
        ((TextView) findViewById(R.id.btn_start2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(28));  //--- Start again
        ((TextView) findViewById(R.id.txt_result)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(40));  //--- score caption
        ((TextView) findViewById(R.id.txt_high_result)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(20));  //--- high score caption

    }  //--------- SCALE() end


    /**
     * Starts or restarts a round from either start button; needs the root view laid out so the
     * sizes read below are non-zero.
     */
    void START() {  //-------- START game

        show_section(R.id.game);


        // The pause toggle is hidden during the one-second wait before JUMP, and checked means
        // running, matching onClick.
        findViewById(R.id.btn_play).setVisibility(View.GONE);
        ((ToggleButton) findViewById(R.id.btn_play)).setChecked(true);


        // A fresh hero_up drawable each round, held stopped until JUMP starts it.
        anim_hero = (AnimationDrawable) getResources().getDrawable(R.drawable.hero_up);  //--- hero
        hero.setImageDrawable(anim_hero);
        anim_hero.stop();

        //---------- Set initial variables
        score = 0;
        speed_x = 0;
        // Launch speed is 20 design units per tick and gravity 0.2, so without parachutes the
        // climb stops after 100 ticks.
        speed_y = DpToPx(20);
        gravity = DpToPx(0.2f);
        game_paused = false;
        // Controls hint fully shown again; JUMP fades it out.
        findViewById(R.id.controls).setAlpha(1);
        // The score popup and explosion are parked far off-screen instead of hidden, so later
        // calls only have to move them.
        findViewById(R.id.score).setX(-1000);
        findViewById(R.id.score).setY(-1000);
        explode.setX(-1000);
        explode.setY(-1000);

        //------------ Update score
        ((TextView) findViewById(R.id.txt_score)).setText("Score: " + score);

        //--------- Get screen size
        screen_width = findViewById(R.id.all).getWidth();
        screen_height = findViewById(R.id.all).getHeight();


        //-------- Set initial ground, hero position
        ground.setY(screen_height - ground.getHeight() + DpToPx(5));
        // The hero stands 3 units into the ground, centred horizontally.
        hero.setY(ground.getY() - hero.getHeight() + DpToPx(3));
        hero.setX((screen_width - hero.getWidth()) / 2);


        //------ Randomize clouds
        y_clouds = 0;
        for (int i = 0; i < num_clouds; i++) {
            random_cloud(i);
        }

        //------ Randomize Parachutes
        y_parachutes = 0;
        for (int i = 0; i < num_parachutes; i++) {
            random_parachute(i);
        }


        // One-second pause before the hero takes off.
        h.postDelayed(JUMP, 1000);  //--- Jump to cloud!

    }//--------------- START end




    /**
     * Places cloud i 2 to 4 cloud heights above the current top: for a 250 px cloud the gap is
     * between 500 and 1000 px. X ranges from one width off the left edge to one width past the
     * right, so a cloud may start partly or fully off-screen and drift in.
     */
    void random_cloud(int i) {  //------- Randomize cloud

        y_clouds -= clouds.get(i).getHeight() * 2 + Math.random() * clouds.get(i).getHeight() * 2;

        clouds.get(i).setY(y_clouds);
        clouds.get(i).setX((float) (-clouds.get(i).getWidth() + Math.random() * (screen_width + clouds.get(i).getWidth() * 2)));
        // Drift between -1 and 1 design unit per tick, either direction.
        clouds_speed[i] = DpToPx((float) (-1 + Math.random() * 2));

    } //----------- random_cloud end


    /**
     * Places parachute i 2 to 3 heights above the current top, always fully inside the screen
     * width, with an extra fall speed of 0.5 to 1 unit; it is made visible again because collected
     * ones are GONE.
     */
    void random_parachute(int i) {  //---------- Randomize parachute

        y_parachutes -= parachutes.get(i).getHeight() * 2 + Math.random() * parachutes.get(i).getHeight();

        parachutes.get(i).setY(y_parachutes);
        parachutes.get(i).setX((float) (Math.random() * (screen_width - parachutes.get(i).getWidth())));
        parachutes_speed[i] = DpToPx((float) (0.5 + Math.random() * 0.5));
        parachutes.get(i).setVisibility(View.VISIBLE);

    }  //--------- random_parachute end

    /**
     * Reveals the pause toggle, starts the hero animation and runs the first MOVE tick directly,
     * then fades the controls hint over 1 s after a 3 s delay.
     */
    Runnable JUMP = new Runnable() {  //---------- JUMP runnable
        @Override
        public void run() {
            findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
            anim_hero.start();
            MOVE.run();
            ObjectAnimator anim = ObjectAnimator.ofFloat(findViewById(R.id.controls), "alpha", 0);
            anim.setStartDelay(3000);
            anim.setDuration(1000);
            anim.start();
        }
    };  //------------ JUMP runnable end


    /**
     * One game tick. While paused nothing moves, but the tick still re-posts itself, so the loop
     * keeps polling until unpaused; it stops only by the landing return or by removeCallbacks.
     */
    Runnable MOVE = new Runnable() {   //--------- MOVE runnable

        @Override
        public void run() {
            if (!game_paused) {

                for (int i = 0; i < num_clouds; i++) {  //-----Move clouds
                    clouds.get(i).setX(clouds.get(i).getX() + clouds_speed[i]); //X
                    // Clouds scroll by speed_y: positive while the hero rises, so they move down
                    // the screen.
                    clouds.get(i).setY(clouds.get(i).getY() + speed_y); //Y
                    // A cloud more than two screen heights below the top is recycled above the
                    // stack.
                    if (clouds.get(i).getY() > screen_height * 2) random_cloud(i);   //Cloud out of screen: reset
                }


                for (int i = 0; i < num_parachutes; i++) {   //-----Move parachutes and test for collision with hero


                    // Parachutes scroll with the scene and also fall at their own speed.
                    parachutes.get(i).setY(parachutes.get(i).getY() + speed_y + parachutes_speed[i]);   //--- Parachute Y

                    if (parachutes.get(i).getY() > screen_height * 2) random_parachute(i);    //Parachute out of screen: reset

                    // GONE parachutes were already collected and are skipped until recycled.
                    if (parachutes.get(i).getVisibility() == View.VISIBLE) {  //--------------Parachute collision with Hero
                        // The hit test checks whether the hero's bottom-centre point lies strictly
                        // inside a 40 by 16 unit box centred 12 units below the parachute's top; a
                        // point 10 units right and 5 below the box centre counts as a hit, one 25
                        // units right does not.
                        Point point_hero = new Point((int) (hero.getX() + hero.getWidth() / 2), (int) (hero.getY() + hero.getHeight()));  //---- Bottom center point of hero

                        Point point_parachute = new Point((int) (parachutes.get(i).getX() + parachutes.get(i).getWidth() / 2), (int) (parachutes.get(i).getY() + DpToPx(12)));  //---- Center point of parachute

                        Rect rect_hero = new Rect(point_hero.x, point_hero.y, point_hero.x, point_hero.y);  //----make a rect from point
                        Rect rect_parachute = new Rect(point_parachute.x - (int) DpToPx(20), point_parachute.y - (int) DpToPx(8), point_parachute.x + (int) DpToPx(20), point_parachute.y + (int) DpToPx(8));

                        // intersect overwrites rect_hero, which is not read again.
                        if (rect_hero.intersect(rect_parachute)) {   // test collision

                            parachutes.get(i).setVisibility(View.GONE);
                            // speed_y is set to 15, not increased, so every catch gives the same
                            // boost whatever the current fall speed.
                            speed_y = DpToPx(15);
                            score += 10;
                            ((TextView) findViewById(R.id.txt_score)).setText("Score: " + score);
                            // The score popup is centred above the hero; stop then start makes
                            // quick repeated catches replay it from the first frame.
                            findViewById(R.id.score).setX(point_hero.x - findViewById(R.id.score).getWidth() / 2);
                            findViewById(R.id.score).setY(hero.getY() - findViewById(R.id.score).getHeight());
                            anim_score.stop();
                            anim_score.start();

                            // Switches back to the rising art, since the hero may have been
                            // falling.
                            anim_hero.stop();
                            anim_hero = (AnimationDrawable) getResources().getDrawable(R.drawable.hero_up);
                            hero.setImageDrawable(anim_hero);
                            anim_hero.start();

                            // The explosion is centred on the hit point and later scrolls with the
                            // scene.
                            explode.setX(point_parachute.x - explode.getWidth() / 2);
                            explode.setY(point_parachute.y - explode.getHeight() / 2);
                            anim_explode.stop();
                            anim_explode.start();
                            if (!sp.getBoolean("mute", false) && isForeground) {
                                sndpool.play(snd_explode, 1, 1, 0, 0, 1);
                            }

                        }  //----------- test collision end

                    }  //--------------- parachute collision end


                } //-------------- Move parachutes end



                //---------- Move left/right
                if (findViewById(R.id.btn_left).isPressed()) {
                    // Holding a button changes speed by 0.4 units per tick up to 4; on release it
                    // decays 7% per tick (4, 3.72, 3.46…) and snaps to zero below 0.1 px.
                    speed_x = Math.max(speed_x - DpToPx(0.4f), -DpToPx(4));
                } else if (findViewById(R.id.btn_right).isPressed()) {
                    speed_x = Math.min(speed_x + DpToPx(0.4f), DpToPx(4));
                } else {
                    if (speed_x != 0) {
                        speed_x *= 0.93;
                        if (Math.abs(speed_x) < 0.1) speed_x = 0;
                    }
                }

                // The hero only moves horizontally; its height on screen stays fixed and vertical
                // motion is shown by scrolling.
                hero.setX(hero.getX() + speed_x);

                if (hero.getX() < 0) hero.setX(0);  //--- keep hero within screen bounds
                if (hero.getX() > screen_width - hero.getWidth()) hero.setX(screen_width - hero.getWidth());


                //-------- Gravity kicks in
                speed_y -= gravity;

                //--Move scene: Moves objects that aren't movable by user, when hero goes up and down
                y_clouds += speed_y;
                y_parachutes += speed_y;
                explode.setY(explode.getY() + speed_y);


                //------------ Change hero animation up/down
                if (speed_y < 0 && speed_y > -gravity) {
                    anim_hero.stop();
                    anim_hero = (AnimationDrawable) getResources().getDrawable(R.drawable.hero_down);
                    hero.setImageDrawable(anim_hero);
                    anim_hero.start();
                }


                //------------ Make sure ground keeps coming up
                ground.setY(Math.max(ground.getY() + speed_y, screen_height - ground.getHeight() + DpToPx(5)));    //---Ground cannot go higher than initial position

                // When falling at 30 units per tick or faster, the ground is pulled up to two
                // screen heights below the top, which bounds how long the remaining fall takes.
                if (speed_y <= DpToPx(-30) && ground.getY() > screen_height * 2) {
                    ground.setY(screen_height * 2);
                }


                //-------------- If ground reached, then show screen: result
                if (ground.getY() <= screen_height - ground.getHeight() + DpToPx(5)) {

                    // Ground and hero bounce 5 units and back; the hero animator's end listener
                    // schedules STOP 2 s later.
                    findViewById(R.id.btn_play).setVisibility(View.GONE);

                    ObjectAnimator anim = ObjectAnimator.ofFloat(ground, "y", ground.getY(), ground.getY() - DpToPx(5));   //-- ground bounce
                    anim.setRepeatMode(ObjectAnimator.REVERSE);
                    anim.setRepeatCount(1);
                    anim.setDuration(100);
                    anim.start();

                    anim = ObjectAnimator.ofFloat(hero, "y", hero.getY(), hero.getY() - DpToPx(5));   //-- hero bounce
                    anim.setRepeatMode(ObjectAnimator.REVERSE);
                    anim.setRepeatCount(1);
                    anim.setDuration(120);
                    anim.start();


                    anim.addListener(new Animator.AnimatorListener() {
                        @Override public void onAnimationStart(Animator animation) {    }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            h.postDelayed(STOP, 2000);   //--- Show result screen..

                        }

                        @Override public void onAnimationCancel(Animator animation) {    }
                        @Override public void onAnimationRepeat(Animator animation) {   }
                    });

                    anim.start();


                    if (!sp.getBoolean("mute", false) && isForeground) {
                        sndpool.play(snd_ground, 1, 1, 0, 0, 1);
                    }

                    // Returning here skips the re-post, ending the loop.
                    return;
                }


            }  //============ if: !game_paused end

            h.postDelayed(MOVE, 10);  //--- repeat here

        }  //------ run end
    };  //--------------- MOVE runnable end



    /**
     * Shows the result screen, keeps the best score, submits the stored best if signed in, plays
     * the result sound and requests an interstitial.
     */
    Runnable STOP = new Runnable() { //---------- Result

        @Override
        public void run() {

            show_section(R.id.result);


            // Only a higher score replaces the stored one; commit writes synchronously.
            if (score > sp.getInt("score", 0)) {   //-- New high score
                ed.putInt("score", score);
                ed.commit();
            }


            ((TextView) findViewById(R.id.txt_result)).setText(getString(R.string.score) + " " + score);
            ((TextView) findViewById(R.id.txt_high_result)).setText(getString(R.string.high_score) + " " + sp.getInt("score", 0));


            if (getApiClient().isConnected()) {  //-------------------- submit to leaderboard
                // Submits the stored best, not just this round's score.
                Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_id), sp.getInt("score", 0));
            }


            if (!sp.getBoolean("mute", false) && isForeground) {
                sndpool.play(snd_result, 1, 1, 0, 0, 1);
            }

            if(show_admob_interstitial) add_admob_interstitial();



        }  //------ run end
    };  //---------- STOP runnable end







    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_play: {
                // Checked means running; MOVE keeps polling while game_paused is true.
                if (((ToggleButton) v).isChecked()) game_paused = false;
                else game_paused = true;
                break;
            }

            //-------- sign in / out
            case R.id.btn_sign: {
                // Calling onSignInFailed after signing out resets the button label and the
                // leaderboard flag.
                if (getApiClient().isConnected()) {  //----------------------- Sign out
                    signOut();
                    this.onSignInFailed();
                } else {
                    beginUserInitiatedSignIn();     //----------------------- Sign in
                }
                break;
            }

            case R.id.btn_leaderboard: { //-------Leaderboard
                // Set before sign-in so the success callback opens the leaderboard; if already
                // connected the callback is invoked directly.
                show_leaderboard = true;
                if (getApiClient().isConnected()) {
                    onSignInSucceeded();
                } else {
                    beginUserInitiatedSignIn();
                }
                break;
            }

            // Only the music volume changes here; sound effects read the preference each time they
            // play.
            case R.id.btn_sound: {  //----- Sound on/off
                if (sp.getBoolean("mute", false)) {
                    ed.putBoolean("mute", false);
                    mp.setVolume(0.3f, 0.3f);
                    ((Button) findViewById(R.id.btn_sound)).setText(getString(R.string.btn_mute));
                } else {
                    ed.putBoolean("mute", true);
                    mp.setVolume(0, 0);
                    ((Button) findViewById(R.id.btn_sound)).setText(getString(R.string.btn_sound));
                }
                ed.commit();
                break;
            }

            case R.id.btn_start: {
                START();  //------- Start game
                break;
            }
            case R.id.btn_start2: {
                START();  //------- Start game
                break;
            }
            case R.id.btn_exit: {
                finish();
                break;
            }
            // Tapping anywhere on the result screen returns to the menu.
            case R.id.result: {
                show_section(R.id.main);
                break;
            }

            case R.id.btn_home:{
                show_section(R.id.main);
                break;
            }


        }

    } //-------------- onClick end






    @Override
    public void onBackPressed() {

        // From the game, back returns to the menu and removes all three runnables, stopping a
        // pending jump, a running loop or a pending result screen; on the menu the default back
        // behaviour runs.
        switch (current_section) {
            case R.id.game:
                show_section(R.id.main);
                h.removeCallbacks(MOVE);
                h.removeCallbacks(JUMP);
                h.removeCallbacks(STOP);
                break;
            case R.id.main:
                super.onBackPressed();
                break;
            case R.id.result:
                show_section(R.id.main);
                break;
        }

    } //------------ onBackPressed end



    /**
     * Hides all three screens, then shows the requested one.
     */
    void show_section(int section) {

        current_section = section;

        findViewById(R.id.main).setVisibility(View.GONE);
        findViewById(R.id.game).setVisibility(View.GONE);
        findViewById(R.id.result).setVisibility(View.GONE);
        findViewById(current_section).setVisibility(View.VISIBLE);

    } //---------- show_section end






    /**
     * Callbacks are removed first so no queued tick touches players after release.
     */
    @Override
    protected void onDestroy() {   //----------- onDestroy
        h.removeCallbacks(MOVE);
        h.removeCallbacks(JUMP);
        h.removeCallbacks(STOP);

        mp.release();
        sndpool.release();

        if(adMob_smart != null) {
            adMob_smart.destroy();
        }
        super.onDestroy();
    }  //--------------- onDestroy end




    @Override
    protected void onPause() {   //-------- onPause
        isForeground = false;
        mp.setVolume(0, 0);
        super.onPause();
    } //---------------------------------- onPause end



    @Override
    protected void onResume() {   //------- onResume
        super.onResume();
        isForeground = true;
        // isForeground was just set, so only the mute preference decides.
        if (!sp.getBoolean("mute", false) && isForeground) {
            mp.setVolume(0.3f, 0.3f);
        }
    } //---------------------------------- onResume end






    /**
     * Scales by the display's longer side over a 540-unit design width, so the result does not
     * change with orientation: on a 1920 by 1080 display, 20 units is 1920 * 20 / 540 ≈ 71 px.
     */
    float DpToPx(float dp) {    //-----Converts dp to pixels suitable for any resolution
        float design_width = 540;           // Design width
        float longer_side = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);  // longer side of the display
        return (longer_side * dp) / design_width;
    } //----------------------------------- DpToPx end




    /**
     * Immersive flags are applied only on API 19 and up; older devices keep just the fullscreen
     * window flag.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void hide_navigation_bar() {     //------------ hide_navigation_bar
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    } //--------------- hide_navigation_bar end



    /**
     * Regaining focus can bring the bars back, so the flags are applied again.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) {    //---------onWindowFocusChanged
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) hide_navigation_bar();
    } //--------------------------------------- onWindowFocusChanged end



    /**
     * Updates the sign button and, if the leaderboard was requested, submits the local best and
     * opens the leaderboard screen. It then loads the player's all-time public score
     * asynchronously and stores it locally if it beats the local best.
     */
    @Override public void onSignInSucceeded() {  //---------------- SignInSucceeded

        ((Button) (findViewById(R.id.btn_sign))).setText(getString(R.string.btn_sign_out));

        //------- submit scores
        if (show_leaderboard) {
            Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_id), sp.getInt("score", 0));
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), getString(R.string.leaderboard_id)), 9999);
        }


        //------------------ read scores
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(
                getApiClient(), getString(R.string.leaderboard_id),
                LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).setResultCallback(
                new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                    @Override
                    public void onResult(final Leaderboards.LoadPlayerScoreResult scoreResult) {
                        if (scoreResult != null) {
                            if (scoreResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                                if (scoreResult.getScore() != null) {
                                    // The raw score is cast to int to match the stored preference.
                                    int cloudScore = (int) scoreResult.getScore().getRawScore();
                                    if (cloudScore > sp.getInt("score", 0)) {
                                        ed.putInt("score", cloudScore);
                                        ed.commit();
                                    }
                                }
                            }
                        }
                    }
                }
        );

        // Cleared right away, before the asynchronous load returns.
        show_leaderboard = false;


    }  //-------------- SignInSucceeded end





    @Override public void onSignInFailed() {   //----------------- SignInFailed

        ((Button) (findViewById(R.id.btn_sign))).setText(getString(R.string.btn_sign_in));
        show_leaderboard = false;

    }  //---------------------- SignInFailed end







    /**
     * Adds the banner only when getActiveNetworkInfo returns something.
     */
    void add_admob_smart() {          //--- add admob smart if network connected
        if(!show_admob_smart) return;

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null) {

            adMob_smart = new AdView(this);

            adMob_smart.setAdUnitId(getString(R.string.adMob_smart));
            adMob_smart.setAdSize(AdSize.SMART_BANNER);
            ((ViewGroup) findViewById(R.id.admob)).addView(adMob_smart);

            adMob_smart.loadAd(new AdRequest.Builder().build());

        }

    }  //---------- add_admob end


    /**
     * A new interstitial is created after each round; it is shown when loaded unless a new round
     * has begun, so it never covers the game.
     */
    void add_admob_interstitial() {
        if(!show_admob_interstitial) return;

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null) {
            adMob_interstitial = new InterstitialAd(this);
            adMob_interstitial.setAdUnitId(getString(R.string.adMob_interstitial));

            adMob_interstitial.setAdListener(new AdListener() {
                @Override public void onAdLoaded() {   super.onAdLoaded();
                    if (current_section != R.id.game) {
                        adMob_interstitial.show();
                    }
                 }
            });

            adMob_interstitial.loadAd(new AdRequest.Builder().build());
        }
    }










} //-------------- Main end
