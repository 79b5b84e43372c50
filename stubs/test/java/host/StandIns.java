// Starts and stops the stand-in servers on this machine for the start command and the tests.
package host;

import standin.paassdk.SdkServer;

public final class StandIns {
    private StandIns() {
    }

    public static void start() throws Exception {
        SdkServer.start();
    }

    public static void stop() {
        SdkServer.stop();
    }
}
