/*
 * An AST node for a negative lookbehind that wraps one body expression and prints as (?<!body).
 * Most tree operations apply the same operation to the body and wrap the result in a new node with
 * the same node_id, leaving this node unchanged; initNodeIDs is the exception and renumbers in
 * place. The indexed replace and get methods share a mutable Pair whose key is the wanted position
 * and whose value counts matching nodes as they are visited, this node before its body. Both
 * encode methods match the body against the text just before position p and then swap its
 * successes and failures. toENFA yields a two-state epsilon automaton, and removeLookarounds drops
 * the node for an Empty.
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

public class FixedLengthNegativeLookbehind extends Node{

    /**
     * Identifies this node for replaceViolateNodeWithHole, the coloring and tree printers and the
     * ENFA start state; initNodeIDs overwrites it.
     */
    private int node_id;
    /**
     * The body; the single-argument constructor leaves it null, so it must be set before any
     * method that delegates to it is called.
     */
    private Node expression;
    /**
     * Static, so every instance shares it; nothing shown changes it from 0.
     */
    private static int weight = 0;

    public FixedLengthNegativeLookbehind(int node_id){
        this.node_id = node_id;
        this.expression = null;
    }

    public FixedLengthNegativeLookbehind(int node_id, Node node){
        this.node_id = node_id;
        this.expression = node;
    }

    @Override
    public int getASTSize(){
        // Counts this node plus every node of the body.
        return expression.getASTSize() + 1;
    }

    @Override
    public boolean hasRealWorldExtensions() {
        return true;
    }

    public int getWeight(){
        return weight;
    }


    @Override
    public int getHoleNum(){
        // Reports 1 whatever the body contains.
        return 1;
    }

    public Node getE(){
        return expression;
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Node r) {
        // The lookbehind itself is never a target here; only positions inside the body are
        // replaced.
        Node node = this.expression.replace(idx,r);
        return new FixedLengthNegativeLookbehind(node_id,node);
    }

    @Override
    public Node replace(int idx, Node r) {
        // Starts the visit counter at 0 for the given target index.
        Pair<Integer, Integer> p = new Pair<Integer, Integer>(idx,0);
        return replace(p,r);
    }

    @Override
    public Node replace(Node from, Node to) {
        // Matches on class name alone, so any negative lookbehind equals from whatever its body
        // is, and the whole subtree becomes a copy of to.
        if(this.getClass().getSimpleName().equals(from.getClass().getSimpleName())){
            return to.deepCopy();
        }else{
            Node node = this.expression.replace(from,to);
            return new FixedLengthNegativeLookbehind(node_id,node);
        }
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds) {
        // Passes true for inLookarounds whatever the caller gave, so holes inside the body are
        // filled under lookaround restrictions; a null from the body means the fill was rejected
        // and is passed up.
        Node node = this.expression.replaceHoleWithRestriction(idx,value,true);
        if(node == null){
            return null;
        }
        return new FixedLengthNegativeLookbehind(node_id,node);
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds, boolean optim) {
        // Same as the overload above, also forwarding optim.
        Node node = this.expression.replaceHoleWithRestriction(idx,value,true,optim);
        if(node == null){
            return null;
        }
        return new FixedLengthNegativeLookbehind(node_id,node);
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value) {
        String class_name = this.getClass().getSimpleName();
        if(targets.contains(class_name)){
            // The counter advances on every matching node, target or not. Example: with idx (1,0)
            // and this class in targets, this node is count 0, the value becomes 1, and the first
            // matching node in the body is the one chosen.
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx+1);
            if(cur_idx == target_idx){
                return value.deepCopy();
            }
        }
        Node node = this.expression.replace(idx,targets,value);
        return new FixedLengthNegativeLookbehind(node_id,node);
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value, boolean optim) {
        String class_name = this.getClass().getSimpleName();
        if(targets.contains(class_name)){
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx+1);
            if(cur_idx == target_idx){
                // When optim is false, reaching the target gives null, which the caller receives
                // as a rejection.
                if(optim == false){
                    return null;
                }else{
                    return value.deepCopy();
                }
            }
        }
        Node node = this.expression.replace(idx,targets,value,optim);
        if(node == null){
            return null;
        }else{
            return new FixedLengthNegativeLookbehind(node_id,node);
        }
    }

    @Override
    public Node replaceBasedGet(Pair<Integer, Integer> idx, Set<String> targets) {
        String class_name = this.getClass().getSimpleName();
        if(targets.contains(class_name)){
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx+1);
            if(cur_idx == target_idx){
                return this.deepCopy();
            }
        }
        // Returns the body's result as is, without rewrapping, because this looks a node up rather
        // than rebuilding the tree.
        return this.expression.replaceBasedGet(idx,targets);
    }

    @Override
    public Node optim_replace(Pair<Integer, Integer> idx, Node r) {
        Node node = this.expression.optim_replace(idx,r);
        if(node == null){
            return null;
        }else{
            return new FixedLengthNegativeLookbehind(node_id,node);
        }
    }

    @Override
    public Node optim_replace(int idx, Node r) {
        Pair<Integer, Integer> p = new Pair<Integer, Integer>(idx,0);
        return optim_replace(p,r);
    }

    @Override
    public void buildEpsilonCaptures(Set<Integer> epsilonCaptures){
        this.expression.buildEpsilonCaptures(epsilonCaptures);
        return;
    }

    @Override
    public Node replaceViolateNodeWithHole(Set<Integer> violateID){
        if(violateID.contains(node_id)){
            return new Hole();
        }else{
            Node e = this.expression.replaceViolateNodeWithHole(violateID);
            return new FixedLengthNegativeLookbehind(node_id,e);
        }
    }

    @Override
    public Node replaceAll(Node r) {
        return new FixedLengthNegativeLookbehind(node_id, this.expression.replaceAll(r));
    }

    @Override
    public Node get(Pair<Integer, Integer> idx, Set<String> targets, boolean skip) {
        String class_name = this.getClass().getSimpleName();
        if(targets.contains(class_name)){
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx+1);
            // With skip true this node still advances the counter but cannot be returned; the body
            // is always searched with skip set to true.
            if(cur_idx == target_idx && skip == false){
                return this.deepCopy();
            }
        }
        return this.expression.get(idx,targets,true);
    }


    @Override
    public Node get(Pair<Integer, Integer> idx, Set<String> targets) {
        String class_name = this.getClass().getSimpleName();
        if(targets.contains(class_name)){
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx+1);
            if(cur_idx == target_idx){
                return this.deepCopy();
            }
        }
        return this.expression.get(idx,targets);
    }

    @Override
    public Pair<Node, Node> computeApproximations() {
        Pair<Node,Node> p = this.expression.computeApproximations();
        // The body's pair is swapped when wrapped, its value going into the key slot and its key
        // into the value slot, because negation reverses inclusion: if one body matches a subset
        // of another, its negation matches a superset.
        return new Pair<>(new FixedLengthNegativeLookbehind(node_id,p.getValue()),new FixedLengthNegativeLookbehind(node_id,p.getKey()));
    }

    @Override
    public int count(Set<String> targets) {
        int cnt = this.expression.count(targets);
        if(targets.contains(this.getClass().getSimpleName())){
            return cnt + 1;
        }else{
            return cnt;
        }
    }

    @Override
    public void initHoleIndex(Pair<Integer, Integer> p) {
        this.expression.initHoleIndex(p);
    }

    @Override
    public void initCaptureIndex(Pair<Integer, Integer> p) {
        this.expression.initCaptureIndex(p);
    }

    @Override
    public Node removeLookarounds() {
        // The whole assertion, body included, becomes an Empty node.
        return new Empty(0);
    }

    public Node narrowDown(Pair<Integer, Boolean> flag){
        Node tmp = this.expression.narrowDown(flag);
        return new FixedLengthNegativeLookbehind(node_id,tmp);
    }

    public Node removeOptimCapture(){
        Node tmp = this.expression.removeOptimCapture();
        return new FixedLengthNegativeLookbehind(node_id,tmp);
    }

    public Node getInsideOptim(Pair<Integer, Boolean> flag){
        // A true flag value returns a copy of this entire node; otherwise the search goes on in
        // the body.
        if(flag.getValue()){
            return this.deepCopy();
        }else{
            return this.expression.getInsideOptim(flag);
        }
    }

    public Node flatSeq(){
        return new FixedLengthNegativeLookbehind(node_id,this.expression.flatSeq());
    }

    public Set<String> extractSigma(){
        return this.expression.extractSigma();
    }

    public Node beforeEncodingChoiceOptimize(){
        return new FixedLengthNegativeLookbehind(node_id,this.expression.beforeEncodingChoiceOptimize());
    }

    public Node removeRedundant(){
        return new FixedLengthNegativeLookbehind(node_id,this.expression.removeRedundant());
    }

    public boolean isRedundant(){
        return this.expression.isRedundant();
    }

    public int computeDistance(Node base){
        // Two lookbehinds are compared by their bodies; against any other node type the distance
        // is both tree sizes added, as if one were removed and the other inserted in full.
        if(base instanceof FixedLengthNegativeLookbehind){
            return this.expression.computeDistance(((FixedLengthNegativeLookbehind) base).expression);
        }else{
            return this.treeSize() + base.treeSize();
        }
    }

    public int treeSize(){
        return this.expression.treeSize()+1;
    }

    public int treeChangeSize(Node after){
        // If after is not a lookbehind, the whole subtree counts as changed.
        if(after instanceof FixedLengthNegativeLookbehind){
            return this.expression.treeChangeSize(((FixedLengthNegativeLookbehind) after).getE());
        }else{
            return this.treeSize();
        }
    }

    public MatchingResult encode(String w, int p, Map<Integer, String> capture_context, Solver solver, Context ctx) throws Exception {
        // The window length is the printed length of the body once replaceAll has put Any(0) in
        // its place. Example: if that prints as "ab" and p is 5, the body is matched against
        // w[3,5); if p is below the length, the window starts at 0 and is shorter.
        String s = this.expression.replaceAll(new Any(0)).toString();
        String sub_w = w.substring(Math.max(0,p-s.length()),p);
        // The body's constraints go into a translated copy of the solver, not into the caller's
        // solver.
        Solver sub_solver = solver.translate(ctx);
        // The body runs from position 0 of the window on a copy of the captures, so nothing it
        // captures reaches the caller's map.
        MatchingResult result = this.expression.encode(sub_w,0,MatchingResult.deepCopy(capture_context),sub_solver,ctx);
        Deque<MatchingResult.Result> suc = result.getSucceed_deq();
        Deque<MatchingResult.Result> fai = result.getFailure_deq();
        Deque<MatchingResult.Result> new_suc = new ArrayDeque<>();
        while(!suc.isEmpty()){
            MatchingResult.Result tmp = suc.pollFirst();
            // A body success becomes a failure of the lookbehind, with position -1 and no
            // captures.
            tmp.setP(-1);
            tmp.setCapture_context(null);
            new_suc.addLast(tmp);
        }
        Deque<MatchingResult.Result> new_fai = new ArrayDeque<>();
        while(!fai.isEmpty()){
            MatchingResult.Result tmp = fai.pollFirst();
            // A body failure becomes a success at the unchanged p with a fresh copy of the
            // caller's captures, so the assertion consumes no input.
            tmp.setP(p);
            tmp.setCapture_context(MatchingResult.deepCopy(capture_context));
            new_fai.addLast(tmp);
        }
        // Swap the two deques so the result reports the negated outcome.
        result.setSucceed_deq(new_fai);
        result.setFailure_deq(new_suc);
        return result;
    }

    public MatchingResultTypeA encodeTypeA(String w, int p, Map<Integer, String> capture_context, Context ctx) throws Exception {
        String s = this.expression.replaceAll(new Any(0)).toString();
        // Same windowing and swap as encode, without a solver.
        String sub_w = w.substring(Math.max(0,p-s.length()),p);
        MatchingResultTypeA result = this.expression.encodeTypeA(sub_w,0,MatchingResult.deepCopy(capture_context),ctx);
        Deque<MatchingResultTypeA.Result> suc = result.getSucceed_deq();
        Deque<MatchingResultTypeA.Result> fai = result.getFailure_deq();
        Deque<MatchingResultTypeA.Result> new_suc = new ArrayDeque<>();
        while(!suc.isEmpty()){
            MatchingResultTypeA.Result tmp = suc.pollFirst();
            tmp.setP(-1);
            tmp.setCapture_context(null);
            new_suc.addLast(tmp);
        }
        Deque<MatchingResultTypeA.Result> new_fai = new ArrayDeque<>();
        while(!fai.isEmpty()){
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

    @Override
    public ENFA toENFA() {
        List<EState> Q = new ArrayList<>();
        int q0 = 0;
        int qn = 1;
        // The start state carries node_id and has one epsilon edge to the accepting state; the
        // body is not built into the automaton.
        Q.add(new EState(false,node_id));
        Q.add(new EState(true));
        Q.get(q0).addTransition(qn,ENFA.epsilon);
        return new ENFA(Q,q0,qn);
    }

    @Override
    public Set<String> computeTokens() {
        return this.expression.computeTokens();
    }

    @Override
    public int _computeMinimumTokenSize(Map<Integer, Integer> capture_information) {
        return this.expression._computeMinimumTokenSize(capture_information);
    }

    @Override
    public void initNodeIDs(Pair<Integer, Integer> p) {
        // Numbering goes in pre-order: this node takes the counter's current value and the body is
        // numbered after it.
        node_id = p.getValue();
        p.setValue(node_id+1);
        this.expression.initNodeIDs(p);
    }

    @Override
    public Set<String> extractCBInfor() {
        return this.expression.extractCBInfor();
    }

    @Override
    public Node replaceRedundantCaptures(Set<Integer> redundantCaptureIDs) {
        return new FixedLengthNegativeLookbehind(node_id, this.expression.replaceRedundantCaptures(redundantCaptureIDs));
    }

    @Override
    public Node removeStarInLookaround(boolean inLookaround){
        // Passes true so the body is treated as inside a lookaround.
        return new FixedLengthNegativeLookbehind(node_id, this.expression.removeStarInLookaround(true));
    }

    @Override
    public Node removeBackreferenceInLookaround(boolean inLookaround){
        return new FixedLengthNegativeLookbehind(node_id, this.expression.removeBackreferenceInLookaround(true));
    }

    @Override
    public boolean violateRWS1UCondition2(boolean inLookaround) {
        // The body is checked as inside a lookaround, whatever the caller passed.
        return this.expression.violateRWS1UCondition2(true);
    }

    @Override
    public Node deepCopy(){
        return new FixedLengthNegativeLookbehind(node_id,this.expression.deepCopy());
    }

    public int getUnique_id() {
        return this.node_id;
    }

    @Override
    public String toStringWithColoring(Set<Integer> nodeIDs, int color, boolean flag){
        // The escape codes are emitted only by the outermost highlighted node; nflag passes true
        // down so highlighted nodes inside the body add no codes of their own.
        String s = "";
        boolean nflag = flag;
        if(flag == false && nodeIDs.contains(node_id)){
            s += "\033[" + color + "m";
            nflag = true;
        }
        s += "(?<!";
        s += this.expression.toStringWithColoring(nodeIDs, color, nflag);
        s += ")";
        if(flag == false && nodeIDs.contains(node_id)){
            s += "\033[00m";
        }
        return s;
    }

    @Override
    public String toString(){
        String s = "";
        s += "(?<!";
        s += this.expression.toString();
        s += ")";
        return s;
    }

    @Override
    public String toEditDistanceString(){
        return "(?<!"+this.expression.toEditDistanceString()+")";
    }

    @Override
    public String toTreeString() {
        String s = "";
        // Puts this node's id in angle brackets before its text.
        s += " <"+node_id+"> ";
        s += "(?<!";
        s += this.expression.toTreeString();
        s += ")";
        return s;
    }
}
