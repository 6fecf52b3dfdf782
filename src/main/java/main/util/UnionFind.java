/*
 * Tracks disjoint sets of 0..n-1 in a parent array whose roots point to themselves; unite hangs
 * a's root under b's root.
 */
package main.util;

/**
 * Disjoint sets over 0..n-1.
 */
public class UnionFind {
    private final int[] parent;

    public UnionFind(int n) {
        parent = new int[n];
        for (int i = 0; i < n; i++) {
            parent[i] = i;
        }
    }

    public int find(int a) {
        while (parent[a] != a) {
            // Path halving: each visited node is relinked to its grandparent, which shortens later
            // finds.
            parent[a] = parent[parent[a]];
            a = parent[a];
        }
        return a;
    }

    public void unite(int a, int b) {
        parent[find(a)] = find(b);
    }
}
