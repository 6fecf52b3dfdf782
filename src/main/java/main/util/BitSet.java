package main.util;

import java.util.ArrayList;

/**
 * A set of state numbers. toString lists the members in ascending order, so equal sets print
 * alike.
 */
public class BitSet {
    private final java.util.BitSet bits;

    public BitSet() {
        bits = new java.util.BitSet();
    }

    private BitSet(java.util.BitSet bits) {
        this.bits = bits;
    }

    public BitSet copy() {
        return new BitSet((java.util.BitSet) bits.clone());
    }

    public void add(int i) {
        bits.set(i);
    }

    public void remove(int i) {
        bits.clear(i);
    }

    public ArrayList<Integer> toArrayList() {
        ArrayList<Integer> arr = new ArrayList<>();
        for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
            arr.add(i);
        }
        return arr;
    }

    @Override
    public String toString() {
        return bits.toString();
    }
}
