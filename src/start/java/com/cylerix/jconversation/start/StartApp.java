/*
 * Runs the whole app inside one Robolectric test. start reads the package and launcher from the
 * manifest, starts an audio server on a free port, restores the saved data, launches the launcher
 * and replays the taps. Its finally block flushes preferences, saves the data back and stops the
 * server. launch, follow and settle share the controller stack: launch builds an activity, settle
 * runs the looper until the app goes quiet, and follow then launches what the app started, pops a
 * finished activity or prints the screen. Shot captures a screen and numbers it through the
 * screens counter.
 */
package com.cylerix.jconversation.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import audioserver.AudioServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The start host: runs the app under Robolectric as a device would. It launches the manifest's launcher
 * activity, lets the main looper run (advancing the clock for posted delays), follows every activity the
 * app starts, prints each screen (class and visible text) and saves a PNG of it under target/start/.
 * -Dtap="a,b" clicks, in order, the first visible view showing that text (or its clickable parent).
 * The app's data dir (shared_prefs, databases, files) persists in target/start-data/ between runs.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dtap=English]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Subfolders of the app's data dir that are copied in before the run and back out after it.
     */
    private static final String[] DATA = {"shared_prefs", "databases", "files"};
    private final File top = new File(System.getProperty("user.dir"));
    private final File shots = new File(top, "target/start");
    private final File saved = new File(top, "target/start-data");
    /**
     * Activity controllers from bottom to top; the last one is the screen on view.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Application app;
    private int screens;
    /**
     * Toast text that has already been reported, so each toast is listed only on the first screen
     * captured after it appears.
     */
    private CharSequence lastToast;

    @Test
    public void start() throws Exception {
        // The manifest is parsed from the source tree, so neither the package nor the launcher
        // name is written into this code.
        Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(top, "src/main/AndroidManifest.xml")).getDocumentElement();
        String pkg = manifest.getAttribute("package");
        String launcher = launcherOf(manifest, pkg);

        // Binding port 0 lets the system pick a free port, and the socket closes at once so the
        // audio server can bind that port.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        AudioServer audio = new AudioServer(new File(top, "audio"), port);
        audio.start();
        System.setProperty("audio.server", "http://127.0.0.1:" + port);
        System.out.println("start: audio server on http://127.0.0.1:" + port + " serving audio/");

        // The device plays any audio file: a player gets the file's length in time (60 s when unknown).
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(durationMs(ds), 0));

        // The app's data dir exists before the application does (lazy application): restore it first.
        File dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists(pkg + "-dataDir").toFile();
        // The saved folders must be in place before getApplication creates the application.
        for (String d : DATA) copy(new File(saved, d), new File(dataDir, d));
        app = RuntimeEnvironment.getApplication();
        // The restored data counts only if the application uses the very folder it was copied
        // into; otherwise the run stops.
        if (!app.getDataDir().getCanonicalFile().equals(dataDir.getCanonicalFile())) {
            throw new IllegalStateException("data dir moved: " + app.getDataDir());
        }
        shots.mkdirs();
        // Clears the last run's screenshots, so the folder holds only this run's numbered PNGs.
        for (File f : shots.listFiles()) f.delete();
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, launcher);
            launch(main);
            // Taps run in the given order; empty items are skipped, so "-Dtap=English,,OK" taps
            // English and then OK.
            for (String text : System.getProperty("tap", "").split(",")) {
                if (text.trim().isEmpty()) continue;
                View target = find(text.trim());
                if (target == null) throw new AssertionError("tap: no visible view shows \"" + text.trim() + "\"");
                System.out.println("tap: \"" + text.trim() + "\"");
                // performClick calls the click handling directly, with no touch events; the screen
                // before the tap was already printed, so follow gets no earlier Shot.
                target.performClick();
                follow(null);
            }
        } finally {
            // Without the flush, preference changes still pending from apply() would be missing
            // from the saved copy.
            flush();
            for (String d : DATA) {
                // The old copy is deleted first, so files the app removed during the run do not
                // come back next time.
                delete(new File(saved, d));
                copy(new File(dataDir, d), new File(saved, d));
            }
            audio.stop();
        }
        System.out.println("start: " + screens + " screen(s); screenshots in target/start/, app data in target/start-data/");
    }

    /**
     * Returns the first activity whose elements hold both MAIN and LAUNCHER, even in separate
     * filters, with a fully qualified name: for package "a.b", ".Main" and "Main" become
     * "a.b.Main", while "c.d.Main" is kept.
     */
    private static String launcherOf(Element manifest, String pkg) {
        NodeList acts = manifest.getElementsByTagName("activity");
        for (int i = 0; i < acts.getLength(); i++) {
            Element a = (Element) acts.item(i);
            NodeList actions = a.getElementsByTagName("action");
            NodeList cats = a.getElementsByTagName("category");
            boolean main = false, launch = false;
            for (int j = 0; j < actions.getLength(); j++)
                main |= "android.intent.action.MAIN".equals(((Element) actions.item(j)).getAttribute("android:name"));
            for (int j = 0; j < cats.getLength(); j++)
                launch |= "android.intent.category.LAUNCHER".equals(((Element) cats.item(j)).getAttribute("android:name"));
            if (main && launch) {
                String name = a.getAttribute("android:name");
                return name.startsWith(".") ? pkg + name : name.contains(".") ? name : pkg + "." + name;
            }
        }
        throw new IllegalStateException("no launcher activity in the manifest");
    }

    /** Builds the activity the intent names, as the system would, and follows what it starts. */
    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // CLEAR_TASK removes every activity on the stack before the new one starts.
        boolean clear = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        // The walk goes from the top down, so removing by index never shifts entries still to be
        // visited; the top is paused and stopped unless it is already finishing.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (i == stack.size() - 1 && !c.get().isFinishing()) c.pause().stop();
            if (clear || c.get().isFinishing()) {
                if (!c.get().isDestroyed()) c.destroy();
                stack.remove(i);
            }
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        shadowOf(Looper.getMainLooper()).idle();
        // The Shot is taken before follow runs the app on, so a screen that starts another
        // activity still prints as it first looked.
        follow(new Shot(stack.get(stack.size() - 1).get()));
    }

    /**
     * Lets the app run until it settles, then follows the activity it started (printing the screen as it
     * was before that), or prints the settled screen; an activity that finished gives way to the one below.
     */
    private void follow(Shot before) throws Exception {
        // settle runs first, so activities started by delayed or background work are seen.
        settle();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Intents with no component go to other apps; they are reported and skipped.
        while (next != null && next.getComponent() == null) {
            System.out.println("(the app asked the system for " + next.getAction() + " " + next.getDataString()
                    + (next.getType() != null ? " " + next.getType() : "") + ": outside the app)");
            next = shadowOf(app).getNextStartedActivity();
        }
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        if (next != null) {
            if (before != null) before.print();
            launch(next);
        } else if (top.get().isFinishing() && stack.size() > 1) {
            if (before != null) before.print();
            top.pause().stop().destroy();
            stack.remove(stack.size() - 1);
            stack.get(stack.size() - 1).restart().resume();
            follow(new Shot(stack.get(stack.size() - 1).get()));
        } else {
            new Shot(top.get()).print();
        }
    }

    /** Runs the main looper, advancing the clock to posted delays, while background work comes back. */
    private void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Twenty seconds of real time limit the loop, whatever the app keeps posting.
        long deadline = System.currentTimeMillis() + 20_000;
        long quietSince = System.currentTimeMillis();
        // Virtual time skipped so far; past 10 s, delays are no longer jumped to, so repeating
        // timers cannot keep the loop going.
        long advanced = 0;
        while (System.currentTimeMillis() < deadline) {
            main.idle();
            // A zero time means no task is queued; a task due at uptime 5,300 ms with the clock at
            // 5,000 gives 300 ms for idleFor.
            Duration next = main.getNextScheduledTaskTime().isZero() ? null
                    : main.getNextScheduledTaskTime().minus(Duration.ofMillis(android.os.SystemClock.uptimeMillis()));
            if (next != null && advanced < 10_000) {
                long ms = Math.max(0, next.toMillis());
                advanced += ms;
                main.idleFor(Duration.ofMillis(ms));
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1_500) {
                return;
            } else {
                // The real sleep lets background threads post their results; a looper that is busy
                // afterwards restarts the quiet timer.
                Thread.sleep(50);
                if (!main.isIdle()) quietSince = System.currentTimeMillis();
            }
        }
    }

    /** A screen as it shows: class, visible text (with an open dialog's and a new toast's) and pixels. */
    private class Shot {
        final String cls;
        final List<String> texts = new ArrayList<>();
        final Bitmap bmp;

        Shot(Activity a) {
            cls = a.getClass().getName();
            View decor = a.getWindow().getDecorView();
            collect(decor, texts);
            // A decor that has not been laid out has zero size, so no bitmap is made and print
            // gives text only.
            bmp = decor.getWidth() > 0 && decor.getHeight() > 0
                    ? Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888) : null;
            Canvas canvas = bmp == null ? null : new Canvas(bmp);
            if (canvas != null) decor.draw(canvas);
            Dialog d = dialogOf(a);
            if (d != null) {
                View dv = d.getWindow().getDecorView();
                List<String> dt = new ArrayList<>();
                collect(dv, dt);
                texts.add("[dialog] " + String.join(" | ", dt));
                if (canvas != null) { // dimmed screen, the dialog centred on it
                    // Black at alpha 0x99, about 60 %, dims the activity behind the dialog.
                    canvas.drawColor(0x99000000);
                    // Centring offset: a 720×1280 screen and a 600×400 dialog shift the canvas by
                    // (60, 440).
                    canvas.translate((bmp.getWidth() - dv.getWidth()) / 2f, (bmp.getHeight() - dv.getHeight()) / 2f);
                    dv.draw(canvas);
                }
            }
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            // The check compares references, so the same toast object is reported once even if it
            // is still the latest on later screens.
            if (toast != null && toast != lastToast) texts.add("[toast] " + toast);
            lastToast = toast;
        }

        void print() throws IOException {
            // Numbers are given only here, so a Shot that is never printed uses none.
            screens++;
            System.out.println("== screen " + screens + ": " + cls);
            for (String t : texts) System.out.println("   " + t);
            if (bmp == null) return;
            // Names sort in print order: screen 3 of a.b.Main is saved as 03-Main.png.
            String name = String.format("%02d-%s.png", screens, cls.substring(cls.lastIndexOf('.') + 1));
            try (OutputStream out = new FileOutputStream(new File(shots, name))) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   -> target/start/" + name);
        }
    }

    /**
     * Only a view's own visibility is checked; a hidden view hides its whole subtree, and line
     * breaks become spaces.
     */
    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The first visible view showing the text (the open dialog first, then the screen), or its clickable parent. */
    private View find(String text) {
        Activity a = stack.get(stack.size() - 1).get();
        Dialog d = dialogOf(a);
        View hit = d != null ? find(d.getWindow().getDecorView(), text) : null;
        if (hit == null) hit = find(a.getWindow().getDecorView(), text);
        // A label inside a clickable row is not clickable itself, so the nearest clickable parent
        // is used; with none, the hit is clicked.
        for (View v = hit; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) return v;
        }
        return hit;
    }

    /** The latest dialog, when it is showing over this activity. */
    private static Dialog dialogOf(Activity a) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        // The context is unwrapped to an Activity; a dialog from another activity is ignored, and
        // one with no activity behind it is kept.
        return c == a || !(c instanceof Activity) ? d : null;
    }

    /**
     * A text view matches by trimmed text and any view by exact content description; the search is
     * depth-first in child order.
     */
    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) return v;
        if (text.equals(String.valueOf(v.getContentDescription()))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View hit = find(g.getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** Duration of a constant-bitrate MP3 file named by the data source: its bytes over its bitrate. */
    private static int durationMs(DataSource ds) {
        try {
            java.lang.reflect.Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            byte[] b = Files.readAllBytes(new File(String.valueOf(f.get(ds))).toPath());
            int i = 0;
            // An ID3v2 tag is skipped: four 7-bit size bytes plus its 10-byte header, so size
            // bytes 0,0,2,1 give 257 and the scan starts at 267.
            if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
                i = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
            }
            for (; i + 2 < b.length; i++) {
                if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xe6) == 0xe2) { // frame sync, layer III
                    int[] kbps = (b[i + 1] & 0x18) == 0x18
                            ? new int[] {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}
                            : new int[] {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
                    // The bitrate index is the high four bits of the third byte, capped at 14;
                    // index 0 gives rate 0, and the scan goes on.
                    int rate = kbps[Math.min(14, (b[i + 2] & 0xf0) >> 4)];
                    // Bits divided by kbit/s give milliseconds: 960,000 bytes at 128 kbit/s gives
                    // 7,680,000 / 128 = 60,000 ms.
                    if (rate > 0) return (int) ((b.length - i) * 8L / rate);
                }
            }
        } catch (ReflectiveOperationException | IOException | RuntimeException e) {
            // not a readable file: the default below
        }
        return 60_000;
    }

    /** Writes pending SharedPreferences.apply() calls to disk, as the system does when an activity stops. */
    private static void flush() {
        // QueuedWork is reached by reflection; if it cannot be found, the run fails instead of
        // saving data without the pending writes.
        try {
            Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Files.walk gives each directory before its contents, so parents exist before files are
     * copied in; a missing source copies nothing.
     */
    private static void copy(File from, File to) throws IOException {
        if (!from.exists()) return;
        Path src = from.toPath();
        try (Stream<Path> all = Files.walk(src)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                Path dst = to.toPath().resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(dst);
                else Files.copy(p, dst, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void delete(File f) throws IOException {
        if (!f.exists()) return;
        try (Stream<Path> all = Files.walk(f.toPath())) {
            // Reverse order puts each entry's contents before it, so every directory is empty when
            // it is deleted.
            for (Path p : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
