package raldezo.common;

import android.app.Application;

/**
 * The app's Application class; the lock screen needs nothing from it beyond the platform's own.
 */
public class LockerApplication extends Application {
}
