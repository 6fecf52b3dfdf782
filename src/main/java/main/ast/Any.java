/*
 * Represents the regex wildcard "." as a leaf of the syntax tree. It has no children, so most
 * tree-rewriting methods return a fresh copy with the same node_id. The index-based replace and
 * get methods instead take part in a pre-order count held in the Pair they receive. Matching is
 * encoded as consuming exactly one input character, and the automaton builders produce a two-state
 * machine with one wildcard transition. Alphabet and token extraction each return one randomly
 * chosen character.
 */
package main.ast;

import com.microsoft.z3.Context;
import com.microsoft.z3.Solver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import main.automata.ENFA;
import main.automata.EState;
import main.automata.NFA;
import main.automata.State;
import main.util.Pair;

public class Any extends Node {
    private static final boolean debug_mode = false;
    /**
     * Identifier assigned by initNodeIDs. Violation sets and coloring sets refer to nodes by it,
     * and deepCopy carries it over.
     */
    private int node_id;
    /**
     * Static, so every Any reports the same weight of 0.
     */
    private static int weight = 0;

    public Any(int node_id) {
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
        // A leaf holds no holes, so nothing is replaced whatever idx is.
        return this.deepCopy();
    }

    @Override
    public Node replace(int idx, Node r) {
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return replace(p, r);
    }


    @Override
    public Node replace(Node from, Node to) {
        // Compares class simple names, so this node matches any from of class Any regardless of
        // node_id.
        if (this.getClass().getSimpleName().equals(from.getClass().getSimpleName())) {
            return to.deepCopy();
        } else {
            return this.deepCopy();
        }
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds) {
        return this.deepCopy();
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds, boolean optim) {
        return this.deepCopy();
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value) {
        // idx holds the target ordinal as key and a running counter as value, shared across the
        // whole traversal. Each node whose class name is in targets consumes one count. With
        // targets {Any} and idx (1,0), the first Any sees 0 and is kept, and the second sees 1 and
        // becomes a copy of value.
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            // The counter is advanced before the comparison, so nodes visited later see the
            // updated count even when this one is replaced.
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                return value.deepCopy();
            } else {
                return this.deepCopy();
            }
        } else {
            return this.deepCopy();
        }
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value, boolean optim) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                // With optim false, a hit yields null instead of the replacement, and containers
                // such as Atomic pass that null upward.
                if (!optim) {
                    return null;
                }
                return value.deepCopy();
            } else {
                return this.deepCopy();
            }
        } else {
            return this.deepCopy();
        }
    }

    @Override
    public Node replaceBasedGet(Pair<Integer, Integer> idx, Set<String> targets) {
        String class_name = this.getClass().getSimpleName();
        // Only the node whose ordinal matches returns a copy of itself. Non-targets and
        // non-matching targets both yield null.
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                return this.deepCopy();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public Node optim_replace(Pair<Integer, Integer> idx, Node r) {
        return this.deepCopy();
    }

    @Override
    public Node replaceViolateNodeWithHole(Set<Integer> violateID) {
        if (violateID.contains(this.node_id)) {
            return new Hole();
        } else {
            return this.deepCopy();
        }
    }

    @Override
    public Node optim_replace(int idx, Node r) {
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return optim_replace(p, r);
    }

    @Override
    public Node get(Pair<Integer, Integer> idx, Set<String> targets, boolean skip) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                // skip suppresses the hit: the counter still advances but null is returned.
                if (!skip) {
                    return this.deepCopy();
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public Node get(Pair<Integer, Integer> idx, Set<String> targets) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                return this.deepCopy();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public Pair<Node, Node> computeApproximations() {
        // Both halves of the pair are new Any nodes with id 0, not this node's id.
        return new Pair<>(new Any(0), new Any(0));
    }

    @Override
    public void buildEpsilonCaptures(Set<Integer> epsilonCaptures) {}

    @Override
    public Node replaceAll(Node r) {
        return this.deepCopy();
    }

    @Override
    public int count(Set<String> targets) {
        if (targets.contains(this.getClass().getSimpleName())) {
            return 1;
        } else {
            return 0;
        }
    }


    @Override
    public Node removeLookarounds() {
        return this.deepCopy();
    }

    @Override
    public Node narrowDown(Pair<Integer, Boolean> flag) {
        return this.deepCopy();
    }

    @Override
    public Node removeOptimCapture() {
        return this.deepCopy();
    }

    @Override
    public Node getInsideOptim(Pair<Integer, Boolean> flag) {
        // When flag's value is true the node itself is returned; otherwise a leaf has nothing
        // further to search.
        if (flag.getValue()) {
            return this.deepCopy();
        }
        else {
            return null;
        }
    }

    @Override
    public Node flatSeq() {
        return this.deepCopy();
    }

    @Override
    public Set<String> extractSigma() {
        Set<String> S = new HashSet<>();
        Random r = new Random();
        // 97 plus a value in 0..25 gives a lowercase ASCII letter from 'a' to 'z', drawn anew on
        // each call, so results can differ between calls.
        char c = (char) (97 + r.nextInt(26));
        S.add(String.valueOf(c));
        return S;
    }

    @Override
    public Node beforeEncodingChoiceOptimize() {
        return this.deepCopy();
    }

    @Override
    public Node removeRedundant() {
        return this.deepCopy();
    }

    @Override
    public boolean isRedundant() {
        return false;
    }


    @Override
    public int computeDistance(Node base) {
        // Two wildcards are identical. Otherwise both trees count in full, e.g. this node's size 1
        // plus a base of size 3 gives 4.
        if (base instanceof Any) {
            return 0;
        } else {
            return this.treeSize() + base.treeSize();
        }
    }

    @Override
    public int treeSize() {
        return 1;
    }

    @Override
    public int treeChangeSize(Node after) {
        // Any change to a non-Any node counts as one changed node.
        if (after instanceof Any) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public MatchingResult encode(String w, int p, Map<Integer, String> capture_context, Solver solver, Context ctx) {
        MatchingResult result = new MatchingResult();
        // Consumes exactly one character. With w "ab", p 1 succeeds at position 2, while p 2 is at
        // the end and records a failure with position -1.
        if  (p < w.length()) {
            result.addSucceed(p + 1, capture_context, solver, ctx);
        } else {
            result.addFailure(-1, null, solver, ctx);
        }
        return result;
    }

    @Override
    public MatchingResultTypeA encodeTypeA(String w, int p, Map<Integer, String> capture_context, Context ctx) throws Exception {
        MatchingResultTypeA result = new MatchingResultTypeA();
        if  (p < w.length()) {
            // Same one-character rule as encode, but each outcome is guarded by the constant true
            // formula instead of going through a Solver.
            result.addSucceed(p + 1, capture_context, ctx.mkTrue(), ctx);
        } else {
            result.addFailure(-1, null, ctx.mkTrue(), ctx);
        }
        return result;
    }

    @Override
    public Output parse(InputManager im) {
        return null;
    }


    @Override
    public NFA toNFA() {
        // State 0 is the non-accepting start and state 1 the accepting end; the single edge on
        // NFA.any lets one symbol of any kind move between them.
        ArrayList<State> Q = new ArrayList<>();
        int q0 = 0;
        Set<Integer> F = new HashSet<>();
        Q.add(new State(false));
        Q.add(new State(true));
        Q.get(0).addTransition(1, NFA.any);
        F.add(1);
        return new NFA(Q, q0, F);
    }

    @Override
    public ENFA toENFA() {
        List<EState> Q = new ArrayList<>();
        int q0 = 0, qn = 1;
        // Only the start state carries node_id; qn gives ENFA the index of the final state.
        Q.add(new EState(false, node_id));
        Q.add(new EState(true));
        Q.get(0).addTransition(1, ENFA.any);
        return new ENFA(Q, q0, qn);
    }

    @Override
    public Set<String> computeTokens() {
        Random rand = new Random();
        // nextInt(127) yields 0..126, so the loop rejects only the control codes below 32.
        int v = rand.nextInt(127);
        // draw until a printable ASCII character comes up
        while (!(32 <= v && v <= 126)) {
            v = rand.nextInt(127);
        }
        String s = "" + ((char) v);
        Set<String> S = new HashSet<>();
        S.add(s);
        return S;
    }

    @Override
    protected int _computeMinimumTokenSize(Map<Integer, Integer> capture_information) {
        // A wildcard always consumes one input character.
        return 1;
    }

    @Override
    public void initNodeIDs(Pair<Integer, Integer> p) {
        // p's value is the next free id: this node takes it and leaves the following one for the
        // next node visited.
        node_id = p.getValue();
        p.setValue(node_id + 1);
    }

    @Override
    public Node replaceRedundantCaptures(Set<Integer> redundantCaptureIDs) {
        return this.deepCopy();
    }

    @Override
    public Node removeStarInLookaround(boolean inLookaround) {
        return this.deepCopy();
    }

    @Override
    public Node removeBackreferenceInLookaround(boolean inLookaround) {
        return this.deepCopy();
    }

    @Override
    public boolean violateRWS1UCondition2(boolean inLookaround) {
        return false;
    }

    @Override
    public Node deepCopy() {
        // Keeps node_id, so a copy is found by the same id in violation and coloring sets.
        return new Any(node_id);
    }

    @Override
    public int getUnique_id() {
        return node_id;
    }

    @Override
    public String toStringWithColoring(Set<Integer> nodeIDs, int color, boolean flag) {
        // A true flag means an enclosing node has already applied the color, so no nested escape
        // is emitted. Otherwise a selected node is wrapped in an ANSI color escape followed by a
        // reset.
        if (!flag && nodeIDs.contains(node_id)) {
            return "\033[" + color + "m" + toString() + "\033[00m";
        } else {
            return toString();
        }
    }

    @Override
    public String toString() {
        return ".";
    }

    @Override
    public String toEditDistanceString() {
        return ".";
    }

    @Override
    public String toTreeString() {
        // For example, a node with id 7 prints as "<7> .".
        return "<" + node_id + "> .";
    }
}
