/*
 * Wraps one child node e in a group node that passes nearly every tree operation straight to the
 * child and builds a new group around the child's result, leaving this node unchanged. The node
 * prints as a non-capturing group "(?:...)" and adds nothing to matching, because encode,
 * encodeTypeA, toENFA and the token and sigma queries all return the child's answer.
 * removeOptimCapture returns only the child's result without the wrapper, and getInsideOptim sets
 * the shared flag to true as it passes. Most rebuilds keep node_id, but
 * replaceHoleWithRestriction, computeApproximations, removeLookarounds and getInsideOptim give the
 * new group id 0.
 */
package main.ast;

import com.microsoft.z3.Context;
import com.microsoft.z3.Solver;

import java.util.Map;
import java.util.Set;

import main.automata.ENFA;
import main.automata.NFA;
import main.util.Pair;

public class OptimCapturingGroup extends Node{
    private int node_id;
    private Node e;
    /**
     * Static, so every group reports the same weight of 5 from getWeight.
     */
    private static int weight = 5;

    private String context;
    private String name;
    /**
     * Leaves e null, so any method that reaches the child, such as getASTSize or toString, throws
     * a NullPointerException until setE is called.
     */
    public OptimCapturingGroup(int node_id) {
        this.node_id = node_id;
        e = null;
        context = null;
        name = null;
    }

    public OptimCapturingGroup(int node_id, Node e) {
        this.node_id = node_id;
        this.e = e;
        context = null;
        name = null;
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

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Counts the wrapper as one node on top of the child, whereas treeSize does not count it.
     */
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
        return new OptimCapturingGroup(node_id, e.replace(idx, r));
    }

    /**
     * Matching is by simple class name, so any OptimCapturingGroup matches a from of the same
     * class; the whole subtree becomes a copy of to and the child is not visited.
     */
    public Node replace(Node from, Node to) {
        if (this.getClass().getSimpleName().equals(from.getClass().getSimpleName())) {
            return to.deepCopy();
        }

        Node node = e.replace(from, to);
        return new OptimCapturingGroup(node_id, node);
    }

    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds) {
        Node node = e.replaceHoleWithRestriction(idx, value, inLookarounds);

        if (node == null)
            return null;

        // A null from the child is passed up unchanged; a successful rebuild gets id 0 instead of
        // node_id.
        return new OptimCapturingGroup(0, node);
    }

    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds, boolean optim) {
        // The optim argument is ignored and the child is always called with true.
        Node node = e.replaceHoleWithRestriction(idx, value, inLookarounds, true);

        if (node == null)
            return null;

        return new OptimCapturingGroup(0, node);
    }


    /**
     * Unlike Option, this group never counts itself as a target here; only the child is searched
     * and its result is rewrapped.
     */
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value) {
        Node node = e.replace(idx, targets, value);
        return new OptimCapturingGroup(node_id, node);
    }

    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value, boolean optim) {
        // The child is always asked with optim true, whatever the caller passed.
        Node node = e.replace(idx, targets, value, true);
        if (node == null)
            return null;
        return new OptimCapturingGroup(node_id, node);
    }

    public Node replaceBasedGet(Pair<Integer, Integer> idx, Set<String> targets) {
        return e.replaceBasedGet(idx, targets);
    }



    /**
     * Ignores idx and r and returns a copy holding a deep copy of the child, so no replacement
     * happens at or below this node.
     */
    public Node optim_replace(Pair<Integer, Integer> idx, Node r) {
        return new OptimCapturingGroup(node_id, e.deepCopy());
    }

    public Node optim_replace(int idx, Node r) {
        // The counter in the pair's value starts at 0, and idx becomes the wanted position.
        Pair<Integer, Integer> p = new Pair<>(idx, 0);

        return optim_replace(p, r);
    }

    public void buildEpsilonCaptures(Set<Integer> epsilonCaptures) {
        e.buildEpsilonCaptures(epsilonCaptures);
    }

    public Node replaceViolateNodeWithHole(Set<Integer> violateID) {
        // When this group's id is among the violating ids, the whole subtree, child included,
        // becomes a fresh Hole.
        if (violateID.contains(node_id))
            return new Hole();

        Node e = this.e.replaceViolateNodeWithHole(violateID);

        return new OptimCapturingGroup(node_id, e);
    }

    public Node replaceAll(Node r) {
        return new OptimCapturingGroup(node_id, e.replaceAll(r));
    }

    /**
     * idx holds the wanted position as its key and a running counter as its value. Each node of a
     * targeted class increments the counter before the test, so with key 1 the first match takes
     * index 0 and the second match is returned as a copy. With skip set, the counter still
     * advances but this node is never returned.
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

        // Both halves of the child's approximation pair are wrapped separately, each with id 0.
        return new Pair<>(new OptimCapturingGroup(0, p.getKey()),
                new OptimCapturingGroup(0, p.getValue()));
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

    public Node removeLookarounds() {
        Node tmp = e.removeLookarounds();
        return new OptimCapturingGroup(0, tmp);
    }

    public Node narrowDown(Pair<Integer, Boolean> flag) {
        Node tmp = e.narrowDown(flag);
        return new OptimCapturingGroup(node_id, tmp);
    }

    public Node removeOptimCapture() {
        return e.removeOptimCapture();
    }

    public Node getInsideOptim(Pair<Integer, Boolean> flag) {
        // Setting the flag before descending lets nodes below see they sit inside this group;
        // Option.getInsideOptim then returns a whole copy of itself.
        flag.setValue(true);
        return new OptimCapturingGroup(0, e.getInsideOptim(flag));
    }

    public Node flatSeq() {
        return new OptimCapturingGroup(node_id, e.flatSeq());
    }

    public Set<String> extractSigma() {
        return e.extractSigma();
    }

    public Node beforeEncodingChoiceOptimize() {
        return new OptimCapturingGroup(node_id, e.beforeEncodingChoiceOptimize());
    }

    public Node removeRedundant() {
        return new OptimCapturingGroup(node_id, e.removeRedundant());
    }

    public boolean isRedundant() {
        return e.isRedundant();
    }

    /**
     * Against another group, only the children are compared. Otherwise the result is the sum of
     * both tree sizes; for example, sizes 3 and 2 give 5.
     */
    public int computeDistance(Node base) {
        if (base instanceof OptimCapturingGroup) {
            return e.computeDistance(((OptimCapturingGroup) base).getE());
        }

        return this.treeSize() + base.treeSize();
    }

    public int treeSize() {
        return e.treeSize();
    }

    public int treeChangeSize(Node after) {
        if (after instanceof OptimCapturingGroup)
            return e.treeChangeSize(((OptimCapturingGroup)after).getE());

        return this.treeSize();
    }

    public MatchingResult encode(String w, int p,Map<Integer,String> capture_context,Solver solver,Context ctx) throws Exception {
        return e.encode(w,p,capture_context,solver,ctx);
    }

    public MatchingResultTypeA encodeTypeA(String w, int p, Map<Integer,String> capture_context, Context ctx) throws Exception {
        return e.encodeTypeA(w,p,capture_context,ctx);
    }

    public Output parse(InputManager im) {
        return null;
    }

    public NFA toNFA() {
        return null;
    }

   public ENFA toENFA() {
       return e.toENFA();
   }

   public Set<String> computeTokens() {

       return e.computeTokens();
   }

   public int _computeMinimumTokenSize(Map<Integer, Integer> capture_information) {
       return e._computeMinimumTokenSize(capture_information);
   }

   /**
    * Numbers nodes in preorder: the group takes the current counter and increments it before the
    * child is numbered, so with a counter of 4 the group gets 4 and the child starts at 5.
    */
   public void initNodeIDs(Pair<Integer, Integer> p) {
       node_id = p.getValue();
       p.setValue(node_id + 1);

       e.initNodeIDs(p);
   }

   public Set<String> extractCBInfor() {
        return e.extractCBInfor();
   }

   public Node replaceRedundantCaptures(Set<Integer> redundantCaptureIDs) {
        return new OptimCapturingGroup(node_id, e.replaceRedundantCaptures(redundantCaptureIDs));
   }

   public Node removeStarInLookaround(boolean inLookaround) {
        return new OptimCapturingGroup(node_id, e.removeStarInLookaround(inLookaround));
   }

   public Node removeBackreferenceInLookaround(boolean inLookaround) {
        return new OptimCapturingGroup(node_id, e.removeBackreferenceInLookaround(inLookaround));
   }

   public boolean violateRWS1UCondition2(boolean inLookaround) {
        return e.violateRWS1UCondition2(inLookaround);
   }

   public Node deepCopy() {
        return new OptimCapturingGroup(node_id, e.deepCopy());
   }

   public int getUnique_id() {
        return node_id;
   }

   public String toString() {
       String s = "";
       s += "(?:" + e.toString() + ")";

        return s;
   }

    public String toEditDistanceString() {
        return "(?:" + e.toEditDistanceString() + ")";
    }

    /**
     * Same as toString, but with this group's id shown in angle brackets in front.
     */
    public String toTreeString() {
        String s = "";
        s += " <" + node_id + "> ";
        s += "(?:" + e.toTreeString() + ")";

        return s;
   }

}
