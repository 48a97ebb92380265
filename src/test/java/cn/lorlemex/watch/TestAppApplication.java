package cn.lorlemex.watch;

import com.facebook.soloader.SoLoader;

/**
 * The Application Robolectric builds in place of AppApplication: Fresco's native loader can't load
 * Android libraries on a JVM, so it is put in test mode before AppApplication initializes Fresco.
 */
public class TestAppApplication extends AppApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
