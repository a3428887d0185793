/*
 * Returned by validate when a correctly signed licence names a device code that, once normalised,
 * differs from this device's id. It carries the code as written in the payload, and activate
 * formats that code for the error message.
 */
package app.billing;

import java.util.Objects;

import app.common.NumberRepository;

public final class WrongDeviceLicence extends NumberRepository {
    public final String deviceCode;

    public WrongDeviceLicence(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WrongDeviceLicence)) {
            return false;
        }
        if (!Objects.equals(this.deviceCode, ((WrongDeviceLicence) obj).deviceCode)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.deviceCode.hashCode();
    }

    public final String toString() {
        return "WrongDevice(deviceCode=" + this.deviceCode + ")";
    }
}
