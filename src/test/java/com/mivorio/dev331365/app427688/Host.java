package com.mivorio.dev331365.app427688;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.IntentService;
import android.app.Service;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * The host glue: does, under Robolectric, the parts of the system that the app asks for and that
 * Robolectric only records. Shared by the start command and the tests.
 */
public final class Host {
    public static final String[] SHARE_TARGETS = {"com.example.mail/.Compose", "com.example.chat/.Send"};
    /** The port of the local server that the app's http settings point at. */
    public static final int PORT = 18080;
    /** What the local server serves: src/test/resources/web. */
    public static final File WEB = new File("src/test/resources/web");
    /** Length a track plays for, as the decoder reports it. */
    public static final int TRACK_MILLIS = 180000;

    private static HttpServer server;
    private static final HashMap<String, byte[]> served = new HashMap<String, byte[]>();
    private static final HashMap<Class<?>, Service> services = new HashMap<Class<?>, Service>();

    private Host() {
    }

    /**
     * Puts the host in place: the installed apps that take a share, the local web server, a
     * decoder that plays every source, and the services the screens bind.
     */
    public static void install() {
        startServer();
        served.clear();
        services.clear();
        installContentHandlers();
        ShadowMediaPlayer.setMediaInfoProvider(new MediaInfoAnswer());
        Application app = RuntimeEnvironment.getApplication();
        bindable(AudioService.class, AudioService.ACTION_PREFIX + "START");
        bindable(AudioService.class, AudioService.ACTION_PREFIX + "PLAY");
        bindable(AudioCacheService.class, AudioCacheService.ACTION_START);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (String target : SHARE_TARGETS) {
            ComponentName component = ComponentName.unflattenFromString(target);
            pm.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType("text/plain");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalStateException(e);
            }
            pm.addIntentFilterForActivity(component, filter);
        }
    }

    /**
     * The one instance of a service class, created on first use.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> cls) {
        Service service = services.get(cls);
        if (service == null) {
            service = Robolectric.buildService(cls).create().get();
            services.put(cls, service);
        }
        return (T) service;
    }

    /**
     * Lets the app bind the one instance of cls with an intent for action.
     */
    private static void bindable(Class<? extends Service> cls, String action) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app, cls), component, service(cls).onBind(null));
    }

    /**
     * Runs what the app has set going until all is quiet: the main thread's queue, the started
     * services (an IntentService's worker is waited for) and the worker threads' results.
     */
    public static void idle() {
        Application app = RuntimeEnvironment.getApplication();
        for (int quiet = 0; quiet < 3;) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                quiet++;
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                continue;
            }
            quiet = 0;
            try {
                Service service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
                service.onStartCommand(intent, 0, 1);
                if (service instanceof IntentService) {
                    Field field = IntentService.class.getDeclaredField("mServiceLooper");
                    field.setAccessible(true);
                    shadowOf((Looper) field.get(service)).idle();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Serves body at path instead of the file there, e.g. a feed that has changed.
     */
    public static void serve(String path, String body) {
        served.put(path, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * On Android, URLConnection.getContent() of an image is its stream; the JVM makes an image
     * object of it. The host answers as Android does.
     */
    private static void installContentHandlers() {
        try {
            java.net.URLConnection.setContentHandlerFactory(new StreamContentHandlerFactory());
        } catch (Error alreadySet) {
            // Set by an earlier test in this JVM.
        }
    }

    static final class StreamContentHandlerFactory implements java.net.ContentHandlerFactory {
        @Override
        public java.net.ContentHandler createContentHandler(String mimetype) {
            return new StreamContentHandler();
        }
    }

    static final class StreamContentHandler extends java.net.ContentHandler {
        @Override
        public Object getContent(java.net.URLConnection connection) throws IOException {
            return connection.getInputStream();
        }
    }

    private static void startServer() {
        if (server != null)
            return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", new FileHandler());
        server.start();
    }

    /** Serves the files under WEB; /live and /jazz/... are live streams, whose stats page is /7.html. */
    static final class FileHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/slow.mp3")) {
                slow(exchange);
                return;
            }
            if (path.equals("/short.mp3")) {
                // Announces 64 KB, sends 1 KB and breaks off.
                exchange.sendResponseHeaders(200, 65536);
                exchange.getResponseBody().write(new byte[1024]);
                exchange.close();
                return;
            }
            File file = new File(WEB, path);
            byte[] body = served.containsKey(path) ? served.get(path) : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                String type = path.endsWith(".xml") ? "application/xml" : path.endsWith(".png") ? "image/png" : path.endsWith(".pls") ? "audio/x-scpls" : path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".html") ? "text/html" : "application/octet-stream";
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
            exchange.close();
        }
    }

    /** A 1 MB file sent in 16 KB pieces 20 ms apart, so that a download is still running when a test acts. */
    static void slow(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(200, 64 * 16384);
        OutputStream out = exchange.getResponseBody();
        try {
            for (int i = 0; i < 64; i++) {
                out.write(new byte[16384]);
                out.flush();
                Thread.sleep(20);
            }
            out.close();
        } catch (IOException | InterruptedException e) {
            // The client went away.
        }
        exchange.close();
    }

    /** A device's decoder: every source plays for TRACK_MILLIS, ready 100 ms after preparing. */
    static final class MediaInfoAnswer implements ShadowMediaPlayer.MediaInfoProvider {
        @Override
        public ShadowMediaPlayer.MediaInfo get(DataSource source) {
            return new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 100);
        }
    }
}
