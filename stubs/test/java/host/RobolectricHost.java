// The device stand-in: Robolectric hosts the app in place of an Android phone. The start command (./start) runs this
// class: it starts the stand-in servers, launches the manifest's launcher activity, then carries out the steps it is
// given as a user would (type, click, long click, back, up, wait), and after each step prints what the screen shows and
// saves a PNG of it under target/screens/.
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.teldaza.hxb.mobile.util.Utils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.signalling.Terminal;
import standin.rest.SignInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RobolectricHost {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, Terminal> peers = new HashMap<>();
    private int step;
    private String lastToast;

    @Test
    public void start() throws Exception {
        StandIns.start();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            open(launch);
            show("start");
            String steps = System.getProperty("host.steps", "");
            for (String s : steps.split(";")) {
                if (!s.trim().isEmpty()) {
                    perform(s.trim());
                    show(s.trim());
                }
            }
        } finally {
            peers.values().forEach(Terminal::close);
            StandIns.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        settle(300);
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper, lets background work (servers, threads) answer, and follows started activities. */
    private void settle(long wallMs) throws Exception {
        long end = System.currentTimeMillis() + wallMs;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Intent next = Shadows.shadowOf(top()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
            }
            // Only activities above the first one are popped, so a launcher activity that finishes
            // stays on the stack and keeps being shown (marked finished), where Android would
            // destroy it.
            while (stack.size() > 1 && top().isFinishing()) {
                Activity done = stack.remove(stack.size() - 1).pause().stop().destroy().get();
                // When a finished activity set no result intent, nothing is passed back here,
                // while Android still calls the starting activity's onActivityResult, with null
                // data.
                if (Shadows.shadowOf(done).getResultIntent() != null) { // its result goes to the one that started it
                    Shadows.shadowOf(top()).receiveResult(done.getIntent(), Shadows.shadowOf(done).getResultCode(),
                            Shadows.shadowOf(done).getResultIntent());
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private void perform(String command) throws Exception {
        String[] p = command.split(" ", 3);
        switch (p[0]) {
            case "type":
                // {sms} stands for the code the sign-in stand-in last printed, as the user reads it off its console
                for (int i = 0; i < 100 && p.length > 2 && p[2].contains("{sms}") && SignInServer.lastCode() == null; i++) {
                    settle(100); // the user waits for the SMS
                }
                ((EditText) find(p[1])).setText(p.length > 2 ? p[2].replace("{sms}", String.valueOf(SignInServer.lastCode())) : "");
                break;
            case "click":
                View tapped = find(command.substring(6));
                while (!tapped.isClickable() && tapped.getParent() instanceof View) { // a tap on a row's text taps the row
                    tapped = (View) tapped.getParent();
                }
                tapped.performClick();
                break;
            case "longclick":
                find(command.substring(10)).performLongClick();
                break;
            case "back":
                top().onBackPressed();
                break;
            case "up":
                ((AppCompatActivity) top()).onSupportNavigateUp();
                break;
            case "wait":
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(p[1])));
                settle(Long.parseLong(p[1])); // the same time passes on the real clock (delays on worker threads)
                break;
            case "peer": // another terminal, played on this machine: peer NUMBER calls|answers|rejects|hangs up
                peer(p[1], p.length > 2 ? p[2] : "");
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + command
                        + " (type ID TEXT, click ID|TEXT, longclick ID|TEXT, back, up, wait MS, peer NUMBER calls|answers|rejects|hangs up)");
        }
        settle(1500);
    }

    private void peer(String number, String action) throws Exception {
        Terminal t = peers.containsKey(number) ? peers.get(number) : new Terminal(number);
        peers.put(number, t);
        if (action.equals("calls")) {
            t.command("inviteCall", new JSONObject().put("termIds", new JSONArray().put(Utils.getAllCode())));
        } else if (action.equals("hangs up")) {
            t.command("hangup", new JSONObject());
        } else if (action.equals("answers") || action.equals("rejects")) {
            boolean answer = action.equals("answers");
            new Thread(() -> { // it picks up when the app's call rings there
                try {
                    String session = t.await("InviteNotify", 60000).getString("sessionId");
                    t.command("inviteNotifyReply", new JSONObject().put("result", answer ? "0" : "1")
                            .put("sessionId", session).put("errorcode", answer ? "200" : "487"));
                } catch (Exception | AssertionError e) {
                    System.out.println("  [peer " + number + "] " + e);
                }
            }).start();
        } else {
            throw new IllegalArgumentException("peer NUMBER calls|answers|rejects|hangs up");
        }
    }

    /** A view by its resource id name, else by the text it shows; the dialog on top is searched first. */
    private View find(String key) {
        for (View root : roots()) {
            int id = root.getResources().getIdentifier(key, "id", root.getContext().getPackageName());
            View v = id != 0 ? root.findViewById(id) : null;
            if (v == null) {
                v = byText(root, key);
            }
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view '" + key + "' on the screen");
    }

    private static View byText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = byText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private void show(String title) throws Exception {
        step++;
        StringBuilder out = new StringBuilder("== " + step + ". " + title + " -> " + top().getClass().getSimpleName()
                + (top().isFinishing() ? " (finished)" : "") + "\n");
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (i == 0 && roots.size() > 1) {
                out.append("  [dialog]\n");
            }
            texts(roots.get(i), out);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            out.append("  [toast] ").append(toast).append('\n');
        }
        lastToast = toast;
        View root = roots.get(0);
        View screen = top().getWindow().getDecorView();
        File png = new File(System.getProperty("host.screens", "target/screens"), String.format("%02d.png", step));
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        if (root != screen) { // a dialog, centred over the screen
            canvas.drawColor(0x66000000);
            canvas.translate((screen.getWidth() - root.getWidth()) / 2f, (screen.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
        }
        try (FileOutputStream o = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        out.append("  (screen saved to ").append(png.getPath()).append(")");
        System.out.println(out);
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String name = v.getId() != View.NO_ID && v.getId() > 0x7f000000
                    ? v.getResources().getResourceEntryName(v.getId()) : "";
            CharSequence text = t.getText();
            if (text.length() > 0 || t.getHint() != null) {
                out.append("  ").append(name.isEmpty() ? "" : "[" + name + "] ").append(text);
                if (text.length() == 0) {
                    out.append("(hint: ").append(t.getHint()).append(')');
                }
                out.append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }
}
