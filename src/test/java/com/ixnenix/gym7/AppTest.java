package com.ixnenix.gym7;

import com.parse.Parse;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/**
 * Base of the app's tests: Robolectric hosts the app, and makes a new application for each test.
 * Parse keeps its set-up in static fields, so it is dropped with each test's application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.StartActivities.class)
public abstract class AppTest {

    /** The app's process ends (its running service is destroyed) before Parse is dropped: JUnit orders two @After methods as it likes. */
    @After
    public void endProcess() throws Exception {
        Start.processEnds();
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }
}
