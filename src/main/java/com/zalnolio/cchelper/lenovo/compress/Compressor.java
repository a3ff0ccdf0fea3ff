package com.zalnolio.cchelper.lenovo.compress;

/**
 * Implementations return true only when src was written into dest.
 */
public abstract class Compressor {
    /**
     * compress a single file into dest
     * @param src  the src file path for compressing
     * @param dest the dest compressed path
     */
    public abstract boolean compress(String src, String dest);
}
