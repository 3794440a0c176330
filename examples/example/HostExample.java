// The uni-app host's part, played under Robolectric: starts the backend stand-in and the plug-in,
// gives a BiosModule a host activity as its page, runs the JS calls of a calls file
// (-Dcalls=FILE) and prints every answer and global event. The README gives the file's format.
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elravo.bios.BiosModule;
import com.elravo.bios.R;
import com.elravo.bios.TestHost;
import com.elravo.camera.CameraPageActivity;
import com.elravo.camera.FakeCamera;
import com.elravo.notify.notifyService;
import com.elravo.notify.notifyTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;

/**
 * Reads the calls file line by line and feeds each line to the plug-in. A line starting with "!"
 * is a host action. Any other line is a JS call: a method name, then an optional JSON array of
 * arguments. After every line the main looper runs and new events print.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeCamera.Session.class, FakeCamera.CaptureReader.class, FakeCamera.Album.class})
public class HostExample {
    // Created in run. Its module, its host activity controller and its events list are used by
    // every step below.
    private TestHost host;
    // Index in host.events of the first event not yet printed, so each event prints once.
    private int shownEvents = 0;
    // These three are set when a call opens the camera page. A later "!pick", "!shoot" or "!close"
    // line reads them in PageEnded.
    private String pendingCall;
    private TestHost.Answer pendingAnswer;
    private ShadowActivity.IntentForResult pendingStart;
    // The open camera page, or null when none is open. pick, shoot and close call page.get(), so
    // they need a page opened by an earlier call.
    private ActivityController<CameraPageActivity> page;

    @Test
    public void run() throws Exception {
        host = new TestHost();
        FakeCamera.Install();
        System.out.println("backend stand-in at " + TestHost.server.Addr());
        // The path comes from -Dcalls and defaults to examples/calls.txt. Blank lines and lines
        // starting with "#" are skipped.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.startsWith("!")) HostAction(line);
            else Call(line);
            // Runs after every line, so a service the call asked for starts and posted work runs
            // before the events print.
            RunSystem();
            PrintEvents();
        }
    }

    // Splits at the first space. For example, Foo [1,"a"] calls Foo with the arguments 1 and "a".
    // Only public methods of BiosModule with that name and a UniJSMethod annotation match, and the
    // first match in getMethods order is used.
    private void Call(String line) throws Exception {
        int sp = line.indexOf(' ');
        String name = sp < 0 ? line : line.substring(0, sp);
        // $uri stands for the uri of the latest answer that had one (e.g. the selfie's).
        JSONArray args = sp < 0 ? new JSONArray() : JSON.parseArray(line.substring(sp + 1).replace("$uri", lastUri));
        for (Method m : BiosModule.class.getMethods()) {
            if (!m.getName().equals(name) || m.getAnnotation(UniJSMethod.class) == null) continue;
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[types.length];
            // The last parameter is taken as the callback, so only the ones before it come from
            // args. A String parameter given a non-string JSON value receives its JSON text; for
            // example, {"a":1} becomes "{\"a\":1}".
            for (int i = 0; i < types.length - 1; ++i) {
                Object v = i < args.size() ? args.get(i) : null;
                values[i] = types[i] == String.class && v != null && !(v instanceof String) ? JSON.toJSONString(v) : args.getObject(i, types[i]);
            }
            TestHost.Answer ans = new TestHost.Answer();
            values[types.length - 1] = ans;
            m.invoke(host.module, values);
            // Checks whether the call started an activity for a result from the host activity. The
            // shadow hands that start over only once.
            pendingStart = shadowOf(host.host.get()).getNextStartedActivityForResult();
            if (pendingStart != null) {
                // The plug-in opened its camera page: it answers when the page ends.
                // The page comes over the host activity, as the system switches them.
                host.host.pause();
                // Builds the page from the very intent the module started, and setup runs it
                // through create and resume.
                page = Robolectric.buildActivity(CameraPageActivity.class, pendingStart.intent).setup();
                host.host.stop();
                pendingCall = name;
                pendingAnswer = ans;
                System.out.println("  " + name + ": page opened");
                // No Print here, because the answer only comes when the page ends.
                return;
            }
            Print(name, ans);
            return;
        }
        // Reached when no annotated method has this name.
        System.out.println("  no JS method " + name);
    }

    private void HostAction(String line) throws Exception {
        // Splits once at the first space into an action and its argument. For example, "!wait 5"
        // idles 5000 ms.
        String[] w = line.substring(1).split(" ", 2);
        switch (w[0]) {
            case "pick": FakeCamera.PickQr(page.get(), w[1]); PageEnded(); break;
            case "shoot": FakeCamera.Shoot(page.get()); PageEnded(); break;
            case "close":
                // Clicks whichever close button the page's layout has: close_qr when present,
                // otherwise tp_close_qr.
                page.get().findViewById(page.get().findViewById(R.id.close_qr) != null ? R.id.close_qr : R.id.tp_close_qr).performClick();
                PageEnded();
                break;
            case "background": host.host.pause().stop(); break;
            case "foreground": host.host.restart().start().resume(); break;
            case "push": Push(JSON.parseObject(w[1])); break;
            case "tap": Tap(); break;
            case "wait": Idle(Long.parseLong(w[1]) * 1000); break;
            default: System.out.println("  unknown host action");
        }
    }

    /** Hands the page's result to the module, as the host does, prints the waiting answer; the host activity comes back. */
    private void PageEnded() throws Exception {
        // Reads the result code and intent the page set. It passes them, with the page's request
        // code, to the module's onActivityResult, which answers the waiting callback that Print
        // then awaits.
        ShadowActivity sa = shadowOf(page.get());
        host.module.onActivityResult(pendingStart.requestCode, sa.getResultCode(), sa.getResultIntent());
        Print(pendingCall, pendingAnswer);
        page.pause().stop().destroy();
        host.host.restart().start().resume();
        // Marks that no page is open.
        page = null;
    }

    // Empty until an answer carries data.uri.
    private String lastUri = "";

    private void Print(String name, TestHost.Answer ans) throws InterruptedException {
        // Blocks in Await. A null result prints "(no answer)".
        JSONObject a = ans.Await();
        System.out.println("  " + name + " -> " + (a == null ? "(no answer)" : a));
        // Keeps the uri only when data is a JSON object holding a uri key.
        if (a != null && a.get("data") instanceof JSONObject && a.getJSONObject("data").containsKey("uri")) {
            lastUri = a.getJSONObject("data").getString("uri");
        }
    }

    /** Queues a push message for the session the plug-in polls with (its gateway's client secret). */
    private void Push(JSONObject msg) {
        TestHost.Answer gw = new TestHost.Answer();
        // Reads gw.ans right after the call, so it relies on GetGateway answering synchronously
        // with data.client.client.secret.
        host.module.GetGateway(gw);
        String secret = gw.ans.getJSONObject("data").getJSONObject("client").getJSONObject("client").getString("secret");
        TestHost.server.QueuePush(secret, msg);
    }

    /** Opens the host activity with the newest notification's intent, as a tap does. */
    private void Tap() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification newest = null;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // The newest is picked by when. ">=" lets the later-listed notification win a tie.
            if (newest == null || n.when >= newest.when) newest = n;
        }
        if (newest == null) {
            System.out.println("  no notification to tap");
            return;
        }
        // The pending intent's saved intent becomes the host activity's intent, and it then comes
        // back to the front.
        Intent it = shadowOf(newest.contentIntent).getSavedIntent();
        host.host.get().setIntent(it);
        host.host.restart().start().resume();
    }

    /** Plays the system: starts the service the plug-in asked for (poll period shortened to 2 s). */
    private void RunSystem() {
        // Takes the next started service from the application shadow. Only notifyService is
        // created; any other service is just taken off the queue.
        Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (svc != null && notifyService.class.getName().equals(svc.getComponent().getClassName())) {
            // Set before the service is built, so its timer polls every 2 s.
            notifyTimer.periodSec = 2;
            Robolectric.buildService(notifyService.class, svc).create().startCommand(0, 1);
            System.out.println("  (system) notifyService started");
        }
        Idle(200);
    }

    private void Idle(long ms) {
        // Uses wall-clock time. It idles the main looper every 10 ms, so callbacks that background
        // tasks post to it run. At least one pass is made even for 0 ms.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // An interrupt returns at once, without printing notifications.
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        } while (System.currentTimeMillis() < end);
        PrintNotifications();
    }

    // Notifications already printed, so each notification object prints once.
    private final java.util.Set<Notification> shownNotes = new java.util.HashSet<>();

    private void PrintNotifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (shownNotes.add(n)) {
                System.out.println("  (system) notification: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
            }
        }
    }

    private void PrintEvents() {
        for (; shownEvents < host.events.size(); ++shownEvents) {
            Object[] e = host.events.get(shownEvents);
            System.out.println("  event " + e[0] + ": " + JSON.toJSONString(e[1]));
        }
    }
}
