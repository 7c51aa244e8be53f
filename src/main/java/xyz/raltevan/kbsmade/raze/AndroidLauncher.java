/*
 * Hosts the libGDX game in an Android activity and acts as its bridge to the Firebase Realtime
 * Database, a Facebook interstitial ad, Google Play billing and local SharedPreferences, all
 * reached by game code through the Connect.FireConnection methods. The game calls transact with an
 * action number. Each case either writes player values under RAZE/rd/<uid>, the node trackAll
 * reads for every player, or under RAZE/<uid>, the garage and profile node, or it attaches
 * listeners that copy database values into static Connect fields. Registration and ad progress are
 * kept as small integer codes that callbacks set and that resetReg and resetAd put back to 0 after
 * three seconds, so the game polls regStatus and adStatus. onCreate must run first because it
 * creates db, the ad and the billing processor that later calls use; getProfile attaches menu
 * watchers once per sign-in, and transact(31) starts trackAll once per play-screen entry.
 */
package xyz.raltevan.kbsmade.raze;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import xyz.raltevan.kbsmade.raze.Screen.Lead;
import xyz.raltevan.kbsmade.raze.Screen.PlayScreen;

/**
 * Implements both the game's FireConnection calls and the billing handler, so purchase results
 * arrive here and are turned into coin grants through transact.
 */
public class AndroidLauncher extends AndroidApplication implements Connect.FireConnection, BillingProcessor.IBillingHandler {
	private FirebaseAuth firebaseAuth;
    /**
     * Registration status polled by the game: 0 idle, 1 create failed and retried as sign-in, 2
     * account created, 3 signed in, 4 network error, 5 wrong email or password, 6 in progress.
     */
    private int regStatusVal = 0; //idle
    private DatabaseReference db;
    /**
     * Scratch map reused for every batched updateChildren write; each batch clears it first, so
     * its contents mean nothing between calls.
     */
    private HashMap<String, Object> taskMap = new HashMap<>();
    /**
     * Reg holds sign-in state under "ok", "e" and "p"; Setting holds the four audio and feedback
     * values plus the "Setting" first-run flag.
     */
    private SharedPreferences Reg, Setting;
    /**
     * Stays true until the rank and money watchers are attached for the current user; sign-out
     * reads it to know whether there are watchers to detach.
     */
    private boolean initial = true;
    /**
     * Handles kept so sign-out can detach these two long-lived listeners; the other menu watchers
     * in case 35 remove themselves.
     */
    private ValueEventListener rankWatch, moneyWatch;
    /**
     * Car x at which the last movement step was counted; updateCar counts a new step each time the
     * car gets more than 100 units away from it.
     */
    private float oldCarX = 0;
    private BillingProcessor bp;
    /**
     * stealIDPreserve keeps the target id chosen in case 14 for cases 13 and 15 to 20; alertMsg is
     * the map text that traceArea prepares for the milestone alert in case 36.
     */
    private String stealIDPreserve, alertMsg;
    /**
     * Per-player counter stored as "sx": it goes down by one on each right step and up on each
     * left step, and the leaderboard shows the start constant minus this value as meters.
     */
    private long superX;
    private InterstitialAd interstitialAd;
    /**
     * Ad status polled by the game: 0 idle, 1 loading, 2 loaded, 3 failed, 4 shown and rewarded.
     */
    private int adStatusVal = 0;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// Starts the game with default backend settings; the Firebase, ad and billing setup below
		// follows in the same call.
		initialize(new RAZE(), config);
        firebaseAuth = FirebaseAuth.getInstance();
        // Every database path in this class hangs under the "RAZE" root.
        db = FirebaseDatabase.getInstance().getReference().child("RAZE");
        // Hands this activity to Connect so game code can reach the FireConnection methods.
        Connect.setDb(this);

        AudienceNetworkAds.initialize(getApplicationContext());
        // The ad placement id comes from string resources; loading only starts later, in
        // transact(28).
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.placement_id));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {}
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Closing a shown ad grants 250 coins through case 21 and holds status 4 for three
                // seconds before it returns to idle.
                adStatusVal = 4; //show complete
                transact(21);
                resetAd();
            }
            @Override
            public void onError(Ad ad, AdError adError) {
                // On a load or show error, status 3 is held for three seconds; once it is back at
                // 0, case 28 may load again.
                adStatusVal = 3; //fail
                resetAd();
            }
            @Override
            public void onAdLoaded(Ad ad) {
                adStatusVal = 2; //loaded
                // Waits five seconds before showing. The ad is checked again at that point because
                // it may have been destroyed, unloaded or invalidated meanwhile, and in that case
                // the status is marked failed instead.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {adStatusVal = 3;resetAd(); return;}
                        if (interstitialAd.isAdInvalidated()) {adStatusVal = 3;resetAd(); return;}
                        interstitialAd.show();
                    }
                }, 5000);
            }
            @Override
            public void onAdClicked(Ad ad) {}
            @Override
            public void onLoggingImpression(Ad ad) {}
        };
        interstitialAd.setAdListener(interstitialAdListener);

        // The billing processor is built only when the Play billing service is present; otherwise
        // bp stays null, and onProductPurchased checks for that.
        if (BillingProcessor.isIabServiceAvailable(this)) {
            try {
                // The license key comes from the "gems" string resource, and this activity
                // receives the billing callbacks.
                bp = new BillingProcessor(this, getResources().getString(R.string.gems), this);
                bp.initialize();
            } catch (Exception e) {}
        }
        // Mode 0 is MODE_PRIVATE, so both preference files belong to this app.
        Reg = getSharedPreferences("Reg", 0);
        Setting = getSharedPreferences("Setting", 0);
        // The "Setting" flag is missing on first run and so reads true. The defaults music 3, sfx
        // 3, vibrate 1 and effect 1 are then stored, the flag is set to false, and the same values
        // are copied into Connect.Set.
        if (Setting.getBoolean("Setting", true)) {
            SharedPreferences.Editor edit = Setting.edit();
            edit.clear();
            edit.putInt("music", 3);
            edit.putInt("sfx", 3);
            edit.putInt("vibrate", 1);
            edit.putInt("effect", 1);
            edit.putBoolean("Setting", false);
            edit.apply();
            Connect.Set[0] = 3;
            Connect.Set[1] = 3;
            Connect.Set[2] = 1;
            Connect.Set[3] = 1;
        } else {
            // On later runs the stored values load into Connect.Set in the same index order that
            // case 29 saves them: music, sfx, vibrate, effect.
            Connect.Set[0] = (byte) Setting.getInt("music", 3);
            Connect.Set[1] = (byte) Setting.getInt("sfx", 3);
            Connect.Set[2] = (byte) Setting.getInt("vibrate", 1);
            Connect.Set[3] = (byte) Setting.getInt("effect", 1);

        }
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the ad, marks the player as out of the play screen through case 32 (l = 0),
        // then releases billing before the activity goes away.
        if (interstitialAd != null) interstitialAd.destroy();
        transact(32);
        if (bp != null) bp.release();
        super.onDestroy();
    }

    @Override
    public void updateCar(float bodyY, float rearX, float rearY, float frontX, float frontY, float wheelAngle, float damage, int gear, float fuel, float bodyAngle) {
        // The profile "c" value is the active garage slot number and is used as a key prefix; slot
        // 2, for example, writes "2d", "2g" and "2f" below.
        int area = Math.round(Connect.profile.get("c"));
        taskMap.clear();
        // Right moves count only when the jump from oldCarX is under 500. With oldCarX 1000, carX
        // 1150 counts a right step, while carX 1800 (a jump of 800) only resyncs oldCarX. Left
        // moves always pass this test because their difference is negative.
        if (Connect.carX - oldCarX < 500) {
            if (Connect.carX > oldCarX + 100) { //right move
                // A negative counter triggers the champion path: an alert, a reset of the counter
                // to the start constant, a record keyed by time plus uid that stores the rank, and
                // a grant of 1,000,000 coins on top of the cached money.
                if (superX < 0) {
                    PlayScreen.ps.alert("WORLD CHAMPION!\n"
                            + "Winner ID: " + System.currentTimeMillis() + "\n"
                            + "Rank: " + Connect.rank + "\n"
                            + "Reward: 1000000\n"
                            + "Restarting your journey...");
                    superX = 9223372036854778L;
                    db.child(System.currentTimeMillis() + firebaseAuth.getUid()).getRef().setValue(Connect.rank);
                    taskMap.put("m", Connect.wealth[0] + 1000000);
                    taskMap.put("sx", superX);
                } else {
                    // Each counted right step also checks whether the car has entered the next
                    // map, which may trigger a milestone reward.
                    traceArea((int) Connect.carX);
                    // Post-decrement: the map receives the current value, and the field drops by
                    // one afterwards.
                    taskMap.put("sx", superX--);
                }
                oldCarX = Connect.carX;
            } else if (Connect.carX < oldCarX - 100) { //left move
                // A left step raises the counter only while it is below the bound; the map again
                // receives the value from before the step.
                if (superX < 9223372036854779L) taskMap.put("sx", superX++);
                oldCarX = Connect.carX;
            }
        } else oldCarX = Connect.carX;
        // The shared position block under rd/<uid> holds x, body y, body angle, the two wheel
        // positions, wheel angle and Connect.emo; trackAll reads it to draw this car on other
        // devices.
        taskMap.put("x", Connect.carX);
        taskMap.put("y", bodyY);
        taskMap.put("a", bodyAngle);
        taskMap.put("1", rearX);
        taskMap.put("2", rearY);
        taskMap.put("3", frontX);
        taskMap.put("4", frontY);
        taskMap.put("5", wheelAngle);
        taskMap.put("e", (int) Connect.emo);
        db.child("rd").child(firebaseAuth.getUid()).updateChildren(taskMap);
        taskMap.clear();
        // Damage, gear and fuel are stored per garage slot under the user node, using the area
        // prefix computed above.
        taskMap.put(area + "d", damage);
        taskMap.put(area + "g", gear);
        taskMap.put(area + "f", fuel);
        db.child(firebaseAuth.getUid()).updateChildren(taskMap);
    }

    @Override
    public void getProfile() {
        try {
            // Clears the profile, then starts two asynchronous single reads; the map refills only
            // when their callbacks arrive, so code reading it right after this call sees it empty
            // or partly filled.
            Connect.profile.clear();
            db.child(firebaseAuth.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    for (DataSnapshot d : snapshot.getChildren()) {
                        // Keys "1n" to "3n" are the car names in the three garage slots and "pos"
                        // is the current map index; every other child of the user node must be
                        // numeric because it is parsed as a float.
                        if (d.getKey().equals("1n")) {
                            Connect.carSkinGarage[0] = d.getValue().toString();
                        } else if (d.getKey().equals("2n")) {
                            Connect.carSkinGarage[1] = d.getValue().toString();
                        } else if (d.getKey().equals("3n")) {
                            Connect.carSkinGarage[2] = d.getValue().toString();
                        } else if (d.getKey().equals("pos")) {
                            Connect.pos = Byte.parseByte(d.getValue().toString());
                        } else {
                            Connect.profile.put(d.getKey(), Float.parseFloat(d.getValue().toString()));
                        }
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error) {}
            });
            db.child("rd").child(firebaseAuth.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    for (DataSnapshot d : snapshot.getChildren()) {
                        // From the shared node, "c" is the car skin name and "sx" restores the
                        // step counter; the remaining children go into the same profile map as
                        // floats.
                        if (d.getKey().equals("c")) {
                            Connect.carSkin = d.getValue().toString();
                        } else if (d.getKey().equals("sx")) {
                            superX = Long.parseLong(d.getValue().toString());
                        } else {
                            Connect.profile.put(d.getKey(), Float.parseFloat(d.getValue().toString()));
                        }
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error) {}
            });

            // menuBreak makes the menu watchers in case 35 attach once per sign-in; sign-out sets
            // it back to false so the next player attaches their own.
            if (!Connect.menuBreak) { //first time
                Connect.menuBreak = true;
                transact(35);
            }
        } catch (Exception e) {}
    }

    @Override
    public String[] checkUser() {return new String[]{Reg.getString("ok", "not"), Reg.getString("e", "Email ID"), Reg.getString("p", "Password")};}

    @Override
    public void createUser(final String email, final String password) {
        try {
            // Status 6 shows progress until a callback replaces it.
            regStatusVal = 6; //progress
            firebaseAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                public void onComplete(@NonNull Task<AuthResult> task) {
                    // On success the email and "in" state are saved, and case 34 writes the new
                    // account's starting data, which sets status 2.
                    if (task.isSuccessful()) {
                        SharedPreferences.Editor edit = Reg.edit();
                        edit.clear();
                        edit.putString("ok", "in");
                        edit.putString("e", email);
                        edit.apply();
                        transact(34); //push new profile
                    } else {
                        // An unsuccessful create is retried as a sign-in with the same
                        // credentials. Status 1 is set right after that call starts, and the
                        // sign-in callbacks later change it to 3 or 5.
                        sign(true, email, password);
                        regStatusVal = 1;
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) { //fails to create user
                    // Status 4 for network failure is held for three seconds, then goes back to
                    // idle.
                    regStatusVal = 4; //network error
                    resetReg();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            regStatusVal = 4; //network error
            resetReg();
        }
    }

    @Override
    public void sign(final boolean signIn, final String email, final String password) {
        try {
            regStatusVal = 6; //progress
            if (signIn) {
                firebaseAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // A successful sign-in overwrites Reg with the "in" state and email and
                        // reports status 3.
                        if (task.isSuccessful()) {
                            SharedPreferences.Editor edit = Reg.edit();
                            edit.clear();
                            edit.putString("ok", "in");
                            edit.putString("e", email);
                            edit.apply();
                            regStatusVal = 3; //signin success
                            resetReg();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) { //fails to auth user
                        // An authentication failure reports status 5 for three seconds.
                        regStatusVal = 5; //Invalid email or password
                        resetReg();
                    }
                });
            } else {
                // Runs only when watchers were attached in case 35; the removal needs the uid, so
                // it happens before signOut.
                if (!initial) { //the watchers belong to this player: the next one's menu starts its own
                    db.child("rd").child(firebaseAuth.getUid()).child("r").removeEventListener(rankWatch);
                    db.child("rd").child(firebaseAuth.getUid()).child("m").removeEventListener(moneyWatch);
                    initial = true;
                }
                // Clearing menuBreak lets the menu watchers still attached remove themselves on
                // their next change and lets the next getProfile attach new ones.
                Connect.menuBreak = false;
                firebaseAuth.signOut();
                SharedPreferences.Editor edit = Reg.edit();
                edit.clear();
                edit.putString("ok", "out");
                edit.apply();
                resetReg();
            }
        } catch (Exception e) {
            e.printStackTrace();
            regStatusVal = 4; //network error
            resetReg();
        }
    }

    /**
     * Money, fc and rk are written as absolute values computed from the cached Connect.wealth
     * (indexes 0, 1, 2) and steal_wealth, so those caches must be current for the totals to be
     * right. Any exception is caught and printed, and numbers with no case, 30 among them, do
     * nothing.
     */
    @Override
    public void transact(int action) {
        try {
            switch (action) {
                case 1: //damage at low tray
                    // Costs scale with the shared stock value; with stock 1.5 this case takes 900
                    // coins (1.5 × 600, cast to int) and adds one to fc.
                    db.child("rd").child(firebaseAuth.getUid()).child("m").setValue(Connect.wealth[0] - (int)(Connect.stock * 600));
                    db.child("rd").child(firebaseAuth.getUid()).child("fc").setValue(Connect.wealth[1] + 1);
                    break;
                case 2: //damage at high tray
                    db.child("rd").child(firebaseAuth.getUid()).child("m").setValue(Connect.wealth[0] + (int)(Connect.stock * 370));
                    db.child("rd").child(firebaseAuth.getUid()).child("fc").setValue(Connect.wealth[1] - 1);
                    break;
                case 3: //drop at low mid tray
                    db.child("rd").child(firebaseAuth.getUid()).child("m").setValue(Connect.wealth[0] - (int)(Connect.stock * 420));
                    db.child("rd").child(firebaseAuth.getUid()).child("rk").setValue(Connect.wealth[2] + 1);
                    break;
                case 4: //drop at high mid tray
                    db.child("rd").child(firebaseAuth.getUid()).child("m").setValue(Connect.wealth[0] + (int)(Connect.stock * 260));
                    db.child("rd").child(firebaseAuth.getUid()).child("rk").setValue(Connect.wealth[2] - 1);
                    break;
                case 5: //destroy
                    // A destroyed car loses one rk point, its slot damage is reset to 0, and the
                    // profile is reloaded so the game sees the new state.
                    int area = Math.round(Connect.profile.get("c"));
                    db.child("rd").child(firebaseAuth.getUid()).child("rk").setValue(Connect.wealth[2] - 1);
                    db.child(firebaseAuth.getUid()).child(area + "d").setValue(0);
                    getProfile(); //fresh life
                    break;
                case 6: //reduce lp
                    area = Math.round(Connect.profile.get("c"));
                    db.child("rd").child(firebaseAuth.getUid()).child("fc").setValue(Connect.wealth[1] - 1);
                    // Refills the active slot's fuel to 41 at the cost of one fc point.
                    db.child(firebaseAuth.getUid()).child(area + "f").setValue(41);
                    getProfile(); //fresh life
                    break;
                case 7: //upgrade
                    area = Math.round(Connect.profile.get("c"));
                    // An upgrade costs stock × 220, and the new skin name is written both to the
                    // shared "c" and to the slot's "n" entry.
                    db.child("rd").child(firebaseAuth.getUid()).child("m").setValue(Connect.wealth[0] - (int)(Connect.stock * 220));
                    db.child("rd").child(firebaseAuth.getUid()).child("c").setValue(Connect.carSkin);
                    db.child(firebaseAuth.getUid()).child(area + "n").setValue(Connect.carSkin);
                    getProfile(); //fresh life
                    break;
                case 8: //new car change
                    db.child("rd").child(firebaseAuth.getUid()).child("c").setValue(Connect.carSkin);
                    // Makes the slot in profile "newID" the active one, and the shared node takes
                    // the current skin.
                    db.child(firebaseAuth.getUid()).child("c").setValue(Connect.profile.get("newID"));
                    getProfile(); //fresh life
                    break;
                case 9: //increase mileage
                    // Mileage costs the profile "dp" price and raises the profile value stored
                    // under the current skin's name by one.
                    db.child("rd").child(firebaseAuth.getUid()).child("m").setValue(Connect.wealth[0] - Math.round(Connect.profile.get("dp")));
                    db.child(firebaseAuth.getUid()).child(Connect.carSkin).setValue(Connect.profile.get(Connect.carSkin) + 1);
                    getProfile(); //fresh life
                    break;
                case 10: //buy a car
                    // Connect.carSkinGarage[0] must hold a slot key whose first character is the
                    // slot digit. For "2n" this writes the skin there, sets 2t, 2p, 2e, 2s and 2g
                    // to 1, 2d to 0 and 2f to 41, and makes slot 2 active; a non-digit first
                    // character throws and is caught below.
                    db.child("rd").child(firebaseAuth.getUid()).child("m").setValue(Connect.wealth[0] - Math.round(Connect.profile.get("buy")));
                    db.child("rd").child(firebaseAuth.getUid()).child("c").setValue(Connect.carSkin);
                    db.child(firebaseAuth.getUid()).child(Connect.carSkinGarage[0]).setValue(Connect.carSkin);
                    db.child(firebaseAuth.getUid()).child(Connect.carSkinGarage[0].charAt(0) + "t").setValue(1);
                    db.child(firebaseAuth.getUid()).child(Connect.carSkinGarage[0].charAt(0) + "p").setValue(1);
                    db.child(firebaseAuth.getUid()).child(Connect.carSkinGarage[0].charAt(0) + "e").setValue(1);
                    db.child(firebaseAuth.getUid()).child(Connect.carSkinGarage[0].charAt(0) + "s").setValue(1);
                    db.child(firebaseAuth.getUid()).child(Connect.carSkinGarage[0].charAt(0) + "d").setValue(0);
                    db.child(firebaseAuth.getUid()).child(Connect.carSkinGarage[0].charAt(0) + "f").setValue(41);
                    db.child(firebaseAuth.getUid()).child(Connect.carSkinGarage[0].charAt(0) + "g").setValue(1);
                    db.child(firebaseAuth.getUid()).child("c").setValue(Integer.parseInt(Connect.carSkinGarage[0].charAt(0) + ""));
                    getProfile(); //fresh life
                    break;
                case 11: //sell a car
                    // Selling pays the profile "sell" value, resets the slot name to "nos0" and
                    // zeroes its t, p, e and s entries; the shared skin is reset only when the
                    // current skin is already "nos0".
                    db.child("rd").child(firebaseAuth.getUid()).child("m").setValue(Connect.wealth[0] + Math.round(Connect.profile.get("sell")));
                    db.child(firebaseAuth.getUid()).child(Connect.carSkinGarage[0]).setValue("nos0");
                    db.child(firebaseAuth.getUid()).child(Connect.carSkinGarage[0].charAt(0)+"t").setValue(0);
                    db.child(firebaseAuth.getUid()).child(Connect.carSkinGarage[0].charAt(0)+"p").setValue(0);
                    db.child(firebaseAuth.getUid()).child(Connect.carSkinGarage[0].charAt(0)+"e").setValue(0);
                    db.child(firebaseAuth.getUid()).child(Connect.carSkinGarage[0].charAt(0)+"s").setValue(0);
                    if (Connect.carSkin.equals("nos0")) db.child("rd").child(firebaseAuth.getUid()).child("c").setValue("nos0");
                    getProfile(); //fresh life
                    break;
                case 12: //tyre puncture
                    db.child("rd").child(firebaseAuth.getUid()).child("m").setValue(Connect.wealth[0] - 50);
                    break;
                case 13: //lock
                    // Locks the target saved by case 14, so case 14 must have run first.
                    db.child("rd").child(stealIDPreserve).child("l").setValue(1);
                    break;
                case 14: //steal data
                    // Copies the target id chosen by trackAll; the three reads below fill
                    // steal_wealth asynchronously, and cases 15 to 20 compute from those values,
                    // so they must wait for these reads.
                    stealIDPreserve = Connect.stealId;
                    db.child("rd").child(stealIDPreserve).child("m").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            Connect.steal_wealth[0] = Integer.parseInt(snapshot.getValue().toString());
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {}
                    });
                    db.child("rd").child(stealIDPreserve).child("fc").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            Connect.steal_wealth[1] = Integer.parseInt(snapshot.getValue().toString());
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {}
                    });
                    db.child("rd").child(stealIDPreserve).child("rk").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            Connect.steal_wealth[2] = Integer.parseInt(snapshot.getValue().toString());
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {}
                    });
                    break;
                case 15: //steal mile
                    db.child("rd").child(firebaseAuth.getUid()).child("fc").setValue(Connect.wealth[1] + 1);
                    db.child("rd").child(stealIDPreserve).child("fc").setValue(Connect.steal_wealth[1] - 1);
                    break;
                case 16: //inc rank
                    db.child("rd").child(firebaseAuth.getUid()).child("rk").setValue(Connect.wealth[2] + 1);
                    db.child("rd").child(stealIDPreserve).child("rk").setValue(Connect.steal_wealth[2] - 1);
                    break;
                case 17: //steal money
                    // Money taken is capped at 500: a target holding 320 gives up 320, and one
                    // holding 2000 gives up 500.
                    db.child("rd").child(firebaseAuth.getUid()).child("m").setValue(Connect.wealth[0] + (Connect.steal_wealth[0]<500?Connect.steal_wealth[0]:500));
                    db.child("rd").child(stealIDPreserve).child("m").setValue(Connect.steal_wealth[0] - (Connect.steal_wealth[0]<500?Connect.steal_wealth[0]:500));
                    break;
                case 18: //get fined
                    // The fine moves 1000 coins from this player to the saved target.
                    db.child("rd").child(firebaseAuth.getUid()).child("m").setValue(Connect.wealth[0] - 1000);
                    db.child("rd").child(stealIDPreserve).child("m").setValue(Connect.steal_wealth[0] + 1000);
                    break;
                case 19: //reduce victim's fc
                    db.child("rd").child(stealIDPreserve).child("fc").setValue(Connect.steal_wealth[1] - 1);
                    break;
                case 20: //reduce victim's rk
                    db.child("rd").child(stealIDPreserve).child("rk").setValue(Connect.steal_wealth[2] - 1);
                    break;
                case 21: //ad call
                    // Reward for watching the interstitial to the end, called from the dismiss
                    // listener.
                    db.child("rd").child(firebaseAuth.getUid()).child("m").setValue(Connect.wealth[0] + 250);
                    break;
                case 22: //IAP call
                    // Coin grants for the three products, mapped from product ids in
                    // onProductPurchased.
                    db.child("rd").child(firebaseAuth.getUid()).child("m").setValue(Connect.wealth[0] + 125000);
                    break;
                case 23: //IAP call
                    db.child("rd").child(firebaseAuth.getUid()).child("m").setValue(Connect.wealth[0] + 50000);
                    break;
                case 24: //IAP call
                    db.child("rd").child(firebaseAuth.getUid()).child("m").setValue(Connect.wealth[0] + 20000);
                    break;
                case 25: //purchase
                    // Consuming before buying lets a consumable bought earlier be purchased again;
                    // the result arrives in onProductPurchased.
                    bp.consumePurchase(getResources().getString(R.string.cfrg));
                    bp.purchase(this, getResources().getString(R.string.cfrg));
                    break;
                case 26: //purchase
                    bp.consumePurchase(getResources().getString(R.string.cfrs));
                    bp.purchase(this, getResources().getString(R.string.cfrs));
                    break;
                case 27: //purchase
                    bp.consumePurchase(getResources().getString(R.string.cfrb));
                    bp.purchase(this, getResources().getString(R.string.cfrb));
                    break;
                case 28: //load ads
                    // Loads only from idle, so repeated calls during a load or the three-second
                    // reset window are ignored.
                    if (adStatusVal == 0) {interstitialAd.loadAd(); adStatusVal = 1;}
                    break;
                case 29: //SaveSetting
                    // Saves Connect.Set with the same keys and order that onCreate reads, and
                    // keeps the first-run flag false.
                    SharedPreferences.Editor edit = Setting.edit();
                    edit.clear();
                    edit.putInt("music", Connect.Set[0]);
                    edit.putInt("sfx", Connect.Set[1]);
                    edit.putInt("vibrate", Connect.Set[2]);
                    edit.putInt("effect", Connect.Set[3]);
                    edit.putBoolean("Setting", false);
                    edit.apply();
                    break;
                case 31: //enter play screen
                    // l = 1 marks the player as present in the play screen; trackAll treats
                    // players with l not equal to "0" as locked.
                    db.child("rd").child(firebaseAuth.getUid()).child("l").getRef().setValue(1);
                    // playscreenBreak makes trackAll start once per entry; case 32 clears it so
                    // the listener detaches and the next entry attaches a fresh one.
                    if (!Connect.playscreenBreak) { //first time run for enter screen
                        Connect.playscreenBreak = true;
                        trackAll();
                    }
                    break;
                case 32: //exit play screen
                    db.child("rd").child(firebaseAuth.getUid()).child("l").getRef().setValue(0);
                    Connect.playscreenBreak = false;
                    break;
                case 33: //privacy policy
                    // Opens the privacy policy page in an external viewer.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example/cfr.html")));
                    break;
                case 34:
                    //new car drivers!
                    Random r = new Random();
                    // New players start at a random x in 0 to 287799. The -100 values mark a
                    // player who has not driven yet, and trackAll skips players whose angle is
                    // -100.
                    int pos = r.nextInt(287800);
                    taskMap.clear();
                    taskMap.put("sx", 9223372036854778L);
                    taskMap.put("x", pos);
                    taskMap.put("y", 180);
                    taskMap.put("c", "nos0");
                    taskMap.put("m", 50000);
                    taskMap.put("fc", 5);
                    taskMap.put("rk", 5);
                    taskMap.put("a", -100);
                    taskMap.put("1", -100);
                    taskMap.put("2", -100);
                    taskMap.put("3", -100);
                    taskMap.put("4", -100);
                    taskMap.put("5", -100);
                    taskMap.put("l", 0);
                    taskMap.put("e", 0);
                    db.child("rd").child(firebaseAuth.getUid()).updateChildren(taskMap);
                    taskMap.clear();
                    // The starting map index comes from the same boundaries traceArea uses; x =
                    // 60000, for example, falls in the third range and gives pos 3.
                    if (pos < 26800) taskMap.put("pos", 1);
                    else if (pos < 52624) taskMap.put("pos", 2);
                    else if (pos < 79504) taskMap.put("pos", 3);
                    else if (pos < 104448) taskMap.put("pos", 4);
                    else if (pos < 131232) taskMap.put("pos", 5);
                    else if (pos < 157792) taskMap.put("pos", 6);
                    else if (pos < 183568) taskMap.put("pos", 7);
                    else if (pos < 209888) taskMap.put("pos", 8);
                    else if (pos < 236192) taskMap.put("pos", 9);
                    else if (pos < 262224) taskMap.put("pos", 10);
                    else if (pos < 288000) taskMap.put("pos", 11);
                    // All three garage slots start empty with the "nos0" name, and slot 1 is made
                    // active.
                    taskMap.put("1n", "nos0");
                    taskMap.put("1d", 0);
                    taskMap.put("1g", 1);
                    taskMap.put("1f", 0);
                    taskMap.put("1t", 0);
                    taskMap.put("1p", 0);
                    taskMap.put("1s", 0);
                    taskMap.put("1e", 0);
                    taskMap.put("2n", "nos0");
                    taskMap.put("2d", 0);
                    taskMap.put("2g", 1);
                    taskMap.put("2f", 0);
                    taskMap.put("2t", 0);
                    taskMap.put("2p", 0);
                    taskMap.put("2s", 0);
                    taskMap.put("2e", 0);
                    taskMap.put("3n", "nos0");
                    taskMap.put("3d", 0);
                    taskMap.put("3g", 1);
                    taskMap.put("3f", 0);
                    taskMap.put("3t", 0);
                    taskMap.put("3p", 0);
                    taskMap.put("3s", 0);
                    taskMap.put("3e", 0);
                    taskMap.put("c", 1);
                    db.child(firebaseAuth.getUid()).updateChildren(taskMap);
                    // Status 2 tells the game the account is ready; it returns to idle after three
                    // seconds.
                    regStatusVal = 2; //account created
                    resetReg();
                    break;
                case 35:
                    //handling of watchers
                    db.child("rd").child(firebaseAuth.getUid()).child("fc").addValueEventListener(new ValueEventListener() {
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Connect.wealth[1] = Integer.parseInt(dataSnapshot.getValue().toString());
                            if (!Connect.menuBreak) db.child("rd").child(firebaseAuth.getUid()).child("fc").removeEventListener(this);
                        }
                        public void onCancelled(DatabaseError databaseError) { }
                    });
                    db.child("rd").child(firebaseAuth.getUid()).child("rk").addValueEventListener(new ValueEventListener() {
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Connect.wealth[2] = Integer.parseInt(dataSnapshot.getValue().toString());
                            if (!Connect.menuBreak) db.child("rd").child(firebaseAuth.getUid()).child("rk").removeEventListener(this);
                        }
                        public void onCancelled(DatabaseError databaseError) { }
                    });
                    db.child("se").addValueEventListener(new ValueEventListener() {
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Connect.stock = Float.parseFloat(dataSnapshot.getValue().toString());
                            if (!Connect.menuBreak) db.child("se").removeEventListener(this);
                        }
                        public void onCancelled(DatabaseError databaseError) { }
                    });
                    db.child("online").addValueEventListener(new ValueEventListener() {
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Connect.online = dataSnapshot.getValue().toString();
                            if (!Connect.menuBreak) db.child("online").removeEventListener(this);
                        }
                        public void onCancelled(DatabaseError databaseError) { }
                    });
                    // The rank and money watchers are attached only while initial is true, keep
                    // running into the play screen, and are removed only by sign-out.
                    if (initial) {
                        initial = false;
                        rankWatch = db.child("rd").child(firebaseAuth.getUid()).child("r").addValueEventListener(new ValueEventListener() {
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Connect.rank = Integer.parseInt(dataSnapshot.getValue().toString());
                            }
                            public void onCancelled(DatabaseError databaseError) { }
                        });
                        moneyWatch = db.child("rd").child(firebaseAuth.getUid()).child("m").addValueEventListener(new ValueEventListener() {
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Connect.wealth[0] = Integer.parseInt(dataSnapshot.getValue().toString());
                            }
                            public void onCancelled(DatabaseError databaseError) { }
                        });
                    }
                    break;
                case 36:
                    //milestone reward by rank share
                    db.child("count").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // The reward depends on rank relative to the player count. With count
                            // 100, rank 15 is below 20 and gets 50000, rank 45 is below 60 and
                            // gets 30000, and rank 100 or higher gets 0.
                            int count = Integer.parseInt(snapshot.getValue().toString()), reward = 0;
                            if (Connect.rank < count/5) reward = 50000;
                            else if (Connect.rank < (count*2)/5) reward = 40000;
                            else if (Connect.rank < (count*3)/5) reward = 30000;
                            else if (Connect.rank < (count*4)/5) reward = 20000;
                            else if (Connect.rank < (count*5)/5) reward = 10000;
                            db.child("rd").child(firebaseAuth.getUid()).child("m").setValue(Connect.wealth[0] + reward);
                            // Stores the new map index set by traceArea and shows the alert text
                            // it prepared.
                            db.child(firebaseAuth.getUid()).child("pos").getRef().setValue(Connect.pos);
                            PlayScreen.ps.alert("Milestone completed!\n\n"
                                    + "Completed map: " + alertMsg + "\n"
                                    + "Rewarded with " + reward + " coins.");
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) { }
                    });
                    break;
                case 37:
                    //developer page
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
                    break;
                case 38:
                    //store page
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=APP_ID")));
                    break;
                case 39:
                    //leader list
                    db.child("rd").orderByChild("r").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            for (DataSnapshot player : snapshot.getChildren()) {
                                String rank = null, dist = null;
                                for (DataSnapshot d : player.getChildren()) {
                                    if (d.getKey().equals("r")) rank = d.getValue().toString();
                                    else if (d.getKey().equals("sx")) dist = d.getValue().toString();
                                }
                                if (rank != null & dist != null) Lead.led.add(rank.equals(Connect.rank + ""), "#" + rank + "  (" + (9223372036854778L - Long.parseLong(dist)) + " Meter's)");
                            }
                            // finishAdd is called once, after every row has been added.
                            Lead.led.finishAdd();
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) { }
                    });
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace(); System.out.println("#error: " + e.toString());
        }
    }

    @Override
    public int regStatus() { return regStatusVal; }

    private void resetReg() {
        // Posted on the main looper. After three seconds the status goes back to 0 whatever it
        // holds at that moment, so a status set within that window is also cleared.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {@Override public void run() {regStatusVal = 0;}}, 3000);
    }

    @Override
    public int adStatus() { return adStatusVal; }

    private void resetAd() {
        // Same three-second return to idle for the ad status; reaching 0 is what lets case 28 load
        // again.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {@Override public void run() {adStatusVal = 0;}}, 3000);
    }

    private void trackAll() {
        // A listener on the whole shared node, so every change by any player runs the loop below
        // over all players.
        db.child("rd").addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                boolean steal_ico = false;
                String steal_id = "kbs";
                try {
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        int r = Integer.parseInt(d.child("r").getValue().toString());
                        float x = Float.parseFloat(d.child("x").getValue().toString());
                        float a = Float.parseFloat(d.child("a").getValue().toString());
                        // Skips this player's own rank, players with the empty "nos0" skin, and
                        // players not yet placed (angle -100).
                        if (r != Connect.rank && !d.child("c").getValue().equals("nos0") && a != -100) {
                            // Players with a smaller rank are drawn while their x is below carX +
                            // 200, players with a larger rank while it is above carX - 200;
                            // outside those ranges a car already in dummyList is removed.
                            if (r < Connect.rank) {
                                if (x < Connect.carX + 200) {
                                    PlayScreen.ps.dummyCarUpdate(
                                            d.getKey(),
                                            x,
                                            Float.parseFloat(d.child("y").getValue().toString()),
                                            Float.parseFloat(d.child("1").getValue().toString()),
                                            Float.parseFloat(d.child("2").getValue().toString()),
                                            Float.parseFloat(d.child("3").getValue().toString()),
                                            Float.parseFloat(d.child("4").getValue().toString()),
                                            Float.parseFloat(d.child("5").getValue().toString()),
                                            a,
                                            Float.parseFloat(d.child("e").getValue().toString()),
                                            Float.parseFloat(d.child("l").getValue().toString()),
                                            d.child("c").getValue().toString());
                                } else {if (PlayScreen.dummyList.containsKey(d.getKey())) PlayScreen.ps.delDummyCar(d.getKey());}
                            } else if (r > Connect.rank) {
                                if (x > Connect.carX - 200) {
                                    PlayScreen.ps.dummyCarUpdate(
                                            d.getKey(),
                                            x,
                                            Float.parseFloat(d.child("y").getValue().toString()),
                                            Float.parseFloat(d.child("1").getValue().toString()),
                                            Float.parseFloat(d.child("2").getValue().toString()),
                                            Float.parseFloat(d.child("3").getValue().toString()),
                                            Float.parseFloat(d.child("4").getValue().toString()),
                                            Float.parseFloat(d.child("5").getValue().toString()),
                                            a,
                                            Float.parseFloat(d.child("e").getValue().toString()),
                                            Float.parseFloat(d.child("l").getValue().toString()),
                                            d.child("c").getValue().toString());
                                } else {if (PlayScreen.dummyList.containsKey(d.getKey())) PlayScreen.ps.delDummyCar(d.getKey());}
                            }

                            // Another player within 3 units of this car whose l is "0" becomes the
                            // candidate target; when several match, the last one wins, and "kbs"
                            // stays when none does.
                            if (x < Connect.carX + 3 & x > Connect.carX - 3 & d.child("l").getValue().toString().equals("0")) {
                                steal_ico = true; steal_id = d.getKey();
                            }
                            // Once the play screen is left, the listener removes itself at the
                            // first player that passes the filter.
                            if (!Connect.playscreenBreak) db.child("rd").removeEventListener(this);
                        }
                    }
                } catch (Exception e) {
                    // A missing child or an unparsable number ends the pass early, but the target
                    // flags below are still written from what was found before.
                    e.printStackTrace();
                }
                Connect.stealico = steal_ico;
                Connect.stealId = steal_id;
            }
            public void onCancelled(DatabaseError databaseError) { }
        });
    }

    /**
     * Uses the same boundaries as case 34. A reward fires only when the car enters the map right
     * after Connect.pos, and map 11 leads back to 1. With carX 60000 and pos 2, pos becomes 3 and
     * case 36 runs with the Laspino-to-Koshae text; with pos still 1 nothing happens.
     */
    public void traceArea(int carX) {
        if (carX < 26800) { //Heyliso
            if (Connect.pos == 11) { //rewarding
                Connect.pos = 1;
                alertMsg = "Khomaz\nCurrent map: Heyliso";
                transact(36);
            }
        } else if (carX < 52624) { //Laspino
            if (Connect.pos == 1) { //rewarding
                Connect.pos = 2;
                alertMsg = "Heyliso\nCurrent map: Laspino";
                transact(36);
            }
        } else if (carX < 79504) { //Koshae
            if (Connect.pos == 2) { //rewarding
                Connect.pos = 3;
                alertMsg = "Laspino\nCurrent map: Koshae";
                transact(36);
            }
        } else if (carX < 104448) { //Urchee
            if (Connect.pos == 3) { //rewarding
                Connect.pos = 4;
                alertMsg = "Koshae\nCurrent map: Urchee";
                transact(36);
            }
        } else if (carX < 131232) { //Horkos
            if (Connect.pos == 4) { //rewarding
                Connect.pos = 5;
                alertMsg = "Urchee\nCurrent map: Horkos";
                transact(36);
            }
        } else if (carX < 157792) { //Swapur
            if (Connect.pos == 5) { //rewarding
                Connect.pos = 6;
                alertMsg = "Horkos\nCurrent map: Swapur";
                transact(36);
            }
        } else if (carX < 183568) { //Ukagya
            if (Connect.pos == 6) { //rewarding
                Connect.pos = 7;
                alertMsg = "Swapur\nCurrent map: Ukagya";
                transact(36);
            }
        } else if (carX < 209888) { //Ruland
            if (Connect.pos == 7) { //rewarding
                Connect.pos = 8;
                alertMsg = "Ukagya\nCurrent map: Ruland";
                transact(36);
            }
        } else if (carX < 236192) { //Isthan
            if (Connect.pos == 8) { //rewarding
                Connect.pos = 9;
                alertMsg = "Ruland\nCurrent map: Isthan";
                transact(36);
            }
        } else if (carX < 262224) { //Thejme
            if (Connect.pos == 9) { //rewarding
                Connect.pos = 10;
                alertMsg = "Isthan\nCurrent map: Thejme";
                transact(36);
            }
        } else if (carX < 288000) { //Khomaz
            if (Connect.pos == 10) { //rewarding
                Connect.pos = 11;
                alertMsg = "Thejme\nCurrent map: Khomaz";
                transact(36);
            }
        }
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        // Maps each product id from resources to its coin case; nothing is granted when billing
        // was never set up.
        if (bp != null) {
            if (productId.equals(getResources().getString(R.string.cfrg))) transact(22);
            else if (productId.equals(getResources().getString(R.string.cfrs))) transact(23);
            else if (productId.equals(getResources().getString(R.string.cfrb))) transact(24);
        }
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing results are handled by the processor first; any other activity result goes to
        // the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
