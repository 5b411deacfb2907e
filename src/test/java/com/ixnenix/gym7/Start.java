package com.ixnenix.gym7;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.ixnenix.gym7.activity.LauncherActivity;
import com.ixnenix.playerservice.module.service.PlayerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: Robolectric is its host. Boots the app as its manifest declares, starts the
 * launcher activity (phone, or Android TV with -Dtv=true), then takes the steps given in
 * -Dsteps="step;step" or in the file -DstepsFile=..., printing after each one the current activity
 * with its visible texts and ids, and saving a PNG screenshot under target/start/.
 * Steps: click:ID_OR_TEXT (or content description), type:ID=TEXT, done:ID (IME action), back, menu:TITLE_OR_ID, wait:MS.
 * Tests drive the app through the same class.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    /** The activities on the back stack, the top last, each with the request code it was started with. */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final List<Integer> mRequestCodes = new ArrayList<>();
    private int mShot = 0;
    private ServiceController<PlayerService> mService;
    private int mStartId = 0;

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
        Context app = RuntimeEnvironment.getApplication();
        if (tv) {
            RuntimeEnvironment.setQualifiers("+w960dp-h540dp-land-television-xhdpi");
            shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                    .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
        // The host's part for the player service: media that plays, and a service that binds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf((Application) app).setUnbindServiceCallsOnServiceDisconnected(false);
        startPlayerService();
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
                View row = v;
                while (!(v instanceof AdapterView) && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                    row = (View) row.getParent();
                }
                if (!v.isClickable() && row.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else if (!v.performClick()) {
                    v.callOnClick();
                }
                break;
            case "type":
                TextView field = (TextView) find(arg.substring(0, arg.indexOf('=')));
                field.setText(arg.substring(arg.indexOf('=') + 1));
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
            case "wait":
                settle(Long.parseLong(arg));
                return this;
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

    /** Finds a shown view of the top activity by id name or by its text. */
    public View find(String idOrText) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(idOrText, "id", activity.getPackageName());
        View root = activity.getWindow().getDecorView();
        View found = id != 0 ? findShown(root, id, null) : null;
        if (found == null) {
            found = findShown(root, 0, idOrText);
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

    private void chooseMenuItem(String titleOrId) {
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
                shadowOf(looper).idle();
            }
        }
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() == null) {
                System.out.println("  (started outside the app: " + next.intent + ")");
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

    /** Prints the current activity with its visible texts and ids, and saves a screenshot. */
    public void print(String step) throws Exception {
        Activity activity = top();
        StringBuilder out = new StringBuilder("== after '" + step + "': " + activity.getClass().getName()
                + " \"" + activity.getTitle() + "\"\n");
        describe(activity.getWindow().getDecorView(), out, "  ");
        System.out.print(out);
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/start");
            dir.mkdirs();
            File png = new File(dir, String.format("%02d.png", mShot++));
            try (FileOutputStream stream = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("  screenshot: " + png.getPath());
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
}
