/*
 * A Kleene-star node in the regex syntax tree: it wraps one child `e` and an optional suffix
 * character printed after `*`. Most methods recurse into the child and rebuild a new Star with the
 * same `node_id` and suffix. The index-based `replace` and `get` methods share one mutable Pair
 * across the whole traversal: the key is the target index, and the value is a running pre-order
 * counter that a node advances when its simple class name is in `targets`. `encode` and
 * `encodeTypeA` repeat the child's encoding until no new matching state appears, checking the
 * `LRIG` timeout as they go. `toNFA` and `toENFA` build automata from the child's automaton.
 */
package main.ast;

import com.microsoft.z3.BoolExpr;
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
import main.automata.NFAFactory;
import main.synthesizer.LRIG;
import main.util.Pair;
import main.util.VulnerableChecker;

/**
 * The child `e` is null only after the one-argument constructor; nearly every method dereferences
 * it, so `setE` must run before any of them.
 */
public class Star extends Node {

    private static final boolean debug_mode = false;
    /**
     * Reassigned in pre-order by `initNodeIDs`. It is matched against `violateID` and coloring
     * sets and is stored on the start state built by `toENFA`.
     */
    private int node_id;
    private Node e;
    /**
     * Static, so every Star reports the same weight through `getWeight`.
     */
    private static int weight = 9;
    private char quantifier_type; // suffix printed after '*'; ' ' means none

    public Star(int node_id){
        this.node_id = node_id;
        this.e = null;
        this.quantifier_type = ' ';
    }

    public Star(int node_id, Node node){
        this.node_id = node_id;
        this.e = node;
        this.quantifier_type = ' ';
    }

    public Star(int node_id, Node node, char quantifier_type){
        this.node_id = node_id;
        this.e = node;
        this.quantifier_type = quantifier_type;
    }

    public Node getE(){
        return this.e;
    }

    public void setE(Node e) { this.e = e; }

    public void setQuantifier_type(char c){
        this.quantifier_type = c;
    }

    public char getQuantifier_type(){ return this.quantifier_type; }

    @Override
    public int getASTSize(){
        // Counts this node plus the whole child subtree, e.g. 2 for a star over a single leaf of
        // size 1.
        return this.e.getASTSize() + 1;
    }

    @Override
    public boolean hasRealWorldExtensions() {
        return this.e.hasRealWorldExtensions();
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
        // The Star itself is never a target of this overload; the index is resolved entirely
        // inside the child, and the result is rebuilt with the same id and suffix.
        Node node = this.e.replace(idx, r);
        return new Star(this.node_id, node, this.quantifier_type);
    }

    @Override
    public Node replace(int idx, Node r) {
        // The int target becomes the key, and the running counter starts at 0 as the value.
        Pair<Integer, Integer> p = new Pair<>(idx,0);
        return replace(p,r);
    }


    @Override
    public Node replace(Node from, Node to) {
        // The match is by simple class name only, so any Star passed as `from` replaces this whole
        // subtree with a copy of `to`, whatever either child is.
        if(this.getClass().getSimpleName().equals(from.getClass().getSimpleName())){
            return to.deepCopy();
        }
        Node node = this.e.replace(from, to);
        return new Star(this.node_id, node, this.quantifier_type);
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean isLookarounds) {
        // Each guard fires only when the counter in idx's value has reached the target in its key,
        // that is, when a Hole child here is the one being filled. Returning null rejects starring
        // a Star or a lookaround directly.
        if (value instanceof Star && this.e instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        // The same rejection looks through one non-capturing or capturing group, so `(?:□)*`
        // filled with a Star is refused too.
        if (value instanceof Star && this.e instanceof NonCapturingGroup && ((NonCapturingGroup)this.e).getE() instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        if (value instanceof Star && this.e instanceof CapturingGroup && ((CapturingGroup)this.e).getE() instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        if (value instanceof PositiveLookahead && this.e instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        if (value instanceof NegativeLookahead && this.e instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        if (value instanceof FixedLengthPositiveLookbehind && this.e instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }

        if (value instanceof FixedLengthNegativeLookbehind && this.e instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        Node node = this.e.replaceHoleWithRestriction(idx, value, isLookarounds);
        // A null from the child means the filling was rejected somewhere below; passing it up
        // discards the whole candidate.
        if (node == null) {
            return null;
        }
        return new Star(this.node_id, node, this.quantifier_type);
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean isLookarounds, boolean optim) {
        if (value instanceof Star && this.e instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        if (value instanceof Star && this.e instanceof NonCapturingGroup && ((NonCapturingGroup)this.e).getE() instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        if (value instanceof Star && this.e instanceof CapturingGroup && ((CapturingGroup)this.e).getE() instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        if (value instanceof PositiveLookahead && this.e instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        if (value instanceof NegativeLookahead && this.e instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        if (value instanceof FixedLengthPositiveLookbehind && this.e instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        if (value instanceof FixedLengthNegativeLookbehind && this.e instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        // Same guards as the overload above; the only difference is that `optim` is passed down.
        Node node = this.e.replaceHoleWithRestriction(idx, value, isLookarounds, optim);
        if (node == null) {
            return null;
        }
        return new Star(this.node_id, node, this.quantifier_type);
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value) {
        String class_name = this.getClass().getSimpleName();
        // When Star is a target, this node takes a counter slot before its child, giving pre-order
        // numbering. Example: `targets={"Star"}` and idx (1,0) on Star(Star(a)): the outer Star
        // sees 0 and passes, and the inner Star sees 1 and is replaced.
        if(targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            // The counter advances whether or not this node matches, so later nodes keep correct
            // indices; idx is mutated in place for the caller.
            idx.setValue(cur_idx + 1);
            if(cur_idx == target_idx) {
                return value.deepCopy();
            }
        }
        Node node = this.e.replace(idx, targets, value);
        return new Star(this.node_id, node, this.quantifier_type);
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value, boolean optim) {
        String class_name = this.getClass().getSimpleName();
        if(targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if(cur_idx == target_idx) {
                // With `optim` off, reaching the target returns null so the caller drops this
                // candidate instead of replacing it.
                if(!optim) {
                    return null;
                } else {
                    return value.deepCopy();
                }
            }
        }
        Node node = this.e.replace(idx, targets, value, optim);
        if (node == null) {
            return null;
        }
        return new Star(this.node_id, node, this.quantifier_type);
    }

    @Override
    public Node replaceBasedGet(Pair<Integer, Integer> idx, Set<String> targets) {
        String class_name = this.getClass().getSimpleName();
        if(targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            // Unlike `replace`, this returns a copy of the matched node itself rather than a
            // rebuilt tree.
            if(cur_idx == target_idx) {
                return this.deepCopy();
            }
        }
        return this.e.replaceBasedGet(idx, targets);
    }

    @Override
    public Node optim_replace(Pair<Integer, Integer> idx, Node r) {

        // After the child replacement, quantifier nesting is collapsed. A Star result is returned
        // as is, and a Plus or Option result has its inner node rewrapped in a new Star with the
        // default ' ' suffix.
        Node node = this.e.optim_replace(idx, r);
        if(node == null) {
            return null;
        }

        if(node instanceof Star) {
            return node;
        }

        if(node instanceof Plus) {
            return new Star(this.node_id, ((Plus)node).getE());
        }

        if(node instanceof Option) {
            return new Star(this.node_id, ((Option)node).getE());
        }
        return new Star(this.node_id, node, this.quantifier_type);
    }

    @Override
    public Node optim_replace(int idx, Node r) {
        Pair<Integer, Integer> p = new Pair<>(idx,0);
        return optim_replace(p, r);
    }

    @Override
    public void buildEpsilonCaptures(Set<Integer> epsilonCaptures) {
        this.e.buildEpsilonCaptures(epsilonCaptures);
    }

    @Override
    public Node replaceViolateNodeWithHole(Set<Integer> violateID) {
        // A flagged id collapses this entire subtree, child included, into a fresh Hole.
        if (violateID.contains(this.node_id)) {
            return new Hole();
        }
        Node tmp = this.e.replaceViolateNodeWithHole(violateID);
        return new Star(this.node_id, tmp, this.quantifier_type);
    }

    @Override
    public Node replaceAll(Node r) {
        return new Star(this.node_id, this.e.replaceAll(r), this.quantifier_type);
    }

    @Override
    public Node get(Pair<Integer, Integer> idx, Set<String> targets, boolean skip) {
        String class_name = this.getClass().getSimpleName();
        if(targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            // `skip` only suppresses the return; the counter still advances, so the numbering
            // stays the same as in the two-argument `get`.
            if(cur_idx == target_idx && !skip) {
                return this.deepCopy();
            }
        }
        return this.e.get(idx, targets, skip);
    }

    @Override
    public Node get(Pair<Integer, Integer> idx, Set<String> targets) {
        String class_name = this.getClass().getSimpleName();
        if(targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if(cur_idx == target_idx) {
                return this.deepCopy();
            }
        }
        return this.e.get(idx, targets);
    }

    @Override
    public Pair<Node, Node> computeApproximations() {
        Pair<Node,Node> p = this.e.computeApproximations();
        // Each half of the child's pair is wrapped in its own Star with id 0 and the same suffix.
        return new Pair<>(new Star(0, p.getKey(), this.quantifier_type), new Star(0, p.getValue(), this.quantifier_type));
    }

    @Override
    public int count(Set<String> targets) {
        // Child count plus one when Star is among the targets, e.g. 2 for Star(Star(a)) with
        // `targets={"Star"}`.
        int cnt = this.e.count(targets);
        if(targets.contains(this.getClass().getSimpleName())) {
            return cnt + 1;
        }
        return cnt;
    }

    @Override
    public void initHoleIndex(Pair<Integer, Integer> p) {
        this.e.initHoleIndex(p);
    }

    @Override
    public void initCaptureIndex(Pair<Integer, Integer> p) {
        this.e.initCaptureIndex(p);
    }

    @Override
    public Node removeLookarounds() {
        Node tmp = this.e.removeLookarounds();
        return new Star(this.node_id, tmp, this.quantifier_type);
    }

    @Override
    public Node narrowDown(Pair<Integer, Boolean> flag){
        // The child is processed first, so the check runs bottom-up. The first rebuilt Star whose
        // string `VulnerableChecker` flags is wrapped, and setting the flag stops any ancestor
        // from wrapping again.
        Node tmp = this.e.narrowDown(flag);
        Node tmp2 = new Star(this.node_id, tmp, this.quantifier_type);
        if(!flag.getValue() && VulnerableChecker.check(tmp2.toString())) {
            flag.setValue(true);
            return new OptimCapturingGroup(0,tmp2);
        }
        return tmp2;
    }

    @Override
    public Node removeOptimCapture() {
        Node tmp = this.e.removeOptimCapture();
        return new Star(this.node_id, tmp, this.quantifier_type);
    }

    @Override
    public Node getInsideOptim(Pair<Integer,Boolean> flag) {
        // Once an enclosing node has set the flag, this whole subtree is copied; otherwise the
        // search continues into the child.
        if(flag.getValue()) {
            return this.deepCopy();
        } else {
            return this.e.getInsideOptim(flag);
        }
    }

    @Override
    public Node flatSeq(){
        return new Star(this.node_id, this.e.flatSeq(), this.quantifier_type);
    }

    @Override
    public Set<String> extractSigma() {
        return this.e.extractSigma();
    }

    @Override
    public Node beforeEncodingChoiceOptimize() {
        return new Star(this.node_id, this.e.beforeEncodingChoiceOptimize(), this.quantifier_type);
    }

    @Override
    public Node removeRedundant(){
        // Only a * child keeps the language without this *, e.g. (?:a*)* becomes a*.
        if(ungroup(this.e) instanceof Star) {
            // The Star and its suffix are dropped, and only the simplified child is returned.
            return this.e.removeRedundant();
        }
        // A child that is a sequence of starred nodes also drops this Star.
        if(isRedundantV2(this.e)) {
            return this.e.removeRedundant();
        }
        // (x|.*)* --> (x|.)*
        if(isRedundantV3(this.e)) {
            // Each `.*` branch becomes a single Any, and the rebuilt Choice gets id 0.
            Node le = ((Choice)this.e).getLeft();
            if(isAnyStar(le)) {
                le = new Any(0);
            }
            Node ri = ((Choice)this.e).getRight();
            if(isAnyStar(ri)) {
                ri = new Any(0);
            }
            return new Star(this.node_id, new Choice(0, le, ri), this.quantifier_type);
        }
        return new Star(this.node_id, this.e.removeRedundant(), this.quantifier_type);
    }

    public boolean isRedundantV3(Node r) {
        // Only a Choice that is the direct child counts; a grouped Choice or any other node gives
        // false.
        if(r instanceof Choice) {
            if(isAnyStar(((Choice) r).getLeft()) || isAnyStar(((Choice) r).getRight())) {
                return true;
            }
        }
        return false;
    }

    private boolean isAnyStar(Node r) {
        if(r instanceof Star && ((Star)r).getE() instanceof Any) {
            return true;
        }
        return false;
    }

    // true when r (possibly inside non-capturing groups) is a sequence made only of starred nodes
    public boolean isRedundantV2(Node r) {
        if(r instanceof NonCapturingGroup){
            return isRedundantV2(((NonCapturingGroup) r).getE());
        } else if (r instanceof Sequence) {
            // An empty sequence passes the loop untouched and returns true.
            for(int i = 0; i < ((Sequence) r).size(); i++) {
                if(!(((Sequence) r).get(i) instanceof Star)){
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isRedundant(){
        // A directly nested quantifier marks this node redundant; otherwise the answer comes from
        // the child.
        if(nestQuantifier()){
            return true;
        } else {
            return this.e.isRedundant();
        }
    }

    public boolean nestQuantifier() {
        // A direct Option, Plus or Star child counts; for a group child, the decision is left to
        // the group's own `nestQuantifier`.
        if(this.e instanceof Option || this.e instanceof Plus || this.e instanceof Star) {
            return true;
        }
        else if(this.e instanceof NonCapturingGroup){
            return ((NonCapturingGroup)this.e).nestQuantifier();
        } else if(this.e instanceof CapturingGroup){
            return ((CapturingGroup)this.e).nestQuantifier();
        } else {
            return false;
        }
    }

    @Override
    public int computeDistance(Node base) {
        // Two Stars are compared through their children only. Any other base costs both whole
        // trees, e.g. 3 + 2 = 5 for sizes 3 and 2.
        if (base instanceof Star) {
            return this.e.computeDistance(((Star) base).e);
        }
        return this.treeSize() + base.treeSize();
    }

    @Override
    public int treeSize() {
        return this.e.treeSize() + 1;
    }

    @Override
    public int treeChangeSize(Node after) {
        // A Star with a different suffix counts as a full change of this subtree.
        if (after instanceof Star && this.quantifier_type == ((Star) after).quantifier_type) {
            return this.e.treeChangeSize(((Star) after).getE());
        }
        return this.treeSize();
    }

    @Override
    public MatchingResult encode(String w, int p, Map<Integer, String> capture_context, Solver solver, Context ctx) throws Exception{
        // The result starts with position p unchanged, which is the zero-iteration match. Each
        // later state comes from one more child iteration.
        MatchingResult result = new MatchingResult();
        result.addSucceed(p, capture_context, solver, ctx);
        Set<String> visited = new HashSet<>();

        long crepair_end = System.currentTimeMillis();
        long crepair_time = crepair_end - LRIG.start_time;
        // The timeout is measured from `LRIG.start_time`, once before the first child encoding and
        // again per state. It aborts the whole encoding with an exception whose message is
        // "Timeout".
        if(LRIG.timeout_on && crepair_time >= LRIG.timeout) {
            throw new Exception("Timeout");
        }
        // Prints the state key and the child to standard output on every call.
        System.out.println("[IN] key = " + LRIG.genKey(p, capture_context, solver) + " e = " + e);
        MatchingResult tmp = this.e.encode(w, p, capture_context, solver, ctx);
        while(!tmp.isSucceedEmpty()) {
            MatchingResult.Result cur = tmp.pollSucceed();
            crepair_end = System.currentTimeMillis();
            crepair_time = crepair_end - LRIG.start_time;
            if(LRIG.timeout_on && crepair_time >= LRIG.timeout) {
                throw new Exception("Timeout");
            }

            // tmp 存放上个状态指向下个状态的结果，接着处理这些不是终态的可能
            // 当前，result 转换为终态
            String key = LRIG.genKey(cur.getP(), cur.getCapture_context(), cur.getPhi());
            // The key covers position, captures and solver, so a state reached again stops
            // expanding. This ends the loop even when an iteration consumes nothing.
            if(visited.contains(key)) {
                continue;
            }
            visited.add(key);
            result.addSucceed(cur.deepCopy(ctx));

            // The next iteration starts from the reached state's position, captures and solver,
            // and its results go back onto the same worklist.
            MatchingResult next = this.e.encode(w, cur.getP(), cur.getCapture_context(), cur.getPhi(), ctx);
            while(!next.isSucceedEmpty()) {
                tmp.addSucceed(next.pollSucceed());
            }
        }

        return result;
    }

    @Override
    public MatchingResultTypeA encodeTypeA(String w, int p, Map<Integer, String> capture_context, Context ctx) throws Exception{
        MatchingResultTypeA result = new MatchingResultTypeA();
        // The zero-iteration state carries the formula true.
        result.addSucceed(p, capture_context, ctx.mkTrue(), ctx);
        Set<String> visited = new HashSet<>();

        long crepair_end = System.currentTimeMillis();
        long crepair_time = crepair_end - LRIG.start_time;
        if(LRIG.timeout_on && crepair_time >= LRIG.timeout) {
            throw new Exception("Timeout");
        }

        MatchingResultTypeA tmp = this.e.encodeTypeA(w, p, capture_context, ctx);
        while(!tmp.isSucceedEmpty()) {
            MatchingResultTypeA.Result cur = tmp.pollSucceed();

            crepair_end = System.currentTimeMillis();
            crepair_time = crepair_end - LRIG.start_time;
            if(LRIG.timeout_on && crepair_time >= LRIG.timeout) {
                throw new Exception("Timeout");
            }

            // tmp 存放上个状态指向下个状态的结果，接着处理这些不是终态的可能
            // 当前，result 转换为终态
            String key = LRIG.genKey(cur.getP(), cur.getCapture_context());
            if(visited.contains(key)) {
                continue;
            }
            visited.add(key);
            result.addSucceed(cur.deepCopy(ctx));

            MatchingResultTypeA next = this.e.encodeTypeA(w, cur.getP(), cur.getCapture_context(), ctx);
            while(!next.isSucceedEmpty()) {
                BoolExpr formula = cur.getPhi();
                MatchingResultTypeA.Result tmper = next.pollSucceed();
                // The parent state's formula is conjoined in, so each state's formula gathers the
                // conditions of every iteration on its path.
                tmper.setPhi(ctx.mkAnd(formula, tmper.getPhi()));
                tmp.addSucceed(tmper);
            }
        }

        return result;
    }

    @Override
    public Output parse(InputManager im) {
        return null;
    }


    @Override
    public NFA toNFA() {
        NFA A = this.e.toNFA();
        // Starring of the automaton is delegated entirely to `NFAFactory.star`.
        return NFAFactory.star(A);
    }

    @Override
    public ENFA toENFA() {
        ENFA A = this.e.toENFA();
        // Child states are shifted by one to free index 0 for the new start; the new accept goes
        // at `size+1`. Example: a 2-state child gives Q of 4, with start 0, child states 1–2 and
        // accept 3.
        A.updateStates(1);
        List<EState> Q = new ArrayList<>();
        int q0 = 0;
        int qn = A.size() + 1;
        Map<Integer,Integer> capture = A.getCapture();
        Q.add(new EState(false, this.node_id));
        for(int i=0;i<A.size();i++) {
            EState q = A.get(i);
            // Child states lose their accept flag so that only the new final state accepts.
            q.setAccept(false);
            Q.add(q);
        }
        Q.add(new EState(true));

        // The start state can enter the child or jump straight to accept, which allows zero
        // iterations.
        Q.get(q0).addTransition(A.getInitialState(), ENFA.epsilon);
        Q.get(q0).addTransition(qn, ENFA.epsilon);

        // The child's accept can exit or loop back to the child's start, which allows repetition.
        Q.get(A.getAcceptingState()).addTransition(qn, ENFA.epsilon);
        Q.get(A.getAcceptingState()).addTransition(A.getInitialState(), ENFA.epsilon);

        return new ENFA(Q, q0, qn, capture);
    }

    @Override
    public void initNodeIDs(Pair<Integer, Integer> p){
        // Pre-order numbering: this Star takes the current value, and the child is numbered after
        // it. With value 5, the Star gets 5 and the child starts at 6.
        this.node_id = p.getValue();
        p.setValue(this.node_id + 1);
        this.e.initNodeIDs(p);
    }

    @Override
    public Set<String> computeTokens(){
        return this.e.computeTokens();
    }

    @Override
    public Set<String> extractCBInfor(){
        return this.e.extractCBInfor();
    }

    @Override
    public Node replaceRedundantCaptures(Set<Integer> redundantCaptureIDs){
        return new Star(this.node_id, this.e.replaceRedundantCaptures(redundantCaptureIDs), this.quantifier_type);
    }

    @Override
    public Node removeStarInLookaround(boolean inLookaround){
        // Inside a lookaround, the whole Star becomes a Hole that keeps this node's id.
        if (inLookaround){
            return new Hole(this.node_id);
        } else {
            return new Star(this.node_id, this.e.removeStarInLookaround(inLookaround), this.quantifier_type);
        }
    }

    @Override
    public Node removeBackreferenceInLookaround(boolean inLookaround){
        if(inLookaround){
            return new Hole(this.node_id);
        } else {
            return new Star(this.node_id, this.e.removeBackreferenceInLookaround(inLookaround), this.quantifier_type);
        }
    }

    @Override
    public boolean violateRWS1UCondition2(boolean inLookaround){
        // Any Star inside a lookaround counts as a violation, whatever its child is.
        if(inLookaround){
            return true;
        } else {
            return this.e.violateRWS1UCondition2(inLookaround);
        }
    }

    @Override
    public Node deepCopy(){
        return new Star(this.node_id, this.e.deepCopy(), this.quantifier_type);
    }

    @Override
    public int getUnique_id(){ return this.node_id; }


    @Override
    public String toStringWithColoring(Set<Integer> nodeIDs, int color, boolean flag) {
        String s = "";
        boolean nflag = flag;
        // A true `flag` means an ancestor already opened the color. Only the outermost listed node
        // emits the escape code and the reset, and descendants are passed the updated flag.
        if(!flag && nodeIDs.contains(this.node_id)) {
            s += "\033["+ color + "m";
            nflag = true;
        }
        s += "(?:";
        s += this.e.toStringWithColoring(nodeIDs,color, nflag);
        s += ")*";
        if(this.quantifier_type != ' ') {
            s += quantifier_type;
        }

        if(!flag && nodeIDs.contains(this.node_id)) {
            s += "\033[00m";
        }
        return s;
    }

    @Override
    public String toString(){
        // The child is wrapped twice, with the suffix inside the outer group: child `a` with
        // suffix '?' gives `(?:(?:a)*?)`.
        String s = "(?:";
        s += "(?:" + this.e.toString() + ")*";
        if(this.quantifier_type != ' '){
            s += this.quantifier_type;
        }
        s += ")";
        return s;
    }


    @Override
    public String toEditDistanceString() {
        // No grouping is added: child `a` with no suffix gives `a*`.
        String s = this.e.toEditDistanceString() + "*";
        if(this.quantifier_type != ' ') {
            s += this.quantifier_type;
        }
        return s;
    }


    @Override
    public String toTreeString(){
        String s = "(?:";
        // The node id is shown in angle brackets before the child, e.g. `(?: ( <3> a )* )`.
        s += " ( <" + node_id + "> " + this.e.toTreeString() + " )* ";
        if (quantifier_type != ' ') {
            s += quantifier_type;
        }
        s += ")";
        return s;
    }
}
