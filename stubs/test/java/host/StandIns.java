// Starts and stops the stand-in servers on this machine for the start command and the tests.
package host;

import standin.paassdk.SdkServer;
import standin.rest.SignInServer;
import standin.signalling.SignallingServer;

public final class StandIns {
    private StandIns() {
    }

    public static void start() throws Exception {
        SdkServer.start();
        SignInServer.start();
        SignallingServer.start();
    }

    public static void stop() {
        SdkServer.stop();
        SignInServer.stop();
        SignallingServer.stop();
    }
}
