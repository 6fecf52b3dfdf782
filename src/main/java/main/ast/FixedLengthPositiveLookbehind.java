/*
 * Represents a positive lookbehind assertion around one inner expression. Most tree operations
 * delegate to that expression and wrap the result in a new lookbehind with the same node_id, so
 * each edit yields a fresh tree rather than changing this one. Index-based lookups and
 * replacements share one mutable Pair: the key is the wanted position and the value counts
 * matching nodes as the pre-order walk reaches them. Matching runs the inner expression on the
 * slice of input that ends at the current position. On success the position and the outer captures
 * are left as they were before the assertion.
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

public class FixedLengthPositiveLookbehind extends Node {
    // (?<=r)
    private int node_id;
    /**
     * The single child. The one-argument constructor leaves it null, and any method that delegates
     * to it needs it set first.
     */
    private Node expression;
    /**
     * Shared by all instances and never assigned here, so getWeight returns 0.
     */
    private static int weight = 0;

    public FixedLengthPositiveLookbehind(int node_id) {
        this.node_id = node_id;
        this.expression = null;
    }

    public FixedLengthPositiveLookbehind(int node_id, Node node) {
        this.node_id = node_id;
        this.expression = node;
    }

    /**
     * Counts this node plus every node of the inner expression.
     */
    public int getASTSize() {
        return expression.getASTSize() + 1;
    }

    public boolean hasRealWorldExtensions() {
        return true;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public int getHoleNum() {
        return 1;
    }

    public Node getE() {
        return expression;
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Node r) {
        // The same idx Pair is threaded into the child, so holes inside keep advancing the shared
        // counter.
        Node node = expression.replace(idx, r);
        return new FixedLengthPositiveLookbehind(node_id, node);
    }

    @Override
    public Node replace(int idx, Node r) {
        // Starts the hole counter at 0, so idx 2 replaces the third hole reached in pre-order.
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return replace(p, r);
    }


    @Override
    public Node replace(Node from, Node to) {
        // Only class names are compared, so any lookbehind passed as from matches this one
        // whatever its contents, and the whole subtree becomes a copy of to.
        if (this.getClass().getSimpleName().equals(from.getClass().getSimpleName()))
            return to.deepCopy();

        Node node = expression.replace(from, to);
        return new FixedLengthPositiveLookbehind(node_id, node);
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds) {
        // Forces inLookarounds to true whatever the caller passed, so a hole inside accepts only
        // the restricted node kinds. A null from the child means the value was rejected and is
        // passed up.
        Node node = expression.replaceHoleWithRestriction(idx, value, true);
        if (node == null)
            return null;

        return new FixedLengthPositiveLookbehind(node_id, node);
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds, boolean optim) {
        // Same as above, with optim passed through; a null from the child is returned unchanged.
        Node node = expression.replaceHoleWithRestriction(idx, value, true, optim);
        if (node == null)
            return null;

        return new FixedLengthPositiveLookbehind(node_id, node);
    }

    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value) {
        String class_name = this.getClass().getSimpleName();
        // The counter advances whenever this node is a candidate, hit or not. With key 0 and value
        // 0 this node itself is replaced; otherwise the search goes on into the child with the
        // advanced counter.
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                return value.deepCopy();
            }
        }

        Node node = expression.replace(idx, targets, value);
        return new FixedLengthPositiveLookbehind(node_id, node);
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value, boolean optim) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                // A hit with optim false yields null instead of the replacement, and the null is
                // passed up.
                if (!optim)
                    return null;
                return value.deepCopy();
            }
        }

        Node node = expression.replace(idx, targets, value, optim);
        if (node == null)
            return null;
        return new FixedLengthPositiveLookbehind(node_id, node);
    }

    @Override
    public Node replaceBasedGet(Pair<Integer, Integer> idx, Set<String> targets) {
        String class_name = this.getClass().getSimpleName();
        // On a hit returns a copy of the whole lookbehind; otherwise returns whatever the child
        // returns, which a hole leaf gives as null when it is not the target.
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                return this.deepCopy();
            }
        }
        return expression.replaceBasedGet(idx, targets);
    }

    @Override
    public Node optim_replace(Pair<Integer, Integer> idx, Node r) {
        // Null from the child propagates, so the caller gets null rather than a partly rebuilt
        // tree.
        Node node = expression.optim_replace(idx, r);
        if (node == null)
            return null;
        return new FixedLengthPositiveLookbehind(node_id, node);
    }

    @Override
    public Node optim_replace(int idx, Node r) {
        // Fresh counter starting at 0, as in replace(int, Node).
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return optim_replace(p, r);
    }

    @Override
    public void buildEpsilonCaptures(Set<Integer> epsilonCaptures) {
        this.expression.buildEpsilonCaptures(epsilonCaptures);
    }

    @Override
    public Node replaceViolateNodeWithHole(Set<Integer> violateID) {
        // If this node's id is listed, the entire assertion, child included, becomes an unnumbered
        // Hole (index -1).
        if (violateID.contains(this.node_id))
            return new Hole();

        Node e = expression.replaceViolateNodeWithHole(violateID);
        return new FixedLengthPositiveLookbehind(node_id, e);
    }

    @Override
    public Node replaceAll(Node r) {
        // Rebuilds the lookbehind around the child with each hole replaced by a copy of r.
        return new FixedLengthPositiveLookbehind(node_id, expression.replaceAll(r));
    }

    @Override
    public Node get(Pair<Integer, Integer> idx, Set<String> targets, boolean skip) {
        String class_name = this.getClass().getSimpleName();

        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                // With skip set, a hit still advances the counter but returns nothing.
                if (!skip) {
                    return this.deepCopy();
                }
            }
        }

        // The child is always searched with skip set, so candidates inside a lookbehind advance
        // the counter, and a hole below never returns itself.
        return expression.get(idx, targets, true);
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

        // Unlike the skip variant, nodes inside the child can be returned here.
        return expression.get(idx, targets);
    }

    @Override
    public Pair<Node, Node> computeApproximations() {
        // Wraps both the over- and the under-approximation of the child in a lookbehind with the
        // same node_id.
        Pair<Node, Node> p = expression.computeApproximations();
        return new Pair<>(new FixedLengthPositiveLookbehind(node_id, p.getKey()), new FixedLengthPositiveLookbehind(node_id, p.getValue()));
    }

    public int count(Set<String> targets) {
        // Adds one for this node when its class name is among targets.
        int cnt = expression.count(targets);
        if (targets.contains(this.getClass().getSimpleName()))
            return cnt + 1;
        return cnt;
    }

    @Override
    public void initHoleIndex(Pair<Integer, Integer> p) {
        // The lookbehind has no hole index of its own; only holes inside are numbered.
        this.expression.initHoleIndex(p);
    }

    @Override
    public void initCaptureIndex(Pair<Integer, Integer> p) {
        this.expression.initCaptureIndex(p);
    }

    @Override
    public Node removeLookarounds() {
        // Drops the assertion and everything in it, holes included, leaving an Empty node.
        return new Empty(0);
    }

    @Override
    public Node narrowDown(Pair<Integer, Boolean> flag) {
        Node tmp = this.expression.narrowDown(flag);
        return new FixedLengthPositiveLookbehind(this.node_id, tmp);
    }

    @Override
    public Node removeOptimCapture() {
        Node tmp = this.expression.removeOptimCapture();
        return new FixedLengthPositiveLookbehind(this.node_id, tmp);
    }

    @Override
    public Node getInsideOptim(Pair<Integer, Boolean> flag) {
        // When the flag's value is set, the whole lookbehind is copied; otherwise the search
        // continues into the child.
        if (flag.getValue())
            return this.deepCopy();
        return this.expression.getInsideOptim(flag);
    }

    @Override
    public Node flatSeq() {
        return new FixedLengthPositiveLookbehind(this.node_id, this.expression.flatSeq());
    }

    @Override
    public Set<String> extractSigma() {
        return this.expression.extractSigma();
    }

    @Override
    public Node beforeEncodingChoiceOptimize() {
        return new FixedLengthPositiveLookbehind(this.node_id, this.expression.beforeEncodingChoiceOptimize());
    }

    @Override
    public Node removeRedundant() {
        return new FixedLengthPositiveLookbehind(this.node_id, this.expression.removeRedundant());
    }

    @Override
    public boolean isRedundant() {
        return this.expression.isRedundant();
    }

    @Override
    public int computeDistance(Node base) {
        // Two lookbehinds cost only their children's distance. Otherwise the cost is the sum of
        // both tree sizes; for example, sizes 3 and 2 give 5.
        if (base instanceof FixedLengthPositiveLookbehind) {
            return this.expression.computeDistance(((FixedLengthPositiveLookbehind)base).expression);
        }
        return this.treeSize() + base.treeSize();
    }

    @Override
    public int treeSize() {
        // One for this node plus the child's size.
        return this.expression.treeSize() + 1;
    }

    @Override
    public int treeChangeSize(Node after) {
        // Against a non-lookbehind, the change costs this whole subtree.
        if (after instanceof FixedLengthPositiveLookbehind) {
            return this.expression.treeChangeSize(((FixedLengthPositiveLookbehind) after).getE());
        }
        return this.treeSize();
    }

    @Override
    public MatchingResult encode(String w, int p, Map<Integer, String> capture_context, Solver solver, Context ctx) throws Exception {
        // match the inner expression against the fixed-length part of w that ends at p
        String s = this.expression.replaceAll(new Any(0)).toString();

        // Takes the s.length() characters that end at p, clipped at index 0. For p=5 and length 3
        // this is w[2..5); for p=2 it is w[0..2), shorter than the expression's printed length.
        String sub_w = w.substring(Integer.max(0, p - s.length()), p);
        // Z3's translate gives a separate solver, so assertions made while matching the slice stay
        // off the caller's solver.
        Solver sub_solver = solver.translate(ctx);
        // Matching starts at 0 of the slice with a copy of the captures, so the inner match cannot
        // alter the caller's capture map.
        MatchingResult result = this.expression.encode(sub_w, 0, MatchingResult.deepCopy(capture_context), sub_solver, ctx);
        Deque<MatchingResult.Result> suc = result.getSucceed_deq();
        Deque<MatchingResult.Result> fai = result.getFailure_deq();
        // update succeed
        Deque<MatchingResult.Result> new_suc = new ArrayDeque<>();
        // A lookbehind consumes nothing, so each success goes back to p. Captures made inside are
        // discarded in favour of a fresh copy of the incoming context.
        while (!suc.isEmpty()) {
            MatchingResult.Result tmp = suc.pollFirst();
            tmp.setP(p);
            tmp.setCapture_context(MatchingResult.deepCopy(capture_context));
            new_suc.addLast(tmp);
        }

        // update failure
        Deque<MatchingResult.Result> new_fai = new ArrayDeque<>();
        // Failures should already have position -1 and no captures. They are set to these values
        // again, so the result holds even when assertions are disabled.
        while (!fai.isEmpty()) {
            MatchingResult.Result tmp = fai.pollFirst();
            assert tmp.getP() == -1;
            assert tmp.getCapture_context() == null;
            tmp.setP(-1);
            tmp.setCapture_context(null);
            new_fai.addLast(tmp);
        }

        // The rebuilt deques replace the emptied originals in the same result object.
        result.setSucceed_deq(new_suc);
        result.setFailure_deq(new_fai);

        return result;
    }

    @Override
    public MatchingResultTypeA encodeTypeA(String w, int p, Map<Integer, String> capture_context, Context ctx) throws Exception {
        // match the inner expression against the fixed-length part of w that ends at p
        String s = this.expression.replaceAll(new Any(0)).toString();

        // Same slice as encode: the s.length() characters ending at p, clipped at 0.
        String sub_w = w.substring(Integer.max(0, p - s.length()), p);
        // No solver is involved here; only the context is passed down with a copy of the captures.
        MatchingResultTypeA result = this.expression.encodeTypeA(sub_w, 0, MatchingResult.deepCopy(capture_context), ctx);
        Deque<MatchingResultTypeA.Result> suc = result.getSucceed_deq();
        Deque<MatchingResultTypeA.Result> fai = result.getFailure_deq();
        // update succeed
        Deque<MatchingResultTypeA.Result> new_suc = new ArrayDeque<>();
        // Each success returns to p with the pre-assertion captures, as in encode.
        while (!suc.isEmpty()) {
            MatchingResultTypeA.Result tmp = suc.pollFirst();
            tmp.setP(p);
            tmp.setCapture_context(MatchingResult.deepCopy(capture_context));
            new_suc.addLast(tmp);
        }

        // update failure
        Deque<MatchingResultTypeA.Result> new_fai = new ArrayDeque<>();
        // Failures are normalised to position -1 and null captures, as in encode.
        while (!fai.isEmpty()) {
            MatchingResultTypeA.Result tmp = fai.pollFirst();
            assert tmp.getP() == -1;
            assert tmp.getCapture_context() == null;
            tmp.setP(-1);
            tmp.setCapture_context(null);
            new_fai.addLast(tmp);
        }

        result.setSucceed_deq(new_suc);
        result.setFailure_deq(new_fai);

        return result;
    }

    @Override
    public Output parse(InputManager im) {
        return null;
    }

    public NFA toNFA() {
        return null;
    }

    @Override
    public ENFA toENFA() {
        // Builds two states, a start state tagged with node_id and an accepting state joined by an
        // epsilon move. The inner expression is not expanded into the automaton.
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
        // The assertion adds no tokens of its own.
        return this.expression.computeTokens();
    }

    @Override
    public int _computeMinimumTokenSize(Map<Integer, Integer> capture_information) {
        // Reports the child's minimum, since the assertion itself consumes no input.
        return this.expression._computeMinimumTokenSize(capture_information);
    }

    @Override
    public void initNodeIDs(Pair<Integer, Integer> p) {
        // Pre-order numbering: a counter of 4 gives this node id 4, and the child starts at 5.
        this.node_id = p.getValue();
        p.setValue(node_id + 1);
        this.expression.initNodeIDs(p);
    }

    @Override
    public Set<String> extractCBInfor() {
        return this.expression.extractCBInfor();
    }

    @Override
    public Node replaceRedundantCaptures(Set<Integer> redundantCaptureIDs) {
        // Capture removal happens only inside the child; the assertion is kept.
        return new FixedLengthPositiveLookbehind(this.node_id, this.expression.replaceRedundantCaptures(redundantCaptureIDs));
    }

    @Override
    public Node removeStarInLookaround(boolean inLookaround) {
        // Passes true so the child knows it sits inside a lookaround.
        return new FixedLengthPositiveLookbehind(this.node_id, this.expression.removeStarInLookaround(true));
    }

    @Override
    public Node removeBackreferenceInLookaround(boolean inLookaround) {
        // Likewise marks the child as inside a lookaround.
        return new FixedLengthPositiveLookbehind(this.node_id, this.expression.removeBackreferenceInLookaround(true));
    }

    @Override
    public boolean violateRWS1UCondition2(boolean inLookaround) {
        // The answer comes entirely from the child, evaluated as inside a lookaround.
        return this.expression.violateRWS1UCondition2(true);
    }

    @Override
    public Node deepCopy() {
        // Keeps node_id, so the copy compares and colours the same as the original.
        return new FixedLengthPositiveLookbehind(this.node_id, this.expression.deepCopy());
    }

    @Override
    public int getUnique_id() {
        return this.node_id;
    }

    @Override
    public String toStringWithColoring(Set<Integer> nodeIDs, int color, boolean flag) {
        String s = "";

        boolean nflag = flag;
        // Only the outermost highlighted node emits the ANSI colour code. Setting nflag stops
        // descendants from opening nested codes; for color 31 the output starts with ESC[31m.
        if (!flag && nodeIDs.contains(this.node_id)) {
            s += "\033[" + color + "m";
            nflag = true;
        }
        s += "(?<=";
        s += this.expression.toStringWithColoring(nodeIDs, color, nflag);
        s += ")";
        if (!flag && nodeIDs.contains(this.node_id))
            s += "\033[00m";
        return s;
    }

    @Override
    public String toString() {
        String s = "";
        // Prints in standard lookbehind syntax, for example (?<=ab) around a child printing ab.
        s += "(?<=" + expression.toString() + ")";
        return s;
    }

    @Override
    public String toEditDistanceString() {
        // Same wrapping, applied to the child's edit-distance string.
        return "(?<=" + expression.toEditDistanceString() + ")";
    }

    @Override
    public String toTreeString() {
        String s = "";
        // Prefixes the node id, for example " <3> (?<=" followed by the child's tree string.
        s += " <" + this.node_id + "> " ;s += "(?<=";
        s += expression.toTreeString();
        s += ")";
        return s;
    }

}
