/*
 * Represents a (?:...) group around a single child node. Nearly every operation forwards to the
 * child and, when a tree comes back, wraps it in a new NonCapturingGroup with the same node_id, so
 * these methods build a new wrapper instead of editing this one. The index-based replace and get
 * methods first check whether this class name is among the targets, advancing the shared Pair
 * counter before deciding whether this node is the one sought. Matching, encoding, automaton
 * construction, treeSize and the distance measures look straight through the group, while
 * getASTSize and node numbering count it as one node.
 */
package main.ast;

import com.microsoft.z3.Context;
import com.microsoft.z3.Solver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import main.automata.ENFA;
import main.automata.NFA;
import main.util.Pair;

public class NonCapturingGroup extends Node {
    private int node_id;
    /**
     * The single wrapped child. The one-argument constructor leaves it null, and most methods call
     * into it directly, so setE must be called before the group is used.
     */
    private Node e;
    /**
     * Static and shared by every instance, so getWeight returns 5 for all groups.
     */
    private static int weight = 5;

    /**
     * context and name are only set and read through their accessors. deepCopy and the rebuilt
     * wrappers use the two-argument constructor, so neither value carries over to the new groups;
     * both are reset to null.
     */
    private String context;
    private String name;

    public NonCapturingGroup(int node_id) {
        this.node_id = node_id;
        this.e = null;

        this.context = null;
        this.name = null;
    }

    public NonCapturingGroup(int node_id, Node e) {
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

    public void setContext(String context) { this.context = context; }

    public String getContext() { return this.context; }

    public void setName(String name) { this.name = name; }

    public String getName() { return this.name; }

    /**
     * Counts the group itself, unlike treeSize, which reports only the child's size.
     */
    @Override
    public int getASTSize() {
        return this.e.getASTSize() + 1;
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
        Node node = e.replace(idx, r);
        return new NonCapturingGroup(node_id, node);
    }

    @Override
    public Node replace(int idx, Node r) {
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return replace(p, r);
    }

    /**
     * The match is by class name alone, so any NonCapturingGroup passed as from matches this node
     * whatever its child is. The whole group is then replaced by a copy of to, and its child is
     * not searched.
     */
    @Override
    public Node replace(Node from, Node to) {
        if (this.getClass().getSimpleName().equals(from.getClass().getSimpleName())) {
            return to.deepCopy();
        } else {
            Node node = this.e.replace(from, to);
            return new NonCapturingGroup(node_id, node);
        }
    }

    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean isLookarounds)
    {
        // A null result from the child is passed straight up without wrapping, so a caller at the
        // root also sees null.
        Node node = e.replaceHoleWithRestriction(idx, value, isLookarounds);
        if(node == null)
            return null;
        return new NonCapturingGroup(node_id, node);
    }


    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean isLookarounds, boolean optim)
    {
        Node node = e.replaceHoleWithRestriction(idx, value, isLookarounds,optim);
        if(node == null)
            return null;
        return new NonCapturingGroup(node_id, node);
    }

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
        Node node = this.e.replace(idx, targets, value);
        return new NonCapturingGroup(node_id, node);
    }


    @Override
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value, boolean optim) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                if(!optim) return null;
                else return value.deepCopy();
            }
        }
        Node node = this.e.replace(idx, targets, value, optim);
        if(node == null) return null;
        return new NonCapturingGroup(node_id, node);
    }

    @Override
    public Node replaceBasedGet(Pair<Integer, Integer> idx, Set<String> targets){
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                return deepCopy();
            }
        }
        return e.replaceBasedGet(idx,targets);
    }

    @Override
    public Node optim_replace(Pair<Integer, Integer> idx, Node r) {
        Node node = e.optim_replace(idx, r);
        if(node == null) return null;
        return new NonCapturingGroup(node_id, node);
    }

    @Override
    public Node optim_replace(int idx, Node r) {
        Pair<Integer, Integer> p = new Pair<>(idx, 0);
        return optim_replace(p, r);
    }

    @Override
    public void buildEpsilonCaptures(Set<Integer> epsilonCaptures) {
        this.e.buildEpsilonCaptures(epsilonCaptures);
    }

    @Override
    public Node replaceViolateNodeWithHole(Set<Integer> violateID) {
        if (violateID.contains(node_id))
            return new Hole();
        Node e = this.e.replaceViolateNodeWithHole(violateID);
        return new NonCapturingGroup(this.node_id, e);
    }

    @Override
    public Node replaceAll(Node r) {
        return new NonCapturingGroup(this.node_id, this.e.replaceAll(r));
    }

    @Override
    public Node get(Pair<Integer, Integer> idx, Set<String> targets, boolean skip) {
        String class_name = this.getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                if (!skip) {
                    return deepCopy();
                }
            }
        }
        return this.e.get(idx, targets, skip);
    }

    @Override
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
        return this.e.get(idx, targets);
    }

    @Override
    public Pair<Node, Node> computeApproximations() {
        // Both approximations are rewrapped with node_id 0 rather than this node's ID.
        Pair<Node, Node> p = e.computeApproximations();

        return new Pair<>(new NonCapturingGroup(0, p.getKey()),
                new NonCapturingGroup(0, p.getValue()));
    }

    /**
     * Adds one for this group when its class name is targeted, on top of the child's count.
     */
    public int count(Set<String> targets) {
        int cnt = e.count(targets);
        if (targets.contains(this.getClass().getSimpleName()))
            return cnt + 1;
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
        return new NonCapturingGroup(this.node_id, tmp);
    }

    @Override
    public Node narrowDown(Pair<Integer, Boolean> flag) {
        Node tmp = e.narrowDown(flag);
        return new NonCapturingGroup(this.node_id, tmp);
    }

    @Override
    public Node removeOptimCapture() {
        Node tmp = e.removeOptimCapture();
        return new NonCapturingGroup(this.node_id, tmp);
    }

    @Override
    public Node getInsideOptim(Pair<Integer, Boolean> flag) {
        if (flag.getValue())
            return deepCopy();
        else
            return e.getInsideOptim(flag);
    }
    @Override
    public Node flatSeq() {
        return new NonCapturingGroup(this.node_id, e.flatSeq());
    }

    @Override
    public Set<String> extractSigma() {
        return this.e.extractSigma();
    }

    @Override
    public Node beforeEncodingChoiceOptimize(){
        return new NonCapturingGroup(this.node_id,e.beforeEncodingChoiceOptimize());
    }

    /**
     * Looks through nested non-capturing groups down to the first other node. A Choice contributes
     * its own collect list, and anything else becomes a one-element list; for example, (?:(?:b))
     * gives [b]. Capturing groups are not looked through.
     */
    public List<Node> collect(){
        if(e instanceof NonCapturingGroup)
            return ((NonCapturingGroup) e).collect();
        else if(e instanceof main.ast.Choice)
            return ((Choice) e).collect();
        List<Node> ret = new ArrayList<>();
        ret.add(e);
        return ret;
    }


    @Override
    public Node removeRedundant() {
        return e.removeRedundant();
    }

    @Override
    public boolean isRedundant() {
        return e.isRedundant();
    }

    public int computeDistance(Node base) {
      // When base is also a group, the wrappers cancel and only the children are compared.
      // Otherwise the distance is the sum of both full tree sizes.
      if (base instanceof main.ast.NonCapturingGroup) {
            return e.computeDistance(((NonCapturingGroup) base).getE()); 
      }
      return treeSize() + base.treeSize();
    }

    public int treeSize() {
        return e.treeSize();
    }

    public int treeChangeSize(Node after) {
        // If the shapes differ, every node on this side counts as changed.
        if (after instanceof main.ast.NonCapturingGroup) {
            return e.treeChangeSize(((NonCapturingGroup) after).getE());
        }
        return this.treeSize();
    }

    /**
     * A quantifier counts only when it sits directly under a chain of groups. For example,
     * (?:(?:a*)) gives true, while a group whose child is not itself an Option, Plus, Star or
     * group gives false.
     */
    public boolean nestQuantifier() {
        if (e instanceof main.ast.Option ||
            e instanceof main.ast.Plus ||
            e instanceof main.ast.Star)
        {
            return true;
        }
        if (e instanceof main.ast.NonCapturingGroup) {
            return ((NonCapturingGroup) e).nestQuantifier();
        }
        if (e instanceof main.ast.CapturingGroup) {
            return ((CapturingGroup) e).nestQuantifier();
        }
        return false;
    }


    @Override
    public MatchingResult encode(String w,
                                 int p,
                                 Map<Integer, String> capture_context,
                                 Solver solver,
                                 Context ctx) throws Exception {
        // The group adds no constraints: matching at position p is exactly the child's matching.
        return e.encode(w, p, capture_context, solver, ctx);
    }

    @Override
    public MatchingResultTypeA encodeTypeA(String w,
                                           int p,
                                           Map<Integer, String> capture_context,
                                           Context ctx) throws Exception {
        return e.encodeTypeA(w, p, capture_context, ctx);
    }


    @Override
    public Output parse(InputManager im) {
        return null;
    }

    @Override
    public NFA toNFA() {
        return e.toNFA();
    }

    @Override
    public ENFA toENFA() {
        return e.toENFA();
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
        this.node_id = p.getValue();
        p.setValue(this.node_id + 1);
        e.initNodeIDs(p);
    }

    @Override
    public Set<String> extractCBInfor() {
        return e.extractCBInfor();
    }

    @Override
    public Node replaceRedundantCaptures(Set<Integer> redundantCaptureIDs) {
        return new NonCapturingGroup(
                this.node_id,
                e.replaceRedundantCaptures(redundantCaptureIDs)
        );
    }

    @Override
    public Node removeStarInLookaround(boolean inLookaround) {
        return new NonCapturingGroup(this.node_id, e.removeStarInLookaround(inLookaround));
    }

    @Override
    public Node removeBackreferenceInLookaround(boolean inLookaround) {
        return new NonCapturingGroup(this.node_id, e.removeBackreferenceInLookaround(inLookaround));
    }

    @Override
    public boolean violateRWS1UCondition2(boolean inLookaround) {
        return e.violateRWS1UCondition2(inLookaround);
    }

    @Override
    public Node deepCopy() {
        return new NonCapturingGroup(node_id, e.deepCopy());
    }

    @Override
    public int getUnique_id() {
        return this.node_id;
    }

    @Override
    public String toStringWithColoring(Set<Integer> nodeIDs, int color, boolean flag) {
        String s = "";
        boolean nflag = flag;
        if (!flag && nodeIDs.contains(this.node_id)) {
            s = s + "\033[" + color + "m";
            nflag = true;
        }
        s = s + "(?:";
        s = s + this.e.toStringWithColoring(nodeIDs, color, nflag);
        s = s + ")";
        if (!flag && nodeIDs.contains(this.node_id)) {
            s = s + "\033[00m";
        }
        return s;
    }

    @Override
    public String toString() {
        String s = "";
        s = s + "(?:" + e.toString() + ")";
        return s;
    }

    public String toEditDistanceString() {
        return "(?:" + e.toEditDistanceString() + ")";
    }

    @Override
    public String toTreeString() {
        String s = "";
        s = s + " <" + this.node_id + "> ";
        s = s + "(?:" + e.toTreeString() + ")";
        return s;
    }
}
