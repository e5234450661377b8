/*
 * Shows a notice screen with Exit and Continue commands. Exit quits the application. Continue
 * shows the shared WaitForm and then starts LinkScreens on a new thread, so that work runs while
 * the wait screen is displayed. The form is a lazily created singleton, and its constructor also
 * records itself as the shared instance, so constructing one directly replaces it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class AdviceForm extends Form implements CommandListener {
    private static AdviceForm instance;

    private Command exitCommand;
    private Command continueCommand;

    public static AdviceForm getInstance() {
        if (instance == null) {
            instance = new AdviceForm();
        }

        return instance;
    }

    public AdviceForm() {
        super("Advice about SpyScan");
        instance = this;

        exitCommand = new Command("Exit", Command.EXIT, 0);
        continueCommand = new Command("Continue", Command.OK, 1);
        addCommand(exitCommand);
        addCommand(continueCommand);
        setCommandListener(this);
        append(
            "Dear user,\n this version of spyScan comes FREE, with limitations and advertising that requires a connection to the Internet. You may be charged by your mobile operator. To remove limitations and advertising unlock this application at www.store.example Click Continue to use spyScan");
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            spyScan.getInstance().exitApp();
        } else if (c == continueCommand) {
            spyScan.getInstance().show(WaitForm.getInstance());
            new Thread(LinkScreens.getInstance()).start();
        }
    }
}
