/*
 * Base for parcel readers: holds the three shared counters and declares the field navigation and
 * header writing that subclasses implement.
 */
package app.parcel;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ParcelBase {
    public final AtomicInteger one;
    public final AtomicInteger two;
    public final AtomicInteger three;

    public ParcelBase(AtomicInteger one, AtomicInteger two, AtomicInteger three) {
        this.one = one;
        this.two = two;
        this.three = three;
    }

    public abstract ParcelBase createNested();

    public abstract boolean skipToField(int fieldNumber);

    public abstract void writeHeader(int fieldNumber);
}
