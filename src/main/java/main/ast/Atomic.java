/*
 * Represents an atomic group, printed as (?>...), wrapping a single child node e. Nearly every
 * tree operation recurses into e and builds a new Atomic around the result with this node's id, so
 * trees are copied rather than mutated. In the optim and restricted variants, a null from the
 * child propagates upward. The index-based replace and get methods count this wrapper before its
 * child, in pre-order, through the shared counter in idx. Matching is not encoded node by node:
 * encode hands the printed group to java.util.regex and records where its match ends.
 */
package main.ast;

import com.microsoft.z3.Context;
import com.microsoft.z3.Solver;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import main.automata.ENFA;
import main.automata.NFA;
import main.util.Pair;

public class Atomic extends Node {
    /**
     * Id set by initNodeIDs and compared against violation and coloring sets.
     */
    private int node_id;
    /**
     * The wrapped child. It is null after the one-argument constructor, and most methods
     * dereference it, so setE must be called first.
     */
    private Node e;
    /**
     * Static, so every Atomic reports the same weight of 5.
     */
    private static int weight = 5;
    private String context, name;
    public Atomic(int node_id) {
        this.node_id = node_id;
        this.e = null;
        this.context = null;
        this.name = null;
    }

    public Atomic(int node_id, Node e) {
        this.node_id = node_id;
        this.e = e;
        this.context = null;
        this.name = null;
    }

    public Node getE() {
        return e;
    }

    public void setE(Node e) {
        this.e = e;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getContext() {
        return context;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getASTSize() {
        // Counts the wrapper itself plus the child's size.
        return e.getASTSize() + 1;
    }

    @Override
    public boolean hasRealWorldExtensions() {
        return e.hasRealWorldExtensions();
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public int getHoleNum() {
        return 1;
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Node r) {
        // The hole search happens inside e; the wrapper is rebuilt with the same id.
        Node node = e.replace(idx, r);
        return new Atomic(this.node_id, node);
    }

    @Override
    public Node replace(int idx, Node r) {
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return replace(p, r);
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds) {
        Node node = e.replaceHoleWithRestriction(idx, value, inLookarounds);
        // A null from the child is passed straight up rather than wrapped.
        if (node == null) {
            return null;
        } else {
            return new Atomic(this.node_id, node);
        }
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds, boolean optim) {
        Node node = e.replaceHoleWithRestriction(idx, value, inLookarounds, optim);
        if (node == null) {
            return null;
        } else {
            return new Atomic(this.node_id, node);
        }
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value) {
        String class_name = this.getClass().getSimpleName();
        // Pre-order count: the wrapper consumes an ordinal before e does. With targets {Atomic}
        // and idx (0,0), this whole group is replaced. With idx (1,0), the counter reaches 1 here
        // and the search continues into e, where a nested Atomic would be the hit.
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                // Replacing the wrapper discards e entirely, so no counting happens below it.
                return value.deepCopy();
            } else {
                Node node = e.replace(idx, targets, value);
                return new Atomic(this.node_id, node);
            }
        } else {
            Node node = e.replace(idx, targets, value);
            return new Atomic(this.node_id, node);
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
                // With optim false, a hit turns into null, which each enclosing Atomic passes up
                // unchanged.
                if (!optim) {
                    return null;
                }
                return value.deepCopy();
            }
        }
        // Also reached when this wrapper was a target but not the requested ordinal; the child
        // then continues with the advanced counter.
        Node node = e.replace(idx, targets, value, optim);
        if (node == null) return null;
        else return new Atomic(this.node_id, node);
    }

    @Override
    public Node replace(Node from, Node to) {
        // Matching by class name ignores from's contents, so any Atomic is replaced by a copy of
        // to.
        if (this.getClass().getSimpleName().equals(from.getClass().getSimpleName())) {
            return to.deepCopy();
        } else {
            Node node = e.replace(from, to);
            return new Atomic(this.node_id, node);
        }
    }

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
        // Whatever e finds, possibly null, is returned as is, with no wrapper rebuilt around it.
        return e.replaceBasedGet(idx, targets);
    }

    @Override
    public Node optim_replace(Pair<Integer, Integer> idx, Node r) {
        Node node = e.optim_replace(idx, r);
        if (node == null) return null;
        return new Atomic(this.node_id, node);
    }

    @Override
    public Node optim_replace(int idx, Node r) {
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return optim_replace(p, r);
    }


    @Override
    public void buildEpsilonCaptures(Set<Integer> epsilonCaptures) {
        e.buildEpsilonCaptures(epsilonCaptures);
    }

    @Override
    public Node replaceViolateNodeWithHole(Set<Integer> violateID) {
        if (violateID.contains(this.node_id)) {
            return new Hole();
        } else {
            return new Atomic(this.node_id, e.replaceViolateNodeWithHole(violateID));
        }
    }

    @Override
    public Node get(Pair<Integer, Integer> idx, Set<String> targets, boolean skip) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                // With skip set, a hit on the wrapper falls through, and the search continues in e
                // with the counter already advanced.
                if (!skip) {
                    return this.deepCopy();
                }
            }
        }
        return e.get(idx, targets, skip);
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
        return e.get(idx, targets);
    }

    @Override
    public Node replaceAll(Node r) {
        return new Atomic(node_id, e.replaceAll(r));
    }

    @Override
    public Pair<Node, Node> computeApproximations() {
        Pair<Node, Node> p = e.computeApproximations();
        // Both approximations are wrapped again, each with id 0.
        return new Pair<>(new Atomic(0, p.getKey()), new Atomic(0, p.getValue()));
    }

    @Override
    public int count(Set<String> targets) {
        int cnt = e.count(targets);
        // The child's count, plus one when Atomic itself is a target.
        if (targets.contains(this.getClass().getSimpleName())) {
            return cnt + 1;
        } else {
            return cnt;
        }
    }

    @Override
    public void initHoleIndex(Pair<Integer, Integer> p) {
        // Only the child can hold holes or captures, so indexing passes straight through the
        // wrapper.
        e.initHoleIndex(p);
    }

    @Override
    public void initCaptureIndex(Pair<Integer, Integer> p) {
        e.initCaptureIndex(p);
    }

    @Override
    public Node removeLookarounds() {
        Node e = this.e.removeLookarounds();
        // The local e shadows the field; the rebuilt wrapper carries id 0 rather than node_id.
        return new Atomic(0, e);
    }

    @Override
    public Set<String> extractSigma() {
        return e.extractSigma();
    }

    @Override
    public Node narrowDown(Pair<Integer, Boolean> flag) {
        Node tmp = e.narrowDown(flag);
        return new Atomic(this.node_id, tmp);
    }

    @Override
    public Node removeOptimCapture() {
        Node node = e.removeOptimCapture();
        return new Atomic(this.node_id, node);
    }

    @Override
    public Node getInsideOptim(Pair<Integer, Boolean> flag) {
        // When flag's value is true, the whole group including its wrapper is returned; otherwise
        // the search descends into e.
        if (flag.getValue()) {
            return this.deepCopy();
        } else {
            return e.getInsideOptim(flag);
        }
    }

    @Override
    public Node flatSeq() {
        return new Atomic(this.node_id, e.flatSeq());
    }

    @Override
    public Node beforeEncodingChoiceOptimize() {
        return new Atomic(this.node_id, e.beforeEncodingChoiceOptimize());
    }

    @Override
    public Node removeRedundant() {
        return new Atomic(this.node_id, e.removeRedundant());
    }

    @Override
    public boolean isRedundant() {
        return e.isRedundant();
    }

    @Override
    public int computeDistance(Node base) {
        // Between two atomic groups only the children are compared, so the wrappers add nothing.
        // Against any other node, both trees count in full.
        if (base instanceof Atomic) {
            return e.computeDistance(((Atomic) base).getE());
        } else {
            return this.treeSize() + base.treeSize();
        }
    }

    @Override
    public int treeSize() {
        return e.treeSize() + 1;
    }

    @Override
    public int treeChangeSize(Node after) {
        if (after instanceof Atomic) {
            return e.treeChangeSize(((Atomic) after).getE());
        } else {
            // Changing to a non-Atomic counts every node of this subtree, the wrapper included.
            return this.treeSize();
        }
    }

    @Override
    public MatchingResult encode(String w, int p, Map<Integer, String> capture_context, Solver solver, Context ctx) {
        MatchingResult result = new MatchingResult();
        // e's printed form must be valid java.util.regex syntax, and the caret anchors the match
        // at position p of w. Example: with e printing as a+, w "xaab" and p 1, the pattern
        // ^(?>a+) applied to "aab" ends at 2, so success is recorded at 3. An atomic group cannot
        // be backtracked into, so only the first match found is recorded.
        Pattern pattern = Pattern.compile("^" + this.toString());
        Matcher matcher = pattern.matcher(w.substring(p));
        if (matcher.find()) {
            // end() of the match on the suffix is the number of characters consumed from p.
            int diff = matcher.end();
            result.addSucceed(p + diff, capture_context, solver, ctx);
        } else {
            result.addFailure(-1, null, solver, ctx);
        }
        return result;
    }

    @Override
    public MatchingResultTypeA encodeTypeA(String w, int p, Map<Integer, String> capture_context, Context ctx) throws Exception {
        MatchingResultTypeA result = new MatchingResultTypeA();
        // Same regex-based check as encode, with each outcome guarded by the constant true
        // formula.
        Pattern pattern = Pattern.compile("^" + this.toString());
        Matcher matcher = pattern.matcher(w.substring(p));
        if (matcher.find()) {
            int diff = matcher.end();
            result.addSucceed(p + diff, capture_context, ctx.mkTrue(), ctx);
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
        return null;
    }

    @Override
    public ENFA toENFA() {
        // Returns the child's own ENFA; the wrapper adds no states.
        return e.toENFA();
    }

    @Override
    public Set<String> computeTokens() {
        return e.computeTokens();
    }

    @Override
    protected int _computeMinimumTokenSize(Map<Integer, Integer> capture_information) {
        // Reports 1 regardless of what e is.
        return 1;
    }

    @Override
    public void initNodeIDs(Pair<Integer, Integer> p) {
        // Numbering is pre-order: with p's value at 4, the wrapper takes 4 and e's numbering
        // starts at 5.
        node_id = p.getValue();
        p.setValue(node_id + 1);
        e.initNodeIDs(p);
    }

    @Override
    public Set<String> extractCBInfor() {
        return e.extractCBInfor();
    }

    @Override
    public Node replaceRedundantCaptures(Set<Integer> redundantCaptureIDs) {
        return new Atomic(this.node_id, e.replaceRedundantCaptures(redundantCaptureIDs));
    }

    @Override
    public Node removeStarInLookaround(boolean inLookaround) {
        return new Atomic(this.node_id, e.removeStarInLookaround(inLookaround));
    }

    @Override
    public Node removeBackreferenceInLookaround(boolean inLookaround) {
        return new Atomic(this.node_id, e.removeBackreferenceInLookaround(inLookaround));
    }

    @Override
    public boolean violateRWS1UCondition2(boolean inLookaround) {
        return e.violateRWS1UCondition2(inLookaround);
    }

    @Override
    public Node deepCopy() {
        // Copies e through its own deepCopy and keeps this node's id.
        return new Atomic(this.node_id, e.deepCopy());
    }

    @Override
    public int getUnique_id() {
        return node_id;
    }

    @Override
    public String toStringWithColoring(Set<Integer> nodeIDs, int color, boolean flag) {
        if (!flag && nodeIDs.contains(node_id)) {
            // When this node is selected, the color wraps the whole group, and true is passed down
            // so the child does not open its own color inside it.
            return "\033[" + color + "m(?>" + e.toStringWithColoring(nodeIDs, color, true) + ")\033[00m";
        } else {
            return "(?>" + e.toStringWithColoring(nodeIDs, color, flag) + ")";
        }
    }

    @Override
    public String toString() {
        String s = "";
        s += "(?>" + e.toString() + ")";
        return s;
    }

    @Override
    public String toEditDistanceString() {
        return "(?>" + e.toEditDistanceString() + ")";
    }

    @Override
    public String toTreeString() {
        // The id comes before the group, e.g. "<3> (?>" followed by the child's tree string and
        // ")".
        return "<" + node_id + "> (?>" + e.toTreeString() + ")";
    }
}
