package unnamed;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import standin.BluetoothStandIn;
import standin.HttpStandIn;

/** Test helper: the MIDlet started as MicroEmulator starts it, headless, and a user's soft keys. */
final class Phone {
    /** URLs the MIDlet handed to the phone with platformRequest. */
    static final java.util.List<String> requests = new CopyOnWriteArrayList<String>();

    /**
     * The listener is added before the MIDlet starts so that no URL message is missed. The memory
     * RMS option keeps record stores in memory instead of in files.
     */
    static void start() throws Exception {
        Message.addListener((level, title, text, error) -> {
            String prefix = "following URL: ";
            // A platformRequest appears as a message whose text holds the prefix followed by the
            // URL. Everything after the prefix, trimmed, is recorded as the URL.
            if (text != null && text.indexOf(prefix) >= 0) {
                requests.add(text.substring(text.indexOf(prefix) + prefix.length()).trim());
            }
        });
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "unnamed.spyScan"});
        // Start is complete only once the MIDlet instance exists and it has set a first screen.
        waitFor(() -> spyScan.getInstance() != null && current() != null, 20);
    }

    /** Starts the HTTP stand-in in-process and sends the MIDlet's HTTP requests to it. */
    static void http(String linkDigit, File adsFile) throws Exception {
        int port = HttpStandIn.start(0, linkDigit, adsFile).getAddress().getPort();
        // All of the MIDlet's HTTP connections then go through this proxy, whatever host they
        // name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    /** Starts BlueCove's emulator with the Bluetooth stand-in's devices and gives the MIDlet a stack. */
    static void bluetooth(int devices) throws Exception {
        BluetoothStandIn.startDevices(devices);
        // getLocalDevice creates an emulated stack on this thread. Making that stack the default
        // lets the MIDlet's own threads use it too.
        EmulatorTestsHelper.useThreadLocalEmulator();
        LocalDevice.getLocalDevice();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
    }

    /** Writes an ads file, one ad a line, in a new folder. */
    static File adsFile(String... lines) throws Exception {
        File file = new File(Files.createTempDirectory("ads").toFile(), "ads.txt");
        Files.write(file.toPath(), Arrays.asList(lines));
        return file;
    }

    static Displayable current() {
        return Display.getDisplay(spyScan.getInstance()).getCurrent();
    }

    /** Waits until the condition holds, failing after the given seconds. */
    static void waitFor(Check check, int seconds) throws Exception {
        // The 1000L factor makes the arithmetic long.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screen: " + describe(current()));
            }
            // Polls every 100 ms while the MIDlet works on its own threads. On timeout, the
            // current screen is named to help find the failure.
            Thread.sleep(100);
        }
    }

    static <T extends Displayable> T waitForScreen(Class<T> type, int seconds) throws Exception {
        waitFor(() -> type.isInstance(current()), seconds);
        return type.cast(current());
    }

    static Command command(Displayable screen, String label) throws Exception {
        // The screen's command list is read by reflection. setAccessible lets this work even when
        // getCommands is not public.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        for (Object c : (Vector<?>) getCommands.invoke(screen)) {
            if (((Command) c).getLabel().equals(label)) {
                return (Command) c;
            }
        }
        // Returns null when no command has this label. press turns that into a failure, and
        // PromoTest uses it to check that a command is absent.
        return null;
    }

    /** Presses the current screen's soft key with this label. */
    static void press(String label) throws Exception {
        Displayable screen = current();
        Command c = command(screen, label);
        if (c == null) {
            throw new AssertionError("no command " + label + " on " + describe(screen));
        }
        fire(c, screen);
    }

    /** Picks an entry of the current list, as the phone's select key does. */
    static void choose(int index) throws Exception {
        List list = (List) current();
        // The entry is selected first so the MIDlet's handler sees it when SELECT_COMMAND arrives.
        list.setSelectedIndex(index, true);
        fire(List.SELECT_COMMAND, list);
    }

    private static void fire(Command c, Displayable screen) {
        // The command goes to the screen's listener through the display, as a soft-key press
        // would.
        MIDletBridge.getMIDletAccess(spyScan.getInstance()).getDisplayAccess().commandAction(c, screen);
    }

    /** The main menu, as a start shows it once the app is unlocked (skips the advice and promo). */
    static MainMenu menu() throws Exception {
        spyScan.getInstance().show(MainMenu.getInstance());
        return waitForScreen(MainMenu.class, 5);
    }

    static String describe(Displayable d) {
        return d == null ? "none" : d.getClass().getSimpleName() + " '" + d.getTitle() + "'";
    }

    interface Check {
        boolean holds() throws Exception;
    }
}
