/*
 * Runs the whole app under Robolectric against a stub shop server that runs as a separate Java
 * process, and provides helpers the other tests share. startServer starts or restarts the server
 * on a chosen data file. launch starts the launcher activity and follows every started activity
 * until the main screen settles, and texts reads the shown text of a view tree. The server's
 * Process lives in a static field, so each restart destroys the previous one first, and one
 * shutdown hook kills whichever is running when the JVM exits. Each start also points the JVM's
 * default trust store at the store the server is given.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's host: starts the replacement shop server, then runs the app in Robolectric as Android would
 * (the manifest's Application, the MAIN/LAUNCHER activity, every activity it starts), prints the screen and
 * saves it as target/screen.png. Started by `mvn test -Pstart [-Ddeeplink=URI]`; tests use {@link #launch}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = com.valvato.app.rosegal.RosegalApplication.class)
public class AppHost {

    /**
     * The one running server process shared by every test class in the JVM, or null before the
     * first start.
     */
    private static Process server;

    /**
     * Starts the replacement server (fresh state) in its own JVM, on the port of the app's URLs and at the address
     * that stubs/server/hosts gives their names (-Dshop.bind), and trusts its certificate; before the app starts.
     * Its own JVM: the JDK's TLS server can't run beside the Conscrypt provider that Robolectric installs.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // Starts the server on the default stub data.
        startServer("stubs/server/shopserver/data.json");
    }

    /**
     * Synchronized so that restarts from different threads do not both replace the shared field.
     */
    public static synchronized void startServer(String dataFile) throws Exception {
        // On a restart the old process is destroyed and awaited, so its port is free before the
        // new one binds.
        if (server != null) {
            server.destroy();
            server.waitFor();
        } else {
            // Registered only on the first start; the hook reads the field when it runs, so it
            // kills the latest server.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
        }
        File log = new File("target/shop-server.log");
        File trust = new File("target/shop-trust.jks");
        // Deleted first so that a store from an earlier run is not picked up.
        trust.delete();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                "shopserver.ShopServer", "--bind", System.getProperty("shop.bind", "127.0.0.1"), "--https", "443",
                "--http", "-1", "--data", dataFile, "--truststore", trust.getPath())
                .redirectErrorStream(true).redirectOutput(log).start();
        // Polls the log up to 300 times at 100 ms each, about 30 s, for the "shop server at" line.
        // If the process exits first, its log is thrown as IllegalStateException, and a missing
        // data file fails this way.
        for (int i = 0; i < 300 && !new String(Files.readAllBytes(log.toPath())).contains("shop server at"); i++) {
            if (!server.isAlive()) {
                throw new IllegalStateException("shop server stopped: " + new String(Files.readAllBytes(log.toPath())));
            }
            Thread.sleep(100);
        }
        // The trust store is set only after the server has started, so later TLS connections made
        // through the default settings accept the new server's certificate.
        System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    @Test
    public void start() throws Exception {
        // Without a deeplink property the app starts as from the launcher; 60 s is allowed for the
        // main screen to settle.
        Activity front = launch(System.getProperty("deeplink"), 60_000);
        System.out.println("In front: " + front.getClass().getName());
        for (String text : texts(front.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        // Writes the drawn screen to target/screen.png and prints the path.
        System.out.println("Screen saved: " + screenshot(front, "target/screen.png"));
    }

    /**
     * Starts the launcher activity (with the deep link as its data, if any) and runs the main looper, the
     * background work and each activity started on the way, until MainActivity is in front and idle.
     */
    public static Activity launch(String deepLink, long timeoutMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The MAIN/LAUNCHER intent is limited to the app's package, so resolveActivity finds this
        // app's launcher activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        // A null or empty deep link keeps the launcher intent; otherwise a VIEW intent carries the
        // URI. Either way the class is set to the launcher activity, so that activity receives the
        // link.
        Intent intent = deepLink == null || deepLink.isEmpty() ? main : new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        intent.setClassName(app, launcher.activityInfo.name);
        Activity front = start(intent);
        long end = System.currentTimeMillis() + timeoutMillis;
        long mainSince = 0;
        // Each pass advances the main looper by up to 100 ms of scheduled time, then sleeps 20 ms
        // so background threads can post results. For example, with an 8 s timeout and
        // MainActivity in front from 1.2 s, the loop returns at about 6.2 s. If some other screen
        // stays in front, the loop runs until the timeout.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(app).getNextStartedActivity();
            // Only intents naming a component are started; implicit ones are dropped.
            if (next != null && next.getComponent() != null) {
                front = start(next);
                // A newly started activity restarts the 5 s settle count.
                mainSince = 0;
            }
            // The match is on the simple class name, so any activity called MainActivity ends the
            // wait.
            if (front.getClass().getSimpleName().equals("MainActivity")) {
                if (mainSince == 0) {
                    mainSince = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - mainSince > 5_000) {
                    break;
                }
            }
        }
        return front;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Loads the class named by the intent's component and sets the activity up through resume
        // with that intent.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts of the views that are shown, in drawing order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // isShown also checks the ancestors, so a hidden subtree yields nothing at all.
        if (!view.isShown()) {
            return out;
        }
        // Empty texts are skipped, and a view's own text comes before its children's, depth first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    static String screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }
}
