/*
 * Represents an optional node, zero or one of the child e, whose quantifier_type is copied into
 * every rebuilt Option and printed after the '?'. Most tree operations recurse into the child and
 * wrap the result in a new Option, so the original tree is left as it is. The indexed lookups
 * share a Pair whose key is the wanted position and whose value is a counter, incremented each
 * time a node of a targeted class is passed. Matching encodes the child and also records a
 * zero-length match at the same start position, the automaton builders rewrite the node as a
 * choice between the child and Empty, and both encoders first check the LRIG deadline.
 */
package main.ast;

import com.microsoft.z3.Context;
import com.microsoft.z3.Solver;

import java.util.Map;
import java.util.Set;

import main.automata.ENFA;
import main.automata.NFA;
import main.synthesizer.LRIG;
import main.util.Pair;

public class Option extends Node {
    private int node_id;
    private Node e;

    private static int weight = 5;

    // ' ' is for greedy
    // '?' is for lazy
    private char quantifier_type;
    private String context;

    /**
     * The child starts null and must be set through setE before any method that recurses; the
     * default type is greedy.
     */
    public Option(int node_id) {
        this.node_id = node_id;
        e = null;
        quantifier_type = ' ';
        context = null;
    }

    public Option(int node_id, Node e) {
        this.node_id = node_id;
        this.e = e;
        quantifier_type = ' ';
        context = null;
    }

    public Option(int node_id, Node e, char quantifier_type) {
        this.node_id = node_id;
        this.e = e;
        this.quantifier_type = quantifier_type;
        context = null;
    }

    public void setQuantifier_type(char c) {
        quantifier_type = c;
    }

    public char getQuantifier_type() {
        return quantifier_type;
    }

    public Node getE() {
        return e;
    }

    public void setE(Node e) {
        this.e = e;
    }

//this function is used to set the context
    public void setContext(String context) {
        this.context = context;
    }
//this function is used to get the context
    public String getContext() {
        return context;
    }

    public int getASTSize() {
        return e.getASTSize() + 1;
    }
    public boolean hasRealWorldExtensions() {
        return e.hasRealWorldExtensions();
    }

    public int getWeight() {
        return weight;
    }

    public int getHoleNum() {
        return 1;
    }

    public Node replace(Pair<Integer, Integer> idx, Node r) {
        Node node = e.replace(idx, r);
        return new Option(node_id, node, quantifier_type);
    }

    /**
     * Starts the counter at 0 with idx as the wanted position.
     */
    public Node replace(int idx, Node r) {
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return replace(p, r);
    }

    /**
     * Matching is by simple class name alone, so any Option matches a from of the same class and
     * is replaced by a copy of to without visiting the child.
     */
    public Node replace(Node from, Node to) {
        if (this.getClass().getSimpleName().equals(from.getClass().getSimpleName())) {
            return to.deepCopy();
        }
        Node node = e.replace(from, to);
        return new Option(node_id, node, quantifier_type);
    }

    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean isLookarounds) {
        Node node = e.replaceHoleWithRestriction(idx, value, isLookarounds);
        if (node == null) {
            return null;
        }
        return new Option(node_id, node, quantifier_type);
    }

    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean isLookarounds, boolean optim) {
        // Unlike OptimCapturingGroup, this passes optim on unchanged and keeps node_id in the
        // rebuilt node.
        Node node = e.replaceHoleWithRestriction(idx, value, isLookarounds, optim);
        if (node == null) {
            return null;
        }
        return new Option(node_id, node, quantifier_type);
    }

    /**
     * When this Option is the indexed target, the whole Option, child included, is swapped for a
     * copy of value. For example, with key 0, counter 0 and "Option" among the targets, this node
     * takes index 0 and is replaced. Otherwise the counter has still advanced and the search
     * continues in the child.
     */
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

        Node node = e.replace(idx, targets, value);
        return new Option(node_id, node, quantifier_type);
    }

    /**
     * With optim false, reaching this node as the target yields null instead of a replacement. A
     * null from the child is also passed up, so the whole rebuild returns null.
     */
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value, boolean optim) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);

            if (cur_idx == target_idx) {
                if (optim) {
                    return value.deepCopy();
                } else {
                    return null;
                }
            }
        }

        Node node = e.replace(idx, targets, value, optim);
        if (node == null) {
            return null;
        }
        return new Option(node_id, node, quantifier_type);
    }

    /**
     * Returns only the matched node as a copy, not a rebuilt tree; when this node is not the
     * target, the child's answer is returned as it is.
     */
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

        return e.replaceBasedGet(idx, targets);
    }

    /**
     * After the child is rewritten, nested quantifiers are merged. An Option or Star result is
     * returned as it is, since an optional a? or a* accepts the same strings as a? or a*. A Plus
     * becomes a Star over the Plus's child with this node's id, because one-or-more made optional
     * is zero-or-more. Any other result is wrapped in a new Option.
     */
    public Node optim_replace(Pair<Integer, Integer> idx, Node r) {
        Node node = e.optim_replace(idx, r);
        if(node == null) {
            return null;
        }
        if (node instanceof Option) {
            return node;
        } else if (node instanceof Star) {
            return node;
        }else if(node instanceof Plus) {
            return new Star(node_id, ((Plus)node).getE());
        }else {
            return new Option(node_id, node, quantifier_type);
        }

    }

    public Node optim_replace(int idx, Node r) {
        Pair<Integer, Integer> p = new Pair<>(idx, 0);

        return optim_replace(p, r);
    }

    public void buildEpsilonCaptures(Set<Integer> epsilonCaptures) {
        e.buildEpsilonCaptures(epsilonCaptures);
    }

    /**
     * When this node's id is among the violating ids, the Option and its child become a single
     * fresh Hole.
     */
    public Node replaceViolateNodeWithHole(Set<Integer> violateID) {
        if (violateID.contains(node_id))
            return new Hole();
        Node e = this.e.replaceViolateNodeWithHole(violateID);
        return new Option(node_id, e, quantifier_type);
    }

    public Node replaceAll(Node r) {
        return new Option(node_id, e.replaceAll(r), quantifier_type);
    }

    /**
     * Same index walk as the two-argument get; with skip set the counter still advances but this
     * node is never returned.
     */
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

        return e.get(idx, targets, skip);
    }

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

    public Pair<Node, Node> computeApproximations() {
        Pair<Node, Node> p = e.computeApproximations();

        // Both halves of the child's approximation pair are wrapped separately, each with id 0 and
        // the same quantifier type.
        return new Pair<>(new Option(0, p.getKey(), quantifier_type), new Option(0, p.getValue(), quantifier_type));
    }

    public int count(Set<String> targets) {
        int cnt = e.count(targets);

        if (targets.contains(this.getClass().getSimpleName())) {
            return cnt + 1;
        }

        return cnt;
    }

    public void initHoleIndex(Pair<Integer, Integer> p) {
        e.initHoleIndex(p);
    }

    public void initCaptureIndex(Pair<Integer, Integer> p) {
        e.initCaptureIndex(p);
    }

    /**
     * The rebuilt Option gets id 0 instead of node_id.
     */
    public Node removeLookarounds() {
        Node tmp = e.removeLookarounds();
        return new Option(0, tmp, quantifier_type);
    }

    public Node narrowDown(Pair<Integer, Boolean> flag) {
        Node tmp = e.narrowDown(flag);
        return new Option(node_id, tmp, quantifier_type);
    }

    public Node removeOptimCapture() {
        Node tmp = e.removeOptimCapture();
        return new Option(node_id, tmp, quantifier_type);
    }

    /**
     * The flag is set to true by OptimCapturingGroup.getInsideOptim higher up. Once it is set,
     * this Option is returned whole as a copy; otherwise this Option is dropped and only the
     * child's result comes back.
     */
    public Node getInsideOptim(Pair<Integer, Boolean> flag) {
        if (flag.getValue()) {
            return this.deepCopy();
        } else {
            return e.getInsideOptim(flag);
        }
    }

    public Node flatSeq() {
        return new Option(node_id, e.flatSeq(), quantifier_type);
    }

    public Set<String> extractSigma() {
        return e.extractSigma();
    }

    public Node beforeEncodingChoiceOptimize() {
        return new Option(node_id, e.beforeEncodingChoiceOptimize(), quantifier_type);
    }

    /**
     * When the child is itself a ? or * quantifier, only the child is kept. For example, (?:a*)?
     * becomes a*.
     */
    public Node removeRedundant() {
        // The result replaces the whole Option, so neither this node's id nor its quantifier type
        // survives.
        if (ungroup(e) instanceof Option || ungroup(e) instanceof Star) {
            return e.removeRedundant();
        }

        return new Option(node_id, e.removeRedundant(), quantifier_type);
    }

    /**
     * Redundant when this node nests a quantifier directly; otherwise the child decides.
     */
    public boolean isRedundant() {
        if (nestQuantifier() == true) {
            return true;
        } else {
            return e.isRedundant();
        }
    }

    /**
     * True when the child is a ?, + or * node. NonCapturingGroup and CapturingGroup children
     * answer through their own nestQuantifier, and any other child, OptimCapturingGroup included,
     * gives false.
     */
    public boolean nestQuantifier() {
        if (e instanceof Option || e instanceof Plus || e instanceof Star) {
            return true;
        } else if (e instanceof NonCapturingGroup) {
            return ((NonCapturingGroup)e).nestQuantifier();
        } else if (e instanceof CapturingGroup) {
            return ((CapturingGroup)e).nestQuantifier();
        } else {
            return false;
        }
    }

    /**
     * Against another Option, only the children are compared; otherwise the sum of both tree sizes
     * is returned.
     */
    public int computeDistance(Node base) {
        if (base instanceof Option) {
            return e.computeDistance(((Option)base).getE());
        } else {
            return treeSize() + base.treeSize();
        }
    }

    /**
     * Counts this Option as one node, unlike OptimCapturingGroup, which counts only its child.
     */
    public int treeSize() {
        return e.treeSize() + 1;
    }

    public int treeChangeSize(Node after) {
        if (after instanceof Option)
            return e.treeChangeSize(((Option)after).getE());
        else {
            return treeSize();
        }
    }

    /**
     * Elapsed time is measured from LRIG.start_time, and once timeout_on is set and the budget is
     * used up, the encoding stops with an exception.
     */
    public MatchingResult encode(String w, int p
            , Map<Integer, String> capture_context
            , Solver solver
            , Context ctx) throws Exception{
        long crepair_end = System.currentTimeMillis();
        long crepair_time = crepair_end - LRIG.start_time;

        if (LRIG.timeout_on && crepair_time >= LRIG.timeout) {
            throw new Exception("Timeout");
        }

        // The solver and the capture map are copied before the child is encoded, so the copies
        // hold the state in which the child is skipped. addSucceed then records that branch at the
        // same position p; with p = 1, one result continues from the child's matches and the other
        // still ends at 1.
        Solver sub_solver = solver.translate(ctx);
        Map<Integer, String> sub_capture_context = MatchingResult.deepCopy(capture_context);
        MatchingResult result = e.encode(w, p, capture_context, solver, ctx);
        result.addSucceed(p, sub_capture_context, sub_solver, ctx);
        return result;
    }

    public MatchingResultTypeA encodeTypeA(String w, int p, Map<Integer,String> capture_context, Context ctx) throws Exception{
        long crepair_end = System.currentTimeMillis();
        long crepair_time = crepair_end - LRIG.start_time;

        if (LRIG.timeout_on && crepair_time >= LRIG.timeout) {
            throw new Exception("Timeout");
        }

        Map<Integer, String> sub_capture_context = MatchingResult.deepCopy(capture_context);
        MatchingResultTypeA result = e.encodeTypeA(w,p,capture_context, ctx);
        // The skip branch gets ctx.mkTrue() as its condition, so taking zero occurrences needs no
        // constraint.
        result.addSucceed(p, sub_capture_context, ctx.mkTrue(), ctx);

        return result;
    }

    public Output parse(InputManager im) {
        return null;
    }

    public NFA toNFA() {
        // Both the choice and its Empty alternative reuse this node's id.
        Choice choice = new Choice(node_id, e, new Empty(node_id));
        return choice.toNFA();
    }

    public ENFA toENFA() {
        Choice choice = new Choice(node_id, e, new Empty(node_id));
        return choice.toENFA();
    }

    /**
     * Numbers nodes in preorder: this node takes the current counter value and increments it
     * before the child is numbered.
     */
    public void initNodeIDs(Pair<Integer, Integer> p) {
        node_id = p.getValue();
        p.setValue(node_id + 1);

        e.initNodeIDs(p);
    }

    public Set<String> computeTokens() {
        return e.computeTokens();
    }

    public Set<String> extractCBInfor() {
        return e.extractCBInfor();
    }

    public Node replaceRedundantCaptures(Set<Integer> redundantCaptureIDs) {
        return new Option(node_id, e.replaceRedundantCaptures(redundantCaptureIDs), this.quantifier_type);
    }

    public Node removeStarInLookaround(boolean inLookaround) {
        return new Option(node_id, e.removeStarInLookaround(inLookaround), this.quantifier_type);
    }

    public Node removeBackreferenceInLookaround(boolean inLookaround) {
        return new Option(node_id, e.removeBackreferenceInLookaround(inLookaround), this.quantifier_type);
    }

    public boolean violateRWS1UCondition2(boolean inLookaround) {
        return e.violateRWS1UCondition2(inLookaround);
    }

    public Node deepCopy() {
        return new Option(node_id, e.deepCopy(), quantifier_type);
    }

    public int getUnique_id() {
        return node_id;
    }

    /**
     * When this node's id is selected and no ancestor has started a color, it starts an ANSI
     * color. nflag tells the descendants that a color is already open so they add no nested codes,
     * and only the node that started the color emits the reset.
     */
    public String toStringWithColoring(Set<Integer> nodeIDs, int color, boolean flag) {
        String s = "";
        boolean nflag = flag;

        if (!flag && nodeIDs.contains(node_id)) {
            s += (char) (0x1B) + "[" + color + "m";
            nflag = true;
        }

        s += "(?:";
        s += e.toStringWithColoring(nodeIDs, color, nflag);
        s += ")?";
        if (quantifier_type != ' ') {
            s += quantifier_type;
        }

        if (!flag && nodeIDs.contains(node_id)) {
            s += (char) (0x1B) + "[00m";
        }

        return s;
    }

    /**
     * Adds an extra outer group, so child a prints as "(?:(?:a)?)" when greedy and "(?:(?:a)??)"
     * when lazy.
     */
    public String toString() {
        String s = "(?:";
        s += "(?:" + e.toString() + ")?";
        if (quantifier_type != ' ') {
            s += quantifier_type;
        }
        s += ")";
        return s;
    }

    public String toEditDistanceString() {
        // No groups and no lazy marker here, so child a gives "a?" for either quantifier type.
        return e.toEditDistanceString() + "?";
    }

    public String toTreeString() {
        String s = "(?:";
        s += " <" + node_id + "> ";
        // Shows the id in angle brackets and applies the quantifier directly to the child's tree
        // string, inside one outer group.
        s += e.toTreeString() + "?";
        if (quantifier_type != ' ') {
            s += quantifier_type;
        }
        s += ")";
        return s;
    }
}
