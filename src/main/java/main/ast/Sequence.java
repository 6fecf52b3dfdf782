/*
 * Sequence is the regex AST node for concatenation: an ordered list of child nodes that must match
 * one after another. Nearly every operation walks the children left to right and builds a new
 * Sequence that keeps the same node_id, leaving the original unchanged. Indexed lookups and
 * replacements share one mutable Pair counter across the whole tree, so the order in which
 * children are visited decides which position an index refers to. Matching chains the children:
 * each success state of child i becomes a start state for child i+1, while failures collect along
 * the way. Automaton conversion joins the children's automata end to end.
 */
package main.ast;

import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Context;
import com.microsoft.z3.Solver;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import main.automata.ENFA;
import main.automata.EState;
import main.automata.NFA;
import main.automata.NFAFactory;
import main.synthesizer.LRIG;
import main.util.Pair;
import main.util.VulnerableChecker;

public class Sequence extends Node {
    private static final boolean debug_mode = false;

    private int node_id;
    /**
     * Ordered children; list order is match order. Constructors and set(List) keep the caller's
     * list itself, so later changes to that list are seen here.
     */
    private List<Node> sequence;

    /**
     * Shared by every instance and returned unchanged by getWeight.
     */
    private static int weight = 7;

    /**
     * Starts with no children; encode and encodeTypeA read child 0, so at least one child must be
     * added before matching.
     */
    public Sequence(int node_id) {
        this.node_id = node_id;
        this.sequence = new ArrayList<>();
    }

    public Sequence(int node_id, Node s1, Node s2) {
        this.node_id = node_id;
        ArrayList<Node> sequence = new ArrayList<>();
        sequence.add(s1);
        sequence.add(s2);
        this.sequence = sequence;
    }

    public Sequence(int node_id, Node s1, Node s2, Node s3) {
        this.node_id = node_id;
        ArrayList<Node> sequence = new ArrayList<>();
        sequence.add(s1);
        sequence.add(s2);
        sequence.add(s3);
        this.sequence = sequence;
    }

    public Sequence(int node_id, List<Node> sequence) {
        this.node_id = node_id;
        this.sequence = sequence;
    }

    public void set(List<Node> sequence) {
        this.sequence = sequence;
    }

    public void set(int i, Node e) {
        // An index at or past the end is silently ignored; a negative index is not checked, so
        // List.set throws IndexOutOfBoundsException for it.
        if (i >= sequence.size()) return;
        sequence.set(i, e);
    }

    public Node get(int i) {
        // Returns null past the end instead of throwing, and callers must handle that null.
        if (i >= sequence.size()) return null;
        return sequence.get(i);
    }

    public void remove(int i) {
        if (i >= sequence.size()) return;
        sequence.remove(i);
    }

    public int size() {
        return sequence.size();
    }

    /**
     * Counts this node as 1 plus the sizes of its children; two leaf children of size 1 each give
     * 3.
     */
    public int getASTSize() {
        int num = 1;
        for (int i = 0; i < sequence.size(); i++) {
            num += sequence.get(i).getASTSize();
        }
        return num;
    }

    public boolean hasRealWorldExtensions() {
        for (Node n : sequence) {
            if (n.hasRealWorldExtensions()) return true;
        }
        return false;
    }

    public int getWeight() {return weight;}

    /**
     * Every child counts as a hole slot, whether or not it is a Hole.
     */
    public int getHoleNum() {return sequence.size();}

    /**
     * All children get the same Pair so that any child can advance the shared counter and shift
     * the index for the children after it.
     */
    public Node replace(Pair<Integer, Integer> idx, Node r) {
        List<Node> seq = new ArrayList<>();
        for (int i = 0; i < sequence.size(); i++){
            seq.add(sequence.get(i).replace(idx, r));
        }
        return new Sequence(this.node_id, seq);
    }

    public Node replace(int idx, Node r) {
        // The counter starts at 0 and idx is the target position in the key.
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return replace(p, r);
    }

    public Node replace(Node from, Node to) {
        // Only simple class names are compared, so any Sequence passed as from matches this node
        // whatever its children, and a copy of to replaces the whole subtree.
        if (this.getClass().getSimpleName().equals(from.getClass().getSimpleName())) {
            return to.deepCopy();
        } else {
            List<Node> seq = new ArrayList<>();
            for (int i = 0; i < sequence.size(); i++){
                Node node = sequence.get(i).replace(from, to);
                seq.add(node);
            }
            return new Sequence(this.node_id, seq);
        }
    }

    /**
     * If any child rejects the replacement by returning null, the whole Sequence returns null, so
     * the rejection reaches the root.
     */
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds) {
        ArrayList<Node> seq = new ArrayList<>();
        for (int i = 0; i < sequence.size(); i++){
            Node node = sequence.get(i).replaceHoleWithRestriction(idx, value, inLookarounds);
            if (node == null) return null;
            seq.add(node);
        }
        return new Sequence(this.node_id, seq);
    }

    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds, boolean optim) {
        ArrayList<Node> seq = new ArrayList<>();
        for (int i = 0; i < sequence.size(); i++){
            Node node = sequence.get(i).replaceHoleWithRestriction(idx, value, inLookarounds, optim);
            if (node == null) return null;
            seq.add(node);
        }
        return new Sequence(this.node_id, seq);
    }

    /**
     * When Sequence is a target, each pair of adjacent Hole children is one indexed position; idx
     * holds the target in its key and a running counter in its value. For children [Hole, Hole,
     * Hole] and idx (1,0): at i=0 the pair (0,1) moves the counter to 1 and child 0 is recursed
     * into; at i=1 the counter equals 1, so holes 1 and 2 become one copy of value, the counter
     * reaches 2 and i++ skips hole 2.
     */
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value) {
        String class_name = this.getClass().getSimpleName();
        boolean isCount = targets.contains(class_name);
        ArrayList<Node> seq = new ArrayList<>();
        for (int i = 0; i < sequence.size(); i++) {
            if (isCount && idx.getKey() == idx.getValue() && i + 1 < sequence.size() && sequence.get(i) instanceof Hole && sequence.get(i + 1) instanceof Hole) {
                // replace function
                seq.add(value.deepCopy());
                int cur_idx = idx.getValue();
                // The counter advances past the replaced pair so that no later pair in this tree
                // matches the same target.
                idx.setValue(cur_idx + 1);
                i++;
            } else {
                // A pair that is not the target still uses up one counter value, which keeps
                // numbering in step with count().
                if (isCount && i + 1 < sequence.size() && sequence.get(i) instanceof Hole && sequence.get(i + 1) instanceof Hole) {
                    int cur_idx = idx.getValue();
                    idx.setValue(cur_idx + 1);
                }
                seq.add(sequence.get(i).replace(idx, targets, value));
            }
        }

        return new Sequence(this.node_id, seq);
    }

    /**
     * Same pair numbering as the replace above, but when optim is false a hit on a hole pair
     * returns null, so pair replacement is rejected and the null travels up to the caller.
     */
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value, boolean optim) {
        String class_name = this.getClass().getSimpleName();
        boolean isCount = targets.contains(class_name);
        ArrayList<Node> seq = new ArrayList<>();
        for (int i = 0; i < sequence.size(); i++) {
            if (isCount && idx.getKey() == idx.getValue() && i + 1 < sequence.size() && sequence.get(i) instanceof Hole && sequence.get(i + 1) instanceof Hole) {
                // replace function
                if (!optim) return null;
                seq.add(value.deepCopy());
                int cur_idx = idx.getValue();
                idx.setValue(cur_idx + 1);
                i++;
            } else {
                if (isCount && i + 1 < sequence.size() && sequence.get(i) instanceof Hole && sequence.get(i + 1) instanceof Hole) {
                    int cur_idx = idx.getValue();
                    idx.setValue(cur_idx + 1);
                }
                Node tmp = sequence.get(i).replace(idx, targets, value, optim);
                if (tmp == null) return null;
                seq.add(tmp);
            }
        }

        return new Sequence(this.node_id, seq);
    }

    /**
     * Uses the same walk and counter as replace, but on a hit returns the first Hole of the target
     * pair itself (not a copy) without changing the tree; returns null if no pair in this subtree
     * reaches the target.
     */
    public Node replaceBasedGet(Pair<Integer, Integer> idx, Set<String> targets) {
        String class_name = this.getClass().getSimpleName();
        boolean isCount = targets.contains(class_name);
        for (int i = 0; i < sequence.size(); i++) {
            if (isCount && idx.getKey() == idx.getValue() && i + 1 < sequence.size() && sequence.get(i) instanceof Hole && sequence.get(i + 1) instanceof Hole) {
                int cur_idx = idx.getValue();
                idx.setValue(cur_idx + 1);
                return sequence.get(i);
            } else {
                if (isCount && i + 1 < sequence.size() && sequence.get(i) instanceof Hole && sequence.get(i + 1) instanceof Hole) {
                    int cur_idx = idx.getValue();
                    idx.setValue(cur_idx + 1);
                }
                Node tmp = sequence.get(i).replaceBasedGet(idx, targets);
                if (tmp != null) return tmp;
            }
        }

        return null;
    }

    /**
     * A null from any child means the replacement is not allowed here, and the whole result
     * becomes null.
     */
    public Node optim_replace(Pair<Integer, Integer> idx, Node r) {
        List<Node> seq = new ArrayList<>();
        for (int i = 0; i < sequence.size(); i++){
            Node tmp = sequence.get(i).optim_replace(idx, r);
            if (tmp == null) return null;
            seq.add(tmp);
        }
        return new Sequence(this.node_id, seq);
    }

    public Node optim_replace(int idx, Node r) {
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return optim_replace(p, r);
    }

    /**
     * Children add to one shared set in order; this node adds nothing of its own.
     */
    public void buildEpsilonCaptures(Set<Integer> epsilonCaptures) {
        for (int i = 0; i < sequence.size(); i++){
            sequence.get(i).buildEpsilonCaptures(epsilonCaptures);
        }
    }

    public Node replaceViolateNodeWithHole(Set<Integer> violateID) {
        // A flagged Sequence is replaced by one fresh Hole, dropping all its children; otherwise
        // only the flagged descendants become holes.
        if (violateID.contains(node_id)) return new Hole();
        List<Node> arr = new ArrayList<>();
        for (Node n : sequence) arr.add(n.replaceViolateNodeWithHole(violateID));
        return new Sequence(node_id, arr);
    }

    public Node replaceAll(Node r) {
        List<Node> seq = new ArrayList<>();
        for (int i = 0; i < sequence.size(); i++){
            seq.add(sequence.get(i).replaceAll(r));
        }
        return new Sequence(this.node_id, seq);
    }

    /**
     * When Sequence is a target, each Sequence visited in preorder uses up one counter value
     * before its children are searched. On a hit it returns a deep copy, unless skip is set, in
     * which case the search goes on into the children with the counter already advanced.
     */
    public Node get(Pair<Integer, Integer> idx, Set<String> targets, boolean skip) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                if (!skip) return deepCopy();
            }
        }

        for (int i = 0; i < sequence.size(); i++) {
            Node tmp = sequence.get(i).get(idx, targets, skip);
            if (tmp != null) return tmp;
        }
        return null;
    }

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

        for (int i = 0; i < sequence.size(); i++) {
            Node tmp = sequence.get(i).get(idx, targets);
            if (tmp != null) return tmp;
        }
        return null;
    }

    /**
     * Each child gives an (over, under) pair; the two sides are put back into parallel Sequences
     * with id 0.
     */
    public Pair<Node, Node> computeApproximations() {
        ArrayList<Node> over_seq = new ArrayList<>();
        ArrayList<Node> under_seq = new ArrayList<>();
        for (int i = 0; i < sequence.size(); i++) {
            Node node = sequence.get(i);
            Pair<Node, Node> p = node.computeApproximations();
            over_seq.add(p.getKey());
            under_seq.add(p.getValue());
        }
        return new Pair<>(new Sequence(0, over_seq), new Sequence(0, under_seq));
    }

    /**
     * Adds the children's counts and, when Sequence is a target, one per adjacent Hole pair; pairs
     * overlap, so [Hole, Hole, Hole] adds 2, pairs (0,1) and (1,2), which matches the numbering
     * used by replace.
     */
    public int count(Set<String> targets) {
        int cnt = 0;
        for (int i = 0; i < sequence.size(); i++) {
            cnt += sequence.get(i).count(targets);
        }
        if (targets.contains(this.getClass().getSimpleName())) {
            for (int i = 0; i < sequence.size() - 1; i++) {
                if (sequence.get(i) instanceof Hole && sequence.get(i + 1) instanceof Hole) cnt++;
            }
            return cnt;
        }
        return cnt;
    }

    /**
     * Passing one Pair through the children in order numbers holes left to right across the whole
     * tree.
     */
    public void initHoleIndex(Pair<Integer, Integer> p) {
        for (int i = 0; i < sequence.size(); i++) sequence.get(i).initHoleIndex(p);
    }

    public void initCaptureIndex(Pair<Integer, Integer> p) {
        for (int i = 0; i < sequence.size(); i++) sequence.get(i).initCaptureIndex(p);
    }

    /**
     * Children that reduce to Empty are dropped; if all of them do, an Empty is returned instead
     * of a Sequence with no children.
     */
    public Node removeLookarounds() {
        ArrayList<Node> seq = new ArrayList<>();
        for (int i = 0; i < sequence.size(); i++){
            Node tmp = sequence.get(i).removeLookarounds();
            if (tmp instanceof Empty) continue;
            seq.add(tmp);
        }
        if (seq.isEmpty()) return new Empty(0);
        return new Sequence(node_id, seq);
    }

    /**
     * flag is shared across the whole tree. After each child is added, if that child is a Star,
     * Plus or Option, no wrap has happened yet, and VulnerableChecker reports the string of the
     * prefix built so far, that prefix is wrapped into one OptimCapturingGroup. Later children are
     * appended after the group. For [x, y*, z], if the check fires after y*, the result is
     * [Group(x y*), z].
     */
    public Node narrowDown(Pair<Integer, Boolean> flag) {
        ArrayList<Node> seq = new ArrayList<>();
        for (int i = 0; i < sequence.size(); i++){
            Node tmp = sequence.get(i).narrowDown(flag);
            seq.add(tmp);
            if (!flag.getValue() && (tmp instanceof Star || tmp instanceof Plus || tmp instanceof Option) && VulnerableChecker.check(new Sequence(0, seq).toString())) {
                // Setting the flag here stops any later prefix, in this Sequence or elsewhere,
                // from being wrapped again.
                flag.setValue(true);
                Node new_tmp = new OptimCapturingGroup(0, new Sequence(0, seq));
                ArrayList<Node> new_seq = new ArrayList<>();
                new_seq.add(new_tmp);
                seq = new_seq;
            }
        }
        return new Sequence(node_id, seq);
    }

    public Node removeOptimCapture() {
        ArrayList<Node> seq = new ArrayList<>();
        for (int i = 0; i < sequence.size(); i++){
            Node tmp = sequence.get(i).removeOptimCapture();
            seq.add(tmp);
        }
        return new Sequence(node_id, seq);
    }

    /**
     * Once the flag is already set on reaching this node, the whole Sequence is copied and
     * returned; otherwise the first non-null result from a child, searched left to right, wins.
     */
    public Node getInsideOptim(Pair<Integer, Boolean> flag) {
        if (flag.getValue()) {
            return deepCopy();
        } else {
            for (int i = 0; i < sequence.size(); i++){
                Node tmp = sequence.get(i).getInsideOptim(flag);
                if (tmp != null) return tmp;
            }
            return null;
        }
    }

    /**
     * Children are flattened first, so nesting at any depth is spliced inline: [a, [b, [c]]]
     * becomes [a, [b, c]] after the inner call and then [a, b, c].
     */
    public Node flatSeq() {
        List<Node> seq = new ArrayList<>();
        for (int i = 0; i < sequence.size(); i++){
            Node tmp = sequence.get(i).flatSeq();
            if (tmp instanceof Sequence) {
                for (int j = 0; j < ((Sequence) tmp).size(); j++) {
                    seq.add(((Sequence) tmp).get(j));
                }
            } else {
                seq.add(tmp);
            }
        }
        return new Sequence(node_id, seq);
    }

    /**
     * Union of the children's symbol sets; duplicates merge through the HashSet.
     */
    public Set<String> extractSigma() {
        Set<String> S = new HashSet<>();
        for (int i = 0; i < sequence.size(); i++){
            Set<String> T = sequence.get(i).extractSigma();
            for (String t : T) S.add(t);
        }
        return S;
    }

    /**
     * Empty children are dropped, a single remaining child is returned without a Sequence wrapper,
     * and no remaining children gives Empty.
     */
    public Node beforeEncodingChoiceOptimize() {
        List<Node> seq = new ArrayList<>();
        for (int i = 0; i < sequence.size(); i++){
            Node tmp = sequence.get(i).beforeEncodingChoiceOptimize();
            if (tmp instanceof Empty) continue;
            seq.add(tmp);
        }
        if (seq.isEmpty()) return new Empty(0);
        if (seq.size() == 1) return seq.get(0);
        return new Sequence(node_id, seq);
    }

    /**
     * Collapses runs made only of Any-star and Any-plus children. [.*, .+, .+] has two pluses, so
     * it becomes [Any, Plus(Any)], which keeps the minimum length of 2. A child list with no
     * children also passes isAnyStarSequence and gives Star(Any). If neither collapse applies, the
     * children are simplified one by one.
     */
    public Node removeRedundant() {
        if (isAnyStarSequence()) {
            return new Star(node_id, new Any(0));
        }
        int tmp_cnt = 0;
        if ((tmp_cnt = isAnyPlusSequence()) != -1) {
            if (tmp_cnt == 0) {
                return new Star(node_id, new Any(0));
            } else if (tmp_cnt == 1) {
                return new Plus(node_id, new Any(0));
            } else {
                List<Node> seq = new ArrayList<>();
                for (int i = 0; i < tmp_cnt-1; i++) {
                    seq.add(new Any(0));
                }
                seq.add(new Plus(node_id, new Any(0)));
                return new Sequence(node_id, seq);
            }
        }
        List<Node> seq = new ArrayList<>();
        for(int i=0;i<sequence.size();i++) {
            Node tmp = sequence.get(i).removeRedundant();
            seq.add(tmp);
        }
        return new Sequence(node_id, seq);
    }

    private boolean isAnyPlus(Node e) {
        if (e instanceof Plus && ((Plus) e).getE() instanceof Any) return true;
        return false;
    }

    /**
     * Returns -1 as soon as a child is neither Any-star nor Any-plus; otherwise returns how many
     * children are Any-plus.
     */
    private int isAnyPlusSequence() {
        int cnt = 0;
        for (int i = 0; i < sequence.size(); i++){
            if (!isAnyStar(sequence.get(i)) && !isAnyPlus(sequence.get(i))) return -1;
            if (isAnyPlus(sequence.get(i))) cnt++;
        }
        return cnt;
    }

    private boolean isAnyStar(Node e) {
        if (e instanceof Star && ((Star) e).getE() instanceof Any) return true;
        return false;
    }

    /**
     * True when there are no children, since no child fails the check.
     */
    private boolean isAnyStarSequence() {
        for (int i = 0; i < sequence.size(); i++){
            if (!isAnyStar(sequence.get(i))) return false;
        }
        return true;
    }

    /**
     * One redundant child makes the whole Sequence redundant.
     */
    public boolean isRedundant() {
        for (int i = 0; i < sequence.size(); i++) {
            if (sequence.get(i).isRedundant()) return true;
        }
        return false;
    }

    /**
     * Children are aligned by position: paired children add their own distance, and each child
     * beyond the shorter list adds its full treeSize. For this [a, b, c] against [a, b], the else
     * branch compares the first two pairs, calling the base's children on this node's children,
     * and then adds c.treeSize(). A base that is not a Sequence counts as a full replacement: both
     * whole sizes are added.
     */
    @Override
    public int computeDistance(Node base) {
        if (base instanceof Sequence) {
            List<Node> sequence2 = ((Sequence) base).sequence;
            int ret = 0;
            if (this.sequence.size() < sequence2.size()) {
                for(int i=0;i<sequence.size();i++) {
                    ret += sequence.get(i).computeDistance(sequence2.get(i));
                }
                for(int i = sequence.size(); i < sequence2.size(); i++) {
                    ret += sequence2.get(i).treeSize();
                }
            } else {
                for(int i=0;i<sequence2.size();i++) {
                    ret += sequence2.get(i).computeDistance(sequence.get(i));
                }
                for(int i = sequence2.size(); i < sequence.size(); i++) {
                    ret += sequence.get(i).treeSize();
                }
            }
            return ret;
        } else {
            return treeSize() + base.treeSize();
        }
    }

    /**
     * Unlike getASTSize, the Sequence node itself adds 0 here; only the children's sizes count.
     */
    public int treeSize() {
        int ret = 0;
        for(int i = 0; i < sequence.size(); i++) {
            ret += sequence.get(i).treeSize();
        }
        return ret;
    }

    /**
     * Positions past the end of after add the child's whole size, while extra children in after
     * add nothing; an after that is not a Sequence costs this node's whole size.
     */
    public int treeChangeSize(Node after) {
        if (after instanceof Sequence) {
            int ret = 0;
            for(int i = 0; i < sequence.size(); i++) {
                if (i < ((Sequence) after).size()) {
                    ret += sequence.get(i).treeChangeSize(((Sequence) after).get(i));
                } else {
                    ret += sequence.get(i).treeSize();
                }
            }
            return ret;
        } else {
            return treeSize();
        }
    }

    /**
     * Child 0 gives the first set of states. For each later child, every success state so far (its
     * position, captures and getPhi value) is fed into that child. The child's successes form the
     * new success deque, and its failures are added to the overall result. If child 0 gives two
     * successes and child 1 succeeds once from each, the deque holds two states afterwards. Once
     * no successes are left, later children do nothing, but failures already gathered stay in the
     * result.
     */
    public MatchingResult encode(String w, int p, Map<Integer, String> capture_context, Solver solver, Context ctx) throws Exception {
        MatchingResult result = sequence.get(0).encode(w, p, capture_context, solver, ctx);
        for(int i=1;i<sequence.size();i++){
            // check if we need to timeout
            long crepair_end = System.currentTimeMillis();
            long crepair_time = crepair_end - LRIG.start_time;
            // The elapsed time is measured from LRIG.start_time, so the budget covers the whole
            // run, not just this call; going over it stops matching with an exception.
            if(LRIG.timeout_on && crepair_time >= LRIG.timeout) throw new Exception("Timeout");
            Deque<MatchingResult.Result> deq = new ArrayDeque<>();
            while(!result.isSucceedEmpty()) {
                MatchingResult.Result cur = result.pollSucceed();
                MatchingResult next = sequence.get(i).encode(w, cur.getP(), cur.getCapture_context(), cur.getPhi(), ctx);
                while(!next.isSucceedEmpty()) {
                    deq.addLast(next.pollSucceed());
                }
                while(!next.isFailureEmpty()) {
                    result.addFailure(next.pollFailure());
                }
            }
            // Replacing rather than adding drops states that stopped after the earlier child, so
            // only full prefixes through child i go on.
            result.setSucceed_deq(deq);
        }
        return result;
    }

    /**
     * Same chaining as encode, but each child result's formula is joined with ctx.mkAnd to the
     * formula of the prefix state it grew from, for successes and failures alike, so every result
     * carries the whole path condition from child 0 on.
     */
    public MatchingResultTypeA encodeTypeA(String w, int p, Map<Integer, String> capture_context, Context ctx) throws Exception {
        MatchingResultTypeA result = sequence.get(0).encodeTypeA(w, p, capture_context, ctx);
        for(int i=1;i<sequence.size();i++){
            // check if we need to timeout
            long crepair_end = System.currentTimeMillis();
            long crepair_time = crepair_end - LRIG.start_time;
            if(LRIG.timeout_on && crepair_time >= LRIG.timeout) throw new Exception("Timeout");
            Deque<MatchingResultTypeA.Result> deq = new ArrayDeque<>();
            while(!result.isSucceedEmpty()) {
                MatchingResultTypeA.Result cur = result.pollSucceed();
                MatchingResultTypeA next = sequence.get(i).encodeTypeA(w, cur.getP(), cur.getCapture_context(), ctx);
                while(!next.isSucceedEmpty()) {
                    BoolExpr formula = cur.getPhi();
                    MatchingResultTypeA.Result tmper = next.pollSucceed();
                    tmper.setPhi(ctx.mkAnd(formula, tmper.getPhi()));
                    deq.addLast(tmper);
                }
                while(!next.isFailureEmpty()) {
                    BoolExpr formula = cur.getPhi();
                    MatchingResultTypeA.Result tmper = next.pollFailure();
                    tmper.setPhi(ctx.mkAnd(formula, tmper.getPhi()));
                    result.addFailure(tmper);
                }
            }
            result.setSucceed_deq(deq);
        }
        return result;
    }

    /**
     * Always returns null; this node gives no parse output.
     */
    public Output parse(InputManager im) {
        return null;
    }

    /**
     * Each child is converted in order and the list is passed to NFAFactory.concatenation to join
     * them end to end.
     */
    public NFA toNFA() {
        int n = sequence.size();
        ArrayList<NFA> arr = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            arr.add(this.sequence.get(i).toNFA());
        }
        return NFAFactory.concatenation(arr);
    }

    /**
     * Each child's ENFA gets base, the number of states already placed, so its states line up with
     * their positions in Q, which Q.get(prev) relies on. With child sizes 3 and 4, the second
     * child fills Q[3..6]. Accept flags are cleared on all children but the last. An epsilon edge
     * links each child's accepting state to the next child's initial state. Capture maps are
     * merged, and a later child overwrites an equal key.
     */
    public ENFA toENFA() {
        ArrayList<EState> Q = new ArrayList<>();
        int q0 = -1, qn = -1;
        Map<Integer, Integer> capture = new HashMap<>();
        int base = 0;
        int prev = -1;
        for (int i = 0; i < sequence.size(); i++) {
            boolean last = sequence.size()-1 == i;
            ENFA A = sequence.get(i).toENFA();
            A.updateStates(base);
            for (int j = 0; j < A.size(); j++) {
                EState q = A.get(j);
                if (!last) q.setAccept(false);
                Q.add(q);
            }
            if (q0 == -1) q0 = A.getInitialState();
            if (last) qn = A.getAcceptingState();
            if (prev != -1) Q.get(prev).addTransition(A.getInitialState(), ENFA.epsilon);
            Map<Integer, Integer> tmp = A.getCapture();
            for (int j : tmp.keySet()) {
                capture.put(j, tmp.get(j));
            }
            base += A.size();
            prev = A.getAcceptingState();
        }
        // With no children q0 and qn stay -1; this is only checked when assertions are enabled.
        assert(q0 != -1 && qn != -1);
        return new ENFA(Q, q0, qn, capture);
    }

    /**
     * Each maximal run of single-character Char children becomes one token string; other children
     * add their own tokens. For [a, b, X, c] the result is "ab", X's tokens and "c".
     */
    public Set<String> computeTokens() {
        Set<String> S = new HashSet<>();
        for (int i = 0; i < sequence.size(); i++) {
            Node tmp = sequence.get(i);
            if (tmp instanceof Char && ((Char) tmp).isChar()) {
                Set<String> tmp_S = tmp.extractSigma();
                assert(tmp_S.size() == 1);
                String token = ((Char) tmp).getChar();
                int cur = 0;
                for(cur = i+1; cur<sequence.size(); cur++) {
                    Node next = sequence.get(cur);
                    if(next instanceof Char && ((Char) next).isChar()) {
                        token += ((Char)next).getChar();
                    } else {
                        break;
                    }
                }
                // cur points at the first non-character child, so it steps back one; the loop's
                // i++ then lands on that child.
                cur--;
                i = cur;
                S.add(token);
            } else {
                Set<String> tmp_S = tmp.computeTokens();
                for (String s : tmp_S) S.add(s);
            }
        }
        return S;
    }

    /**
     * Each run of plain characters counts as 1, however long it is, and other children add their
     * own minimum; [a, b, X] gives 1 plus X's value.
     */
    public int _computeMinimumTokenSize(Map<Integer, Integer> capture_information) {
        int minSz = 0;
        for (int i = 0; i < sequence.size(); i++) {
            Node tmp = sequence.get(i);
            if (tmp instanceof Char && ((Char) tmp).isChar()) {
                int cur = 0;
                for(cur = i+1; cur<sequence.size(); cur++) {
                    Node next = sequence.get(cur);
                    if(next instanceof Char && ((Char) next).isChar()) {
                    } else {
                        break;
                    }
                }
                cur--;
                i = cur;
                minSz += 1;
            } else {
                minSz += sequence.get(i)._computeMinimumTokenSize(capture_information);
            }
        }
        return minSz;
    }

    /**
     * Numbering is preorder: this node takes the current counter value before its children do.
     */
    public void initNodeIDs(Pair<Integer, Integer> p) {
        this.node_id = p.getValue();
        p.setValue(this.node_id+1);
        for (int i = 0; i < sequence.size(); i++) sequence.get(i).initNodeIDs(p);
    }

    /**
     * Union of the children's sets; this node adds no entries of its own.
     */
    public Set<String> extractCBInfor() {
        Set<String> S = new HashSet<>();
        for (int i = 0; i < sequence.size(); i++) {
            Set<String> M = sequence.get(i).extractCBInfor();
            for (String m : M) {
                S.add(m);
            }
        }
        return S;
    }

    /**
     * Each child rewrites its own captures; the Sequence keeps its id and child order.
     */
    public Node replaceRedundantCaptures(Set<Integer> redundantCaptureIDs){
        List<Node> arr = new ArrayList<>();
        for (Node n : sequence) arr.add(n.replaceRedundantCaptures(redundantCaptureIDs));
        return new Sequence(node_id, arr);
    }

    public Node removeStarInLookaround(boolean inLookaround) {
        List<Node> arr = new ArrayList<>();
        for (Node n : sequence) arr.add(n.removeStarInLookaround(inLookaround));
        return new Sequence(node_id, arr);
    }

    public Node removeBackreferenceInLookaround(boolean inLookaround) {
        List<Node> arr = new ArrayList<>();
        for (Node n : sequence) arr.add(n.removeBackreferenceInLookaround(inLookaround));
        return new Sequence(node_id, arr);
    }

    /**
     * One violating child is enough for the whole Sequence to violate.
     */
    public boolean violateRWS1UCondition2(boolean inLookaround) {
        for (Node n : sequence) if (n.violateRWS1UCondition2(inLookaround)) return true;
        return false;
    }

    /**
     * The copy keeps node_id, so the copy and the original still have the same id for id-based
     * lookups.
     */
    public Node deepCopy() {
        List<Node> arr = new ArrayList<>();
        for (Node n : sequence) arr.add(n.deepCopy());
        return new Sequence(node_id, arr);
    }

    public int getUnique_id() {
        return this.node_id;
    }

    /**
     * The escape code opens only at the outermost selected node; nflag tells the children they are
     * already colored, so nested selected nodes add no further codes and just one reset closes the
     * region.
     */
    public String toStringWithColoring(Set<Integer> nodeIDs, int color, boolean flag) {
        String s = "";
        boolean nflag = flag;
        if (!flag && nodeIDs.contains(node_id))  {
            s += "\033[" + color + "m";
            nflag = true;
        }
        for (Node node : sequence) {
            s += node.toStringWithColoring(nodeIDs, color, nflag);
        }
        if (!flag && nodeIDs.contains(node_id))  s += "\033[00m";
        return s;
    }

    /**
     * Children's strings are joined with no separator or grouping, because concatenation needs
     * none.
     */
    public String toString() {
        String s = "";
        for (Node n : sequence) s += n.toString();
        s += "";
        return s;
    }

    public String toEditDistanceString() {
        String s = "";
        for (Node n : sequence) s += n.toEditDistanceString();
        return s;
    }

    /**
     * This node's id is shown in angle brackets, followed by each child's tree string in
     * parentheses.
     */
    public String toTreeString() {
        String s = "";
        s += " <" + node_id + "> ";
        for (Node n : sequence) s += " ( " + n.toTreeString() + " ) ";
        s += "";
        return s;
    }
}
