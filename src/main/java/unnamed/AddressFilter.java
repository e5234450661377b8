/*
 * Selects record store entries whose bytes, read as lowercase text, contain the lowercased address
 * given at construction; DeviceScanner uses it to find the saved record for a discovered device.
 */
package unnamed;

import javax.microedition.rms.RecordFilter;

final class AddressFilter implements RecordFilter {
    private String address = null;

    public AddressFilter(String address) {
        this.address = address.toLowerCase();
    }

    public final boolean matches(byte[] candidate) {
        String device = new String(candidate).toLowerCase();

        // Case-insensitive substring match against the address.
        if ((address != null) && (device.indexOf(address) != -1)) {
            return true;
        }

        return false;
    }
}
