/*
 * Wraps a Go-side TCP measurement result, named by a refnum, whose duration, rtt, bit totals and
 * retransmission percentage are read through native calls, with print() also native. As with the
 * other bound types, loading it runs CalsaNo's initializer and each constructor registers the
 * instance with Seq.
 */
package CalsaNo;

import go.Seq;

import java.util.Arrays;

// TcpResult is a Java handle for a Go-side object.
public final class TcpResult implements Seq.Proxy {
    static { CalsaNo.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    public TcpResult(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public TcpResult() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    public native int duration();
    public native long recvTotalBit();
    public native double retransPercents();
    public native int rtt();
    public native long sendTotalBit();
    public native void print();
    
    private static native int __New();
    
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof TcpResult)) {
            return false;
        }
        // No state is compared, so any two TcpResult objects are equal whatever their refnum.
        return true;
    }
    
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }
    
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("TcpResult").append("{");
        return b.append("}").toString();
    }
}
