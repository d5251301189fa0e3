/*
 * Wraps a Go-side object, named by an integer refnum, whose rx, tx and timestamp counters are read
 * through native getters. Loading the class runs the package initializer first, and both
 * constructors register the instance with Seq under its refnum.
 */
package CalsaNo;

import go.Seq;

import java.util.Arrays;

// BandwidthInfo is a Java handle for a Go-side object.
public final class BandwidthInfo implements Seq.Proxy {
    static { CalsaNo.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    public BandwidthInfo(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public BandwidthInfo() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    public native long getRx();
    public native long getTimestamp();
    public native long getTx();
    
    private static native int __New();
    
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof BandwidthInfo)) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        // Hashing an empty array yields 1, so every instance hashes to 1, matching equals, which
        // accepts any BandwidthInfo.
        return Arrays.hashCode(new Object[] {});
    }
    
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("BandwidthInfo").append("{");
        return b.append("}").toString();
    }
}
