/*
 * An application class with no members; all behaviour comes from LockerApplication.
 */
package raldezo.spinner;

import raldezo.common.LockerApplication;

public class App extends LockerApplication {
}
