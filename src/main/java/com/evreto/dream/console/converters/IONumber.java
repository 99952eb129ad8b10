/*
 * Holds an I/O number together with a mutable used flag; identity depends only on the number.
 */
package com.evreto.dream.console.converters;

public class IONumber {
    private boolean used;
    private int io;

    public IONumber(int io, boolean used) {
        this.io = io;
        this.used = used;
    }

    /**
     * Only io is compared, so two instances with the same number but different used flags are
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IONumber)
            return io == ((IONumber)obj).io;
        else
            return false;
    }

    /**
     * The hash is the number itself; changing io while the object sits in a hashed collection
     * breaks lookups.
     */
    @Override
    public int hashCode() {
        return io;
    }

    @Override
    public String toString() {
        return String.format("%d", io);
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public int getIo() {
        return io;
    }

    public void setIo(int io) {
        this.io = io;
    }
}
