/*
 * Stand-in for nearby Bluetooth devices: BlueCove's emulator service with a number of discoverable
 * emulated devices, named EmuDevice<address> by the emulator. It is not a Bluetooth stack of its
 * own: BlueCove's emulated stack does that work. The MIDlet's JVM reaches it with
 * -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost.
 *
 * Usage: java standin.BluetoothStandIn DEVICES
 */
package standin;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;

import com.intel.bluetooth.EmulatorTestsHelper;
import com.intel.bluetooth.rmi.Server;

public final class BluetoothStandIn {
    /** Starts the emulator service in this JVM and the given number of discoverable devices. */
    public static void startDevices(int count) throws BluetoothStateException {
        EmulatorTestsHelper.startInProcessServer();
        for (int i = 0; i < count; i++) {
            EmulatorTestsHelper.runNewEmulatorStack(() -> {
                try {
                    LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
                    // The device stays in range as long as its stack's thread lives.
                    Thread.sleep(Long.MAX_VALUE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    public static void main(String[] args) throws BluetoothStateException {
        // The RMI service lets the MIDlet's JVM join this emulator.
        Server.start(null);
        startDevices(Integer.parseInt(args[0]));
        System.out.println("Bluetooth stand-in with " + args[0] + " devices");
    }
}
