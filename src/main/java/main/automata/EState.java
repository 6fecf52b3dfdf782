package main.automata;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * One automaton state: an accept flag, a node ID (-1 when absent) and a map from label to target
 * state indices.
 */
public class EState {
    private boolean accept;                         // whether or not this state is  accepting state
    private HashMap<String, HashSet<Integer>> transition; // label -> IDs of the next states
    private int node_id;

    public EState(boolean accept) {
        this.accept = accept;
        this.node_id = -1;
        transition = new HashMap<>();
    }

    public EState(boolean accept, int node_id) {
        this.accept = accept;
        this.node_id = node_id;
        transition = new HashMap<>();
    }

    /**
     * The given map is kept, not copied, so later changes to it show up here.
     */
    public EState(boolean accept, HashMap<String, HashSet<Integer>> transition) {
        this.accept = accept;
        this.node_id = -1;
        this.transition = transition;
    }

    public EState(boolean accept, int node_id, HashMap<String, HashSet<Integer>> transition) {
        this.accept = accept;
        this.transition = transition;
        this.node_id = node_id;
    }
    // adds transition that goes to dst through label
    public void addTransition(int dst, String label) {
        if (!transition.containsKey(label)) {
            transition.put(label, new HashSet<>());
        }

        // Adding a target that is already present has no effect.
        transition.get(label).add(dst);
    }

    // switch this state to be accepting state
    public void setAccept(boolean accept) {
        this.accept = accept;
    }

    public boolean getAccept() {
        return accept;
    }

    public int getNode_id() { return node_id; }

    /**
     * The copy gets its own sets but node_id -1, because this constructor takes none.
     */
    public EState deepCopy() {
        HashMap<String, HashSet<Integer>> T = new HashMap<>();
        for (String b : transition.keySet()) {
            HashSet<Integer> S = new HashSet<>();
            if (transition.get(b) != null) {
                for (int i : transition.get(b)) {
                    S.add(i);
                }
            }
            T.put(b, S);
        }

        return new EState(accept, T);
    }

    /**
     * Returns the live map, so changes to it go straight into this state.
     */
    public HashMap<String, HashSet<Integer>> get() {
        return transition;
    }

    public void remove(String l) {
        transition.remove(l);
    }

    /**
     * Always returns a new set, never null. For ENFA.any it is the union of the targets under every
     * label. For any other label it is that label's targets plus the ENFA.any targets, except for
     * ENFA.epsilon. Both tests compare references, so callers pass ENFA.any and ENFA.epsilon.
     */
    public HashSet<Integer> get(String label) {
        if (label==ENFA.any) {
            HashSet<Integer> S = new HashSet<>();

            for (String b : transition.keySet()) {
                for (int i : transition.get(b)) {
                    S.add(i);
                }
            }

            return S;
        }

        HashSet<Integer> S = new HashSet<>();
        if (transition.get(label) != null)
            for (int i : transition.get(label)) S.add(i);
        
        if (label != ENFA.epsilon && transition.get(ENFA.any) != null)
            for (int i : transition.get(ENFA.any)) S.add(i);

        return S;
    }

    /**
     * This is a live view of the map's keys.
     */
    public Set<String> getLabels() { return transition.keySet(); }

    /**
     * Adds base to every target. The map is replaced, so a map obtained earlier from get() or
     * passed in no longer tracks this state.
     */
    public void updateStates(int base) {
        HashMap<String, HashSet<Integer>> new_transition = new HashMap<>();

        for (String s : transition.keySet()) {
            HashSet<Integer> new_edges = new HashSet<>();

            for (int dst : transition.get(s)) {
                new_edges.add(base+dst);
            }

            new_transition.put(s, new_edges);
        }

        this.transition = new_transition;
    }

    public boolean isAcceptingState() {
        return accept;
    }
}
