/*
 * Reports heap figures from the Java runtime: maximum heap in bytes or megabytes, and free bytes
 * as that maximum minus memory the runtime now holds.
 */
package com.cylenix.utils.jvm;

public class JVM {


    /**
     * Double divisor keeps fractions: 524288 bytes give 0.5.
     */
    public final static double BYTES_IN_MB=1024 * 1024;

    public  static final class HeapMemory{
        public static double getMegabytesFree() {
            return getFreeBytes() / BYTES_IN_MB;
        }

        public static long getFreeBytes(){
            Runtime rt = Runtime.getRuntime();

            long bytesUsed = rt.totalMemory();
            return getHeapBytes() - bytesUsed;
        }

        public static long getHeapBytes(){
            Runtime rt = Runtime.getRuntime();

            return rt.maxMemory();
        }

        public static double  getHeapMegabytes() {
            return getHeapBytes() / BYTES_IN_MB ;
        }
    }
}
