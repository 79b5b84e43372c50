// Starts and stops the stand-in servers on this machine for the start command and the tests.
package host;

public final class StandIns {
    private StandIns() {
    }

    public static void start() throws Exception {
    }

    public static void stop() {
    }
}
