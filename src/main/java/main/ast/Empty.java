/*
 * Represents the regex that matches only the empty string: a leaf AST node with no holes or
 * children. Most rewriting methods return a fresh copy. The ordinal-based replace and get methods
 * share a counter inside the `idx` pair with the rest of the tree walk, and they advance it
 * whenever this class is among the targets. Matching succeeds at the same position without
 * consuming input, and both automaton builders produce a single epsilon edge from the start state
 * to an accepting state. `initNodeIDs` gives the node its id, which `replaceViolateNodeWithHole`,
 * colouring and `toTreeString` then read.
 */
package main.ast;

import com.microsoft.z3.Context;
import com.microsoft.z3.Solver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import main.automata.ENFA;
import main.automata.EState;
import main.automata.NFA;
import main.automata.State;
import main.util.Pair;

public class Empty extends Node {
    private final static boolean debug_mode = false;

    /**
     * Id assigned by `initNodeIDs`; `deepCopy` carries it over so copies stay recognisable in
     * violation sets and colouring.
     */
    private int node_id;
    /**
     * Static, so every Empty node reports the same weight.
     */
    private static int weight = 20;

    public Empty(int node_id) {
        this.node_id = node_id;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public int getHoleNum() {
        return 0;
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Node r) {
        // There is no hole to fill in a leaf, so positional replacement leaves the node as it was.
        return deepCopy();
    }

    @Override
    public Node replace(int idx, Node r) {
        // The key holds the target ordinal and the value holds the running counter, which starts
        // at 0.
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return replace(p, r);
    }

    @Override
    public Node replace(Node from, Node to) {
        // Matching is by simple class name, so any Empty matches `from` whatever its node_id.
        if (this.getClass().getSimpleName().equals(from.getClass().getSimpleName()))
            return to.deepCopy();
        return deepCopy();
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds) { return deepCopy(); }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds, boolean optim) { return deepCopy(); }

    /**
     * The key of `idx` is the wanted ordinal and its value is a counter shared across the whole
     * traversal; each visited node whose class name is in `targets` bumps it. Example: with
     * targets {"Empty"} and idx (2,0), the first Empty sees 0 and the second sees 1, so only the
     * third, seeing 2, is swapped for `value`.
     */
    @Override
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);

            if (cur_idx == target_idx) {
                return value.deepCopy();
            }
        }
        return deepCopy();
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value, boolean optim) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);

            if (cur_idx == target_idx) {
                // With `optim` false, a hit yields null instead of the replacement, so the caller
                // receives null at the matched position.
                if (!optim)
                    return null;
                return value.deepCopy();
            }
        }
        return deepCopy();
    }

    @Override
    public Node replaceBasedGet(Pair<Integer, Integer> idx, Set<String> targets) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);

            if (cur_idx == target_idx) {
                return deepCopy();
            }
        }
        // Null means this node was not the requested ordinal, which lets the caller keep searching
        // among siblings.
        return null;
    }

    @Override
    public Node optim_replace(Pair<Integer, Integer> idx, Node r) { return deepCopy(); }

    @Override
    public Node optim_replace(int idx, Node r) {
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return optim_replace(p, r);
    }

    @Override
    public Node replaceViolateNodeWithHole(Set<Integer> violateID) {
        // A node whose id was flagged is swapped for a fresh Hole so a later search can refill
        // that spot.
        if (violateID.contains(node_id)) {
            return new Hole();
        }
        return deepCopy();
    }

    @Override
    public Node get(Pair<Integer, Integer> idx, Set<String> targets) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);

            if (cur_idx == target_idx) {
                return deepCopy();
            }
        }
        return null;
    }

    @Override
    public void buildEpsilonCaptures(Set<Integer> epsilonCaptures) {}

    @Override
    public Node replaceAll(Node r) { return deepCopy(); }

    @Override
    public Pair<Node, Node> computeApproximations() {
        return new Pair<>(deepCopy(), deepCopy());
    }

    @Override
    public int count(Set<String> targets) {
        if (targets.contains(this.getClass().getSimpleName()))
            return 1;
        return 0;
    }

    @Override
    public Node removeLookarounds() { return deepCopy(); }

    @Override
    public Node narrowDown(Pair<Integer, Boolean> flag) { return deepCopy(); }

    @Override
    public Node removeOptimCapture() { return deepCopy(); }

    @Override
    public Node getInsideOptim(Pair<Integer, Boolean> flag) {
        // Returns a copy only when the flag's boolean is set, and null otherwise.
        if (flag.getValue())
            return deepCopy();
        return null;
    }

    @Override
    public Node flatSeq() {
        return deepCopy();
    }

    @Override
    public Node beforeEncodingChoiceOptimize() {
        return deepCopy();
    }

    @Override
    public Node removeRedundant() { return deepCopy(); }

    @Override
    public boolean isRedundant() { return false; }

    @Override
    public int computeDistance(Node base) {
        // Since an Empty node has size 0, the distance to any other kind of node equals that
        // node's size.
        if (base instanceof Empty)
            return 0;
        return treeSize() + base.treeSize();
    }

    @Override
    public int treeSize() {
        // Empty counts as no node at all, so it adds nothing to size or change measures.
        return 0;
    }

    @Override
    public int treeChangeSize(Node after) {
        if (after instanceof Empty)
            return 0;
        return treeSize();
    }

    @Override
    public MatchingResult encode(String w, int p, Map<Integer, String> capture_context,
                                 Solver solver, Context ctx) {
        // Matching the empty word consumes nothing, so success is recorded at the unchanged
        // position `p` with the captures passed in.
        MatchingResult result = new MatchingResult();
        result.addSucceed(p, capture_context, solver, ctx);
        return result;
    }

    @Override
    public MatchingResultTypeA encodeTypeA(String w, int p,
                                           Map<Integer, String> capture_context,
                                           Context ctx) throws Exception {
        MatchingResultTypeA result = new MatchingResultTypeA();
        // The Type A success carries a trivially true condition.
        result.addSucceed(p, capture_context, ctx.mkTrue(), ctx);
        return result;
    }

    @Override
    public Output parse(InputManager im) {
        return null;
    }

    @Override
    public NFA toNFA() {
        ArrayList<State> Q = new ArrayList<>();
        int q0 = 0;
        Set<Integer> F = new HashSet<>();

        // State 0 is the start and state 1 the sole accepting state; the epsilon edge between them
        // makes the empty word the only accepted input.
        Q.add(new State(false));
        Q.add(new State(true));
        Q.get(0).addTransition(1, NFA.epsilon);

        F.add(1);
        return new NFA(Q, q0, F);
    }

    @Override
    public ENFA toENFA() {
        List<EState> Q = new ArrayList<>();
        int q0 = 0;
        int qn = 1;

        // Only the start state carries node_id, tying the fragment back to this AST node.
        Q.add(new EState(false, node_id));
        Q.add(new EState(true));
        // A single epsilon edge from start to end, so the fragment accepts only the empty word.
        Q.get(q0).addTransition(qn, ENFA.epsilon);
        return new ENFA(Q, q0, qn);
    }


    @Override
    public void initNodeIDs(Pair<Integer, Integer> p) {
        // The counter's current value becomes this node's id and is then advanced; for example, a
        // counter at 5 gives id 5 and leaves 6 for the next node.
        this.node_id = p.getValue();
        p.setValue(this.node_id + 1);
    }

    @Override
    public Node replaceRedundantCaptures(Set<Integer> redundantCaptureIDs) { return deepCopy(); }

    @Override
    public Node removeStarInLookaround(boolean inLookaround) { return deepCopy(); }

    @Override
    public Node removeBackreferenceInLookaround(boolean inLookaround) { return deepCopy(); }

    @Override
    public boolean violateRWS1UCondition2(boolean inLookaround) { return false; }

    @Override
    public Node deepCopy() {
        return new Empty(node_id);
    }

    @Override
    public int getUnique_id() {
        return this.node_id;
    }

    @Override
    public String toStringWithColoring(Set<Integer> nodeIDs, final int color, boolean flag) {
        String s = "";
        // The ANSI colour code is emitted only when `flag` is false and the id is selected; since
        // `toString` is empty, highlighted output is just the start and reset codes.
        if (!flag && nodeIDs.contains(this.node_id))
            s += "\033[" + color + "m";

        s += toString();

        if (!flag && nodeIDs.contains(this.node_id))
            s += "\033[00m";

        return s;
    }

    @Override
    public String toString() {
        // An empty string, so placing it inside a larger pattern adds no characters.
        return "";
    }

    @Override
    public String toEditDistanceString() {
        return "";
    }

    @Override
    public String toTreeString() {
        // Shows the id in angle brackets followed by the epsilon symbol.
        return "<" + this.node_id + "> \u03B5 ";
    }
}
