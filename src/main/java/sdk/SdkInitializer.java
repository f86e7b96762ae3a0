package sdk;

import android.app.Application;

import util.AppContext;

/**
 * Start-up of the app's shared toolkit, run by BaseApplication.onCreate: hands the application to
 * {@link AppContext}, which the toasts, loggers, network checks and display helpers read.
 * Third-party SDKs start later, once the user has agreed to the privacy policy (SplashActivity).
 */
public class SdkInitializer {

    public static void init(Application application) {
        AppContext.init(application);
    }
}
