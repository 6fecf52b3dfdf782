/*
 * Base type of the regular-expression syntax tree, giving default results that concrete node types
 * override: copying, index-based replacement and lookup, numbering, printing, automaton conversion
 * and Z3 constraint encoding. Many operations come in pairs, where the int-index overload wraps
 * the index in a fresh Pair whose value starts at 0 and forwards to the Pair overload. Subclasses
 * walk the tree with that one Pair, using its key as the target position and its value as a
 * running counter shared across the whole traversal. removeUselessBackreferences is the one
 * transformation fully defined here, built from extractCBInfor and replaceRedundantCaptures.
 */
package main.ast;

import com.microsoft.z3.Context;
import com.microsoft.z3.Solver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import main.automata.ENFA;
import main.automata.NFA;
import main.util.Pair;

public class Node {
    public Node deepCopy() {
        System.out.println("WARNING");
        return null;
    }
    public Output parse(InputManager in) {
        System.out.println("WARNING");
        return null;
    }

    public boolean hasRealWorldExtensions() { return false; }

    /**
     * Size of a single node. Containers add their own 1 to their child's size, as
     * NonCapturingGroup does.
     */
    public int getASTSize() { return 1; }

    public int getWeight() { return -1; }

    public int getHoleNum() { return -1; }

    public Node replace(Pair<Integer, Integer> idx, Node r) { return null; }
    /**
     * Wraps idx as (idx, 0). The key is the target position and the value is a counter that the
     * traversal advances as it passes counted nodes, so each call needs a fresh Pair.
     */
    public Node replace(int idx, Node r) {
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return replace(p, r);
    }

    /**
     * Calling from here fixes inLookarounds to false, so a walk started at the root begins outside
     * any lookaround.
     */
    public Node replaceHoleWithRestriction(int idx, Node value) {
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return replaceHoleWithRestriction(p, value, false);

    }

    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds) {return null;}

    /**
     * inLookarounds is fixed to false and the counter starts at 0, while optim is passed through
     * unchanged.
     */
    public Node replaceHoleWithRestriction(int idx, Node value, boolean optim) {
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return replaceHoleWithRestriction(p, value, false, optim);

    }

    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds, boolean optim) {return null;}

    /**
     * Targets are simple class names such as "NonCapturingGroup". Only nodes whose class name is
     * in the set advance the counter, so idx selects the idx-th such node in traversal order,
     * counting from 0.
     */
    public Node replace(int idx, Set<String> targets, Node value) {
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return replace(p, targets, value);
    }
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value) { return null; }


    public Node replace(int idx, Set<String> targets, Node value, boolean optim) {
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return replace(p, targets, value, false);
    }

    /**
     * Uses the same counting as replace, but returns a copy of the matched node rather than a
     * rebuilt tree.
     */
    public Node replaceBasedGet(int idx, Set<String> targets) {
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return replaceBasedGet(p, targets);
    }
    public Node replaceBasedGet(Pair<Integer, Integer> idx, Set<String> targets) { return null; }

    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value, boolean optim) { return null; }

    public Node replaceViolateNodeWithHole(Set<Integer> violateID) {
        assert false;
        return null;
    }

    public Node get(Pair<Integer, Integer> idx, Set<String> targets, boolean skip) {
        assert false;
        return null;
    }

    /**
     * When skip is true, a matching node still advances the counter but is not returned, so the
     * search continues inside it.
     */
    public Node get(int idx, Set<String> targets, boolean skip) {
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return get(p, targets, skip);
    }

    public Node get(Pair<Integer, Integer> idx, Set<String> targets) {
        assert false;
        return null;
    }


    public Node get(int idx, Set<String> targets) {
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return get(p, targets);
    }

    public Node optim_replace(Pair<Integer, Integer> idx, Node r) { return null; }
    public Node optim_replace(int idx, Node r) {
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return optim_replace(p, r);
    }

    public void buildEpsilonCaptures(Set<Integer> epsilonCaptures) { assert false; }

    public Node replaceAll(Node r) { return null; }
    public Node replace(Node from, Node to) { return null; }

    public Node narrowDown(Pair<Integer, Boolean> flag) { return null; }

    public Node removeOptimCapture() { return null; }

    public Node getInsideOptim(Pair<Integer, Boolean> flag) { return null; }

    public Node flatSeq() { return null; }

    public int count(Set<String> S) {
        assert false;
        return -1;
    }

    /**
     * Hole numbering starts the counter at 0.
     */
    public void initHoleIndex() {
        Pair<Integer, Integer> p = new Pair<>(0, 0);
        initHoleIndex(p);
    }

    public void initHoleIndex(Pair<Integer, Integer> p) {}

    /**
     * Capture numbering starts the counter at 1, unlike hole and node-ID numbering, which start at
     * 0.
     */
    public void initCaptureIndex() {
        Pair<Integer, Integer> p = new Pair<>(1, 1);
        initCaptureIndex(p);
    }

    public void initCaptureIndex(Pair<Integer, Integer> p) {}

    public String toStringWithColoring(Set<Integer> nodeIDs, int color) {
        // Starts with flag false, meaning no colour is open. The first node whose ID is in nodeIDs
        // opens the colour, and its descendants inherit it through the flag.
        return toStringWithColoring(nodeIDs, color, false);
    }

    public String toStringWithColoring(Set<Integer> nodeIDs, int color, boolean flag) {
        return null;
    }

    public Node removeLookarounds() {
        assert false;
        return null;
    }

    /**
     * Empty by default. NonCapturingGroup returns its child's set instead.
     */
    public Set<String> extractSigma() {
        return new HashSet<>();
    }

    public Node beforeEncodingChoiceOptimize() {
        assert false;
        return null;
    }

    public Node removeRedundant() {
        return null;
    }

    public boolean isRedundant() {
        assert false;
        return false;
    }

    public int computeDistance(Node base) {
        assert false;
        return -1;
    }

    public int treeSize() {
        assert false;
        return -1;
    }

    public int treeChangeSize(Node after) {
        assert false;
        return -1;
    }

    public MatchingResult encode(String w,
                                 int p,
                                 Map<Integer, String> capture_context,
                                 Solver solver,
                                 Context ctx) throws Exception {
        assert false;
        return null;
    }

    public MatchingResultTypeA encodeTypeA(String w,
                                           int p,
                                           Map<Integer, String> capture_context,
                                           Context ctx) throws Exception {
        assert false;
        return null;
    } 

    public NFA toNFA() {
        System.out.println("WARNING");
        return null;
    }

    public ENFA toENFA() {
        assert false;
        return null;
    }

    public Pair<Node, Node> computeApproximations() {
        assert false;
        return null;
    }

    /**
     * Only capture IDs with no matching backreference ID are passed on. For example, entries
     * {"c1","c2","b1"} give cS {1,2}, bS {1} and the redundant set {2}. With no entries, the same
     * instance is returned, not a copy.
     */
    public Node removeUselessBackreferences() {
        Set<String> infor = extractCBInfor();
        if (infor.isEmpty()) {
            return this;
        }
        Set<Integer> S = new HashSet<>();
        Set<Integer> cS = new HashSet<>();
        Set<Integer> bS = new HashSet<>();
        // entries are "c<id>" for capturing groups and "b<id>" for backreferences
        for (String s : infor) {
            // substring(1) drops the one-letter tag. A remainder that is not numeric makes
            // parseInt throw NumberFormatException.
            int v = Integer.parseInt(s.substring(1));
            if (s.startsWith("c")) {
                cS.add(v);
            } else if (s.startsWith("b")) {
                bS.add(v);
            } else {
                // Any other tag stops execution only when assertions are enabled; otherwise the
                // entry is simply ignored.
                assert false;
            }
        }
        // captures that no backreference refers to are redundant
        for (int i : cS) {
            if (!bS.contains(i)) {
                S.add(i);
            }
        }
        return replaceRedundantCaptures(S);
    }

    public Set<String> extractCBInfor() {
        return new HashSet<>();
    }

    public Node replaceRedundantCaptures(Set<Integer> redundantCaptureIDs) {
        assert false;
        return null;
    }

    public Set<String> computeTokens() {
        return new HashSet<>();
    }

    public int computeMinimumTokenSize() {
        // Each top-level call starts with a fresh, empty Integer-keyed map, which is handed down
        // through the recursive _computeMinimumTokenSize walk.
        Map<Integer, Integer> mp = new HashMap<>();
        return _computeMinimumTokenSize(mp);
    }

    protected int _computeMinimumTokenSize(Map<Integer, Integer> capture_information) {
        return 0;
    }

    public void initNodeIDs(Pair<Integer, Integer> p) { }

    /**
     * Node IDs are assigned in pre-order from 0: each node takes the counter's value and
     * increments it before its children are visited.
     */
    public void initNodeIDs() {
        Pair<Integer, Integer> p = new Pair<>(0, 0);
        initNodeIDs(p);
    }

    public Node removeStarInLookaround() {
        // Calling from the root starts the walk outside any lookaround. The two wrappers below
        // follow the same rule.
        return removeStarInLookaround(false);
    }

    public Node removeStarInLookaround(boolean inLookaround) {
        assert false;
        return null;
    }

    public Node removeBackreferenceInLookaround() {
        return removeBackreferenceInLookaround(false);
    }

    public Node removeBackreferenceInLookaround(boolean inLookaround) {
        assert false;
        return null;
    }

    public boolean violateRWS1UCondition2() {
        return violateRWS1UCondition2(false);
    }

    public boolean violateRWS1UCondition2(boolean inLookaround) {
        assert false;
        return false;
    }

    public String toString() {
        System.err.println("WARNING");
        return "Node";
    }

    public String toEditDistanceString() {
        System.err.println("WARNING");
        return "Node";
    }

    public String toTreeString() {
        assert false;
        return null;
    }

    public int getUnique_id() {
        System.out.println("WARNING");
        return -1;
    }

    /**
     * The node under the plain and capturing groups around e, so (?:(a*)) gives a*.
     */
    static Node ungroup(Node e) {
        // Peels off one wrapper per pass, so any mix or depth of the two group kinds is removed. A
        // null e fails both instanceof tests and is returned as is.
        while (e instanceof NonCapturingGroup || e instanceof CapturingGroup)
            e = (e instanceof NonCapturingGroup) ? ((NonCapturingGroup) e).getE() : ((CapturingGroup) e).getE();
        return e;
    }
}
