package DrabeLia.Framework.AR.init;

/**
 * Why the AR engine could not be initialised; handed to KJARActivity.onTrackerReady.
 */
public class ArInitError {
    private final String errorMessage;

    public ArInitError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
