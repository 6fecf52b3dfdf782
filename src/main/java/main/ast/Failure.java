/*
 * Represents a regex that can match nothing: a leaf AST node with no id and no holes. Rewrites
 * return a fresh copy. The ordinal-based replace and get methods advance the shared counter in
 * `idx` when this class is targeted, exactly as other leaves do, so positions stay aligned across
 * a traversal. Encoding records failure, the NFA has no accepting state, and the ENFA's end state
 * has no incoming edge, so no word reaches acceptance through this node.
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

public class Failure extends Node {
    private final static boolean debug_mode = false;

    /**
     * Static zero weight, shared by every Failure node.
     */
    private static int weight = 0;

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
        // A leaf without holes, so positional replacement has nothing to fill.
        return deepCopy();
    }

    @Override
    public Node replace(int idx, Node r) {
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return replace(p, r);
    }

    @Override
    public Node replace(Node from, Node to) {
        if (this.getClass().getSimpleName().equals(from.getClass().getSimpleName()))
            return to.deepCopy();
        return deepCopy();
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds) { return deepCopy(); }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds, boolean optim) { return deepCopy(); }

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
        // Failure keeps no node id, so a violation set can never name it and it is always copied.
        return deepCopy();
    }

    @Override
    public Node get(Pair<Integer, Integer> idx, Set<String> targets, boolean skip) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);

            // With `skip` set, the counter still advances so later ordinals keep their numbering,
            // but no node is returned even on a hit.
            if (cur_idx == target_idx && !skip) {
                return deepCopy();
            }
        }
        return null;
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
        if (base instanceof Failure)
            return 0;
        // Failure has size 1, so the distance to any other node is that node's size plus one.
        return treeSize() + base.treeSize();
    }

    @Override
    public int treeSize() {
        // Unlike Empty, which counts as 0, this node counts as 1 toward size and change measures.
        return 1;
    }

    @Override
    public int treeChangeSize(Node after) {
        if (after instanceof Failure)
            return 0;
        return treeSize();
    }

    @Override
    public MatchingResult encode(String w, int p, Map<Integer, String> capture_context,
                                 Solver solver, Context ctx) {
        MatchingResult result = new MatchingResult();
        // Failure is recorded with position -1 and no capture map, whatever `p` is, so matching
        // never continues past this node.
        result.addFailure(-1, null, solver, ctx);
        return result;
    }

    @Override
    public MatchingResultTypeA encodeTypeA(String w, int p,
                                           Map<Integer, String> capture_context,
                                           Context ctx) throws Exception {
        MatchingResultTypeA result = new MatchingResultTypeA();
        // The Type A variant records the same failure under a trivially true condition.
        result.addFailure(-1, null, ctx.mkTrue(), ctx);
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

        // Only a non-accepting start state is added and F stays empty, so the automaton accepts no
        // word.
        Q.add(new State(false));
        return new NFA(Q, q0, F);
    }

    @Override
    public ENFA toENFA() {
        List<EState> Q = new ArrayList<>();
        int q0 = 0;
        int qn = 1;

        // Two states with no transition between them give callers separate start and end indices,
        // but the end state is unreachable, so nothing is accepted.
        Q.add(new EState(false));
        Q.add(new EState(true));
        return new ENFA(Q, q0, qn);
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
        // The node holds no per-instance data, so a new instance is a full copy.
        return new Failure();
    }

    @Override
    public String toStringWithColoring(Set<Integer> nodeIDs, final int color, boolean flag) {
        // With no id to look up, colouring is never applied.
        return toString();
    }

    @Override
    public String toString() {
        // Regex text for this node: a lookahead forbids a next character matched by `.`, then `.`
        // must consume one, so no input satisfies it.
        return "(?:(?!.).)";
    }

    @Override
    public String toEditDistanceString() {
        // A fixed marker string that stands for this node when edit distance is computed.
        return "[FAILURE FOR EDIT DISTANCE]";
    }

    @Override
    public String toTreeString() {
        return " \u00D8 ";
    }
}
