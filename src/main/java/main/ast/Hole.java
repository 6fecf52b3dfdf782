/*
 * Models an unfilled spot in a partial regex tree and acts as the leaf case of the tree walks.
 * Index-based replace and lookup calls advance the shared Pair counter at each hole and act when
 * the counter equals the key. initHoleIndex numbers holes in walk order, and -1 means unnumbered.
 * When matching, a hole consumes one character and adds both a success and a failure branch tagged
 * with its index. For approximation it stands for any string (over) or none (under).
 */
package main.ast;

import com.microsoft.z3.Context;
import com.microsoft.z3.Solver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import main.automata.ENFA;
import main.automata.EState;
import main.automata.NFA;
import main.util.Pair;

public class Hole extends Node {
    /**
     * Shared by all holes and never assigned here, so getWeight returns 0.
     */
    private static int weight = 0;
    /**
     * Stays -1 until set. It labels encode branches, ENFA transitions and printing.
     */
    private int index;

    public Hole() {
        this.index = -1;
    }

    public Hole(int index) {
        this.index = index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public int getHoleNum() {
        return 1;
    }

    @Override
    public Node replace(Pair<Integer, Integer> p, Node r) {
        // Every hole counts here, whatever its kind. With key 1, the first hole sees 0 and returns
        // a copy of itself; the second sees 1 and returns r.
        int target_idx = p.getKey();
        int cur_idx = p.getValue();
        p.setValue(cur_idx + 1);
        if (cur_idx == target_idx) {
            return r.deepCopy();
        }
        return this.deepCopy();
    }

    @Override
    public Node replace(int idx, Node r) {
        // Fresh counter from 0, so idx selects the idx-th hole in walk order.
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return replace(p, r);
    }


    @Override
    public Node replace(Node from, Node to) {
        // Any Hole passed as from matches, whatever its index.
        if (this.getClass().getSimpleName().equals(from.getClass().getSimpleName()))
            return to.deepCopy();
        return this.deepCopy();
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds) {
        // The counter advances before the check. Inside a lookaround only Any, Char, Sequence,
        // Empty or Failure may fill the hole, and any other value returns null; outside one, any
        // value is copied in.
        int target_idx = idx.getKey();
        int cur_idx = idx.getValue();
        idx.setValue(cur_idx + 1);
        if (cur_idx == target_idx) {
            if (inLookarounds) {
                if (value instanceof Any || value instanceof Char || value instanceof Sequence || value instanceof Empty || value instanceof Failure)
                    return value.deepCopy();
                else
                    return null;
            }
            else
                return value.deepCopy();
        }
        return this.deepCopy();
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds, boolean optim) {
        int target_idx = idx.getKey();
        int cur_idx = idx.getValue();
        idx.setValue(cur_idx + 1);
        if (cur_idx == target_idx) {
            // A hit with optim false returns null before the kind check.
            if (!optim)
                return null;
            if (inLookarounds) {
                if (value instanceof Any || value instanceof Char || value instanceof Sequence || value instanceof Empty || value instanceof Failure)
                    return value.deepCopy();
                else
                    return null;
            }
            else
                return value.deepCopy();
        }
        return this.deepCopy();
    }

    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value) {
        String class_name = this.getClass().getSimpleName();
        // Counted only when Hole is among targets; otherwise this hole is skipped without
        // advancing the counter.
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                return value.deepCopy();
            }
        }

        return this.deepCopy();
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

        return this.deepCopy();
    }

    public Node replaceBasedGet(Pair<Integer, Integer> idx, Set<String> targets) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                return this.deepCopy();
            }
        }
        // Not the target yields null, which callers must handle.
        return null;
    }

    @Override
    public Node optim_replace(Pair<Integer, Integer> p, Node r) {
        // Same counting and replacement as replace with a Pair.
        int target_idx = p.getKey();
        int cur_idx = p.getValue();
        p.setValue(cur_idx + 1);
        if (cur_idx == target_idx) {
            return r.deepCopy();
        }
        return this.deepCopy();
    }

    @Override
    public Node optim_replace(int idx, Node r) {
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return optim_replace(p, r);
    }

    @Override
    public Node replaceViolateNodeWithHole(Set<Integer> violateID) {
        // A hole has no node id (getUnique_id is -1), so it is never replaced.
        return this.deepCopy();
    }

    /**
     * Holds no captures, so nothing is added.
     */
    @Override
    public void buildEpsilonCaptures(Set<Integer> epsilonCaptures) {}

    @Override
    public Node replaceAll(Node r) {
        // Every hole becomes a copy of r, whatever its index.
        return r.deepCopy();
    }

    @Override
    public Node get(Pair<Integer, Integer> idx, Set<String> targets, boolean skip) {
        String class_name = this.getClass().getSimpleName();

        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                // With skip set, the counter still advances but nothing is returned.
                if (!skip) {
                    return this.deepCopy();
                }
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
                return this.deepCopy();
            }
        }

        return null;
    }

    @Override
    public Pair<Node, Node> computeApproximations() {
        // The over-approximation matches any string; the under-approximation matches nothing.
        Node over_approximation = new NonCapturingGroup(0, new Star(0, new Any(0)));
        Node under_approximation = new Failure();
        return new Pair<Node, Node>(over_approximation, under_approximation);
    }

    public int count(Set<String> targets) {
        // Counts as one only when its class is among targets.
        if (targets.contains(this.getClass().getSimpleName()))
            return 1;

        return 0;
    }

    @Override
    public void initHoleIndex(Pair<Integer, Integer> p) {
        // Takes the current counter and bumps it; a counter of 2 gives index 2 and leaves 3.
        this.index = p.getValue();
        p.setValue(this.index + 1);
    }

    @Override
    public Node removeLookarounds() {
        // A hole holds no lookaround, so it is copied as it is.
        return this.deepCopy();
    }

    @Override
    public Node narrowDown(Pair<Integer, Boolean> flag) {
        return this.deepCopy();
    }

    @Override
    public Node getInsideOptim(Pair<Integer, Boolean> flag) {
        if (flag.getValue())
            return this.deepCopy();
        return null;
    }

    @Override
    public Node flatSeq() {
        return this.deepCopy();
    }

    @Override
    public Node removeOptimCapture() {
        return this.deepCopy();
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
        // A hole is never reported as redundant.
        return false;
    }

    @Override
    public int computeDistance(Node base) {
        // Two holes are distance 0. Against a tree of size 3 the distance is 1 + 3 = 4.
        if (base instanceof Hole) {
            return 0;
        }
        return this.treeSize() + base.treeSize();
    }

    @Override
    public int treeSize() {
        return 1;
    }

    @Override
    public int treeChangeSize(Node after) {
        // Turning a hole into any non-hole costs its size of 1.
        if (after instanceof Hole) {
            return 0;
        }
        return this.treeSize();
    }

    @Override
    public MatchingResult encode(String w, int p, Map<Integer, String> capture_context, Solver solver, Context ctx) {
        MatchingResult result = new MatchingResult();
        // Only when a character remains. With w="ab" and p=1, it adds a success at 2 and a failure
        // at -1, both tagged with this index and 'b'. At the end of input the result has no
        // branches at all.
        if (p < w.length()) {
            result.addSucceed(p + 1, capture_context, solver, ctx, this.index, w.charAt(p), false);
            result.addFailure(-1, null, solver, ctx, this.index, w.charAt(p), true);
        }
        return result;
    }

    @Override
    public MatchingResultTypeA encodeTypeA(String w, int p, Map<Integer, String> capture_context, Context ctx) throws Exception {
        MatchingResultTypeA result = new MatchingResultTypeA();
        // Same one-character success and failure pair as encode, without a solver.
        if (p < w.length()) {
            result.addSucceed(p + 1, capture_context, ctx, this.index, w.charAt(p), false);
            result.addFailure(-1, null, ctx, this.index, w.charAt(p), true);
        }
        return result;
    }

    @Override
    public Output parse(InputManager im) {
        return null;
    }

    public NFA toNFA() {
        assert false;
        return null;
    }

    @Override
    public ENFA toENFA() {
        List<EState> Q = new ArrayList<>();
        int q0 = 0;
        int qn = 1;
        // Two states joined by one transition labelled with the hole symbol and index, so index 2
        // gives "□2".
        Q.add(new EState(false));
        Q.add(new EState(true));
        Q.get(q0).addTransition(qn, "□" + this.index);
        return new ENFA(Q, q0, qn);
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
        // The copy keeps the index, so numbered holes stay numbered.
        return new Hole(index);
    }

    @Override
    public int getUnique_id() {
        // Holes carry no node id.
        return -1;
    }

    @Override
    public String toString() {
        // An unnumbered hole prints as a bare □; a numbered one prints as [hole:n].
        if (this.index == -1)
            return "□";
        return "[hole:" + this.index + "]";
    }

    @Override
    public String toEditDistanceString() {
        // Ignores the index, so any two holes give the same edit-distance string.
        return "□";
    }

    public String toTreeString() {
        // Same format as toString.
        if (this.index == -1)
            return "□";
        return "[hole:" + this.index + "]";
    }

}
