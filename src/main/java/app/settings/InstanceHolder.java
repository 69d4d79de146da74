package app.settings;

/**
 * Instance of Mastermind created when the class is loaded.
 */
public abstract class InstanceHolder {
    /**
     * The shared instance; stays null if it could not be created.
     */
    public static volatile Mastermind instance;

    static {
        // An exception or NoClassDefFoundError leaves instance null.
        try {
            instance = new Mastermind();
        } catch (Exception | NoClassDefFoundError ignored) {
        }
    }
}
