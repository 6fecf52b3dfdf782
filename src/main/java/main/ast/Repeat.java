/*
 * Models a bounded repetition of one child node in a regex syntax tree, rendered as a
 * non-capturing group followed by `{left}` or `{left,right}` and an optional suffix character.
 * Almost every transformation recurses into the single child `e` and returns a new `Repeat` with
 * the same id, bounds and suffix, so the original tree is not mutated. Index-based lookups share a
 * mutable `Pair` counter across a preorder walk: this node takes its number before the child does.
 * Matching compiles the rendered regex with `java.util.regex` rather than building solver
 * constraints. Automata are built by unrolling the repetition into a `Sequence`.
 */
package main.ast;

import com.microsoft.z3.Context;
import com.microsoft.z3.Solver;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import main.automata.ENFA;
import main.automata.NFA;
import main.util.Pair;

/**
 * Holds the child and its bounds; a space in `quantifier_type` means no suffix is printed after
 * the closing brace.
 */
public class Repeat extends Node{
    private int node_id;
    private Node e;
    private int left;
    private int right;
    /**
     * Shared by every instance and returned unchanged by `getWeight`.
     */
    private static int weight = 10;
    private char quantifier_type;

    /**
     * Leaves the child null and both bounds at -1, so any method that dereferences `e` throws
     * until `setE` is called.
     */
    public Repeat(int node_id){
        this.node_id = node_id;
        this.e = null;
        this.left = -1;
        this.right = -1;
        this.quantifier_type = ' ';
    }

    /**
     * Sets both bounds to `m`, so `m = 3` prints as `{3}`.
     */
    public Repeat(int node_id, Node e, int m){
        this.node_id = node_id;
        this.e = e;
        this.left = m;
        this.right = m;
        this.quantifier_type = ' ';
    }

    public Repeat(int node_id, Node e, int left, int right){
        this.node_id = node_id;
        this.e = e;
        this.left = left;
        this.right = right;
        this.quantifier_type = ' ';
    }

    public Repeat(int node_id, Node e, int left, int right, char quantifier_type){
        this.node_id = node_id;
        this.e = e;
        this.left = left;
        this.right = right;
        this.quantifier_type = quantifier_type;
    }

    public Node getE() {
        return e;
    }

    public void setE(Node e) {
        this.e = e;
    }

    public void setQuantifier_type(char c){
        this.quantifier_type = c;
    }

    public char getQuantifier_type(){
        return this.quantifier_type;
    }

    @Override
    public int getASTSize(){return e.getASTSize()+1;}

    @Override
    public boolean hasRealWorldExtensions(){return e.hasRealWorldExtensions();}

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public int getHoleNum() {
        // Reports one hole slot regardless of what the child contains.
        return 1;
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Node r) {
        // The index locates a hole inside the child; this node only rebuilds itself around the
        // result and keeps its own `node_id`.
        Node node = this.e.replace(idx,r);
        return new Repeat(node_id,node,left,right,quantifier_type);
    }

    @Override
    public Node replace(int idx, Node r) {
        // Wraps the plain index as the target key with a running counter that starts at 0.
        Pair<Integer,Integer> p = new Pair<>(idx,0);
        return replace(p,r);
    }

    @Override
    public Node replace(Node from, Node to) {
        // Compares simple class names only, so any `Repeat` passed as `from` matches this node,
        // whatever its bounds or child, and the whole subtree becomes a copy of `to`.
        if(this.getClass().getSimpleName().equals(from.getClass().getSimpleName()))
            return to.deepCopy();
        Node node = this.e.replace(from,to);
        return new Repeat(node_id,node,left,right,quantifier_type);
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean isLookarounds) {
        Node node = this.e.replaceHoleWithRestriction(idx,value,isLookarounds);
        // A null from the child means the restricted replacement was rejected; it is passed up
        // instead of being wrapped.
        if(node == null)
            return null;
        else
            return new Repeat(node_id,node,left,right,quantifier_type);
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean isLookarounds, boolean optim) {
        Node node = this.e.replaceHoleWithRestriction(idx,value,isLookarounds,optim);
        if(node == null)
            return null;
        else
            return new Repeat(node_id,node,left,right,quantifier_type);
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value) {
        String class_name = this.getClass().getSimpleName();
        if(targets.contains(class_name)){
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            // The counter advances before the comparison, so `Repeat` nodes get consecutive
            // numbers in preorder. For example, with key 1 and counter 0, the first `Repeat` takes
            // 0 and moves the counter to 1; the next one visited takes 1 and is replaced. Because
            // the `Pair` is shared, sibling subtrees continue the same numbering.
            idx.setValue(cur_idx+1);
            if(cur_idx == target_idx){
                return value.deepCopy();
            }
        }
        Node node = this.e.replace(idx,targets,value);
        return new Repeat(node_id,node,left,right,quantifier_type);
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value, boolean optim) {
        String class_name = this.getClass().getSimpleName();
        if(targets.contains(class_name)){
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx+1);
            if(cur_idx == target_idx){
                // When `optim` is false, hitting the target yields null, which each parent in this
                // chain returns unchanged.
                if(!optim)
                    return null;
                else
                    return value.deepCopy();
            }
        }
        Node node = this.e.replace(idx,targets,value,optim);
        if(node == null)
            return null;
        return new Repeat(node_id,node,left,right,quantifier_type);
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
        // Returns whatever the child search finds, not a rebuilt `Repeat`, so the result is the
        // matched subtree or the child's miss value.
        return this.e.replaceBasedGet(idx,targets);
    }

    @Override
    public Node optim_replace(Pair<Integer, Integer> idx, Node r) {
        Node node = this.e.optim_replace(idx,r);
        if(node == null)
            return null;
        return new Repeat(node_id,node,left,right,quantifier_type);
    }

    @Override
    public Node optim_replace(int idx, Node r) {
        Pair<Integer,Integer> p = new Pair<>(idx,0);
        return optim_replace(p,r);
    }

    @Override
    public void buildEpsilonCaptures(Set<Integer> epsilonCaptures) {
        e.buildEpsilonCaptures(epsilonCaptures);
    }

    @Override
    public Node replaceViolateNodeWithHole(Set<Integer> violateID) {
        // A listed id turns the whole repetition, child included, into a fresh `Hole`.
        if(violateID.contains(node_id))
            return new Hole();
        Node e = this.e.replaceViolateNodeWithHole(violateID);
        return new Repeat(node_id,e,left,right,quantifier_type);
    }

    @Override
    public Node replaceAll(Node r) {
        return new Repeat(node_id,e.replaceAll(r),left,right,quantifier_type);
    }

    @Override
    public Node get(Pair<Integer, Integer> idx, Set<String> targets, boolean skip) {
        String class_name = this.getClass().getSimpleName();
        if(targets.contains(class_name)){
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx+1);
            // With `skip` set, the counter still advances, so numbering stays the same as in the
            // non-skipping variant.
            if(cur_idx == target_idx && !skip){
                return this.deepCopy();
            }
        }
        return this.e.get(idx,targets,skip);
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
        return this.e.get(idx,targets);
    }

    @Override
    public Pair<Node, Node> computeApproximations() {
        Pair<Node,Node> p = e.computeApproximations();
        // Both approximations are rebuilt with id 0 rather than this node's id, around the child's
        // two approximations.
        return new Pair<>(new Repeat(0, p.getKey(), left, right, quantifier_type), new Repeat(0, p.getValue(), left, right, quantifier_type));
    }

    @Override
    public int count(Set<String> targets) {
        int cnt = this.e.count(targets);
        // The child's count comes first; this node adds one only when its own class name is
        // targeted.
        if(targets.contains(this.getClass().getSimpleName()))
            return cnt+1;
        else
            return cnt;
    }

    @Override
    public void initHoleIndex(Pair<Integer, Integer> p) {
        e.initHoleIndex(p);
    }

    @Override
    public void initCaptureIndex(Pair<Integer, Integer> p) {
        e.initCaptureIndex(p);
    }

    @Override
    public Node removeLookarounds() {
        Node tmp = e.removeLookarounds();
        return new Repeat(node_id,tmp,left,right,quantifier_type);
    }

    @Override
    public Node narrowDown(Pair<Integer,Boolean> flag) {
        Node tmp = e.narrowDown(flag);
        return new Repeat(node_id,tmp,left,right,quantifier_type);
    }

    @Override
    public Node removeOptimCapture() {
        Node tmp = e.removeOptimCapture();
        return new Repeat(node_id,tmp,left,right,quantifier_type);
    }

    @Override
    public Node getInsideOptim(Pair<Integer, Boolean> flag) {
        // Once the flag's value is true, the entire repetition is returned as a copy instead of
        // descending further.
        if(flag.getValue())
            return deepCopy();
        return e.getInsideOptim(flag);
    }

    @Override
    public Node flatSeq() {
        return new Repeat(node_id,e.flatSeq(),left,right,quantifier_type);
    }

    @Override
    public Set<String> extractSigma() {
        return e.extractSigma();
    }

    @Override
    public Node beforeEncodingChoiceOptimize() {
        return new Repeat(node_id,e.beforeEncodingChoiceOptimize(),left,right,quantifier_type);
    }

    @Override
    public Node removeRedundant() {
        // When the child is a * quantifier, the repetition is removed and only the cleaned child is
        // returned, e.g. (?:a*){2,3} becomes a*.
        if(ungroup(e) instanceof Star)
            return e.removeRedundant();
        return new Repeat(node_id,e.removeRedundant(),left,right,quantifier_type);
    }

    @Override
    public boolean isRedundant() {
        return e.isRedundant();
    }

    @Override
    public int computeDistance(Node base) {
        if(base instanceof Repeat){
            int quantifier_cnt = 0;
            Repeat tmp = (Repeat) base;
            // Differing bounds add a fixed cost of 2; the suffix character is not compared here.
            // If `base` is not a `Repeat`, the cost is both tree sizes, e.g. sizes 3 and 2 give 5.
            if(tmp.left!=left || tmp.right !=right)
                quantifier_cnt +=2;
            return e.computeDistance(((Repeat) base).e) + quantifier_cnt;
        }else{
            return treeSize()+base.treeSize();
        }
    }

    @Override
    public int treeSize() {
        return e.treeSize()+1;
    }

    @Override
    public int treeChangeSize(Node after) {
        // Only the suffix character decides whether the child is compared; different bounds with
        // the same suffix still recurse into the child.
        if((after instanceof Repeat) && this.quantifier_type == ((Repeat) after).quantifier_type)
            return e.treeChangeSize(((Repeat) after).getE());
        else
            return treeSize();
    }

    @Override
    public MatchingResult encode(String w, int p, Map<Integer, String> capture_context, Solver solver, Context ctx) {
        MatchingResult result = new MatchingResult();
        // `^` anchors the match to the start of the suffix `w.substring(p)`, so `end()` is the
        // number of characters consumed. For example, `w = "xaab"`, `p = 1`, child `a`, bounds
        // `{2}`: the match ends at 2 and success is recorded at position 3. Only the single end
        // position chosen by the Java engine is recorded, and failure uses position -1.
        Pattern pattern = Pattern.compile("^"+this.toString());
        Matcher matcher = pattern.matcher(w.substring(p));
        if(matcher.find()){
            int diff = matcher.end();
            result.addSucceed(p+diff,capture_context,solver,ctx);
        }else{
            result.addFailure(-1,null,solver,ctx);
        }
        return result;
    }

    @Override
    public MatchingResultTypeA encodeTypeA(String w, int p, Map<Integer, String> capture_context, Context ctx) throws Exception{
        MatchingResultTypeA result = new MatchingResultTypeA();
        // Mirrors `encode`, but attaches the constant-true condition to both the success and the
        // failure entry.
        Pattern pattern = Pattern.compile("^"+this.toString());
        Matcher matcher = pattern.matcher(w.substring(p));
        if(matcher.find()){
            int diff = matcher.end();
            result.addSucceed(p+diff,capture_context,ctx.mkTrue(),ctx);
        }else{
            result.addFailure(-1,null,ctx.mkTrue(),ctx);
        }
        return result;
    }

    @Override
    public Output parse(InputManager im) {
        // Parsing through this node always yields null.
        return null;
    }

    @Override
    public NFA toNFA() {
        // Builds `right` slots: the first `left` are mandatory copies and the rest are wrapped in
        // `Option`. For example, `{2,4}` becomes e, e, Option(e), Option(e). The same child
        // instance fills every slot, and `right` of 0 gives an empty sequence.
        ArrayList<Node> arr = new ArrayList<>();
        for(int i=0;i<right;i++){
            if(i < left)
                arr.add(e);
            else
                arr.add(new Option(node_id,e));
        }
        return (new Sequence(node_id,arr)).toNFA();
    }

    @Override
    public ENFA toENFA() {
        // Uses the same unrolling as `toNFA`, converted to an epsilon automaton instead.
        ArrayList<Node> arr = new ArrayList<>();
        for(int i=0;i<right;i++){
            if(i < left)
                arr.add(e);
            else
                arr.add(new Option(node_id,e));
        }
        return (new Sequence(node_id,arr)).toENFA();
    }

    @Override
    public Set<String> computeTokens() {
        return e.computeTokens();
    }

    @Override
    public int _computeMinimumTokenSize(Map<Integer, Integer> capture_information) {
        // Scales the child's minimum by the lower bound only, so `{0,n}` contributes 0 and `{3,5}`
        // over a child of minimum 2 gives 6.
        return e._computeMinimumTokenSize(capture_information)*left;
    }

    @Override
    public void initNodeIDs(Pair<Integer, Integer> p) {
        // Takes the current counter value as this node's id before the child does, giving a
        // preorder numbering.
        this.node_id = p.getValue();
        p.setValue(this.node_id+1);
        e.initNodeIDs(p);
    }

    @Override
    public Set<String> extractCBInfor() {
        return e.extractCBInfor();
    }

    @Override
    public Node replaceRedundantCaptures(Set<Integer> redundantCaptureIDs) {
        return new Repeat(node_id,e.replaceRedundantCaptures(redundantCaptureIDs),left,right,quantifier_type);
    }

    @Override
    public Node removeStarInLookaround(boolean inLookaround) {
        return new Repeat(node_id,e.removeStarInLookaround(inLookaround),left,right,quantifier_type);
    }

    @Override
    public Node removeBackreferenceInLookaround(boolean inLookaround) {
        return new Repeat(node_id,e.removeBackreferenceInLookaround(inLookaround),left,right,quantifier_type);
    }

    @Override
    public boolean violateRWS1UCondition2(boolean inLookaround) {
        return e.violateRWS1UCondition2(inLookaround);
    }

    @Override
    public Node deepCopy() {
        return new Repeat(node_id,e.deepCopy(),left,right,quantifier_type);
    }

    @Override
    public int getUnique_id() {
        return node_id;
    }

    @Override
    public String toStringWithColoring(Set<Integer> nodeIDs, int color, boolean flag) {
        String s = "";
        boolean nflag = flag;
        // Only the outermost selected node emits the color escape; passing `nflag` down stops
        // nested selected nodes from opening another color, and the reset below uses the same test
        // so it pairs with the opening escape.
        if(!flag && nodeIDs.contains(node_id)){
            s += "\033["+color+"m";
            nflag = true;
        }
        s += "(?:";
        s += e.toStringWithColoring(nodeIDs,color,nflag);
        s += ")";
        s += "{";
        if(left == right)
            s += Integer.toString(left);
        else{
            s += Integer.toString(left);
            s += ",";
            s += Integer.toString(right);
        }
        s += "}";
        if(quantifier_type != ' ')
            s += quantifier_type;
        if(!flag && nodeIDs.contains(node_id))
            s += "\033[00m";
        return s;
    }

    @Override
    public String toString() {
        // The outer group keeps the quantifier and its suffix bound to this unit when it is
        // concatenated with siblings. For example, child `a` with bounds 2 to 3 and no suffix
        // gives `(?:(?:a){2,3})`.
        String s="(?:";
        s += "(?:"+e.toString()+")";
        s += "{";
        if(left == right)
            s += Integer.toString(left);
        else{
            s += Integer.toString(left);
            s += ",";
            s += Integer.toString(right);
        }
        s += "}";
        if(quantifier_type != ' ')
            s += quantifier_type;
        s += ")";
        return s;
    }

    @Override
    public String toEditDistanceString() {
        // Unlike `toString`, no grouping is added, so the quantifier follows the child's
        // edit-distance text directly.
        String s=e.toEditDistanceString()+"{";
        if(left == right)
            s += Integer.toString(left);
        else{
            s += Integer.toString(left);
            s += ",";
            s += Integer.toString(right);
        }
        s += "}";
        if(quantifier_type != ' ')
            s += quantifier_type;
        return s;
    }

    @Override
    public String toTreeString() {
        String s="(?:";
        // Embeds this node's id in angle brackets so tree dumps can be matched against id-based
        // operations.
        s += " <"+node_id+"> ";
        s += e.toTreeString();
        s += "{";
        if(left == right)
            s += Integer.toString(left);
        else{
            s += Integer.toString(left);
            s += ",";
            s += Integer.toString(right);
        }
        s += "}";
        if(quantifier_type != ' ')
            s += quantifier_type;
        s += ")";
        return s;
    }

}
