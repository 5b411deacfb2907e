package com.ixnenix.gym7;

import com.ixnenix.gym7.controller.PlayerHelper;
import com.ixnenix.gym7.managers.ExerciseContainerManager;
import com.ixnenix.gym7.utils.GGfitHelper;
import com.ixnenix.gym7.utils.UIcounterHelper;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.ixnenix.playerservice.module.utils.MusicHelperManager;
import com.parse.Parse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Base of the app's tests: Robolectric hosts the app, and makes a new application for each test.
 * Parse keeps its set-up in static fields, so it is dropped with each test's application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.StartActivities.class)
public abstract class AppTest {

    /** Each test is a new process of the app: its singletons, the sessions in memory and their listeners start afresh. */
    @Before
    public void newProcess() throws Exception {
        for (Class<?> single : new Class<?>[] {PlayerHelper.class, GGfitHelper.class, UIcounterHelper.class, MusicHelperManager.class}) {
            Field instance = single.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        UIcounterHelper.getInstance().init(RuntimeEnvironment.getApplication());
        ExerciseContainer.clearAll();
        Field listeners = ExerciseContainerManager.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
    }

    /** Takes the steps, separated by ';', one after the other. */
    static Start steps(Start app, String steps) {
        for (String step : steps.split(";")) {
            app.step(step);
        }
        return app;
    }

    /** The app's process ends (its running service is destroyed) before Parse is dropped: JUnit orders two @After methods as it likes. */
    @After
    public void endProcess() throws Exception {
        Start.processEnds();
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }
}
