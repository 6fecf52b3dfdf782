/*
 * Models a regex one-or-more repetition of a single child node, with an optional trailing modifier
 * character where a space means none. Most operations recurse into the child and build a new Plus
 * that keeps node_id and quantifier_type, so rewrites yield fresh trees instead of editing in
 * place. Indexed get/replace calls walk the tree in preorder and share one mutable Pair: the key
 * is the target index and the value is a running counter that each targeted node advances. Z3
 * encoding builds the closure of repeated child matches with a deduplicated worklist under a
 * global timeout, and automaton conversion rewrites e+ as e followed by e*.
 */
package main.ast;

import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Context;
import com.microsoft.z3.Solver;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import main.automata.ENFA;
import main.automata.NFA;
import main.synthesizer.LRIG;
import main.util.Pair;
import main.util.VulnerableChecker;

public class Plus extends Node {
    /**
     * Unique id used to find violating nodes and to pick nodes for coloring; initNodeIDs reassigns
     * it.
     */
    private int node_id;
    private Node e;
    /**
     * Static, so every Plus reports the same weight through getWeight.
     */
    private static int weight = 10;
    /**
     * Printed right after the '+' when it is not a space, e.g. '?' renders a lazy "+?".
     */
    private char quantifier_type;

    /**
     * Leaves the child null, so methods that dereference e, such as getASTSize, throw
     * NullPointerException until setE is called.
     */
    public Plus(int node_id) {
        this.node_id = node_id;
        this.e = null;
        this.quantifier_type = ' ';
    }

    public Plus(int node_id, Node node) {
        this.node_id = node_id;
        this.e = node;
        this.quantifier_type = ' ';
    }   

    public Plus(int node_id, Node node, char quantifier_type) {
        this.node_id = node_id;
        this.e = node;
        this.quantifier_type = quantifier_type;
    }   

    public Node getE(){
        return e;
    }

    public void setE(Node e){
        this.e = e;
    }

    public void setQuantifier_type(char c){
        this.quantifier_type = c;
    }

    public char getQuantifier_type(){
        return quantifier_type;
    }

    @Override
    public int getASTSize(){
        // Counts this node plus the child's size.
        return e.getASTSize() + 1;
    }

    @Override 
    public boolean hasRealWorldExtensions(){
        return e.hasRealWorldExtensions();
    }

    @Override 
    public int getWeight(){
        return weight;
    }

    @Override 
    public int getHoleNum(){
        // Returns 1 whatever the child contains.
        return 1;
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Node r) {
        Node node = e.replace(idx, r);
        // we do not move idx because it is searching for hole
        return new Plus(node_id, node, quantifier_type);
    }

    @Override
    public Node replace(int idx, Node r) {
        // The int overload starts the shared counter at 0 with the given index as target.
        Pair<Integer, Integer> p = new Pair<Integer, Integer>(idx, 0);
        return this.replace(p, r);
    }

    @Override
    public Node replace(Node from, Node to) {
        // Matches on simple class name only, so any Plus passed as from replaces this whole node
        // whatever its child, and a copy of to is returned.
        if (this.getClass().getSimpleName().equals(from.getClass().getSimpleName())) {
            return to.deepCopy();
        }
        Node node = e.replace(from, to);
        return new Plus(node_id, node, quantifier_type);
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean isLookarounds) {
        // The child is rewritten first, and a null from it means rejection and is passed straight
        // up.
        Node node = e.replaceHoleWithRestriction(idx, value, isLookarounds);
        if (node == null) {
            return null;
        }
        // avoid using plus to directly modify a plus
        if (value instanceof Plus && e instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        if (value instanceof Plus && e instanceof NonCapturingGroup && ((NonCapturingGroup) e).getE() instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        if (value instanceof Plus && e instanceof CapturingGroup && ((CapturingGroup) e).getE() instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        // Lookaheads and fixed-length lookbehinds are likewise refused as the direct repeated body
        // of a hole under this node.
        if (value instanceof PositiveLookahead && e instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        if (value instanceof NegativeLookahead && e instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        if (value instanceof FixedLengthPositiveLookbehind && e instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        if (value instanceof FixedLengthNegativeLookbehind && e instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        return new Plus(node_id, node, quantifier_type);
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean isLookarounds, boolean optim) {
        // Same restrictions as the overload above, with optim also passed down to the child.
        Node node = e.replaceHoleWithRestriction(idx, value, isLookarounds, optim);
        if (node == null) {
            return null;
        }
        // avoid using plus to directly modify a plus
        if (value instanceof Plus && e instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        if (value instanceof Plus && e instanceof NonCapturingGroup && ((NonCapturingGroup) e).getE() instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        if (value instanceof Plus && e instanceof CapturingGroup && ((CapturingGroup) e).getE() instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        if (value instanceof PositiveLookahead && e instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        if (value instanceof NegativeLookahead && e instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        if (value instanceof FixedLengthPositiveLookbehind && e instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        if (value instanceof FixedLengthNegativeLookbehind && e instanceof Hole && idx.getKey() == idx.getValue()) {
            return null;
        }
        return new Plus(node_id, node, quantifier_type);
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            // Preorder counting: a targeted Plus advances the counter, and the one whose
            // pre-increment count equals the key is replaced by a copy of value. Example: targets
            // {"Plus"}, idx (1,0) on Plus(Plus(a)); the outer takes 0 and the counter becomes 1,
            // then the inner takes 1 and is replaced.
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                return value.deepCopy();
            }
        }
        Node node = e.replace(idx, targets, value);
        return new Plus(node_id, node, quantifier_type);
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value, boolean optim) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                // With optim false, reaching the target yields null, and the null travels up so
                // the caller drops the candidate.
                if (optim == false) {
                    return null;
                }else {
                    return value.deepCopy();
                }
            }
        } 
        Node node = e.replace(idx, targets, value, optim);
        // A null from the child also rejects the whole rebuilt node.
        if (node == null) {
            return null;
        }
        return new Plus(node_id, node, quantifier_type);
    }

    @Override
    public Node replaceBasedGet(Pair<Integer, Integer> idx, Set<String> targets) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                // Returns a copy of the matching node itself instead of a rebuilt tree; otherwise
                // it keeps searching in the child with the same counter.
                return this.deepCopy();
            }
        }
        return e.replaceBasedGet(idx, targets);
    }

    @Override
    public Node optim_replace(Pair<Integer, Integer> idx, Node r) {
        Node node = e.optim_replace(idx, r);
        if (node == null) {
            return null;
        }
        // Collapses equivalent forms after the child changes: (x+)+ and (x*)+ keep just the
        // child's quantifier, and (x?)+ becomes x* under this node_id.
        if (node instanceof Plus) {
            return node;
        }else if (node instanceof Star) {
            return node;
        }else if (node instanceof Option) {
            return new Star(node_id, ((Option)node).getE());
        }else {
            return new Plus(node_id, node, quantifier_type);
        }
    }

    @Override 
    public Node optim_replace(int idx, Node r) {
        Pair<Integer, Integer> p = new Pair<Integer, Integer>(idx, 0);
        return this.optim_replace(p, r);
    }


    @Override
    public void buildEpsilonCaptures(Set<Integer> epsilonCaptures) {
        e.buildEpsilonCaptures(epsilonCaptures);
    }

    @Override
    public Node replaceViolateNodeWithHole(Set<Integer> violateID) {
        // A violating id swaps out the whole subtree, child included, for a new Hole.
        if (violateID.contains(node_id)) {
            return new Hole();
        }else {
            Node e = this.e.replaceViolateNodeWithHole(violateID);
            return new Plus(this.node_id, e, this.quantifier_type);
        }
    }

    @Override
    public Node replaceAll(Node r) {
        return new Plus(node_id, e.replaceAll(r), quantifier_type);
    }
    
    @Override
    public Node get(Pair<Integer, Integer> idx, Set<String> targets, boolean skip) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            // With skip true a targeted Plus still advances the counter but is never returned, so
            // the search goes on into the child.
            if (cur_idx == target_idx && skip == false) {
                return this.deepCopy();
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
    public Pair<Node, Node> computeApproximations() {
        Pair<Node, Node> p = e.computeApproximations();
        // Both the lower and upper approximations are wrapped in a Plus with id 0.
        return new Pair<Node, Node>(
            new Plus(0, p.getKey(), quantifier_type), 
            new Plus(0, p.getValue(), quantifier_type));
    }

    @Override
    public int count(Set<String> targets) {
        // Matches in the child's subtree plus one if Plus itself is a target.
        int cnt = e.count(targets);
        if (targets.contains(this.getClass().getSimpleName())) {
            cnt ++;
        }
        return cnt;
    }

    @Override
    public void initHoleIndex(Pair<Integer, Integer> p){
        e.initHoleIndex(p);
    }

    @Override
    public void initCaptureIndex(Pair<Integer, Integer> p){
        e.initCaptureIndex(p);
    }

    @Override 
    public Node removeLookarounds(){
        Node tmp = e.removeLookarounds();
        // Rebuilt node gets id 0, not this node's id.
        return new Plus(0, tmp, quantifier_type);
    }

    @Override
    public Node narrowDown(Pair<Integer, Boolean> flag){
        // use fine-grained node replacement to find compact accurate form for e
        Node tmp = e.narrowDown(flag);
        Node tmp2 = new Plus(node_id, tmp, quantifier_type);
        // The child is narrowed first. If no earlier node set the shared flag and
        // VulnerableChecker flags this rebuilt string, the node is wrapped in an
        // OptimCapturingGroup and the flag is set, so no later Plus in the same walk takes this
        // branch.
        if(flag.getValue() == false && VulnerableChecker.check(tmp2.toString())){
            flag.setValue(true);
            return new OptimCapturingGroup(0, tmp2);
        }else{
            return tmp2;
        }
    }

    @Override
    public Node removeOptimCapture(){
        Node tmp = e.removeOptimCapture();
        return new Plus(node_id, tmp, quantifier_type);

    }

    @Override
    public Node getInsideOptim(Pair<Integer, Boolean> flag){
        // Once the flag is true, the whole subtree is copied. Otherwise the search goes on into
        // the child.
        if (flag.getValue() == true){
            return this.deepCopy();
        }
        return e.getInsideOptim(flag);
    }

    @Override
    public Node flatSeq(){
        return new Plus(node_id, e.flatSeq(), quantifier_type);
    }

    @Override
    public Set<String> extractSigma(){
        return e.extractSigma();
    }

    @Override
    public Node beforeEncodingChoiceOptimize() {
        return new Plus(node_id, e.beforeEncodingChoiceOptimize(), quantifier_type);
    }

    @Override
    public Node removeRedundant(){
        // Only a + or * child keeps the language without this +, e.g. (?:a*)+ becomes a*.
        if(ungroup(e) instanceof Plus || ungroup(e) instanceof Star){
            return e.removeRedundant();
        }else if (isAnyStar(getE())){
            return new Plus(node_id, new Any(0), quantifier_type);
        }else{
            return new Plus(node_id, e.removeRedundant(), quantifier_type);
        }
    }

    /**
     * True only for a Star whose own child is Any; a Star inside a group does not match.
     */
    private boolean isAnyStar(Node e){
        if (e instanceof Star){
            if (((Star) e).getE() instanceof Any){
                return true;
            }
        }
        return false;
    }

    @Override 
    public boolean isRedundant(){
        // A quantifier nested directly or through one group marks this node redundant without
        // checking the child further.
        if (nestQuantifier()){
            return true;
        }else{
            return e.isRedundant();
        }
    }

    public boolean nestQuantifier(){
        // Option, Plus and Star count only as the direct child; groups answer through their own
        // nestQuantifier.
        if (e instanceof Option || e instanceof Plus || e instanceof Star){
            return true;
        }
        if (e instanceof NonCapturingGroup){
            return ((NonCapturingGroup)e).nestQuantifier();
        }
        if (e instanceof CapturingGroup){
            return ((CapturingGroup)e).nestQuantifier();
        }
        return false;
    }

    @Override
    public int computeDistance(Node base) {
        // Two Plus nodes compare only their children. Against any other node the cost is both
        // whole tree sizes, e.g. Plus over a one-node child against a one-node base gives 2 + 1 =
        // 3.
        if (base instanceof Plus) {
            return e.computeDistance(((Plus) base).getE());
        }else {
            return this.treeSize() + base.treeSize();
        }
    }

    @Override
    public int treeSize() {
        return e.treeSize() + 1;
    }

    @Override
    public int treeChangeSize(Node after) {
        // Quantifier types must also match. Otherwise the whole subtree counts as changed.
        if (after instanceof Plus && this.quantifier_type == ((Plus) after).quantifier_type) {
            return e.treeChangeSize(((Plus) after).getE());
        }else {
            return this.treeSize();
        }
    }

    @Override
    public MatchingResult encode(String w, int p, Map<Integer, String> capture_context, Solver solver, Context ctx) throws Exception {
        // Results of a single child match are the first successes and the seeds for further
        // repetitions.
        MatchingResult result = e.encode(w, p, capture_context, solver, ctx);

        Deque<MatchingResult.Result> deq = result.getSucceed_deq();
        Deque<MatchingResult.Result> tmp = new ArrayDeque<>();
        // Rotates the deque n times: each original goes back to the end, so the result keeps its
        // order, while the worklist gets separate deep copies made with ctx.
        int n = deq.size();
        for(int i = 0; i < n; i++) {
            MatchingResult.Result r = deq.pollFirst();
            MatchingResult.Result s = r.deepCopy(ctx);
            tmp.addLast(s);
            deq.addLast(r);
        }
        
        Set<String> visited = new HashSet<>();

        while(!tmp.isEmpty()){
            MatchingResult.Result cur = tmp.pollFirst();
            // Elapsed time is checked against LRIG.start_time on each worklist step, and reaching
            // the limit aborts with a "Timeout" exception.
            long crepair_end = System.currentTimeMillis();
            long crepair_time = crepair_end - LRIG.start_time;
            if (LRIG.timeout_on && crepair_time >= LRIG.timeout) {
                throw new Exception("Timeout");
            }
            // States are keyed by position, captures and formula. A repeated state is skipped,
            // which ends the loop when the child can match empty and leaves the position
            // unchanged.
            String key = LRIG.genKey(cur.getP(), cur.getCapture_context(), cur.getPhi());
            if(visited.contains(key)) {
                continue;
            }else {
                visited.add(key);
            }
            // Extends from the popped state's position, captures and formula. Each new success is
            // copied into the result and also queued, so the result holds one, two, three and more
            // repetitions. Example: on "aaa" with a child matching one 'a' from 0, successes end
            // at 1, then 2, then 3.
            MatchingResult next = e.encode(w, cur.getP(), cur.getCapture_context(), cur.getPhi(), ctx);
            while(!next.isSucceedEmpty()){
                MatchingResult.Result cand = next.pollSucceed();
                result.addSucceed(cand.deepCopy(ctx));
                tmp.addLast(cand);
            }
        }
        return result;
    }    

    // TypeA
    @Override
    public MatchingResultTypeA encodeTypeA(String w, int p, Map<Integer, String> capture_context, Context ctx) 
            throws Exception {
        MatchingResultTypeA result = e.encodeTypeA(w, p, capture_context, ctx);

        Deque<MatchingResultTypeA.Result> deq = result.getSucceed_deq();
        Deque<MatchingResultTypeA.Result> tmp = new ArrayDeque<>();
        int n = deq.size();
        for(int i = 0; i < n; i++) {
            MatchingResultTypeA.Result r = deq.pollFirst();
            MatchingResultTypeA.Result s = r.deepCopy(ctx);
            tmp.addLast(s);
            deq.addLast(r);
        }
        
        Set<String> visited = new HashSet<>();

        while(!tmp.isEmpty()){
            MatchingResultTypeA.Result cur = tmp.pollFirst();
            long crepair_end = System.currentTimeMillis();
            long crepair_time = crepair_end - LRIG.start_time;
            if (LRIG.timeout_on && crepair_time >= LRIG.timeout) {
                throw new Exception("Timeout");
            }
            // The key here leaves out the formula, so states with equal position and captures but
            // different formulas merge, and only the first is extended.
            String key = LRIG.genKey(cur.getP(), cur.getCapture_context());
            if(visited.contains(key)) {
                continue;
            }else {
                visited.add(key);
            }
            MatchingResultTypeA next = e.encodeTypeA(w, cur.getP(), cur.getCapture_context(), ctx);
            while(!next.isSucceedEmpty()){
                // Conjoins the path formula with the new match's formula, so each success carries
                // the constraints of all its repetitions.
                BoolExpr formula = cur.getPhi();
                MatchingResultTypeA.Result cand = next.pollSucceed();
                cand.setPhi(ctx.mkAnd(formula, cand.getPhi()));
                result.addSucceed(cand.deepCopy(ctx));
                tmp.addLast(cand);
            }
        }
        return result;
    }    

    @Override
    public Output parse(InputManager im) {
        // Parsing is not supported here and always returns null.
        return null;
    }

    @Override
    public NFA toNFA() {
        // a+ = aa*
        ArrayList<Node> deriv = new ArrayList<Node>();
        // The same child object is used for both the leading copy and the Star body, and the Star
        // and Sequence take this node_id.
        deriv.add(e);
        deriv.add(new Star(node_id, e));
        Sequence seq = new Sequence(node_id, deriv);

        return seq.toNFA();
    }

    @Override
    public ENFA toENFA() {
        // a+ = aa*
        ArrayList<Node> deriv = new ArrayList<Node>();
        deriv.add(e);
        deriv.add(new Star(node_id, e));
        Sequence seq = new Sequence(node_id, deriv);

        return seq.toENFA();
    }

    @Override
    public Set<String> computeTokens() {
        return e.computeTokens();
    }

    @Override
    public int _computeMinimumTokenSize(Map<Integer, Integer> capture_information) {
        return e._computeMinimumTokenSize(capture_information);
    }

    @Override 
    public void initNodeIDs(Pair<Integer, Integer> p) {
        // Preorder numbering: this node takes the current counter value before the child is
        // numbered.
        this.node_id = p.getValue();
        p.setValue(this.node_id + 1);
        this.e.initNodeIDs(p);
    }

    @Override
    public Set<String> extractCBInfor() {
        return e.extractCBInfor();
    }

    @Override
    public Node replaceRedundantCaptures(Set<Integer> redundantCaptureIDs) {
        return new Plus(this.node_id, e.replaceRedundantCaptures(redundantCaptureIDs), this.quantifier_type);
    }

    @Override
    public Node removeStarInLookaround(boolean inLookaround) {
        if (inLookaround) {
            // Inside a lookaround the node becomes a Hole with the same id, and the child is
            // dropped.
            return new Hole(this.node_id);
        }else {
            return new Plus(this.node_id, e.removeStarInLookaround(inLookaround), this.quantifier_type);
        }
    }

    @Override
    public Node removeBackreferenceInLookaround(boolean inLookaround) {
        if (inLookaround) {
            return new Hole(this.node_id);
        }else {
            return new Plus(this.node_id, e.removeBackreferenceInLookaround(inLookaround), this.quantifier_type);
        }
    }

    @Override
    public boolean violateRWS1UCondition2(boolean inLookaround) {
        if (inLookaround) {
            // Any Plus inside a lookaround counts as a violation whatever its child.
            return true;
        }else {
            return e.violateRWS1UCondition2(inLookaround);
        }
    }


    @Override
    public Node deepCopy() {
        return new Plus(this.node_id, e.deepCopy(), this.quantifier_type);
    }

    @Override
    public int getUnique_id() {
        return this.node_id;
    }

    @Override
    public String toStringWithColoring(Set<Integer> nodeIDs, int color, boolean flag) {
        // Only the outermost marked node emits color codes, because nflag tells nested nodes that
        // a color is already open.
        String s = "";
        boolean nflag = flag;
        if (flag == false) {
            if (nodeIDs.contains(this.node_id)) {
                 // add color
                s = s + "\033[" + color + "m";
                nflag = true;
            }
        }
        // The child is always wrapped in a non-capturing group before the '+', so multi-element
        // children repeat as a unit.
        s = s + "(?:";
        s = s + e.toStringWithColoring(nodeIDs, color, nflag);
        s = s + ")+";
        if ( this.quantifier_type != ' ') {
            s = s + this.quantifier_type;
        }
        
        // The reset code is added only where the color was opened, so nested marked nodes emit no
        // extra reset.
        if (flag == false) {
            if (nodeIDs.contains(this.node_id)) {
                // remove color
                s = s + "\033[00m";
            }
        }
        return s;
    }

    @Override
    public String toString() {
        // Wraps twice: a child printing as "a" with type '?' gives "(?:(?:a)+?)", which keeps the
        // repetition atomic when concatenated.
        String s = "(?:";
        s = s + "(?:" + e.toString() + ")+";
        if (quantifier_type != ' ') {
            s = s + quantifier_type;
        }
        s = s + ")";
        return s;
    }

    @Override 
    public String toEditDistanceString(){
        // No grouping is added, e.g. a child printing as "ab" gives "ab+", used only for
        // edit-distance strings.
        String s = e.toEditDistanceString() + "+";
        if ( quantifier_type != ' ') {
            s = s + quantifier_type;
        }
        return s;
    }

    @Override
    public String toTreeString() {
        String s = "(?:";
        // Shows the node id in angle brackets before the child, so ids can be traced in tree
        // dumps.
        s = s + " <" + this.node_id + "> ";
        s = s + e.toTreeString() + "+";
        if ( this.quantifier_type != ' ') {
            s = s + this.quantifier_type;
        }
        s = s + ")";
        return s;
    }

}
