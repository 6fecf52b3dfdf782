/*
 * Holds a pair of string sets, P and N, either as new empty sets or as the caller's own set
 * objects.
 */
package main.util;

import java.util.HashSet;
import java.util.Set;

public class PosNegSet {
    public Set<String> P;
    public Set<String> N;

    public PosNegSet(){
        P = new HashSet<>();
        N = new HashSet<>();
    }

    public PosNegSet(Set<String> P, Set<String> N){
        this.P = P;
        this.N = N;
    }
}
