// Another terminal for the tests: a socket.io client (the client library the app uses) that connects to the signalling
// stand-in as the given termId the way the app does, registers once it gets loginSuccess, sends commands and waits
// for their acks, and keeps the events the server sends it, so a test can wait for one.
package standin.signalling;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class Terminal implements AutoCloseable {
    private static final String[] EVENTS = {"loginSuccess", "InviteNotify", "InviteNotifyNew", "InviteAccept",
            "Release", "ResNotify", "VideoDeviceOpenEvent", "VideoDeviceCloseEvent"};
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    private final Socket socket;

    public Terminal(String termId) throws Exception {
        IO.Options opts = new IO.Options();
        opts.forceNew = true;
        opts.reconnection = false;
        opts.transports = new String[]{"websocket"};
        opts.query = "roomId=default&app=YOUR_APP_ID&token=" + new JSONObject().put("termId", termId);
        socket = IO.socket(System.getProperty("hxb.socket.url", "http://localhost:18082"), opts);
        for (String event : EVENTS) {
            socket.on(event, args -> events.add(new Object[]{event, args.length > 0 ? args[args.length - 1] : null}));
        }
        socket.connect();
        await("loginSuccess");
        command("register", new JSONObject().put("termId", termId));
    }

    /** Sends a command and returns its ack. */
    public JSONObject command(String name, JSONObject body) throws InterruptedException {
        BlockingQueue<Object> ack = new ArrayBlockingQueue<>(1);
        socket.emit("command", name, body, (io.socket.client.Ack) args -> ack.add(args[args.length - 1]));
        Object reply = ack.poll(10, TimeUnit.SECONDS);
        if (reply == null) {
            throw new AssertionError("no ack to " + name);
        }
        return (JSONObject) reply;
    }

    /** Sends a command whose body is given as JSON text. */
    public JSONObject command(String name, String body) throws InterruptedException, JSONException {
        return command(name, new JSONObject(body));
    }

    /** Waits for the next event of this name (earlier events of other names are dropped) and returns its payload. */
    public JSONObject await(String event) throws InterruptedException {
        return await(event, 10000);
    }

    public JSONObject await(String event, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        for (long left = ms; left > 0; left = end - System.currentTimeMillis()) {
            Object[] next = events.poll(left, TimeUnit.MILLISECONDS);
            if (next != null && next[0].equals(event)) {
                return next[1] instanceof JSONObject ? (JSONObject) next[1] : new JSONObject();
            }
        }
        throw new AssertionError("no " + event);
    }

    @Override
    public void close() {
        socket.disconnect();
    }
}
