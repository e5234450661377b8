/*
 * Wait screen shown after a save. run reloads DeviceListForm, pauses half a second, then shows the
 * screen set with setNext, or DeviceListForm when that is null. run sleeps, so it is started on
 * its own thread, as DeviceSelector does. Back jumps straight to DeviceListForm, and a run still
 * in progress may switch screens after that.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public final class SendTask extends Form implements Runnable, CommandListener {
    private static SendTask instance;

    private Command backCommand;
    private Gauge gauge;
    private Displayable next;

    public static SendTask getInstance() {
        if (instance == null) {
            instance = new SendTask();
        }

        return instance;
    }

    public SendTask() {
        super("Wait please");
        instance = this;

        backCommand = new Command("Back", Command.BACK, 3);
        gauge = new Gauge("", false, Gauge.INDEFINITE,
                Gauge.CONTINUOUS_RUNNING);
        append("saving...");
        append(gauge);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            spyScan.getInstance().show(DeviceListForm.getInstance());
        }
    }

    public final void run() {
        DeviceListForm.getInstance().reloadList();

        try {
            // The pause keeps the saving screen visible briefly after the reload.
            Thread.sleep(500);
        } catch (Exception e) {
        }

        if (next == null) {
            spyScan.getInstance().show(DeviceListForm.getInstance());
        } else {
            spyScan.getInstance().show(next);
        }
    }

    public final void setNext(Displayable n) {
        next = n;
    }
}
