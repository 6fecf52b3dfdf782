/*
 * Represents a negative lookahead (?!e) in the regex AST, wrapping exactly one child node. Most
 * tree operations rebuild a new NegativeLookahead around the child's result and keep node_id. The
 * hole-filling and optim variants return null whenever the child does. Symbolic encoding runs the
 * child against a translated copy of the solver and then swaps the outcome sets. Child failures
 * become successes at the starting position with the caller's captures. Child successes become
 * failures with p = -1 and no captures, so the lookahead consumes no input. Its ENFA is a single
 * epsilon step, and removeLookarounds replaces it with Empty.
 */
package main.ast;

import com.microsoft.z3.Context;
import com.microsoft.z3.Solver;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;

import main.automata.ENFA;
import main.automata.EState;
import main.automata.NFA;
import main.util.Pair;

public class NegativeLookahead extends Node {


    private static final boolean debug_mode = false;
    /**
     * Set by initNodeIDs, then used by hole replacement, coloring, tree strings and the ENFA start
     * state.
     */
    private int node_id;
    private Node expression;
    /**
     * Static, so every NegativeLookahead reports the same weight, 0.
     */
    private static int weight = 0;

    /**
     * Leaves expression null. Nearly every method dereferences it, so those calls throw
     * NullPointerException on a node built this way.
     */
    public NegativeLookahead(int node_id) {
        this.node_id = node_id;
        this.expression = null;
    }

    public NegativeLookahead(int node_id, Node node) {
        this.node_id = node_id;
        this.expression = node;
    }


    /**
     * The child's size plus one for this node; a child of size 3 gives 4.
     */
    @Override
    public int getASTSize() {
        return expression.getASTSize() + 1;
    }


    @Override
    public boolean hasRealWorldExtensions() {
        return true;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    /**
     * Always 1, whatever the child contains.
     */
    @Override
    public int getHoleNum() {
        return 1;
    }

    public Node getE() {
        return expression;
    }


    /**
     * This node is never itself the target here; the whole replacement happens inside the child,
     * and the result is rewrapped with the same node_id.
     */
    @Override
    public Node replace(Pair<Integer, Integer> idx, Node r) {
        Node node = this.expression.replace(idx, r);
        return new NegativeLookahead(node_id, node);
    }

    @Override
    public Node replace(int idx, Node r) {
        // Starts the running counter (the pair's value) at 0, with the target ordinal as the key,
        // matching the counter convention of the targets-based replace.
        Pair<Integer, Integer> p = new Pair<Integer, Integer>(idx, 0);
        return replace(p, r);
    }

    @Override
    public Node replace(Node from, Node to) {
        // Compares only simple class names, so any NegativeLookahead passed as from matches this
        // node whatever its contents, and the whole node is replaced by a copy of to.
        if (this.getClass().getSimpleName().equals(from.getClass().getSimpleName())) {
            return to.deepCopy();
        }
        Node node = this.expression.replace(from, to);
        return new NegativeLookahead(node_id, node);
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds) {
        // Passes true for inLookarounds whatever was received, so everything beneath is treated as
        // inside a lookaround.
        Node node = this.expression.replaceHoleWithRestriction(idx, value, true);
        if (node == null) return null;
        return new NegativeLookahead(node_id, node);
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds, boolean optim) {
        Node node = this.expression.replaceHoleWithRestriction(idx, value, true, optim);
        if (node == null) return null;
        return new NegativeLookahead(node_id, node);
    }

    /**
     * idx.key is the target ordinal and idx.value is a running count of visited nodes whose class
     * is in targets. Nodes are counted in pre-order. Because idx is mutable and shared, the count
     * carries across siblings. For example, with target 1 and a count of 1 on arrival, this node
     * is replaced by a copy of value. With a count of 0, the count becomes 1 and the search goes
     * into the child.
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
        Node node = this.expression.replace(idx, targets, value);
        return new NegativeLookahead(node_id, node);
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value, boolean optim) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                // With optim false, reaching the target yields null, and callers propagate that
                // null upward.
                if (!optim) return null;
                return value.deepCopy();
            }
        }
        Node node = this.expression.replace(idx, targets, value, optim);
        if (node == null) return null;
        return new NegativeLookahead(node_id, node);
    }

    /**
     * On a match this returns a copy of this node. Otherwise it returns whatever the child
     * returns, without rewrapping it.
     */
    @Override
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
        return this.expression.replaceBasedGet(idx, targets);
    }

    @Override
    public Node optim_replace(Pair<Integer, Integer> idx, Node r) {
        Node node = this.expression.optim_replace(idx, r);
        if (node == null) return null;
        return new NegativeLookahead(node_id, node);
    }

    @Override
    public Node optim_replace(int idx, Node r) {
        Pair<Integer, Integer> p = new Pair<Integer, Integer>(idx, 0);
        return optim_replace(p, r);
    }


    @Override
    public void buildEpsilonCaptures(Set<Integer> epsilonCaptures) {
        this.expression.buildEpsilonCaptures(epsilonCaptures);
    }


    @Override
    public Node replaceViolateNodeWithHole(Set<Integer> violateID) {
        if (violateID.contains(node_id)) {
            return new Hole();
        }
        Node e = this.expression.replaceViolateNodeWithHole(violateID);
        return new NegativeLookahead(node_id, e);
    }

    @Override
    public Node replaceAll(Node r) {
        return new NegativeLookahead(node_id, expression.replaceAll(r));
    }

    /**
     * Once past this node the child is searched with skip=true. Nodes beneath still advance the
     * counter but cannot be returned; only this node itself can match.
     */
    @Override
    public Node get(Pair<Integer, Integer> idx, Set<String> targets, boolean skip) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx && !skip) {
                return this.deepCopy();
            }
        }

        return this.expression.get(idx, targets, true);
    }

    /**
     * Unlike the skip overload, matching nodes inside the child can be returned here.
     */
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

        return this.expression.get(idx, targets);
    }

    /**
     * The child's pair is swapped before wrapping: the child's value becomes this node's key and
     * the child's key becomes its value. Both new nodes get id 0.
     */
    @Override
    public Pair<Node, Node> computeApproximations() {
        Pair<Node, Node> p = this.expression.computeApproximations();
        return new Pair<>(new NegativeLookahead(0, p.getValue()), new NegativeLookahead(0, p.getKey()));

    }

    /**
     * Counts the child's matches, then adds one if this node's class name is in targets.
     */
    @Override
    public int count(Set<String> targets) {
        int cnt = this.expression.count(targets);
        if (targets.contains(this.getClass().getSimpleName())) {
            return cnt + 1;
        }
        return cnt;
    }

    @Override
    public void initHoleIndex(Pair<Integer, Integer> p) {
        this.expression.initHoleIndex(p);
    }

    @Override
    public void initCaptureIndex(Pair<Integer, Integer> p) {

        this.expression.initCaptureIndex(p);
    }

    /**
     * Drops the child entirely and leaves an Empty node in its place.
     */
    @Override
    public Node removeLookarounds() {

        return new Empty(0);
    }

    @Override
    public Node narrowDown(Pair<Integer, Boolean> flag) {
        Node tmp = this.expression.narrowDown(flag);
        return new NegativeLookahead(this.node_id, tmp);
    }

    @Override
    public Node removeOptimCapture() {

        Node tmp = this.expression.removeOptimCapture();
        return new NegativeLookahead(this.node_id, tmp);
    }

    /**
     * If the flag's value is already true, this whole node is returned as a copy; otherwise the
     * search goes into the child.
     */
    @Override
    public Node getInsideOptim(Pair<Integer, Boolean> flag) {
        if (flag.getValue()) return this.deepCopy();
        return this.expression.getInsideOptim(flag);
    }


    @Override
    public Node flatSeq() {
        return new NegativeLookahead(this.node_id, this.expression.flatSeq());
    }

    @Override
    public Set<String> extractSigma() {

        return this.expression.extractSigma();
    }

    @Override
    public Node beforeEncodingChoiceOptimize() {
        return new NegativeLookahead(this.node_id, this.expression.beforeEncodingChoiceOptimize());

    }

    @Override
    public Node removeRedundant() {
        return new NegativeLookahead(this.node_id, this.expression.removeRedundant());
    }

    @Override
    public boolean isRedundant() {

        return this.expression.isRedundant();
    }

    /**
     * Two lookaheads are compared by their children. Otherwise the distance is the sum of both
     * tree sizes; for example, this node of size 3 against a base of size 4 gives 7.
     */
    @Override
    public int computeDistance(Node base) {
        if (base instanceof NegativeLookahead) {
            return this.expression.computeDistance(((NegativeLookahead) base).expression);
        }
        return this.treeSize() + base.treeSize();
    }

    @Override
    public int treeSize() {

        return this.expression.treeSize() + 1;
    }

    /**
     * Against any node that is not a NegativeLookahead, the change size is this node's whole tree
     * size.
     */
    @Override
    public int treeChangeSize(Node after) {
        if (after instanceof NegativeLookahead) {
            return this.expression.treeChangeSize(((NegativeLookahead) after).getE());
        }
        return this.treeSize();
    }

    @Override
    public MatchingResult encode(String w, int p, Map<Integer, String> capture_context, Solver solver, Context ctx) throws Exception {

        // The child encodes against a translated copy, so its assertions are not added to the
        // caller's solver.
        Solver sub_solver = solver.translate(ctx);
        // The child gets its own capture map copy, so captures made inside the lookahead cannot
        // reach the caller's map.
        MatchingResult result = this.expression.encode(w, p, MatchingResult.deepCopy(capture_context), sub_solver, ctx);
        // The lookahead succeeds where its body fails and vice versa, so the two result sets are swapped.
        Deque<MatchingResult.Result> suc = result.getSucceed_deq();
        Deque<MatchingResult.Result> fai = result.getFailure_deq();
        Deque<MatchingResult.Result> new_suc = new ArrayDeque<>();
        while (!suc.isEmpty()) {
            MatchingResult.Result tmp = suc.pollFirst();
            // p = -1 can never equal w.length(), so these entries are never selected by
            // computeFinalSatisfiableAssertion.
            tmp.setP(-1);
            tmp.setCapture_context(null);
            new_suc.addLast(tmp);
        }
        Deque<MatchingResult.Result> new_fai = new ArrayDeque<>();
        while (!fai.isEmpty()) {
            MatchingResult.Result tmp = fai.pollFirst();
            // Resets to the starting position so the lookahead consumes nothing, and restores the
            // caller's captures. Each result keeps its phi, so the condition under which the child
            // failed becomes this node's success condition.
            tmp.setP(p);
            tmp.setCapture_context(MatchingResult.deepCopy(capture_context));
            new_fai.addLast(tmp);
        }
        // Only the deques are swapped; the same MatchingResult object is returned.
        result.setSucceed_deq(new_fai);
        result.setFailure_deq(new_suc);

        return result;
    }

    /**
     * Same swap as encode, applied to single-BoolExpr results; no solver is involved, and each
     * child phi is kept as is.
     */
    @Override
    public MatchingResultTypeA encodeTypeA(String w, int p, Map<Integer, String> capture_context, Context ctx) throws Exception {

        MatchingResultTypeA result = this.expression.encodeTypeA(w, p, MatchingResult.deepCopy(capture_context), ctx);
        Deque<MatchingResultTypeA.Result> suc = result.getSucceed_deq();
        Deque<MatchingResultTypeA.Result> fai = result.getFailure_deq();
        Deque<MatchingResultTypeA.Result> new_suc = new ArrayDeque<>();
        while (!suc.isEmpty()) {
            MatchingResultTypeA.Result tmp = suc.pollFirst();
            tmp.setP(-1);
            tmp.setCapture_context(null);
            new_suc.addLast(tmp);
        }
        Deque<MatchingResultTypeA.Result> new_fai = new ArrayDeque<>();
        while (!fai.isEmpty()) {
            MatchingResultTypeA.Result tmp = fai.pollFirst();
            tmp.setP(p);
            tmp.setCapture_context(MatchingResult.deepCopy(capture_context));
            new_fai.addLast(tmp);
        }
        result.setSucceed_deq(new_fai);
        result.setFailure_deq(new_suc);

        return result;
    }

    @Override
    public Output parse(InputManager im) {
        return null;
    }

    @Override
    public NFA toNFA() {
        return null;
    }

    /**
     * Ignores the child. State 0, built with false and this node's id, has one epsilon edge to
     * state 1, built with true. The ENFA is then created with q0=0 and qn=1.
     */
    @Override
    public ENFA toENFA() {


        List<EState> Q = new ArrayList<>();
        int q0 = 0;
        int qn = 1;
        Q.add(new EState(false, this.node_id));
        Q.add(new EState(true));
        Q.get(q0).addTransition(qn, ENFA.epsilon);
        return new ENFA(Q, q0, qn);
    }

    @Override
    public Set<String> computeTokens() {
        return this.expression.computeTokens();
    }

    @Override
    public int _computeMinimumTokenSize(Map<Integer, Integer> capture_information) {
        return this.expression._computeMinimumTokenSize(capture_information);
    }


    /**
     * Numbers in pre-order: this node takes the current counter and bumps it, then the child is
     * numbered. A counter of 5 gives this node id 5, and the child starts at 6.
     */
    @Override
    public void initNodeIDs(Pair<Integer, Integer> p) {

        this.node_id = p.getValue();
        p.setValue(this.node_id + 1);
        this.expression.initNodeIDs(p);
    }

    @Override
    public Set<String> extractCBInfor() {
        return this.expression.extractCBInfor();
    }

    @Override
    public Node replaceRedundantCaptures(Set<Integer> redundantCaptureIDs) {
        return new NegativeLookahead(node_id, this.expression.replaceRedundantCaptures(redundantCaptureIDs));
    }

    /**
     * Passes true so the child knows it is inside a lookaround, whatever flag arrived; the next
     * two methods do the same.
     */
    @Override
    public Node removeStarInLookaround(boolean inLookaround) {
        return new NegativeLookahead(node_id, this.expression.removeStarInLookaround(true));
    }

    @Override
    public Node removeBackreferenceInLookaround(boolean inLookaround) {
        return new NegativeLookahead(node_id, this.expression.removeBackreferenceInLookaround(true));
    }

    @Override
    public boolean violateRWS1UCondition2(boolean inLookaround) {
        return this.expression.violateRWS1UCondition2(true);
    }



    @Override
    public Node deepCopy() {
        return new NegativeLookahead(this.node_id, this.expression.deepCopy());
    }

    @Override
    public int getUnique_id() {
        return this.node_id;
    }

    /**
     * Emits an ANSI color code only when this node's id is selected and no ancestor has already
     * opened one. nflag is passed down so descendants do not emit nested codes. For example, color
     * 31 gives "\033[31m(?!...)\033[00m".
     */
    @Override
    public String toStringWithColoring(Set<Integer> nodeIDs, int color, boolean flag) {
        String s = "";
        boolean nflag = flag;
        if (!flag) {
            if (nodeIDs.contains(this.node_id)) {
                s += "\033[" + color + "m";
                nflag = true;
            }
        }


        s += "(?!";
        s += this.expression.toStringWithColoring(nodeIDs, color, nflag);
        s += ")";
        if (!flag) {
            if (nodeIDs.contains(this.node_id)) {

                s += "\033[00m";
            }
        }
        return s;
    }

    @Override
    public String toString() {
        String s = "";
        s += "(?!" + this.expression.toString() + ")";
        return s;
    }

    @Override
    public String toEditDistanceString() {
        return "(?!" + this.expression.toEditDistanceString() + ")";
    }

    /**
     * Prefixes the node id, so a node with id 4 renders as " <4> (?!...)".
     */
    @Override
    public String toTreeString() {
        String s = "";
        s += " <" + this.node_id + "> ";
        s += "(?!" + this.expression.toTreeString() + ")";
        return s;
    }
}
