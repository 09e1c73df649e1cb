/*
 * Hosts the card game's GL view and drives it from the main thread: onCreate loads saved data,
 * sets up Firebase, consent and remote config, then posts runGameLoop, which reposts itself every
 * 300 ms until the activity is finishing. The view raises request flags for matches, ads, sign-in,
 * sync, store links and orientation, and the loop clears most flags before acting, so one request
 * yields one action. Sign-in is a callback chain: requestIntegrityToken, verifyIntegrity, the
 * Credential Manager, Firebase Auth, then onSignedIn, loadServerData and loadUserData, which
 * merges or writes the player's Firestore record. Ads start only after a consent callback sets
 * adsInitPending and the GL surface sets adReady. The static saveData is the shared player record
 * that both local preferences and the cloud record mirror.
 */
package com.jaltebex.freecell;

import startup.Bootstrap;

import services.ServiceRegistry;

import framework.Screen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import app.audio.Assets;
import app.table.GameStats;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.StandardIntegrityManager;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.Timestamp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.jaltebex.impl.GLGame;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.ads.VunglePrivacySettings;

import app.display.ScreenUtil;
import app.display.GameFlags;
import app.display.SaveData;
import app.display.CryptoUtil;

import config.ConfigFactory;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameActivity extends GLGame {

    /**
     * Built in onCreate and posted to the UI thread by onDrawFrame whenever the view has set
     * adCheckPending.
     */
    Runnable adCheckTask;
    /**
     * Assigned in onCreate; logIntEvent and logStringEvent dereference it directly, so they throw
     * a NullPointerException if they are called before onCreate has run.
     */
    public static FirebaseAnalytics analytics;
    private FirebaseFirestore firestore;
    private FirebaseAuth auth;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Preference key that loadSaveData reads and saveLocal writes, so both go through the same
     * entry.
     */
    public final String saveKey = "savegame";
    /**
     * Shared by startOnlineMatch and runGameLoop for opponent picks, ratings and countdowns, and
     * by userOffset at class load.
     */
    public static final Random random = new Random();
    // Offset that masks rating and level while in memory; saved and uploaded values are plain
    public static final int userOffset = random.nextInt(9999) + 1;
    /**
     * inBackground is set true in onPause and onStop and false in onResume and onStart; signedIn
     * is recomputed at the top of every loop tick, so branches within one tick see the same value.
     */
    public static boolean inBackground, signedIn = false, signInPending = false;
    /**
     * Null until loadSaveData runs in onCreate; isSignedIn, saveLocal and the sync methods
     * dereference it, so they must run after onCreate.
     */
    public static SaveData saveData = null;
    public static int shadowOffset = 7;
    /**
     * Defaults that fetchRemoteConfig replaces from keys iMiddleAdTime and iMiddleAdCount; a
     * remote value of zero or less falls back to 1 and 100 respectively.
     */
    public static int middleAdTime = 30;
    public static int middleAdCount = 35;
    public static int noneFaceActive = 0;
    public static int semiAutoComplete = 0;
    /**
     * Read by onBackPressed in mode 1: with 0, back closes the activity; any other value toggles
     * the side menu instead.
     */
    public static int appPowerType = 0;
    /**
     * usersCollection is used when GameFlags.levelIndex equals GameFlags.moveIndex, otherwise
     * usersTestCollection, whose name loadServerData overwrites from the server's info document.
     */
    public static String usersCollection = "users2";
    public static String usersTestCollection = "users_test";
    /**
     * Set by loadUserData from the cloud record's LastConnectTime on the non-stale path.
     */
    public static Timestamp lastConnectTime = null;
    /**
     * Holds at most one loaded ad; it is nulled once the ad shows, fails to show or is dismissed,
     * so a loaded ad is shown at most once.
     */
    private InterstitialAd interstitialAd = null;
    /**
     * A match request deferred until the player is both signed in and has a loaded profile;
     * runGameLoop then replays it as matchRequested.
     */
    private boolean pendingRequest = false;
    private long lastEventTime = 0;
    /**
     * When set, the loop re-requests a match once more than 1000 ms have passed since
     * lastEventTime, through matchRequested if signed in or pendingRequest otherwise.
     */
    private boolean pendingResume = false;
    /**
     * Time of the last cloud write made by syncUserData; writes within 1000 ms of it are skipped
     * unless forced.
     */
    long lastSyncTime = 0;
    /**
     * Counts loads that found a stale LastConnectTime; loadUserData writes back for the first two
     * only, which bounds the load and save round trip.
     */
    public int connectCount = 0;
    /**
     * Set by onSurfaceCreated, so ad initialization and ad loading in the loop wait for a live
     * surface; the redrawAfterAd branch also sets and consumes it.
     */
    private boolean adReady = false;
    public CredentialManager credentialManager;
    /**
     * Set by requestConsentInfo during onCreate; loadInterstitialAd reads canRequestAds from it
     * before every load.
     */
    private ConsentInformation consentInfo;
    /**
     * Created once by getStartScreen; the loop body and the lifecycle handlers skip their work
     * while it is null.
     */
    public GameBoardView game = null;
    private StandardIntegrityManager.StandardIntegrityTokenProvider integrityTokenProvider;
    /**
     * Hex SHA-256 of a random UUID, renewed by each verifyIntegrity call; the same value is the
     * integrity request hash and the nonce of the Google ID request that follows.
     */
    private String requestHash;
    private String integrityToken;
    /**
     * Distinguishes the first GL surface, which loads textures, from later ones, which reload
     * them.
     */
    boolean firstSurface = true;
    /**
     * Replaced in onCreate by the installed version code; the value here remains only if the
     * package lookup throws.
     */
    public int currentVersion = 64;
    /**
     * Filled from remote key app_vercode; while it is 0 the loop leaves updateCheckPending set and
     * retries later. Example: currentVersion 64 and minVersion 70 make isUpdateRequired true.
     */
    public int minVersion = 0;
    /**
     * Compared with GameFlags.hintIndex and GameFlags.defaultLevel in the update check, and passed
     * to newGame by back presses in modes 4 and 8.
     */
    public int pendingAction = -1;
    /**
     * Constructed with the activity on the main thread, so onSurfaceChanged, which runs on the GL
     * thread, can post setPortrait back to the main thread.
     */
    Handler uiHandler = new Handler();
    /**
     * Flipped by initMobileAds with getAndSet, so a second initialization request returns without
     * doing anything.
     */
    private final AtomicBoolean initStarted = new AtomicBoolean(false);
    /**
     * Set by either consent callback; the loop consumes it once adReady is also true.
     */
    private boolean adsInitPending = false;
    /**
     * Overwritten by remote key stage_num; a result of zero or less restores 500000.
     */
    public static int stageNum = 500000;
    public static int stageStartNumber = 0;
    /**
     * Created in onCreate on the main thread; every gameLoop run is posted through it.
     */
    Handler handler;
    public ReviewManager reviewManager;
    /**
     * True from showInterstitialAd until dismissal, a load failure, a consent-less load, or the
     * loop's 7-second fallback; while true, onStop skips saving.
     */
    public static boolean adShowing = false;
    Runnable gameLoop;

    // Returns true when the installed package name does not match the expected one
    private boolean isPackageTampered() {
        // Compares the package name with a fixed length of 25 and with the expected character at
        // ten fixed positions; a null name, any mismatch or any exception counts as tampered, and
        // runGameLoop then finishes the activity.
        try {
            String packageName = getPackageName();
            if (packageName == null) {
                return true;
            }
            if (packageName.length() != 25) {
                return true;
            }
            if (packageName.charAt(1) != 'o') {
                return true;
            }
            if (packageName.charAt(3) != '.') {
                return true;
            }
            if (packageName.charAt(4) != 'o') {
                return true;
            }
            if (packageName.charAt(6) != 'd') {
                return true;
            }
            if (packageName.charAt(11) != 'y') {
                return true;
            }
            if (packageName.charAt(14) != 'l') {
                return true;
            }
            if (packageName.charAt(17) != 'f') {
                return true;
            }
            if (packageName.charAt(19) != 'e') {
                return true;
            }
            if (packageName.charAt(21) != 'c') {
                return true;
            }
            return packageName.charAt(23) != 'l';
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * The loop copies this into signedIn on every tick, and every Firestore read and write checks
     * it first, so a Firebase session without the stored Google provider counts as signed out.
     */
    private boolean isSignedIn() {
        // Requires loginState "Login_Google" and a non-null auth.getUid(). saveData and auth must both
        // be set.
        return saveData.signInProvider != null && saveData.signInProvider.equals("Login_Google") && auth.getUid() != null;
    }

    /**
     * Sends one consent flag to each ad SDK: AppLovin consent and its inverse as do-not-sell,
     * Vungle GDPR and CCPA status, and two Unity metadata keys, each committed through its own
     * MetaData object. The consent form callback passes true; a failed consent update passes
     * false.
     */
    private void applyConsent(boolean enabled) {
        AppLovinPrivacySettings.setHasUserConsent(enabled);
        AppLovinPrivacySettings.setDoNotSell(!enabled);
        VunglePrivacySettings.setGDPRStatus(enabled, "1.0.0");
        VunglePrivacySettings.setCCPAStatus(enabled);
        MetaData metaData = new MetaData(this);
        metaData.set("gdpr.consent", enabled);
        metaData.commit();
        metaData = new MetaData(this);
        metaData.set("privacy.consent", enabled);
        metaData.commit();
    }

    private boolean isUpdateRequired() {
        return this.currentVersion < this.minVersion;
    }

    /**
     * Returns false when the connectivity service or the active network is absent, so both a
     * missing service and airplane mode read as offline.
     */
    public boolean isNetworkConnected() {
        NetworkInfo activeNetworkInfo;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService("connectivity");
        if (connectivityManager == null) {
            return false;
        }
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return false;
        }
        if (activeNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Called by the loop at the startup step so the display stays on for as long as the activity's
     * window is shown.
     */
    void keepScreenOn() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Runs on the main thread through handler and checks the view's flags in a fixed order; the
     * first tick comes 1000 ms after onCreate, and each later tick is scheduled 300 ms after the
     * previous one ends.
     */
    public void runGameLoop() {
        signedIn = isSignedIn();
        if (this.game != null) {
            // One-time startup step after the view has run for 3 seconds: the tamper check comes
            // first, then, once saveData has loaded, dirty is cleared and the update check and the
            // integrity and sign-in chain start. If saveData has not loaded yet, dirty stays set
            // and the step is retried on the next tick.
            if (this.game.dirty && this.game.elapsedTime > 3f) {
                if (this.isPackageTampered()) {
                    this.finish();
                } else {
                    if (this.saveData != null && this.saveData.loaded) {
                        this.game.dirty = false;
                        this.game.updateCheckPending = true;
                        this.keepScreenOn();
                        this.requestIntegrityToken();
                    }
                }
            }
            // needsRefresh and newGameRequested are only reset at this point, so a flag raised by
            // the view is dropped on the next tick.
            if (this.game.needsRefresh) {
                this.game.needsRefresh = false;
            }
            if (this.game.newGameRequested) {
                this.game.newGameRequested = false;
            }
            if (this.game.updateCheckPending) {
                // The update check runs only when levelIndex equals moveIndex, the same test that
                // selects the live user collection; otherwise pendingAction decides whether the
                // check ends, and for defaultLevel it also queues an exit.
                if (GameFlags.levelIndex == GameFlags.moveIndex) {
                    if (this.minVersion > 0) {
                        if (this.isUpdateRequired()) {
                            // On screen states 0 and 8, updateCheckPending stays set, so the lock is retried
                            // on a later tick once the screen changes.
                            if (this.game.mode != 0 && this.game.mode != 8) {
                                this.game.updateCheckPending = false;
                                this.game.updateRequired = true;
                                this.game.toggleUpdateDialog();
                            }
                        } else {
                            this.game.updateCheckPending = false;
                        }
                    }
                } else {
                    if (this.pendingAction == GameFlags.hintIndex) {
                        this.game.updateCheckPending = false;
                    } else if (this.pendingAction == GameFlags.defaultLevel) {
                        this.game.updateCheckPending = false;
                        this.game.exitRequested = true;
                    }
                }
            }
            // Both conditions are needed: consent has been answered and a GL surface exists. The
            // App Set ID lookup and ad initialization then start together on this tick.
            if (this.adsInitPending && this.adReady) {
                this.adsInitPending = false;
                this.fetchAppSetId();
                this.initMobileAds();
            }
            // adLoadRequested is held until adReady, so the load never starts before the surface exists.
            // Ad loading is posted to the UI thread.
            if (this.game.adLoadRequested && this.adReady) {
                this.game.adLoadRequested = false;
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadInterstitialAd();
                    }
                });
            }
            // orientationRequest carries an orientation mode (1 to 3) for setOrientation; 0 means no
            // request.
            if (this.game.orientationRequest > 0) {
                int orientationMode = this.game.orientationRequest;
                this.game.orientationRequest = 0;
                this.setOrientation(orientationMode);
            }
            if (this.game.facebookPageRequested) {
                this.game.facebookPageRequested = false;
                this.openFacebookPage();
            }
            if (this.game.moreGamesRequested) {
                this.game.moreGamesRequested = false;
                this.openPlayStore();
            }
            // promoIndex selects the package whose store page opens, so it must be a valid index
            // into promoPackages.
            if (this.game.promoPageRequested) {
                this.game.promoPageRequested = false;
                this.openMarketPage(this.game.promoPackages[this.game.promoIndex]);
            }
            if (this.game.reviewRequested) {
                this.game.reviewRequested = false;
                this.requestReview();
            }
            if (this.game.storePageRequested) {
                this.game.storePageRequested = false;
                this.openMarketPage(this.getPackageName());
            }
            // When signed out, a match left pending is dropped; pendingRequest stays set and
            // revives the match after sign-in.
            if (!signedIn && this.game.matchPending) {
                this.game.matchPending = false;
            }
            // matchPending also acts as a guard. Once set, another matchRequested waits until the match
            // starts or is cancelled.
            if (this.game.matchRequested && !this.game.matchPending) {
                this.game.matchRequested = false;
                this.game.matchPending = true;
                GameBoardView.sceneReady = false;
                this.game.matchWaitTime = 0;
                // Three outcomes: signed in with a loaded profile starts the countdown, for
                // example nextInt returning 3 gives matchCountdown 8; signed in but offline
                // without a profile shows a toast and cancels; otherwise the match is deferred
                // through pendingRequest.
                if (signedIn) {
                    if (Assets.profile.loaded) {
                        if (this.game.bonusStage == 0) {
                            this.game.floatingText.start(100, 1.2f, this.getResources().getString(R.string.connected_server));
                        }
                        // Countdown before the match starts: matchCountdown is 5 to 14, and the match
                        // begins when matchWaitTime passes it.
                        this.game.matchCountdown = this.random.nextInt(10) + 5;
                    } else {
                        if (!this.isNetworkConnected()) {
                            Toast.makeText(this, this.getResources().getString(R.string.failed_connected), Toast.LENGTH_SHORT).show();
                            this.game.matchPending = false;
                        } else {
                            this.pendingRequest = true;
                            this.signInPending = false;
                        }
                    }
                } else {
                    this.pendingRequest = true;
                }
            }
            if (this.game.matchPending && !GameBoardView.sceneReady) {
                // matchCountdown must be above 0, so a reset value never starts a match.
                if (this.game.matchWaitTime > this.game.matchCountdown && this.game.matchCountdown > 0) {
                    this.game.matchPending = false;
                    this.startOnlineMatch();
                }
            }
            // Replays the matchRequested request once both the account and the profile are signed in.
            if (this.pendingRequest && signedIn && Assets.profile.loaded) {
                this.pendingRequest = false;
                this.game.matchRequested = true;
                this.game.matchPending = false;
            }
            // Cancels a pending match once matchWaitTime passes 1.5 with matchCancelRequested, resetting every
            // related flag.
            if (this.game.matchCancelRequested && this.game.matchPending && this.game.matchWaitTime > 1.5f) {
                this.game.matchWaitTime = 0;
                this.game.matchCancelRequested = false;
                this.game.matchPending = false;
                this.game.matchRequested = false;
                GameBoardView.sceneReady = false;
                this.game.bonusStage = 0;
            }
            if (this.pendingResume && System.currentTimeMillis() - this.lastEventTime > 1000) {
                this.pendingResume = false;
                if (signedIn) {
                    this.game.matchRequested = true;
                } else {
                    this.pendingRequest = true;
                }
            }
            // Clearing the stored provider to an empty string lifts any earlier Login_Reject, so
            // verifyIntegrity goes on to prompt for a Google credential.
            if (this.game.signInRequested) {
                this.game.signInRequested = false;
                this.setLoginState("");
                this.requestIntegrityToken();
            }
            if (this.game.signOutRequested) {
                this.game.signOutRequested = false;
                this.signOut();
            }
            // Hands over to onDrawFrame, which consumes adCheckPending on the GL thread and posts
            // adCheckTask to the UI thread.
            if (this.game.adCheckRequested) {
                this.game.adCheckRequested = false;
                this.game.adCheckPending = true;
            }
            if (this.game.exitRequested) {
                this.game.exitRequested = false;
                this.finish();
            }
            // Runs through requestSync, which saves locally at once and throttles the cloud write.
            if (this.game.syncRequested) {
                this.game.syncRequested = false;
                this.requestSync();
            }
            // Waits while adLoading is set, which marks an ad load started by adCheckTask.
            if (this.game.interstitialRequested && !this.game.adLoading) {
                this.game.interstitialRequested = false;
                this.showInterstitialAd();
            }
            // Offline, no ad can load, so the wait is skipped; online, it lasts until elapsedTime
            // reaches 7. adReady is then consumed together with redrawAfterAd.
            if (this.game.redrawAfterAd) {
                // While an ad is showing, the loop gives it until elapsedTime reaches 7, then
                // treats it as gone by setting adReady and clearing adShowing, so the redraw
                // follows on a later tick.
                if (!GameActivity.adShowing) {
                    if (!this.isNetworkConnected()) {
                        this.adReady = true;
                    } else {
                        if (this.game.elapsedTime >= 7) {
                            this.adReady = true;
                        }
                    }
                    // Example: online and no ad showing, elapsedTime 5 keeps waiting; at 7 adReady
                    // becomes true, and because 7 is also at least 1, the redraw happens on the
                    // same tick.
                    if (this.adReady && this.game.elapsedTime >= 1) {
                        this.adReady = false;
                        this.game.redrawAfterAd = false;
                        this.game.redrawCurrent();
                    }
                } else {
                    if (this.game.elapsedTime >= 7) {
                        this.adReady = true;
                        GameActivity.adShowing = false;
                    }
                }
            }
        }
        // Rescheduling stops once the activity is finishing, so the loop never outlives it.
        if (this.isFinishing()) {
            return;
        }
        this.handler.postDelayed(this.gameLoop, 300);
    }

    /**
     * Non-forced sync, subject to the 1000 ms throttle in syncUserData.
     */
    private void requestSync() {
        this.syncUserData(false);
    }

    /**
     * Saves to preferences on every call, even when the cloud write is throttled. Example: calls
     * at 0 ms and 600 ms both save locally but only the first writes to Firestore; a call at 1200
     * ms writes again. With force set, the throttle is skipped.
     */
    private void syncUserData(boolean force) {
        if (this.saveData != null) {
            long now;
            this.saveLocal();
            now = System.currentTimeMillis();
            if (!force) {
                if (now - this.lastSyncTime <= 1000) {
                    return;
                }
            }
            this.lastSyncTime = now;
            this.saveUserData(true);
        }
    }

    /**
     * Clears Credential Manager state on a single-use executor; the callbacks run on that
     * executor's thread. Only on success are the stored provider cleared and Firebase signed out;
     * on error both stay as they were.
     */
    private void signOut() {
        ExecutorService executor;
        ClearCredentialStateRequest request = new ClearCredentialStateRequest();
        executor = Executors.newSingleThreadExecutor();
        this.credentialManager.clearCredentialStateAsync(request, null, executor, new CredentialManagerCallback<Void,
                ClearCredentialException>() {
            @Override
            public void onError(ClearCredentialException e) {
                executor.shutdown();
            }

            @Override
            public void onResult(Void result) {
                executor.shutdown();
                setLoginState("");
                auth.signOut();
            }
        });
    }

    /**
     * Persists at once, so the provider survives a restart. Values used in this class: empty
     * string, Login_Google and Login_Reject.
     */
    private void setLoginState(String state) {
        this.saveData.signInProvider = state;
        this.saveLocal();
    }

    /**
     * Starts a match against a generated opponent. The analytics room name is the elapsed seconds
     * padded to two digits, so 7 gives RoomNum[07] and 42 gives RoomNum[42].
     */
    public void startOnlineMatch() {
        int rating;
        if (analytics != null) {
            String roomName = null;
            int roomNumber = this.saveData.elapsedMillis() / 1000;
            if (roomNumber < 10) {
                roomName = "RoomNum[0" + roomNumber + "]";
            } else {
                roomName = "RoomNum[" + roomNumber + "]";
            }
            logStringEvent("OnlineMatch", "AI", roomName);
        }
        GameFlags.onlineMatch = true;
        this.game.matchWaitTime = 0;
        this.game.opponentSteps = 0;
        this.game.matchTimer = 0;
        this.game.dealIndex = this.game.randomDealIndex();
        int points = this.game.gameState.playerBoard.rating;
        // The opponent rating is the player's rating shifted by up to 140 in steps of 10, in
        // either direction; ratings above 8000 are centred on 7900. Example: rating 1500, nextInt
        // 4 and nextBoolean true give 1540; with nextBoolean false, 1460.
        if (points > 8000) {
            rating = 7900 + (random.nextInt(15) * 10 * (!random.nextBoolean() ? -1 : 1));
        } else {
            rating = points + (random.nextInt(15) * 10 * (!random.nextBoolean() ? -1 : 1));
        }
        // The opponent level parameter is the player's level plus 0 to 4.
        int bonus = this.game.gameState.playerBoard.level + random.nextInt(5);
        // opponentNames and opponentAvatars must hold at least 104 entries for this index.
        int index = random.nextInt(104);
        Assets.remoteProfile.setName(this.game.opponentNames[index], "GoogldId");
        this.game.gameState.opponentBoard.setRating(rating, bonus);
        Assets.remoteProfile.setAvatarAndRating(this.game.opponentAvatars[index], rating);
        this.game.recalculateLevel();
        this.game.startMatchDeal();
    }

    private void initMobileAds() {
        // getAndSet makes initialization run once, even if the loop asks again. Setting adPhase 2
        // and adLoadRequested then starts the first interstitial load on the next tick.
        if (this.initStarted.getAndSet(true)) {
            return;
        }
        // The completion listener is empty, so the first load is requested at once without waiting
        // for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });
        this.game.adPhase = 2;
        this.game.adLoadRequested = true;
    }

    /**
     * A fresh request hash is made on each call; only NoSuchAlgorithmException is caught here. On
     * a token, a null provider or Login_Reject stops the chain; otherwise a signed-out player is
     * prompted for a Google credential, and a signed-in one goes straight to onSignedIn. Failures
     * are only printed, which ends the chain.
     */
    private void verifyIntegrity() {
        try {
            this.requestHash = CryptoUtil.sha256Hex(UUID.randomUUID().toString());
            this.integrityTokenProvider.request(StandardIntegrityManager.StandardIntegrityTokenRequest
                    .builder().setRequestHash(this.requestHash).build()).addOnSuccessListener(token -> {
                this.integrityToken = token.token();
                String state = saveData.signInProvider;
                if (state != null && !state.equals("Login_Reject")) {
                    if (!this.isSignedIn()) {
                        this.requestGoogleCredential(false);
                        return;
                    }
                    this.onSignedIn(this.auth.getCurrentUser());
                }
            }).addOnFailureListener(e -> e.printStackTrace());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads document info in collection zoption to learn the test collection name, then loads the
     * user record. A failed task does nothing; a document without data or without that key throws
     * inside the try and shows the failure text.
     */
    private void loadServerData() {
        if (!this.isSignedIn()) {
            return;
        }
        this.firestore.collection("zoption").document("info").get().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot result = (DocumentSnapshot) task.getResult();
                    try {
                        usersTestCollection = (String) result.getData().get("users_test");
                        loadUserData();
                    } catch (Exception e) {
                        game.floatingText.start(0f, 1.2f, "Failed to load server data.");
                    }
                }
            }
        });
    }

    /**
     * The only caller passes false, so all Google accounts are offered rather than only previously
     * authorized ones. Any error, including the user dismissing the sheet, stores Login_Reject,
     * which keeps verifyIntegrity from prompting again until the view requests sign-in.
     */
    private void requestGoogleCredential(boolean filterAuthorized) {
        GetGoogleIdOption option = new GetGoogleIdOption.Builder().setFilterByAuthorizedAccounts(filterAuthorized).setServerClientId("YOUR_WEB_CLIENT_ID" +
                ".apps.googleusercontent.com").setAutoSelectEnabled(true).setNonce(this.requestHash).build();
        GetCredentialRequest request = new GetCredentialRequest.Builder().addCredentialOption(option).build();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        this.credentialManager.getCredentialAsync(this, request, null, executor, new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
            @Override
            public void onResult(GetCredentialResponse response) {
                executor.shutdown();
                GameActivity.this.handleCredentialResponse(response);
            }

            @Override
            public void onError(GetCredentialException e) {
                executor.shutdown();
                setLoginState("Login_Reject");
            }
        });
    }

    /**
     * Both outcomes end with adsInitPending set: success goes through showConsentForm, failure
     * applies consent false directly.
     */
    private void requestConsentInfo() {
        ConsentRequestParameters parameters = new ConsentRequestParameters.Builder().
                setTagForUnderAgeOfConsent(false).build();
        this.consentInfo = UserMessagingPlatform.getConsentInformation(this);
        this.consentInfo.requestConsentInfoUpdate(this, parameters, new ConsentInformation
                        .OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        showConsentForm();
                    }
                }
                , new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError error) {
                        GameActivity.this.applyConsent(false);
                        GameActivity.this.adsInitPending = true;
                    }
                });
    }

    /**
     * The UMP library calls the dismissal listener even when no form is required; this listener
     * ignores its FormError and applies consent true on every call.
     */
    private void showConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, new
                ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError error) {
                        GameActivity.this.applyConsent(true);
                        GameActivity.this.adsInitPending = true;
                    }
                });
    }

    /**
     * Logs one integer parameter under the given event name; analytics must already be set by
     * onCreate.
     */
    public static void logIntEvent(String eventName, String paramName, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(paramName, value);
        analytics.logEvent(eventName, bundle);
    }

    /**
     * Same as logIntEvent with a string parameter; startOnlineMatch guards its call with a null
     * check on analytics.
     */
    public static void logStringEvent(String eventName, String paramName, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(paramName, value);
        analytics.logEvent(eventName, bundle);
    }

    /**
     * Asynchronous App Set ID lookup started by the loop together with initMobileAds.
     */
    private void fetchAppSetId() {
        AppSet.getClient(this).getAppSetIdInfo().addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
            @Override
            public void onSuccess(AppSetIdInfo info) {
                info.getScope();
                info.getId();
            }
        });
    }

    /**
     * Only a CustomCredential of the Google ID token type continues; any other credential returns
     * silently and leaves the stored login state unchanged. Of the parsed credential, only the ID
     * token is passed on.
     */
    private void handleCredentialResponse(GetCredentialResponse response) {
        String idToken;
        Credential credential = response.getCredential();
        if (!(credential instanceof CustomCredential)) {
            return;
        }
        CustomCredential customCredential = (CustomCredential) credential;
        if (!"com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
                .equals(customCredential.getType())) {
            return;
        }

        GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(customCredential.getData());
        googleIdTokenCredential.getId();
        idToken = googleIdTokenCredential.getIdToken();
        googleIdTokenCredential.getDisplayName();
        googleIdTokenCredential.getFamilyName();
        googleIdTokenCredential.getGivenName();
        this.signInWithCredential(idToken);
    }

    /**
     * Exchanges the Google ID token for a Firebase credential. On success the provider is stored
     * as Login_Google before onSignedIn runs, because isSignedIn, which loadServerData checks,
     * requires it. The listener is bound to the activity.
     */
    private void signInWithCredential(String idToken) {
        AuthCredential authCredential = GoogleAuthProvider.getCredential(idToken, null);
        this.auth.signInWithCredential(authCredential).addOnCompleteListener(this, new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    FirebaseUser user = auth.getCurrentUser();
                    setLoginState("Login_Google");
                    onSignedIn(user);
                }
            }
        });
    }

    /**
     * Puts the account's display name on the local profile before loading server data.
     */
    private void onSignedIn(FirebaseUser user) {
        Assets.profile.setImage(user.getDisplayName(), null, null);
        if (this.firestore != null)
            this.loadServerData();
    }

    /**
     * Prepares a new standard integrity token provider for the fixed cloud project on each call,
     * then asks it for a token through verifyIntegrity; a failed preparation is printed and stops
     * the sign-in chain.
     */
    private void requestIntegrityToken() {
        IntegrityManagerFactory.createStandard(this)
                .prepareIntegrityToken(StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
                        .setCloudProjectNumber(1052695055169L).build()).addOnSuccessListener(provider -> {
                    integrityTokenProvider = provider;
                    verifyIntegrity();
                }).addOnFailureListener(e -> e.printStackTrace());
    }

    // Cloud data replaces local data only when it holds at least as many played games
    public void checkCloudStats(Map data) {

        // Local count is wins plus losses plus draws over both slots, which must both be non-null.
        // In the cloud loop, a missing or malformed slot breaks out before cloudGameCount is
        // assigned, so it counts as 0. Example: local 10+5+1=16 and cloud 16 applies the cloud
        // data; cloud 15 keeps local.
        long localGameCount = 0L;
        int slot = 0;
        while (slot < 2) {
            GameStats stats = saveData.statistics[slot];
            localGameCount += stats.wins + stats.losses + stats.draws;
            slot += 1;
        }
        long cloudGameCount = 0L;
        long cloudSum = 0L;
        slot = 0;
        while (true) {
            if (slot >= 2) {
                cloudGameCount = cloudSum;
                break;
            }
            try {
                Map modeData = (Map) data.get("statistics" + slot);
                cloudSum += (long) modeData.get("iWin") + (long) modeData.get("iLose") + (long) modeData.get("iDraw");
                slot += 1;
            } catch (Exception e) {
                break;
            }
        }
        if (cloudGameCount >= localGameCount) {
            this.applyUserData(data);
        }
    }


    /**
     * Reads the signed-in user's document by uid from the collection chosen by the same levelIndex
     * test used for writes. A missing document is created by uploadUserData when online, and its
     * success handler calls this method again, which then finds it.
     */
    public void loadUserData() {

        if (!isSignedIn()) {
            return;
        }
        String table = GameFlags.levelIndex == GameFlags.moveIndex ? usersCollection : usersTestCollection;
        String uid = this.auth.getUid();
        this.firestore.collection(table).document(uid).get().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot snapshot = (DocumentSnapshot) task.getResult();
                    if (snapshot.exists()) {
                        try {
                            Map data = snapshot.getData();
                            Timestamp timestamp = (Timestamp) data.get("LastConnectTime");
                            // The stored LastConnectTime is compared with the current Timestamp
                            // through getSeconds(). When the gap is 180 or more, only the first two such
                            // loads apply cloud stats and write a fresh record. saveUserData calls
                            // loadUserData again on success, so connectCount ends that read-write
                            // cycle after two rounds.
                            if (Timestamp.now().getSeconds() - timestamp.getSeconds() >= 180L) {
                                connectCount = 1 + connectCount;
                                if (connectCount <= 2) {
                                    checkCloudStats(data);
                                    saveUserData(false);
                                    return;
                                }
                            }
                            // Reached when the gap is under 180 seconds or after two stale rounds;
                            // right after a write, the fresh server timestamp makes the gap near
                            // zero. Any exception, such as a missing LastConnectTime or a failed
                            // apply, ends the callback silently.
                            lastConnectTime = timestamp;
                            checkCloudStats(data);
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    } else {
                        if (isNetworkConnected()) {
                            uploadUserData();
                        }
                    }
                }
            }
        });
    }

    /**
     * Exceptions from building or starting the store intent are swallowed, so a device that cannot
     * handle it simply does nothing.
     */
    public void openPlayStore() {

        try {
            this.startActivity(this.createStoreIntent(new Intent("android.intent.action.VIEW")));
        } catch (Exception e) {
        }
    }

    /**
     * Writes the full record: fixed platform and tier fields, country id, profile name, uid, a
     * server-set LastConnectTime and all buildUserData fields, merged into any existing document.
     * Success reloads the record; failure is ignored.
     */
    public void uploadUserData() {
        String collection;

        if (!this.isSignedIn()) {
            if (this.game != null) {
                if (this.isNetworkConnected()) {
                    this.game.floatingText.start(0, 1.2f, "Not SignIn");
                }
            }
            return;
        }
        collection = GameFlags.levelIndex == GameFlags.moveIndex ? usersCollection : usersTestCollection;
        String uid = this.auth.getUid();

        DocumentReference document = this.firestore.collection(collection).document(uid);

        Map data = new HashMap<String, Object>();
        data.put("Os", "Android");
        data.put("Vip", "0");
        if (this.game != null) {
            data.put("Country", ScreenUtil.countryCodeToId(this.game.countryCode));
        }
        data.put("Name", Assets.profile.name);
        if (this.auth != null) {
            data.put("author_uid", this.auth.getUid());
        }
        data.put("LastConnectTime", FieldValue.serverTimestamp());

        data.putAll(this.buildUserData());
        document.set(data, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                loadUserData();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * getPreferences is private to this activity, so loadSaveData must use the same call to read
     * the record back.
     */
    public void saveLocal() {
        SharedPreferences pref = this.getPreferences(MODE_PRIVATE);
        this.saveData.save(pref, saveKey);
    }

    /**
     * With syncStats false only identity fields and a new server timestamp are merged, which
     * loadUserData uses to refresh the timestamp without overwriting stats it has just applied;
     * requestSync passes true to include every statistic. Success triggers loadUserData again.
     */
    public void saveUserData(boolean syncStats) {
        String collection;

        if (!this.isSignedIn()) {
            if (this.game != null) {
                if (this.isNetworkConnected()) {
                    this.game.floatingText.start(0, 1.2f, "Not SignIn");
                }
            }
            return;
        }
        this.isNetworkConnected();
        collection = GameFlags.levelIndex == GameFlags.moveIndex ? usersCollection : usersTestCollection;
        String uid = this.auth.getUid();

        DocumentReference document = this.firestore.collection(collection).document(uid);

        Map data = new HashMap<String, Object>();
        if (this.game != null) {
            data.put("Country", ScreenUtil.countryCodeToId(this.game.countryCode));
        }
        data.put("Name", Assets.profile.name);
        if (this.auth != null) {
            data.put("author_uid", this.auth.getUid());
        }
        data.put("LastConnectTime", FieldValue.serverTimestamp());

        if (syncStats) {
            data.putAll(this.buildUserData());
        }
        document.set(data, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                loadUserData();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Opens a fixed web page with a VIEW intent; a missing handler is swallowed.
     */
    public void openFacebookPage() {
        try {
            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.facebook.com/examplegames")));
        } catch (Exception e) {
        }
    }

    /**
     * Opens the store details page through the market scheme for the given package, used for this
     * app and for promoted packages; failures are swallowed.
     */
    public void openMarketPage(String packageName) {
        try {
            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the shared record with the one stored under saveKey; onCreate calls it before
     * anything that reads saveData.
     */
    public void loadSaveData() {
        SharedPreferences pref = this.getPreferences(MODE_PRIVATE);
        this.saveData = new SaveData(pref, saveKey);
    }

    /**
     * When consent does not allow ad requests, state is reset as after a finished load with no ad,
     * and adReady is set so a waiting redraw can finish. A failed load clears the flags but leaves
     * adReady alone, so the loop's time fallback covers it. Every outcome zeroes elapsedTime,
     * which restarts the loop's 1 and 7 second waits.
     */
    public void loadInterstitialAd() {
        if (!this.consentInfo.canRequestAds()) {
            this.game.adLoading = false;
            this.interstitialAd = null;
            this.game.elapsedTime = 0;
            this.adReady = true;
            GameActivity.adShowing = false;
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, this.getResources().getString(R.string.interstitial_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                GameActivity.this.game.adLoading = false;
                GameActivity.this.interstitialAd = null;
                GameActivity.this.game.elapsedTime = 0;
                GameActivity.adShowing = false;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                GameActivity.this.interstitialAd = ad;
                // Dismissal also sets adLoadRequested, so the loop preloads the next ad once
                // adReady is set again.
                GameActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialAd = null;
                        GameActivity.this.game.elapsedTime = 0;
                        GameActivity.adShowing = false;
                        GameActivity.this.game.adLoadRequested = true;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdImpression() {
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        interstitialAd = null;
                    }
                });
                // timeSinceAd restarts; adCheckTask reloads once it reaches 1800.
                GameActivity.this.game.timeSinceAd = 0;
                GameActivity.this.game.adLoading = false;
                // adPhase 1 marks a show requested while the load was running; the ad is shown as
                // soon as it arrives and the phase moves to 2.
                if (GameActivity.this.game.adPhase == 1) {
                    GameActivity.this.game.adPhase = 2;
                    GameActivity.this.showInterstitialAd();
                }
            }
        });
    }

    /**
     * Does nothing without a loaded ad; otherwise pauses game audio and marks adShowing, which
     * also keeps onStop from saving the game.
     */
    private void showInterstitialAd() {
        if (this.interstitialAd != null) {
            if (Assets.pauseHandler != null) {
                Assets.pauseHandler.pause();
            }
            GameActivity.adShowing = true;
            this.interstitialAd.show(this);
        }
    }

    /**
     * Key prefixes match the types applyUserData casts back: b for boolean, i for integer, l for
     * long, f for float. Rating and level have userOffset removed, so with offset 23 a held rating
     * of 1523 uploads as 1500. A null slot is left out; with no saveData the map is empty.
     */
    public Map buildUserData() {

        Map data = new HashMap<String, Object>();
        if (saveData != null) {
            data.put("bMusic", saveData.music);
            data.put("iGameMode", saveData.gameMode);
            data.put("iScreenMode", saveData.screenMode);
            data.put("iStyleCardFront", saveData.styleCardFront);
            data.put("iStyleCardBack", saveData.styleCardBack);
            data.put("iStyleBackground", saveData.styleBackground);

            data.put("iRating", saveData.rating - userOffset);
            data.put("iPlayerLevel", saveData.playerLevel - userOffset);
            data.put("iPlayerExp", saveData.playerExp);
            data.put("bEffectSound", saveData.effectSound);
            data.put("iMaxRank", saveData.maxRank);
            data.put("bRightHand", saveData.rightHand);
            data.put("iMinusRating", saveData.minusRating);
            data.put("iDisconnectWin", saveData.disconnectWin);

            int mode = 0;
            while (mode < 2) {
                if (saveData.statistics[mode] != null) {
                    Map modeData = new HashMap<String, Object>();
                    modeData.put("iWin", saveData.statistics[mode].wins);
                    modeData.put("iLose", saveData.statistics[mode].losses);
                    modeData.put("iDraw", saveData.statistics[mode].draws);
                    modeData.put("iStreak", saveData.statistics[mode].streak);
                    modeData.put("iWinStreakRecord", saveData.statistics[mode].bestStreak);
                    modeData.put("iScoreRecord", saveData.statistics[mode].highScore);
                    modeData.put("lTotalScore", saveData.statistics[mode].totalScore);
                    modeData.put("lTotalTime", saveData.statistics[mode].totalTime);
                    modeData.put("fMinimalTime", saveData.statistics[mode].bestTime);
                    modeData.put("iMinimalMove", saveData.statistics[mode].fewestMoves);
                    modeData.put("iTotalMove", saveData.statistics[mode].totalMoves);
                    modeData.put("iTotalUndoCnt", saveData.statistics[mode].totalUndos);
                    data.put("statistics" + mode, modeData);
                }

                mode += 1;
            }
        }
        return data;
    }

    /**
     * Firestore returns whole numbers as Long and fractional ones as Double, hence the long and
     * double casts; a missing key throws on unboxing and reaches the caller's catch. userOffset is
     * added back, so 1500 with offset 23 becomes 1523 in memory.
     */
    public void applyUserData(Map data) {

        this.saveData.music = (boolean) data.get("bMusic");
        this.saveData.gameMode = (int) ((long) data.get("iGameMode"));
        this.saveData.screenMode = (int) ((long) data.get("iScreenMode"));
        this.saveData.styleCardFront = (int) ((long) data.get("iStyleCardFront"));
        this.saveData.styleCardBack = (int) ((long) data.get("iStyleCardBack"));
        this.saveData.styleBackground = (int) ((long) data.get("iStyleBackground"));

        this.saveData.effectSound = (boolean) data.get("bEffectSound");

        this.saveData.rating = (int) ((long) data.get("iRating")) + userOffset;
        this.saveData.playerLevel = (int) ((long) data.get("iPlayerLevel")) + userOffset;
        this.saveData.playerExp = (int) ((long) data.get("iPlayerExp"));
        this.saveData.maxRank = (int) ((long) data.get("iMaxRank"));
        this.saveData.rightHand = (boolean) data.get("bRightHand");
        this.saveData.minusRating = (int) ((long) data.get("iMinusRating"));
        this.saveData.disconnectWin = (int) ((long) data.get("iDisconnectWin"));

        int slot = 0;
        while (slot < 2) {
            // Creates any missing slot first, so the null test in the next loop is always true; a
            // missing statistics map in the data throws there.
            if (this.saveData.statistics[slot] == null) {
                this.saveData.statistics[slot] = new GameStats();
            }
            slot += 1;
        }
        int mode = 0;
        while (mode < 2) {
            if (this.saveData.statistics[mode] != null) {
                Map modeData = (Map) data.get("statistics" + mode);

                this.saveData.statistics[mode].wins = (int) ((long) modeData.get("iWin"));
                this.saveData.statistics[mode].losses = (int) ((long) modeData.get("iLose"));
                this.saveData.statistics[mode].draws = (int) ((long) modeData.get("iDraw"));
                this.saveData.statistics[mode].streak = (int) ((long) modeData.get("iStreak"));
                this.saveData.statistics[mode].bestStreak = (int) ((long) modeData.get("iWinStreakRecord"));
                this.saveData.statistics[mode].highScore = (int) ((long) modeData.get("iScoreRecord"));
                this.saveData.statistics[mode].totalScore = (long) modeData.get("lTotalScore");
                this.saveData.statistics[mode].totalTime = (long) modeData.get("lTotalTime");
                this.saveData.statistics[mode].bestTime = (float) ((double) modeData.get("fMinimalTime"));
                this.saveData.statistics[mode].fewestMoves = (int) ((long) modeData.get("iMinimalMove"));
                this.saveData.statistics[mode].totalMoves = (int) ((long) modeData.get("iTotalMove"));
                this.saveData.statistics[mode].totalUndos = (int) ((long) modeData.get("iTotalUndoCnt"));
            }
            mode += 1;
        }

        // Stats are refreshed on screen before the board is laid out again.
        game.refreshStats();
        // After the data is applied, the board is laid out again for the orientation flag, and
        // the button bar is shown when isPortrait is set.
        if (this.game.isPortrait) {
            if (this.game.gameState != null) {
                this.game.gameState.layoutNarrowScreen();
                this.game.gameState.menuBar.setShown(true);
            }
        } else {
            if (this.game.gameState != null) {
                this.game.gameState.layoutWideScreen();
                this.game.gameState.menuBar.setShown(false);
            }
        }
    }

    /**
     * Creates the view once, using the display's dpi, the current orientation, and the SIM or
     * network country, falling back to the locale's country when none is found.
     */
    @Override
    public Screen getStartScreen() {
        if (this.game == null) {
            this.game = new GameBoardView(this, this.getResources().getDisplayMetrics().xdpi,
                    this.getResources().getDisplayMetrics().ydpi);
            this.game.isPortrait = this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
            this.game.countryCode = this.getSimCountry();
            if (this.game.countryCode == null) {
                this.game.countryCode = this.getResources().getConfiguration().locale.getCountry();
            }
            this.game.attachTouchListener(glView);
        }
        return this.game;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Ignored while finishing or before the view exists; modes without a case do nothing, and the
     * default back handling never runs.
     */
    @Override
    public void onBackPressed() {
        if (this.isFinishing()) {
            return;
        }

        if (this.game == null) {
            return;
        }

        // Back is routed by mode. In state 1, the first matching mode wins, in the order of
        // the checks.
        switch (this.game.mode) {
            // Mode 1 checks the update dialog, the new-game confirm, the restart confirm and the
            // side menu in turn; with none open, appPowerType 0 exits and any other value opens
            // the side menu.
            case 1: {
                if (this.game.updateDialogOpen) {
                    if (this.saveData.effectSound) {
                        Assets.clickSound.play(0.35f);
                    }
                    this.game.storePageRequested = true;
                    this.finish();
                } else {
                    if (this.game.newGameConfirmOpen) {
                        if (this.saveData.effectSound) {
                            Assets.clickSound.play(0.35f);
                        }
                        this.game.toggleNewGameConfirm();
                    } else {
                        if (this.game.restartConfirmOpen) {
                            if (this.saveData.effectSound) {
                                Assets.clickSound.play(0.35f);
                            }
                            this.game.toggleRestartConfirm();
                        } else {
                            if (this.game.sideMenuOpen) {
                                if (this.saveData.effectSound) {
                                    Assets.clickSound.play(0.35f);
                                }
                                this.game.sideMenuOpen = false;
                            } else {
                                if (this.appPowerType == 0) {
                                    if (this.saveData.effectSound) {
                                        Assets.clickSound.play(0.35f);
                                    }
                                    this.finish();
                                } else {
                                    this.game.toggleSideMenu();
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                if (this.saveData.effectSound) {
                    Assets.clickSound.play(0.35f);
                }
                this.game.toggleSideMenu();
                break;
            }
            // Mode 3 clears the notation position and restarts the deal with the same seed,
            // queuing an interstitial when the view reports one is due.
            case 3: {
                if (this.saveData.effectSound) {
                    Assets.clickSound.play(0.35f);
                }
                this.saveData.notation.moveIndex = -1;
                this.game.newGame(false, this.game.gameState.seed);
                if (this.game.isAdDue()) {
                    this.game.interstitialRequested = true;
                }
                break;
            }
            // Mode 4 arms an ad check, then starts a new game with pendingAction; mode 8 does the
            // same without the ad check or click sound.
            case 4: {
                this.game.adCheckRequested = true;

                this.game.newGame(false, this.game.pendingAction);
                break;
            }
            // Modes 5 and 6 close the update dialog if open; otherwise they return to mode 2 when
            // messageCode is 2 and to mode 1 in any other case.
            case 5:case 6: {
                if (this.saveData.effectSound) {
                    Assets.clickSound.play(0.35f);
                }
                if (this.game.updateDialogOpen) {
                    this.game.flingMomentum = 0;
                    this.game.toggleUpdateDialog();
                } else {
                    if (this.game.messageCode == 2) {
                        this.game.setMode(2);
                    } else {
                        this.game.setMode(1);
                    }
                }
                break;
            }
            // Mode 7 closes the reset confirm if open, otherwise goes back to mode 6.
            case 7: {
                if (this.saveData.effectSound) {
                    Assets.clickSound.play(0.35f);
                }
                if (this.game.resetConfirmOpen) {
                    this.game.flingMomentum = 0;
                    this.game.closeResetConfirm();
                } else {
                    this.game.setMode(6);
                }
                break;
            }
            case 8: {
                this.game.newGame(false, this.game.pendingAction);
                break;
            }
        }
    }

    /**
     * Only records the orientation; the view is rescaled later in onSurfaceChanged. Values other
     * than portrait and landscape leave isPortrait unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (game != null) {
                game.isPortrait = true;
            }
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (game != null) {
                    game.isPortrait = false;
                }
            }
        }
    }


    /**
     * Order matters: saveData is loaded before services start and before the loop can read it, and
     * consent is requested early so adsInitPending can be set by the time a surface exists.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        this.credentialManager = CredentialManager.create(this);
        Assets.imageManager = ImageManager.create(this);
        Assets.loadSounds();
        loadSaveData();
        this.initServices();
        this.requestConsentInfo();
        try {
            // From API 28 the long version code is read and cast to int; earlier releases use
            // versionCode. Any failure keeps the field's value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                this.currentVersion = (int) this.getPackageManager().getPackageInfo(this
                        .getPackageName(), 0).getLongVersionCode();
            } else {
                this.currentVersion = this.getPackageManager().
                        getPackageInfo(this.getPackageName(), 0).versionCode;
            }
        } catch (Exception ex) {
        }
        analytics = FirebaseAnalytics.getInstance(this);
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
        // A one-hour minimum fetch interval, so fetchAndActivate within an hour of the last fetch
        // uses cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build();
        this.remoteConfig.setConfigSettingsAsync(configSettings);
        FirebaseFirestore.setLoggingEnabled(true);
        this.firestore = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings firestoreSettings = new FirebaseFirestoreSettings.Builder().build();
        this.firestore.setFirestoreSettings(firestoreSettings);
        this.auth = FirebaseAuth.getInstance();

        this.gameLoop = new Runnable() {
            @Override
            public void run() {
                GameActivity.this.runGameLoop();
            }
        };

        // Runs on the UI thread after onDrawFrame sees adCheckPending.
        this.adCheckTask = new Runnable() {
            @Override
            public void run() {
                // Reloads when timeSinceAd has reached 1800 or no ad is loaded. Otherwise it shows the
                // loaded ad if a show is waiting (adPhase 1).
                if ((game.timeSinceAd >= 1800f) || (interstitialAd == null)) {
                    // adLoading makes the loop hold interstitialRequested until this load
                    // succeeds, fails or is refused for consent.
                    game.adLoading = true;
                    loadInterstitialAd();
                } else {
                    game.adLoading = false;
                    if (game.adPhase == 1) {
                        game.adPhase = 2;
                        showInterstitialAd();
                    }
                }

            }
        };

        if (this.remoteConfig != null) {
            this.fetchRemoteConfig();
        }

        {
            // The first tick is delayed by 1000 ms; later ticks are scheduled by runGameLoop
            // itself.
            this.handler = new Handler();
            this.handler.postDelayed(this.gameLoop, 1000);
        }
    }

    /**
     * Reads the active values whether or not the fetch succeeded; a key with no value yields 0,
     * which keeps minVersion at 0 and triggers the fallbacks. Example: iMiddleAdTime 0 becomes 1,
     * stage_num 0 becomes 500000.
     */
    public void fetchRemoteConfig() {
        this.remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                task.isSuccessful();
                try {
                    minVersion = (int) remoteConfig.getLong("app_vercode");
                    stageNum = (int) remoteConfig.getLong("stage_num");
                    if (stageNum <= 0) {
                        stageNum = 500000;
                    }
                    stageStartNumber = (int) remoteConfig.getLong("stage_startnumber");
                    middleAdTime = (int) remoteConfig.getLong("iMiddleAdTime");
                    if (middleAdTime <= 0) {
                        middleAdTime = 1;
                    }
                    middleAdCount = (int) remoteConfig.getLong("iMiddleAdCount");
                    if (middleAdCount <= 0) {
                        middleAdCount = 100;
                    }

                    noneFaceActive = (int) remoteConfig.getLong("iNoneFaceActive");
                    semiAutoComplete = (int) remoteConfig.getLong("iSemiAutoComplete");
                    appPowerType = (int) remoteConfig.getLong("iAppPowerType");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests a review flow and, when one is granted, launches it; the outcome of the flow is not
     * acted on.
     */
    void requestReview() {
        this.reviewManager = ReviewManagerFactory.create(this);
        this.reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    reviewManager.launchReviewFlow(GameActivity.this, reviewInfo)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> flowTask) {
                                    flowTask.isSuccessful();
                                }
                            });
                }
            }
        });
    }

    /**
     * Bootstrap runs before the configuration is registered with the service registry.
     */
    public void initServices() {
        Bootstrap.init(this);
        ServiceRegistry.getInstance().register(ConfigFactory.create());
    }

    /**
     * Releases the audio pause handler before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (Assets.pauseHandler != null) {
            Assets.pauseHandler.destroy();
        }
        super.onDestroy();
    }

    /**
     * Runs on the GL thread; adCheckTask is posted to the UI thread because the ad calls it makes
     * run there.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        if (this.game.adCheckPending) {
            this.game.adCheckPending = false;
            this.runOnUiThread(this.adCheckTask);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Pauses audio and drops a pending match so it cannot start while the activity is paused.
     */
    @Override
    public void onPause() {
        GameActivity.inBackground = true;
        if (Assets.pauseHandler != null) {
            Assets.pauseHandler.pause();
        }
        if (this.game != null && this.game.matchPending) {
            this.game.matchPending = false;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GameActivity.inBackground = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        GameActivity.inBackground = false;
    }

    /**
     * Saves only after at least one move has been logged and while no ad is showing; mode 8 skips
     * the in-progress game save but still writes preferences.
     */
    @Override
    public void onStop() {
        GameActivity.inBackground = true;
        if (this.game != null && this.game.gameState.moveLogIndex >= 0 && !GameActivity.adShowing) {
            if (this.game.mode != 8) {
                this.game.saveGameInProgress();
            }

            this.saveLocal();
        }
        super.onStop();
    }

    /**
     * Runs on the GL thread; the view is rescaled only after its font exists, and setPortrait is
     * posted to the main thread.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        if (this.game != null && this.game.font != null) {
            if (this.game.isPortrait) {
                this.game.updateScale(true, this.getResources().getDisplayMetrics().xdpi, this.getResources().getDisplayMetrics().ydpi);
            } else {
                this.game.updateScale(false, this.getResources().getDisplayMetrics().xdpi, this
                        .getResources().getDisplayMetrics().ydpi);
            }
            this.uiHandler.post(() -> this.setPortrait(this.game.isPortrait));
        }
    }

    /**
     * A new surface has a new GL context, so later surfaces reload textures; either way adReady is
     * set, which unblocks the loop's ad steps.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        if (this.firstSurface) {
            Assets.loadTextures(this);
            this.firstSurface = false;
            this.adReady = true;
        } else {
            Assets.reloadTextures();
            this.adReady = true;
        }
    }

    /**
     * Uses the SIM country when it is two letters; CDMA phones return null without trying the
     * network country, which is otherwise used under the same two-letter rule. Any failure returns
     * null, and the caller falls back to the locale.
     */
    public String getSimCountry() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
            String simCountryIso = telephonyManager.getSimCountryIso();
            if (simCountryIso != null && simCountryIso.length() == 2) {
                return simCountryIso.toLowerCase(Locale.US);
            }
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                return null;
            }
            String networkCountryIso = telephonyManager.getNetworkCountryIso();
            if (networkCountryIso == null || networkCountryIso.length() != 2) {
                return null;
            }
            return networkCountryIso.toLowerCase(Locale.US);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Posted to the main thread by onSurfaceChanged once the view has its new scale. The view
     * keeps the orientation itself, so nothing outside the GL surface has to follow it.
     */
    void setPortrait(boolean portrait) {
    }

    /**
     * Called from runGameLoop with the view's orientationRequest after the request flag has been
     * reset to 0.
     */
    public void setOrientation(int orientationMode) {
        // 1 is portrait, 2 sensor landscape, and 3 full sensor; any other value changes nothing.
        switch (orientationMode) {
            case 1:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 3:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
        }
    }

    /**
     * When the Play Store package is installed, its launch intent is turned into a VIEW of the
     * developer page; otherwise a plain VIEW intent for the same page is returned. The passed
     * intent is replaced in both cases.
     */
    public final Intent createStoreIntent(Intent intent) {
        String storePackage = "com.android.vending";
        try {
            if (this.getPackageManager().getApplicationInfo(storePackage, 0).packageName.equals(storePackage)) {
                intent = this.getPackageManager().getLaunchIntentForPackage(storePackage);
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://play.google" +
                        ".com/store/apps/dev?id=0000000000000000000"));
                return intent;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return new Intent("android.intent.action.VIEW",
                Uri.parse("https://play.google" +
                        ".com/store/apps/dev?id=0000000000000000000"));
    }
}
