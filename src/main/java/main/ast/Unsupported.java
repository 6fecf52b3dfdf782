/*
 * A leaf of the regex syntax tree that keeps a pattern fragment as raw text and never splits it
 * further. Rewrites and hole operations return a copy of the node. Index-driven operations instead
 * count this node when its class name is in the given set, advancing a counter held in the shared
 * Pair, and substitute or return at the target. Matching compiles the stored text with
 * java.util.regex, anchored at the current position. Automaton building uses the small sample
 * alphabet from extractSigma.
 */
package main.ast;

import com.microsoft.z3.Context;
import com.microsoft.z3.Solver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import main.automata.ENFA;
import main.automata.EState;
import main.automata.NFA;
import main.util.Pair;

public class Unsupported extends Node {

    private static final boolean debug_mode = false;
    /**
     * Static and never reassigned here, so getWeight returns 0 for every instance.
     */
    private static int weight = 0;

    /**
     * Pattern text behind matching, equality in computeDistance, printing, and the sample
     * alphabet.
     */
    private String context;

    public Unsupported(String context) {
        this.context = context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getContext() {
        return this.context;
    }

    public int getWeight() {
        return weight;
    }

    public int getHoleNum() {
        return 0;
    }

    public Node replace(Pair<Integer, Integer> idx, Node r) {
        return this.deepCopy();
    }

    public Node replace(int index, Node r) {
        Pair<Integer, Integer> idx = new Pair<Integer, Integer>(index, 0);
        return replace(idx, r);
    }

    /**
     * Only simple class names are compared, so any Unsupported passed as from matches whatever its
     * context, and this node is swapped for a copy of to.
     */
    public Node replace(Node from, Node to) {
        if (this.getClass().getSimpleName().equals(from.getClass().getSimpleName())) {
            return to.deepCopy();
        }

        return this.deepCopy();
    }

    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean assumeQuantifiedAtSelf) {
        return this.deepCopy();
    }

    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean assumeQuantifiedAtSelf, boolean checkRepetition) {
        return this.deepCopy();
    }

    /**
     * The key of idx is the target index and its value is a running counter shared across the
     * whole traversal, bumped each time a listed class is met. For example, with llis holding
     * "Unsupported" and idx (2,2), the counter becomes 3 and a copy of value is returned. With idx
     * (2,1), the counter becomes 2 and a copy of this node is returned.
     */
    public Node replace(Pair<Integer, Integer> idx, Set<String> llis, Node value) {
        String class_name = this.getClass().getSimpleName();
        if (llis.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                return value.deepCopy();
            }
        }

        return this.deepCopy();
    }

    /**
     * Same counting as the three-argument replace, but a hit returns null unless optim is true.
     */
    public Node replace(Pair<Integer, Integer> idx, Set<String> llis, Node value, boolean optim) {
        String class_name = this.getClass().getSimpleName();
        if (llis.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                if (!optim) {
                    return null;
                } else {
                    return value.deepCopy();
                }
            }
        }

        return this.deepCopy();
    }

    /**
     * Only a hit returns a copy. A miss, whether or not the class is listed, returns null so
     * callers can tell the two apart, and the counter still advances when the class is listed.
     */
    public Node replaceBasedGet(Pair<Integer, Integer> idx, Set<String> llis) {
        String class_name = this.getClass().getSimpleName();
        if (llis.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                return this.deepCopy();
            }
        }
        return null;
    }

    public Node optim_replace(Pair<Integer, Integer> idx, Node r) {
        return this.deepCopy();
    }

    public Node optim_replace(int index, Node r) {
        Pair<Integer, Integer> idx = new Pair<Integer, Integer>(index, 0);
        return optim_replace(idx, r);
    }

    public Node replaceViolateNodeWithHole(Set<Integer> violateID) {
        return this.deepCopy();
    }

    public void buildEpsilonCaptures(Set<Integer> epsilonCaptures) {}

    public Node replaceAll(Node r) {
        return this.deepCopy();
    }

    /**
     * When filter is true the target is reported as null, yet the counter still advances, so later
     * indices stay aligned.
     */
    public Node get(Pair<Integer, Integer> idx, Set<String> llis, boolean filter) {
        String class_name = this.getClass().getSimpleName();
        if (llis.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx && !filter) {
                return this.deepCopy();
            }
        }
        return null;
    }

    public Node get(Pair<Integer, Integer> idx, Set<String> llis) {
        String class_name = this.getClass().getSimpleName();
        if (llis.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                return this.deepCopy();
            }
        }
        return null;
    }

    /**
     * Both approximations are the node itself, since its text has no parts that could be widened
     * or narrowed.
     */
    public Pair<Node, Node> computeApproximations() {
        return new Pair<Node, Node>(this.deepCopy(), this.deepCopy());
    }

    /**
     * Counting matches the rule that advances the counter in replace and get, so indices from
     * count line up with those methods.
     */
    public int count(Set<String> llis) {
        if (llis.contains(this.getClass().getSimpleName())) {
            return 1;
        }
        return 0;
    }

    public Node removeLookarounds() {
        return this.deepCopy();
    }

    public Node narrowDown(Pair<Integer, Boolean> disabledID) {
        return this.deepCopy();
    }

    public Node removeOptimCapture() {
        return this.deepCopy();
    }

    /**
     * The Boolean in the pair alone decides whether a copy or null is returned.
     */
    public Node getInsideOptim(Pair<Integer, Boolean> disabledID) {
        if (disabledID.getValue()) {
            return this.deepCopy();
        }
        return null;
    }

    public Node flatSeq() {
        return this.deepCopy();
    }

    /**
     * Each listed shorthand class maps to a few sample characters; any other context yields an
     * empty set. For example, a context of backslash-d gives {"0"}, and backslash-w gives
     * {"0","A","a"}.
     */
    public Set<String> extractSigma() {
        Set<String> S = new HashSet<>();

        if (context.equals("\\w")) {
            S.add("0");
            S.add("A");
            S.add("a");
        } else if (context.equals("\\W")) {
            S.add("@");
        } else if (context.equals("\\s")) {
            S.add(" ");
        } else if (context.equals("\\S")) {
            S.add("a");
        } else if (context.equals("\\d")) {
            S.add("0");
        } else if (context.equals("\\D")) {
            S.add("a");
        }

        return S;
    }

    public Node beforeEncodingChoiceOptimize() {
        return this.deepCopy();
    }

    /**
     * Removing redundant AST nodes.
     */
    public Node removeRedundant() {
        return this.deepCopy();
    }

    public boolean isRedundant() {
        return false;
    }

    /**
     * Compute distance between two AST nodes.
     */
    public int computeDistance(Node base) {
        // Two nodes are equal only with identical context text. Otherwise the cost is deleting one
        // tree and inserting the other, e.g. 1 + 3 = 4 against a base of size 3.
        if (base instanceof Unsupported && same((Unsupported) base)) {
            return 0;
        } else {
            return treeSize() + base.treeSize();
        }
    }

    public int treeSize() {
        return 1;
    }

    /**
     * Any Unsupported after the change counts as unchanged, even if its text differs.
     */
    public int treeChangeSize(Node after) {
        if (after instanceof Unsupported) {
            return 0;
        } else {
            return treeSize();
        }
    }

    private boolean same(Unsupported uns) {
        return context.equals(uns.context);
    }

    public MatchingResult encode(String w, int p, Map<Integer, String> capture_context, Solver solver, Context ctx) {
        MatchingResult result = new MatchingResult();
        // The stored text is compiled behind a start anchor and run on the suffix from p. The end
        // offset is relative to that suffix, so p is added back. For example, with w = "ab12", p =
        // 2 and context "\\d+", the match ends at 2 and success is recorded at position 4. A
        // context that is not a valid Java regex throws PatternSyntaxException, and p beyond the
        // length of w makes substring throw.
        Pattern pattern = Pattern.compile("^" + this.toString());
        Matcher matcher = pattern.matcher(w.substring(p));
        if (matcher.find()) {
            int diff = matcher.end();
            result.addSucceed(p + diff, capture_context, solver, ctx);
        } else {
            // Failure is recorded at position -1, since no end position exists.
            result.addFailure(-1, null, solver, ctx);
        }
        return result;
    }

    public MatchingResultTypeA encodeTypeA(String w, int p, Map<Integer, String> capture_context, Context ctx) throws Exception {
        MatchingResultTypeA result = new MatchingResultTypeA();
        // Matches the same way as encode but attaches a constant true condition to both outcomes,
        // and takes no solver.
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

    public Output parse(InputManager im) {
        return null;
    }

    public NFA toNFA() {
        return null;
    }

    /**
     * One step on each character that extractSigma gives.
     */
    public ENFA toENFA() {
        // State 0 is the non-accepting start and state 1 the only accepting state. When
        // extractSigma is empty, no transition is added and the automaton accepts nothing.
        List<EState> Q = new ArrayList<>();
        Q.add(new EState(false));
        Q.add(new EState(true));
        for (String l : extractSigma()) {
            Q.get(0).addTransition(1, l);
        }
        return new ENFA(Q, 0, 1);
    }

    public Node replaceRedundantCaptures(Set<Integer> redundantCaptureIDs) {
        return this.deepCopy();
    }

    public Node removeStarInLookaround(boolean inLookaround) {
        return this.deepCopy();
    }

    public Node removeBackreferenceInLookaround(boolean inLookaround) {
        return this.deepCopy();
    }

    public boolean violateRWS1UCondition2(boolean inLookaround) {
        return false;
    }

    public Node deepCopy() {
        // A fresh node holding the same context string, which every copying method above relies
        // on.
        return new Unsupported(context);
    }

    public String toStringWithColoring(Set<Integer> ids, int capture_index, boolean color) {
        if (color) {
            return toString();
        } else {
            return toString();
        }
    }

    public String toString() {
        // Returns the raw pattern text, which encode and encodeTypeA compile directly.
        return context;
    }

    public String toTreeString() {
        return context;
    }

}
