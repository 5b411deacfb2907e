/*
 * Runs workout playback as a started and bound service that owns one exercise controller, a media
 * session and a foreground notification. Commands arrive as start intents, binder calls and
 * callbacks from the controller, cast helper and music helper; most are posted to one background
 * HandlerThread, so controller changes and listener calls run one after another there. Controller
 * events pass through refresh, which rebuilds notification and session state and decides
 * foreground mode, then reach the single PlayerServiceEvent listener. Pauses and stops arm a
 * five-minute delayed stop that ends the service unless the controller is then playing. No
 * controller exists until setSelectedSession supplies a session.
 */
package com.ixnenix.playerservice.module.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.ixnenix.cast.ChromeCastHelper;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.chromecast.AController;
import com.ixnenix.playerservice.module.chromecast.CastController;
import com.ixnenix.playerservice.module.controller.MyExerciseController;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.ixnenix.playerservice.module.model.IExercise;
import com.ixnenix.playerservice.module.model.MediaInfo;
import com.ixnenix.playerservice.module.notification.NotificationHelper;
import com.ixnenix.playerservice.module.receiver.PlayerServiceReceiver;
import com.ixnenix.playerservice.module.utils.AMusicLoginHelper;
import com.ixnenix.playerservice.module.utils.MusicHelperManager;
import com.google.android.gms.cast.CastDevice;

/**
 * PlayerService is responsible to proxy strong calls to Controller
 */
public class PlayerService extends Service implements ChromeCastHelper.ChromeCastHelperEvent, AController.AControllerListener, MusicHelperManager.MusicHelperManagerEvent {

    public static final String CHROME_APP_ID = "CAST_APP_ID_PLACEHOLDER";
    private static final String TAG = PlayerService.class.getCanonicalName();


    /**
     * These actions are dispatched by onStartCommand. CommandSenderHelper builds the intents for
     * toggle, previous, next and stop.
     */
    public static final String ACTION_TOGGLE_PLAYBACK =
            "com.ixnenix.playerservice.module.service.action.toggleplayback";
    public static final String ACTION_NEXT_PLAYBACK =
            "com.ixnenix.playerservice.module.service.action.next";
    public static final String ACTION_PREV_PLAYBACK =
            "com.ixnenix.playerservice.module.service.action.previous";
    public static final String ACTION_STOP =
            "com.ixnenix.playerservice.module.service.action.stop";
    /**
     * An intent with this action must carry the boolean extra "visible". A missing extra reads as
     * false, which takes the service out of foreground.
     */
    public static final String ACTION_VISIBILITY =
            "com.ixnenix.playerservice.module.service.action.notificationvisibility";

    /**
     * Created and started in onCreate. mHandler posts onto its looper, so work posted from any
     * thread runs there in posting order.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    private AudioManager mAudioManager;
    /**
     * Set only by ACTION_VISIBILITY and cleared by stopApplication. Foreground mode requires it to
     * be true.
     */
    private boolean mVisible = false;

    /**
     * Holds either a CastController or a MyExerciseController and is replaced whole by
     * createController. It is null before any session is set and after stopApplication or
     * onDestroy.
     */
    private AController mController;

    /**
     * setSelectedSession compares its id, ignoring case, to decide whether the controller must be
     * rebuilt.
     */
    private ExerciseContainer mSession;

    /**
     * Only one listener is held: setListener replaces it, and onDestroy clears it after calling
     * onKilled.
     */
    private PlayerService.PlayerServiceEvent mListener;

    private NotificationHelper mNotificationHelper;

    /**
     * Indicates whether the service was started.
     */
    private boolean isAlive = true;

    // Binder given to clients
    private final IBinder mBinder = new PlayerServiceBinder();

    // Playback state reflection
    private MediaSessionCompat mMediaSession;

    // Music helper
    private AMusicLoginHelper mMusicHelper;

    /**
     * 5 * 60 * 1000 = 300000 ms, so after a pause or stop the service stays alive for five minutes
     * before the idle check runs.
     */
    private static final int IDLE_DELAY = 5 * 60 * 1000;

    /**
     * Built without a looper, so it is bound to the thread that creates the service. Its messages
     * arrive there, and the stop they make is posted to mHandlerThread, as every controller call.
     */
    private Handler mDelayedStopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    GYMLog.d(TAG, "createController, mDelayedStopHandler");

                    // Check again to make sure nothing is playing right now (play state 2)
                    if (mController == null || mController.getPlaystate() != AController.PLAYSTATE_PLAY) {

                        GYMLog.d(TAG, "kill service, time is OVER");

                        stopApplication();
                    }else{

                        GYMLog.d(TAG, "mDelayedStopHandler still playing");
                    }
                }
            });
        }
    };

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class PlayerServiceBinder extends Binder {
        public PlayerService getService() {
            // Return this instance of LocalService so clients can call public methods
            return PlayerService.this;
        }
    }

    public PlayerService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        GYMLog.d(TAG, "onCreate()");

        // stopApplication sets this to false, which keeps changeNotificationVisibility from
        // entering foreground again until the next start command.
        isAlive = true;

        mHandlerThread = new HandlerThread("playerServiceHandlerThread");
        // HandlerThread.getLooper returns null unless the thread has been started, so start must
        // come before the Handler is built.
        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper());

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Requests lasting music-stream focus with no change listener, so a loss of focus is never
        // reported back here; onDestroy abandons the focus.
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // The media session and notification helper must exist before any refresh or
        // changeNotificationVisibility call uses them.
        registerReceivers();

    }

    /**
     * Returns the local binder giving clients access to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {


        // The intent is handled later on the handler thread. onStartCommand therefore returns at
        // once, and commands run in order with the controller callbacks already queued.
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                GYMLog.d(TAG, "onStartCommand, intent : " + intent);

                // A start command starts the service again after stopApplication, when a bound
                // client kept it from being destroyed.
                isAlive = true;

                if (intent != null) {
                    final String action = intent.getAction();
                    if (ACTION_TOGGLE_PLAYBACK.equals(action)) {

                        GYMLog.d(TAG, "onStartCommand(): Action: ACTION_TOGGLE_PLAYBACK");

                        togglePlayback();
                    } else if (ACTION_PREV_PLAYBACK.equals(action)) {

                        GYMLog.d(TAG, "onStartCommand(): Action: ACTION_PREV_PLAYBACK");

                        previousAction();
                    } else if (ACTION_NEXT_PLAYBACK.equals(action)) {

                        GYMLog.d(TAG, "onStartCommand(): Action: ACTION_NEXT_PLAYBACK");

                        nextAction();
                    } else if (ACTION_STOP.equals(action)) {

                        GYMLog.d(TAG, "onStartCommand(): Action: ACTION_STOP");

                        stopApplication();
                    } else if (ACTION_VISIBILITY.equals(action)) {

                        // Example: true, with a notification ready and the service alive, puts the
                        // service in foreground; false takes it out.
                        mVisible = intent.getBooleanExtra("visible", false);

                        GYMLog.d(TAG, "UIvis, received action visibility :" + mVisible);

                        changeNotificationVisibility();

                    } else {

                        GYMLog.d(TAG, "onStartCommand(): Action: none");
                    }
                } else {

                    GYMLog.d(TAG, "onStartCommand(): Intent was null");
                }
            }
        });

        // Keep alive
        return START_REDELIVER_INTENT;
    }


    /**
     * Stop application.
     */
    private void stopApplication() {

        GYMLog.d(TAG, "stopApplication");

        // The controller is dropped first, so the getters fall back to their defaults and a later
        // idle check finds no controller.
        if (mController != null) {
            mController.onDestroy();
            mController = null;
        }


        mVisible = false;
        // Clearing isAlive before changeNotificationVisibility forces its stop-foreground branch,
        // which removes the notification even when one is ready.
        isAlive = false;
        changeNotificationVisibility();

        // This runs on the handler thread, for ACTION_STOP and for the idle timeout alike.
        PlayerService.this.stopSelf();
    }

    /**
     * Registers the listeners and sets up the media session and notification helper.
     */
    private void registerReceivers() {

        GYMLog.d(TAG, "registerReceiver");

        // Registers for cast and music-helper events; onDestroy removes both registrations.
        ChromeCastHelper.getInstance().addChromeCastHelperListener(this);
        MusicHelperManager.getInstance().addListener(this);

        // Media button intents are routed through the PlayerServiceReceiver component. The session
        // is released in onDestroy.
        mMediaSession = new MediaSessionCompat(getApplicationContext(), "mediaSession",
                new ComponentName(getApplicationContext(), PlayerServiceReceiver.class), null);
        mMediaSession.setActive(true);
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // The session starts in STATE_NONE with an unknown position at speed 1. refresh replaces
        // this with PLAYING or PAUSED once the controller reports.
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY
                                | PlaybackStateCompat.ACTION_PLAY_PAUSE
                                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                | PlaybackStateCompat.ACTION_PAUSE
                                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                .setState(PlaybackStateCompat.STATE_NONE, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1);

        mMediaSession.setPlaybackState(stateBuilder.build());

        // Tapping the session opens an activity of another package, named by an explicit
        // component. FLAG_UPDATE_CURRENT with request code 0 updates any existing matching
        // PendingIntent rather than creating another.
        Intent open = new Intent();
        open.setComponent(new ComponentName("com.ixnenix.gym7", "com.ixnenix.gym7.activity.GymActivity"));

        PendingIntent openIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                open, PendingIntent.FLAG_UPDATE_CURRENT);

        mMediaSession.setSessionActivity(openIntent);

        mMediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

                GYMLog.d(TAG, "Callback, onMediaButtonEvent, mediaButtonEvent :" + mediaButtonEvent);
                // Returning true marks the event handled, so the callback's default dispatch to
                // onPlay, onPause and similar does not run. The receiver alone decides what the
                // button does.
                PlayerServiceReceiver.handleMediaAction(getApplicationContext(), mediaButtonEvent);

                return true;
            }

            @Override
            public void onPlay() {
                // Play requests that come through transport controls only log here; nothing
                // reaches the controller.
                super.onPlay();

                GYMLog.d(TAG, "Callback, onPlay");
            }
        });

        mNotificationHelper = new NotificationHelper(getApplicationContext(), mMediaSession);
    }

    /**
     * Starts or stops foreground mode depending on the notification visibility.
     * Returns true when the service was put in foreground.
     */
    private boolean changeNotificationVisibility() {

        GYMLog.d(TAG, "UIvis, changeNotificationVisibility, mVisible : " + mVisible);

        Notification notification;

        boolean result = true;

        notification = mNotificationHelper.getNotification();

        // Any one of three conditions takes the service out of foreground: isAlive false, mVisible
        // false, or no notification. stopForeground(true) also removes the notification from view.
        if (!isAlive || !mVisible || notification == null) {

            GYMLog.d(TAG, "changeNotificationVisibility stop foreground");

            PlayerService.this.stopForeground(true);

            result = false;

        } else {

            GYMLog.d(TAG, "changeNotificationVisibility start foreground");

            // Calling startForeground again with the same id replaces the shown notification, so
            // refresh can run this repeatedly.
            PlayerService.this.startForeground(mNotificationHelper.getNotificationId(), notification);
        }

        return result;
    }

    /**
     * Stores the helper for controllers that createController builds later and hands it to the
     * current controller. Because the work is posted, it runs after anything already queued.
     */
    public void setMusicServiceHelper(final AMusicLoginHelper helper) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                mMusicHelper = helper;

                if (mController != null) {
                    mController.setMusicHelper(helper);
                }
            }
        });

    }

    public void setSelectedSession(final ExerciseContainer container) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A new session is taken when none is set yet, or when the container's id differs
                // ignoring case. Example: with current id "A1", a container with id "a1" is
                // ignored. A null container never replaces an existing session.
                boolean different = true;

                if (mSession != null) {
                    if (container == null || container.getId().equalsIgnoreCase(mSession.getId())) {
                        different = false;
                    }
                }

                if (mSession == null || different) {

                    // If the first container is null, mSession stays null and createController
                    // returns without building anything. The listener still receives
                    // onSessionChanged(null, null).
                    ExerciseContainer oldSession = mSession;
                    mSession = container;

                    // The controller is rebuilt before the listener is told, so a listener that
                    // reads the getters during onSessionChanged sees the new controller; init(0)
                    // runs afterwards.
                    createController();

                    if (mListener != null) {
                        mListener.onSessionChanged(oldSession, mSession);
                    }

                    if (mController != null) {
                        mController.init(0);
                    }
                }
            }
        });
    }

    /**
     * Ignored when no controller exists. The value is not kept here, so a controller built later
     * by createController does not receive it.
     */
    public void setRepeat(final int repeat) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (mController != null) {
                    mController.setRepeatTotal(repeat);
                }

            }
        });
    }

    /**
     * These getters read mController on the caller's thread without posting. With no controller
     * they return fixed defaults: 0 repeats, music allowed, no exercise, -1 for time and position,
     * and not preparing.
     */
    public int getRepeat() {
        return mController != null ? mController.getRepeatTotal() : 0;
    }

    /**
     * As with setRepeat, the flag goes only to the current controller and is not kept for a
     * rebuilt one.
     */
    public void setIsMusicAllowed(final boolean isMusicAllowed) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (mController != null) {
                    mController.setIsMusicAllowed(isMusicAllowed);
                }

            }
        });
    }

    public boolean isMusicAllowed() {
        return mController != null ? mController.isMusicAllowed() : true;
    }

    public IExercise getCurrentExercise() {
        return mController != null ? mController.getCurrentExercise() : null;
    }

    public ExerciseContainer getCurrentSession() {
        return mSession;
    }

    public long getCurrentTime() {
        return mController != null ? mController.getCurrentTime() : -1;
    }

    public int getCurrentPositionInSession() {
        return mController != null ? mController.getCurrentPosition() : -1;
    }

    public boolean isPreparing() {
        return mController != null ? mController.isPreparing() : false;
    }

    /**
     * Unlike the setters, volume changes call the controller directly on the caller's thread.
     */
    public void setVolumeUp() {
        if (mController != null) {
            mController.setVolumeUp();
        }
    }

    public void setVolumeDown() {
        if (mController != null) {
            mController.setVolumeDown();
        }
    }

    /**
     * Like the cast callbacks below, this rebuilds the controller on mHandler's thread.
     */
    public void onPreviouslyChromecastSessionInterruptedJoin() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                GYMLog.d(TAG, "onPreviouslyChromecastSessionInterruptedJoin");

                createController();

                if (mController != null) {
                    mController.init(0);
                }
            }
        });
    }

    @Override
    public void onMusicHelperChanged(AMusicLoginHelper helper) {

        GYMLog.d(TAG, "onMusicHelperChanged");
        // Goes through setMusicServiceHelper, so the change is posted just like a direct call.
        setMusicServiceHelper(helper);
    }

    /**
     * Stores the helper as setMusicServiceHelper does, but informs the controller through
     * onUserLoggedWithMusicHelper instead of setMusicHelper.
     */
    @Override
    public void onUserLogged(final AMusicLoginHelper helper) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                mMusicHelper = helper;

                if (mController != null) {
                    mController.onUserLoggedWithMusicHelper(helper);
                }
            }
        });
    }

    @Override
    public void onConnectionFailedOrCancelled(AMusicLoginHelper helper) {

    }


    /**
     * Every call this service makes on the listener runs inside a runnable on mHandler's thread,
     * so implementations that update views must switch to the main thread themselves.
     */
    public interface PlayerServiceEvent {
        void onStartPrepare(int position);

        void onUpdatePrepare(IExercise exercise, long currentTime);

        void onUpdateExercise(IExercise exercise, long currentTime);

        void onStartExercise(IExercise exercise, int position);

        void onPauseExercise(IExercise exercise, long currentTime);

        void onResumeExercise(IExercise exercise, long currentTime);

        void onStopExercise(IExercise exercise, long currentTime);

        void onSessionStopped(ExerciseContainer session);

        void onLoadingStateChanged(boolean isLoading, String errorMessage);

        void onSelectExercise(IExercise exercise, int index, int total);

        void onSessionChanged(ExerciseContainer oldSession, ExerciseContainer newSession);

        void onError(int cause);

        void onKilled();

        void requestMusicServiceConnection(AMusicLoginHelper helper);
    }

    /**
     * Assigned on the caller's thread, not posted. A null listener silences every callback.
     */
    public void setListener(PlayerServiceEvent listener) {
        mListener = listener;
    }

    @Override
    public void onDestroy() {

        GYMLog.d(TAG, "onDestroy");

        // Cleanup is posted, so commands and callbacks already queued run first. It then releases
        // focus, the media session and both registrations, destroys the controller and tells the
        // listener through onKilled.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cancels any pending idle stop, which would otherwise try to run stopApplication
                // after the service is gone.
                removeGoToIdleState();
                mAudioManager.abandonAudioFocus(null);
                mMediaSession.release();
                ChromeCastHelper.getInstance().removeChromeCastHelperListener(PlayerService.this);
                MusicHelperManager.getInstance().removeListener(PlayerService.this);

                if (mController != null) {
                    mController.onDestroy();
                    mController = null;
                }

                if (mListener != null) {
                    mListener.onKilled();
                }
                mListener = null;

                // super.onDestroy runs here on the handler thread, after the cleanup above, rather
                // than inside the system's call.
                PlayerService.super.onDestroy();

                // Drops what the destroyed controller posted, and ends the thread.
                mHandlerThread.quit();
            }
        });

    }

    private void togglePlayback() {

        // Each transport action cancels the idle stop first. The controller's later pause or stop
        // callback arms it again.
        removeGoToIdleState();

        if (mController != null) {
            mController.togglePlayPause();
        }

    }

    private void previousAction() {

        removeGoToIdleState();

        if (mController != null) {
            mController.prevExercise(true);
        }

    }

    private void nextAction() {

        removeGoToIdleState();

        if (mController != null) {
            mController.nextExercise(true);
        }
    }


    @Override
    public void onCastDisconnected() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                GYMLog.d(TAG, "onDisconnected");
                // Exercice disconnected
                // Reload on my phone
                createController();

                if (mController != null) {
                    mController.init(0);
                }
            }
        });
    }

    @Override
    public void onVolumeChanged(double volume) {

        GYMLog.d(TAG, "onVolumeChanged");

    }

    @Override
    public void onRouteAdded() {

    }

    @Override
    public void onRouteSelected() {

        GYMLog.d(TAG, "onRouteSelected");

    }

    @Override
    public void onChromecastConnected(CastDevice selectedDevice) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                GYMLog.d(TAG, "onChannelEstablished");
                // Reload on chromecast
                createController();

                if (mController != null) {
                    mController.init(0);
                }
            }
        });

    }

    private void createController() {

        // Without a session nothing is built, and any current controller is kept.
        if (mSession == null) {

            GYMLog.d(TAG, "createController, session is NULL");

            return;
        }

        // Is connected on chromecast ?
        boolean isConnected = ChromeCastHelper.getInstance().isChromecastConnected();

        GYMLog.d(TAG, "createController, isChromeCastConnected : " + isConnected);

        // The old controller is stopped and destroyed before its replacement is built, so it no
        // longer drives playback once the new one exists.
        if (mController != null) {

            GYMLog.d(TAG, "createController, destroy current");

            mController.stopExercise();
            mController.onDestroy();
            mController = null;
        }

        // mController is always null at this point, so the type checks always hold and the choice
        // depends only on isConnected: connected builds a CastController, otherwise a
        // MyExerciseController.
        if (isConnected && (mController instanceof MyExerciseController || mController == null)) {

            GYMLog.d(TAG, "createController, create chromecast controller");

            // Both controller kinds get this service as listener and the last stored music helper.
            // That helper is null until setMusicServiceHelper or onUserLogged has run.
            mController = new CastController(getApplicationContext(), mSession.getExercises(), this, mMusicHelper);
        } else if (mController instanceof CastController || mController == null) {

            GYMLog.d(TAG, "createController, create MyExerciceController");

            mController = new MyExerciseController(getApplication(), mSession.getExercises(), this, mMusicHelper);
        }
    }


    @Override
    public void onError(final int cause) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                GYMLog.d(TAG, "onError, cause : " + cause);

                if (mListener != null) {
                    mListener.onError(cause);
                }
            }
        });
    }

    @Override
    public void onSelectExercise(final IExercise exo, final int position, final int totalExercisesCount) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                GYMLog.d(TAG, "onSelectExercise, mListener : " + mListener);

                // A selection cancels the idle stop and rebuilds notification and session metadata
                // before the listener hears of it.
                removeGoToIdleState();

                refresh(true);

                if (mListener != null) {
                    mListener.onSelectExercise(exo, position, totalExercisesCount);
                }
            }
        });
    }

    /**
     * Returns null when info is null or the resource cannot be decoded. Otherwise it returns a
     * bitmap of the image's size, filled with the exercise background colour and with the image
     * drawn on top, so transparent parts show that colour.
     */
    private Bitmap getBitmapForLockScreen(MediaInfo info) {

        Bitmap output = null;
        if(info != null) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), info.getImageResId());
            if(bm != null) {
                output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm
                        .getConfig());
                Canvas canvas = new Canvas(output);
                canvas.drawColor(info.getBackgroundColor());
                canvas.drawBitmap(bm, 0, 0, null);
            }
        }

        return output;
    }

    @Override
    public void onStartPrepare(final int position) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                removeGoToIdleState();

                refresh(true);

                if (mListener != null) {
                    mListener.onStartPrepare(position);
                }
            }
        });

    }

    @Override
    public void onUpdatePrepare(final IExercise exercise, final long currentTime) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                removeGoToIdleState();

                // Ticks pass false, so notification, artwork and metadata stay as they are and
                // only foreground state is re-checked. That re-check still re-arms the idle stop
                // while the service is in foreground.
                refresh(false);

                if (mListener != null) {
                    mListener.onUpdatePrepare(exercise, currentTime);
                }
            }
        });

    }

    @Override
    public void onStartExercise(final IExercise exercise, final int position) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                removeGoToIdleState();

                refresh(true);

                if (mListener != null) {
                    mListener.onStartExercise(exercise, position);
                }
            }
        });
    }

    @Override
    public void onPauseExercise(final IExercise exercise, final long time) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                refresh(true);

                if (mListener != null) {
                    mListener.onPauseExercise(exercise, time);
                }

                // The stop is armed after the listener call, whatever the visibility.
                // gotoIdleState clears any stop refresh armed, so only one stays pending. Example:
                // paused and never resumed, the check 300000 ms later finds no play state and
                // calls stopApplication.
                gotoIdleState();
            }
        });

    }

    @Override
    public void onResumeExercise(final IExercise exercise, final long time) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // Resuming cancels the pending idle stop so a resumed workout is not shut down.
                removeGoToIdleState();

                refresh(true);

                if (mListener != null) {
                    mListener.onResumeExercise(exercise, time);
                }
            }
        });
    }

    @Override
    public void onStopExercise(final IExercise exercise, final long time) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                refresh(true);

                if (mListener != null) {
                    mListener.onStopExercise(exercise, time);
                }

                // As with a pause, the delayed stop is armed even when the notification is hidden.
                gotoIdleState();
            }
        });


    }

    @Override
    public void onEndOfList() {

        // Only forwards the end of the session; it neither refreshes nor arms the idle stop.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onSessionStopped(mSession);
                }
            }
        });

    }

    @Override
    public void onUpdateExercise(final IExercise exercise, final long currentTime) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // This cancels the stop, and refresh(false) may re-arm it. While the service is in
                // foreground, each tick pushes the five-minute deadline back.
                removeGoToIdleState();

                refresh(false);

                if (mListener != null) {
                    mListener.onUpdateExercise(exercise, currentTime);
                }
            }
        });
    }

    @Override
    public void onLoadingStateChanged(final boolean isLoading, final String errorMessage) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLoadingStateChanged(isLoading, errorMessage);
                }
            }
        });
    }

    @Override
    public void requestMusicServiceConnection(final AMusicLoginHelper helper) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.requestMusicServiceConnection(helper);
                }
            }
        });
    }

    // TODO : Refactor (to put in MyExerciseController ?)
    private void refresh(boolean refreshNotification) {

        // Does nothing without a controller, a current exercise or a session, leaving notification
        // and session state untouched.
        if (mController == null) return;

        IExercise exercice = mController.getCurrentExercise();

        if (exercice == null) {
            return;
        }

        if (mSession != null) {
            MediaInfo info = new MediaInfo(exercice.getName(), exercice.getDescription(),
                    mSession.getName(),
                    exercice.getImageResId(),
                    exercice.getBgColor(), exercice.getDurationSec());

            // Play states 2 and 3 are both shown as playing
            boolean isPlaying = false;
            // Only the play state keeps the idle check from stopping, but here preparing also
            // counts as playing.
            if (mController.getPlaystate() == AController.PLAYSTATE_PLAY
                    || mController.getPlaystate() == AController.PLAYSTATE_PREPARING) {
                isPlaying = true;
            }

            // Only full refreshes rebuild the notification, artwork and media-session data; both
            // kinds re-check foreground below.
            if (refreshNotification) {

                mNotificationHelper.setupNotification(isPlaying, info);
                Bitmap btm = getBitmapForLockScreen(info);

                mMediaSession.setActive(true);
                MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
                // Duration is seconds times 1000L, giving milliseconds as a long: 45 s gives
                // 45000. The title is the session name, not the exercise name, and the art is null
                // when decoding fails.
                metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, exercice.getDurationSec() * 1000L)
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, info.getSessionName())
                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION,
                                info.getExerciseDescription())
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, btm);
                MediaMetadataCompat metadata = metadataBuilder.build();
                mMediaSession.setMetadata(metadata);


                PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
                stateBuilder
                        .setActions(
                                PlaybackStateCompat.ACTION_PLAY
                                        | PlaybackStateCompat.ACTION_PLAY_PAUSE
                                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                        | PlaybackStateCompat.ACTION_PAUSE
                                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT);

                // The session state mirrors isPlaying, so while preparing, controls show the
                // playing state.
                if (isPlaying) {
                    stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat
                            .PLAYBACK_POSITION_UNKNOWN, 1);
                } else {
                    stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat
                            .PLAYBACK_POSITION_UNKNOWN, 1);
                }

                mMediaSession.setPlaybackState(stateBuilder.build());
            }

            // Each time the service is put in foreground the idle stop is re-armed. The delayed
            // check skips the stop only when the controller is in the play state, so a service
            // left paused, stopped or preparing at that moment ends.
            if (changeNotificationVisibility()) {
                gotoIdleState();
            }
        }
    }

    /**
     * Make a delay when pausing
     */
    private void gotoIdleState() {
        // Clearing first leaves at most one pending stop, so each call restarts the full 300000 ms
        // wait instead of adding another.
        removeGoToIdleState();

        GYMLog.d(TAG, "gotoIdleState");

        // The message carries no data; handleMessage acts on its arrival only.
        Message msg = mDelayedStopHandler.obtainMessage();
        mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);
    }

    private void removeGoToIdleState() {

        GYMLog.d(TAG, "removeGoToIdleState");

        // A null token removes every message and posted callback of that handler, and only
        // gotoIdleState sends anything to it.
        mDelayedStopHandler.removeCallbacksAndMessages(null);
    }

}
