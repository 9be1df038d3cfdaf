/*
 * Gives the Robolectric tests a loopback HTTP server, a recorder for local broadcasts, and one
 * running instance per service class that both binds and start requests reach. The services map
 * lives across tests and is emptied by reset whenever Robolectric's application changes.
 * bindServices must run before the screen binds; startRequestedServices and await then deliver
 * queued starts to those instances, and await polls until its condition holds.
 */
package com.ixlerel.dev529291.app900687;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** A local HTTP server and local-broadcast recording for the tests. */
final class TestSupport {
    /** Counts the requests the server answered. */
    static final AtomicInteger requests = new AtomicInteger();

    /** Serves each path with its content type and body: path, type, body, path, type, body... */
    static HttpServer serve(Object... pathTypeBody) throws IOException {
        // Port 0 lets the system choose a free port, which url reads back later.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Arguments come in threes, so a count not divisible by three or a wrong type fails with
        // an index or cast exception.
        for (int i = 0; i < pathTypeBody.length; i += 3) {
            final String type = (String) pathTypeBody[i + 1];
            final byte[] body = (byte[]) pathTypeBody[i + 2];
            server.createContext((String) pathTypeBody[i], exchange -> {
                requests.incrementAndGet();
                exchange.getResponseHeaders().set("Content-Type", type);
                // The declared length equals the body's length, and the try block closes the body
                // once it is written.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
        return server;
    }

    /** Serves 64 KiB of a 3 MiB body at once and the rest when release is counted down. */
    static void serveSlow(HttpServer server, String path, final CountDownLatch release) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // 3 << 20 declares 3,145,728 bytes up front, while only 64 << 10, 65,536 bytes, go out
            // before the wait; the remaining 3,080,192 follow on release.
            exchange.sendResponseHeaders(200, 3 << 20);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[64 << 10]);
                out.flush();
                // The wait ends after ten seconds even without release, so a test that never
                // counts down still lets the handler finish.
                release.await(10, TimeUnit.SECONDS);
                out.write(new byte[(3 << 20) - (64 << 10)]);
            } catch (InterruptedException | IOException e) {
                // the client hung up
            }
        });
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Records the local broadcasts with these actions. */
    static List<Intent> record(String... actions) {
        final List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        // Each category an intent carries must be in the filter, so adding the default category
        // lets broadcasts that carry it still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private static Application servicesApp;
    private static int startId;

    /** The running instance of the service, created as Android would on first use. */
    static <T extends Service> T service(Class<T> serviceClass) {
        // Resetting first means a service from an earlier test is never returned.
        reset();
        return serviceClass.cast(controller(serviceClass).get());
    }

    /** Destroys the services an earlier test left running, as their process would end. */
    static void reset() {
        // Robolectric builds a new application for each test, so a changed application shows that
        // the stored controllers belong to an earlier test.
        if (servicesApp != RuntimeEnvironment.getApplication()) {
            for (ServiceController<? extends Service> controller : services.values()) controller.destroy();
            services.clear();
            servicesApp = RuntimeEnvironment.getApplication();
            shadowOf(servicesApp).clearStartedServices();
        }
    }

    private static ServiceController<? extends Service> controller(Class<? extends Service> serviceClass) {
        reset();
        ServiceController<? extends Service> controller = services.get(serviceClass);
        if (controller == null) {
            // create runs only onCreate; the service is neither started nor bound here.
            controller = Robolectric.buildService(serviceClass).create();
            services.put(serviceClass, controller);
        }
        return controller;
    }

    /** Intents the screen only binds with; Robolectric lists them among the started ones. */
    private static final List<Intent> bindOnly = new ArrayList<>();

    /** As Android does for the screen: its bindService calls reach the running services through their binders. */
    static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        String action = "com.ixlerel.dev529291.app900687.audio.action.";
        Intent[] intents = {new Intent(action + "START", null, app, AudioService.class),
                new Intent(action + "PLAY", null, app, AudioService.class), new Intent(app, AudioCacheService.class)};
        for (Intent intent : intents) {
            Service service = intent.getComponent().getClassName().endsWith("AudioService")
                    ? service(AudioService.class) : service(AudioCacheService.class);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        }
        bindOnly.clear();
        // START and the cache intent are kept as bind-only; PLAY is not, so a started PLAY intent
        // is delivered as a start command.
        bindOnly.add(intents[0]);
        bindOnly.add(intents[2]);
    }

    /** Starts each service the app asked to start, on its running instance, as Android would. */
    @SuppressWarnings("unchecked")
    static void startRequestedServices() throws ClassNotFoundException {
        Intent intent;
        next:
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            for (Intent bound : bindOnly) {
                // filterEquals ignores extras, so any start intent that matches a bind-only intent
                // in action, data, type, component and categories is skipped as well.
                if (bound.filterEquals(intent)) continue next;
            }
            Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Each delivery gets the next start id, counted across tests, and no flags.
            controller(serviceClass).withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Runs the main looper and the requested services until the condition holds, for at most ten seconds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds; between checks every 10 ms the looper and queued starts
        // run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            startRequestedServices();
            Thread.sleep(10);
        }
        // A final idle runs main-looper work posted while the condition was becoming true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The actions of the recorded broadcasts, in order. */
    static List<String> actions(List<Intent> intents) {
        List<String> actions = new ArrayList<>();
        // For example, an action ending in .RINGTONE_SET becomes RINGTONE_SET; an action without a
        // dot is kept whole.
        for (Intent intent : intents) actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
        return actions;
    }
}
