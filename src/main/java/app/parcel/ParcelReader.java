/*
 * Reads and writes a parcel laid out as fields, each preceded by a header holding an int size and
 * then an int field number. `skipToField` hops from header to header within [start, end).
 * `writeHeader` writes a zero-size header and patches the size of the previous field once the next
 * one begins. `createNested` makes a reader over the current field that shares the parcel and the
 * three counters and adds two spaces of indent.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import java.util.concurrent.atomic.AtomicInteger;

public final class ParcelReader extends ParcelBase {

    public final Parcel parcel;
    public final int end;
    /**
     * Maps each field number to the parcel position of its header, so its size can be patched
     * later.
     */
    public final SparseIntArray offsets = new SparseIntArray();
    public final int start;
    public final String prefix;

    /**
     * -1 means no field has been read or written yet.
     */
    public int currentField = -1;
    public int currentHeader = -1;

    /**
     * Parcel offset of the next header to read.
     */
    public int position;

    public ParcelReader(final Parcel parcel) {
        // Covers everything from the current position to the end of the data, with no indent and
        // fresh counters.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new AtomicInteger(0), new AtomicInteger(0), new AtomicInteger(0));
    }

    public ParcelReader(
            Parcel parcel,
            int start,
            int end,
            String prefix,
            AtomicInteger one,
            AtomicInteger two,
            AtomicInteger three
    ) {
        super(one, two, three);
        this.parcel = parcel;
        this.start = start;
        this.end = end;
        this.position = start;
        this.prefix = prefix;
    }

    @Override
    public final ParcelReader createNested() {
        final int dataPosition = parcel.dataPosition();
        // Once a field has been read, `position` is that field's end, so the nested reader covers
        // only the payload after its header.
        final int end = position == start ? this.end : position;
        final String prefix = this.prefix + "  ";

        return new ParcelReader(parcel, dataPosition, end, prefix, one, two, three);
    }

    @Override
    public final boolean skipToField(int requestedField) {
        while (position < end && currentField != requestedField) {
            // Field ids are compared by their decimal text, not numerically.
            if (String.valueOf(currentField).compareTo(String.valueOf(requestedField)) > 0) {
                // Example: with current 9 and requested 10, "9" sorts after "10", so the scan
                // stops early. The initial -1 ("-1") sorts before any non-negative id.
                break;
            }

            final int header = position;
            // After the two header ints are read, the data position sits at the field's payload.
            parcel.setDataPosition(header);
            final int size = parcel.readInt();
            currentField = parcel.readInt();
            // The size counts from the header start, so this lands on the next header.
            position += size;
        }

        return currentField == requestedField;
    }

    @Override
    public final void writeHeader(int fieldNumber) {
        if (currentHeader >= 0) {
            // Patch the size of the previous field into its header.
            final int headerPosition = offsets.get(currentHeader);
            final int currentPosition = parcel.dataPosition();

            parcel.setDataPosition(headerPosition);
            // The size includes the 8 header bytes, which matches how `skipToField` adds it to the
            // header position.
            parcel.writeInt(currentPosition - headerPosition);
            parcel.setDataPosition(currentPosition);
        }

        currentHeader = fieldNumber;
        offsets.put(fieldNumber, parcel.dataPosition());
        // Placeholder size, overwritten when the next header is written.
        parcel.writeInt(0);
        parcel.writeInt(fieldNumber);
    }
}
