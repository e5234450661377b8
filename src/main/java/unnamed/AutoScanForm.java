/*
 * Repeats Bluetooth inquiries until the user stops them, showing a running gauge and a line for
 * each device found. run loops and sleeps, so it has to be started on its own thread. It resets
 * the flags, puts DeviceScanner in mode 1 and every two seconds starts a new inquiry once the
 * previous one has completed. commandAction sets stopped, and Back also sets cancelled; these
 * flags are shared with run. When run ends it cancels any inquiry still running and, unless
 * cancelled, shows the device list or a no-device message.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public final class AutoScanForm extends Form implements Runnable, CommandListener {
    private static AutoScanForm instance;

    private Command backCommand;
    private Command stopCommand;
    private Gauge progressGauge;
    private boolean stopped = false;
    private boolean cancelled = false;

    public static AutoScanForm getInstance() {
        if (instance == null) {
            instance = new AutoScanForm();
        }

        return instance;
    }

    public AutoScanForm() {
        super("Auto Detecting...");
        instance = this;

        backCommand = new Command("Back", Command.BACK, 3);
        stopCommand = new Command("Stop", Command.OK, 2);
        progressGauge = new Gauge("", false, Gauge.INDEFINITE,
                Gauge.CONTINUOUS_RUNNING);
        addCommand(backCommand);
        addCommand(stopCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            cancelled = true;

            // If a scan is still running, Back marks it stopped and waits 0.7 s before showing the
            // main menu. Because cancelled is set, run then shows no result screen.
            if (!stopped) {
                append("Stopping...");
                this.stopped = true;

                try {
                    Thread.sleep(700);
                } catch (Exception e) {
                }
            }

            spyScan.getInstance().show(MainMenu.getInstance());
        } else if (c == stopCommand) {
            DeviceListScreen.getInstance().setReturnScreen(MainMenu.getInstance());
            DeviceListScreen.getInstance().setTitle("Devices Found");
            this.stopped = true;
            append("Stopping...");
        }
    }

    public final void run() {
        deleteAll();
        append(progressGauge);

        stopped = false;
        cancelled = false;
        // Forced true so the first pass starts an inquiry at once; after that only
        // inquiryCompleted sets it true again.
        DeviceScanner.getInstance().readyToScan = true;
        DeviceScanner.getInstance().setMode(1);

        while (!this.stopped) {
            if (DeviceScanner.getInstance().readyToScan == true) {
                DeviceScanner.getInstance().readyToScan = false;
                DeviceScanner.getInstance().startInquiry();
            }

            try {
                Thread.sleep(2000);
            } catch (Exception e) {
            }
        }

        // False means an inquiry was started and has not reported normal completion, so it is
        // cancelled.
        if (DeviceScanner.getInstance().readyToScan == false) {
            DeviceScanner.getInstance().cancelInquiry();
        }

        if (cancelled == false) {
            if (CacheVector.getInstance().size() > 0) {
                spyScan.getInstance().show(DeviceListScreen.getInstance());
            } else {
                deleteAll();
                append("No device found");
            }
        }
    }
}
