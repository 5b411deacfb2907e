package com.ixnenix.gym7;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.cast.StandInCastDevice;
import com.ixnenix.gym7.activity.LauncherActivity;
import com.ixnenix.playerservice.module.service.PlayerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: Robolectric is its host. Boots the app as its manifest declares, starts the
 * launcher activity (phone, or Android TV with -Dtv=true), then takes the steps given in
 * -Dsteps="step;step" or in the file -DstepsFile=..., printing after each one the current activity
 * with its visible texts and ids, and saving a PNG screenshot under target/start/.
 * Steps: click:ID_OR_TEXT (or content description), type:ID=TEXT, done:ID (IME action), back, menu:TITLE_OR_ID,
 * choose:TEXT (an item of the shown dialog's list), cast:JSON (the Cast receiver app on the stand-in device sends it; cast:quit it quits, cast:drop the connection to the device drops), wait:MS, key:NAME (a key event, e.g. key:DPAD_DOWN),
 * view:URL (a link opened from another app), alarm (the next alarm goes off), boot (the device restarts),
 * launch (the launcher icon tapped again), home (the home button, then the app back from the recent apps),
 * broadcast:ACTION KEY=VALUE (a system broadcast to the app's receivers).
 * network:off / network:on (the device's network goes / comes back as Wi-Fi).
 * select:ID=TEXT (opens the spinner ID and taps its item showing TEXT).
 * media:NAME (a media button, e.g. media:PLAY_PAUSE), clock:MS (the device's clock moves on at once, its timers go off).
 * ID[N] names the N-th child (from 0) of the view ID; type:ID=H:MM sets a TimePicker; menu: also picks in a shown popup menu.
 * Tests drive the app through the same class.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    /** The activities on the back stack, the top last, each with the request code it was started with. */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final List<Integer> mRequestCodes = new ArrayList<>();
    private int mShot = 0;
    private ServiceController<PlayerService> mService;
    /** The app launched by the running test. */
    private static Start sLaunched;
    private int mStartId = 0;
    private Bitmap mFrame;
    private TextToSpeech mTtsMade;
    private TextToSpeech mTtsReady;
    private Toast mLastToast;
    private final List<Intent> mStartedOutside = new ArrayList<>();
    private int mCastMessages = StandInCastDevice.getSentMessages().size();

    @Test
    public void start() throws Exception {
        String steps = System.getProperty("steps", "");
        String file = System.getProperty("stepsFile");
        if (file != null) {
            steps = steps + ";" + String.join(";", Files.readAllLines(Paths.get(file)));
        }
        launch(Boolean.getBoolean("tv"));
        print("start");
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) {
                step(step.trim());
                print(step.trim());
            }
        }
    }

    /** Starts the launcher activity with the MAIN/LAUNCHER intent, as a device's launcher does. */
    public Start launch(boolean tv) {
        sLaunched = this;
        Context app = RuntimeEnvironment.getApplication();
        if (tv) {
            RuntimeEnvironment.setQualifiers("+w960dp-h540dp-land-television-xhdpi");
            shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                    .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
            // A television has no touch screen: its windows are out of touch mode, so the focus shows
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        }
        // The host's part for the player service: media that plays, and a service that binds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The installed app holds the permissions its manifest asks for
        try {
            shadowOf((Application) app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // A speech engine that speaks the device's language
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        shadowOf((Application) app).setUnbindServiceCallsOnServiceDisconnected(false);
        startPlayerService();
        // The device is on Wi-Fi, and the system hands its sticky connectivity broadcast to the receivers registered
        network(true);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LauncherActivity.class);
        open(intent, -1);
        settle(1500);
        return this;
    }

    /** Takes one step; see the class comment. */
    public Start step(String step) {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        switch (verb) {
            case "click":
                View v = find(arg);
                // The touch goes to the nearest clickable view; a list row with none is the list's item click
                View row = v;
                while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                    row = (View) row.getParent();
                }
                if (!row.isClickable() && row.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else {
                    // A text inside a card or button: the nearest clickable view takes the click
                    View target = v;
                    while (!target.isClickable() && target.getParent() instanceof View) {
                        target = (View) target.getParent();
                    }
                    target = target.isClickable() ? target : v;
                    if (!target.performClick()) {
                        target.callOnClick();
                    }
                }
                break;
            case "key":
                // A remote's or keyboard's key as the system delivers it: to the top window, which
                // holds the focus, through its view root (so arrows move the focus)
                View window = top().getWindow().getDecorView();
                if (!window.hasWindowFocus()) {
                    mStack.get(mStack.size() - 1).windowFocusChanged(true);
                }
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
                window.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                shadowOf(Looper.getMainLooper()).idle();
                window.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            case "type":
                View field = find(arg.substring(0, arg.indexOf('=')));
                String typed = arg.substring(arg.indexOf('=') + 1);
                if (field instanceof TimePicker) {
                    ((TimePicker) field).setHour(Integer.parseInt(typed.split(":")[0]));
                    ((TimePicker) field).setMinute(Integer.parseInt(typed.split(":")[1]));
                } else {
                    ((TextView) field).setText(typed);
                }
                break;
            case "view":
                // The system opens the activity whose VIEW filter takes the link, in a new task
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(arg)).addCategory(Intent.CATEGORY_BROWSABLE);
                ResolveInfo handler = top().getPackageManager().resolveActivity(view, 0);
                if (handler == null) {
                    throw new IllegalStateException("no activity takes " + arg);
                }
                open(view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
                break;
            case "select":
                AdapterView<?> spinner = (AdapterView<?>) find(arg.substring(0, arg.indexOf('=')));
                int position = 0;
                while (!hasText(spinner.getAdapter().getView(position, null, spinner), arg.substring(arg.indexOf('=') + 1))) {
                    position++;
                }
                spinner.setSelection(position);
                break;
            case "alarm":
                ShadowAlarmManager alarms = shadowOf((AlarmManager) top().getSystemService(Context.ALARM_SERVICE));
                if (alarms.peekNextScheduledAlarm() == null) {
                    throw new IllegalStateException("no alarm scheduled");
                }
                alarms.fireAlarm(alarms.peekNextScheduledAlarm());
                break;
            case "boot":
                boot();
                break;
            case "home":
                // The home button pressed, then the app brought back from the recent apps: the top activity stops and starts again
                mStack.get(mStack.size() - 1).pause().stop();
                settle(800);
                mStack.get(mStack.size() - 1).restart().resume();
                break;
            case "launch":
                // The launcher icon tapped again once the app's screens were closed: a new task
                open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK), -1);
                settle(1500);
                return this;
            case "broadcast":
                // The system sends ACTION (with an extra KEY=VALUE) to the app's receivers declared for it
                String[] actionExtra = arg.split(" ", 2);
                Intent sent = new Intent(actionExtra[0]);
                if (actionExtra.length > 1) {
                    sent.putExtra(actionExtra[1].substring(0, actionExtra[1].indexOf('=')),
                            actionExtra[1].substring(actionExtra[1].indexOf('=') + 1));
                }
                for (ResolveInfo receiver : top().getPackageManager().queryBroadcastReceivers(sent, 0)) {
                    top().sendBroadcast(new Intent(sent).setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name));
                }
                break;
            case "done":
                ((TextView) find(arg)).onEditorAction(EditorInfo.IME_ACTION_DONE);
                break;
            case "back":
                top().onBackPressed();
                break;
            case "menu":
                chooseMenuItem(arg);
                break;
            case "choose":
                chooseInDialog(arg);
                break;
            case "cast":
                // The stand-in Cast device: its receiver app sends a message, quits, or the network to it drops
                if (arg.equals("quit")) {
                    StandInCastDevice.quitApplication();
                } else if (arg.equals("drop")) {
                    StandInCastDevice.dropConnections();
                } else {
                    StandInCastDevice.deliverMessage(arg);
                }
                break;
            case "network":
                network("on".equals(arg));
                break;
            case "wait":
                settle(Long.parseLong(arg));
                return this;
            case "clock":
                // The device's clock moves MS on at once, a second at a time: the timers and alarms that fall due go off
                for (long left = Long.parseLong(arg); left > 0; left -= 1000) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 1000)));
                    follow();
                }
                break;
            case "media":
                // A media button pressed (a headset's): the system hands it to the app's media button receiver
                Context context = RuntimeEnvironment.getApplication();
                int mediaKey = KeyEvent.keyCodeFromString("KEYCODE_MEDIA_" + arg);
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, mediaKey));
                    for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(button, 0)) {
                        context.sendBroadcast(new Intent(button).setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name));
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        settle(800);
        return this;
    }

    /** The activity on top. */
    public Activity top() {
        return mStack.get(mStack.size() - 1).get();
    }

    /** Runs the main looper for about ms milliseconds, following every activity start and finish. */
    public Start settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            frame();
            follow();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Draws the top window as the display's next frame does, so views that move on each frame (a drawer sliding) move on. */
    private void frame() {
        View root = mStack.isEmpty() ? null : top().getWindow().getDecorView();
        if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
            if (mFrame == null || mFrame.getWidth() != root.getWidth() || mFrame.getHeight() != root.getHeight()) {
                mFrame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            }
            root.draw(new Canvas(mFrame));
        }
    }

    /** Finds a shown view of the top activity by id name or by its text; ID[N] is the N-th child of ID. */
    public View find(String idOrText) {
        Activity activity = top();
        if (idOrText.matches(".+\\[\\d+]")) {
            int at = idOrText.lastIndexOf('[');
            return ((ViewGroup) find(idOrText.substring(0, at)))
                    .getChildAt(Integer.parseInt(idOrText.substring(at + 1, idOrText.length() - 1)));
        }
        int id = activity.getResources().getIdentifier(idOrText, "id", activity.getPackageName());
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog != null ? dialog.getContext() : null;
        while (owner instanceof ContextWrapper && owner != activity) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        if (owner == activity && dialog.isShowing()) {
            // A dialog shown over the activity is looked in first
            root = dialog.getWindow().getDecorView();
        }
        View found = id != 0 ? findShown(root, id, null) : null;
        if (found == null) {
            found = findShown(root, 0, idOrText);
        }
        if (found == null && root != activity.getWindow().getDecorView()) {
            root = activity.getWindow().getDecorView();
            found = id != 0 ? findShown(root, id, null) : findShown(root, 0, idOrText);
        }
        if (found == null) {
            found = scrollTo(root, id, idOrText);
        }
        if (found == null) {
            throw new IllegalStateException("no view '" + idOrText + "' on " + activity.getClass().getSimpleName());
        }
        return found;
    }

    private static View findShown(View view, int id, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (id != 0 ? view.getId() == id
                : text.equalsIgnoreCase(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls each shown list down, as a person does, until the view shows; null if none shows it. */
    private View scrollTo(View view, int id, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            int last = -1;
            list.setSelection(0);
            settle(50);
            while (true) {
                View found = findShown(list, id, id != 0 ? null : text);
                if (found != null || list.getLastVisiblePosition() <= last || list.getLastVisiblePosition() >= list.getCount() - 1) {
                    return found;
                }
                last = list.getLastVisiblePosition();
                list.setSelection(last);
                settle(50);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = scrollTo(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()))) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private void chooseMenuItem(String titleOrId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            for (int i = 0; i < popup.getMenu().size(); i++) {
                MenuItem item = popup.getMenu().getItem(i);
                if (titleOrId.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                    popup.dismiss();
                    return;
                }
            }
        }
        Activity activity = top();
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (titleOrId.equalsIgnoreCase(String.valueOf(item.getTitle())) || titleOrId.equals(String.valueOf(item.getItemId()))) {
                activity.onOptionsItemSelected(item);
                return;
            }
        }
        throw new IllegalStateException("no menu item '" + titleOrId + "'");
    }

    /** Picks the item with that text in the list of the dialog shown last (e.g. an AlertDialog's choices). */
    private void chooseInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new IllegalStateException("no dialog shown");
        }
        AdapterView<?> list = findList(dialog.getWindow().getDecorView());
        for (int i = 0; list != null && i < list.getCount(); i++) {
            if (text.equalsIgnoreCase(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new IllegalStateException("no item '" + text + "' in the dialog");
    }

    private static AdapterView<?> findList(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The device's network goes (false) or comes back as Wi-Fi (true): ConnectivityManager says so and the system broadcasts the change. */
    public void network(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The device restarts: its alarms are gone, and the enabled receivers of BOOT_COMPLETED get it. */
    public void boot() {
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(boot, 0)) {
            app.sendBroadcast(new Intent(boot).setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name));
        }
    }

    /** Creates the player service as the system would, bindable and listed as running. */
    private void startPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        mService = Robolectric.buildService(PlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                mService.get().onBind(null));
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, PlayerService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    /** The app's process ends with its test: the system destroys its running service (which leaves the app's singletons). */
    static void processEnds() {
        if (sLaunched != null && sLaunched.mService != null) {
            sLaunched.mService.destroy();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                idle(looper);
            }
        }
        sLaunched = null;
    }

    /** Runs what is due on the looper; a background one may quit on its own thread meanwhile (as a destroyed service's does). */
    private static void idle(Looper looper) {
        try {
            shadowOf(looper).idle();
        } catch (IllegalStateException e) {
            // Unless it quit and its thread ended, whatever failed on it goes on
            try {
                looper.getThread().join(1000);
            } catch (InterruptedException interrupted) {
                throw e;
            }
            if (looper == Looper.getMainLooper() || looper.getThread().isAlive()) {
                throw e;
            }
        }
    }

    /** The intents the app started that no activity of its own takes (a share chooser, a browser...). */
    public List<Intent> startedOutside() {
        return mStartedOutside;
    }

    /** The player service, or null while it is not running. */
    public PlayerService playerService() {
        return mService == null ? null : mService.get();
    }

    /** Starts what was asked to start, drops what finished, and hands results back. */
    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent command;
        while ((command = shadowOf(app).getNextStartedService()) != null) {
            if (mService == null) {
                startPlayerService();
            }
            mService.get().onStartCommand(command, 0, ++mStartId);
        }
        if (mService != null && (shadowOf(mService.get()).isStoppedBySelf() || shadowOf(app).getNextStoppedService() != null)) {
            mService.destroy();
            mService = null;
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(new ArrayList<>());
        }
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                idle(looper);
            }
        }
        // The speech engine answers a new TextToSpeech once bound, a moment after it was made
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null && tts == mTtsMade && tts != mTtsReady) {
            mTtsReady = tts;
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        mTtsMade = tts;
        ShadowActivity.IntentForResult next;
        while (!mStack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() == null) {
                Intent shared = next.intent.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("  (started outside the app: " + next.intent
                        + (shared != null ? " for " + shared + " " + shared.getExtras() : "") + ")");
                mStartedOutside.add(next.intent);
                continue;
            }
            open(next.intent, next.requestCode);
        }
        while (!mStack.isEmpty() && top().isFinishing()) {
            ActivityController<? extends Activity> done = mStack.remove(mStack.size() - 1);
            int requestCode = mRequestCodes.remove(mRequestCodes.size() - 1);
            ShadowActivity shadow = shadowOf(done.get());
            done.pause().stop().destroy();
            if (!mStack.isEmpty()) {
                if (requestCode >= 0) {
                    shadowOf(top()).receiveResult(done.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                }
                mStack.get(mStack.size() - 1).restart().resume();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!mStack.isEmpty()) {
                mStack.remove(mStack.size() - 1).pause().stop().destroy();
                mRequestCodes.remove(mRequestCodes.size() - 1);
            }
        } else if (!mStack.isEmpty()) {
            mStack.get(mStack.size() - 1).pause().stop();
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            mStack.add(Robolectric.buildActivity(type, intent).setup());
            mRequestCodes.add(requestCode);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The messages the stand-in Cast device got since the last print. */
    private void appendCastMessages(StringBuilder out) {
        List<String> sent = StandInCastDevice.getSentMessages();
        for (String message : sent.subList(Math.min(mCastMessages, sent.size()), sent.size())) {
            out.append("  cast device got ").append(message.length() > 160 ? message.substring(0, 160) + "..." : message).append('\n');
        }
        mCastMessages = sent.size();
    }

    /** Prints the current activity with its visible texts and ids, and saves a screenshot. */
    public void print(String step) throws Exception {
        if (mStack.isEmpty()) {
            StringBuilder out = new StringBuilder("== after '" + step + "': no screen of the app (the device's home screen)\n");
            appendNotifications(RuntimeEnvironment.getApplication(), out);
            appendCastMessages(out);
            System.out.print(out);
            return;
        }
        Activity activity = top();
        StringBuilder out = new StringBuilder("== after '" + step + "': " + activity.getClass().getName()
                + " \"" + activity.getTitle() + "\"\n");
        describe(activity.getWindow().getDecorView(), out, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("  dialog shown:\n");
            describe(dialog.getWindow().getDecorView(), out, "    ");
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != mLastToast) {
            mLastToast = toast;
            out.append("  toast \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            out.append("  popup menu:");
            for (int i = 0; i < popup.getMenu().size(); i++) {
                out.append(" \"").append(popup.getMenu().getItem(i).getTitle()).append('"');
            }
            out.append('\n');
        }
        appendNotifications(activity, out);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent operation = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            out.append("  alarm at ").append(new Date(alarm.triggerAtTime))
                    .append(alarm.interval > 0 ? ", every " + Duration.ofMillis(alarm.interval).toDays() + " days" : "")
                    .append(operation != null ? ": " + operation.getComponent().getShortClassName() + " " + operation.getExtras() : "")
                    .append('\n');
        }
        appendCastMessages(out);
        System.out.print(out);
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            if (dialog != null && dialog.isShowing()) {
                // The dialog's window over the dimmed screen, where the window manager places it
                View window = dialog.getWindow().getDecorView();
                Rect at = new Rect();
                Gravity.apply(dialog.getWindow().getAttributes().gravity, window.getWidth(), window.getHeight(),
                        new Rect(0, 0, root.getWidth(), root.getHeight()), at);
                canvas.drawColor(Color.argb((int) (255 * dialog.getWindow().getAttributes().dimAmount), 0, 0, 0));
                canvas.translate(at.left, at.top);
                window.draw(canvas);
            }
            File dir = new File("target/start");
            dir.mkdirs();
            File png = new File(dir, String.format("%02d.png", mShot++));
            try (FileOutputStream stream = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("  screenshot: " + png.getPath());
        }
    }

    /** The notifications shown, each with its title, text and action buttons. */
    private static void appendNotifications(Context context, StringBuilder out) {
        for (Notification notification : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            out.append("  notification \"").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append("\" \"").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('"');
            for (int i = 0; notification.actions != null && i < notification.actions.length; i++) {
                out.append(i == 0 ? " buttons: " : ", ").append(notification.actions[i].title);
            }
            out.append('\n');
        }
    }

    private static void describe(View view, StringBuilder out, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) == 0) {
            id = "#" + view.getId();
        } else if (view.getId() != View.NO_ID) {
            try {
                id = "#" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                id = "#" + view.getId();
            }
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (!id.isEmpty() || (text != null && text.length() > 0)) {
            out.append(indent).append(view.getClass().getSimpleName()).append(' ').append(id)
                    .append(text != null && text.length() > 0 ? " \"" + text + "\"" : "").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out, indent);
            }
        }
    }

    /**
     * The system's part of Context.startActivities (TaskStackBuilder, e.g. a tapped push): Robolectric
     * records single starts only, so each of these activities is recorded as started like them.
     */
    @Implements(Instrumentation.class)
    public static class StartActivities extends ShadowInstrumentation {
        @Implementation
        protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token, Activity target,
                Intent[] intents, Bundle options, int userId) {
            execStartActivities(who, contextThread, token, target, intents, options);
            return 0;
        }

        /** A bind with BIND_AUTO_CREATE creates the player service anew once the last one stopped, as the system does. */
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            if (sLaunched != null && sLaunched.mService == null && (flags & Context.BIND_AUTO_CREATE) != 0
                    && PlayerService.class.getName().equals(intent.getComponent().getClassName())) {
                sLaunched.startPlayerService();
            }
            return super.bindService(intent, connection, flags);
        }
    }
}
