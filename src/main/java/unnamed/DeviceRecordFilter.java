package unnamed;

import javax.microedition.rms.RecordComparator;

/**
 * Despite its name, this class is a RecordComparator that sorts records by device name.
 */
final class DeviceRecordFilter implements RecordComparator {

    // Enclosing class
    private final DeviceListForm list;

    DeviceRecordFilter(DeviceListForm list) {
        this.list = list;
    }

    /**
     * RecordComparator implemenmentation
     */
    public final int compare(byte[] left, byte[] right) {
        try {
            // The comparison result is stored in the form's comparison field. If reading a name
            // throws, the value left from the previous comparison decides the order.
            list.comparison = DeviceListForm.readDeviceName(left).compareTo(DeviceListForm.readDeviceName(right));
        } catch (Exception e) {
        }

        // compareTo's sign is mapped onto the RMS constants: 0 means EQUIVALENT, a negative value
        // means PRECEDES, and a positive value means FOLLOWS.
        if (list.comparison == 0) {
            return RecordComparator.EQUIVALENT;
        } else if (list.comparison < 0) {
            return RecordComparator.PRECEDES;
        } else {
            return RecordComparator.FOLLOWS;
        }
    }
}
