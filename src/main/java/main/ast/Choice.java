/*
 * Represents a two-way regex alternation, printed as "(?:left|right)". Nearly every operation
 * recurses into the left child and then the right, and rebuilds a new Choice with the same node_id
 * instead of changing this one; initNodeIDs is the exception and overwrites node_id. Traversals
 * that locate a node by ordinal share one mutable Pair counter, so left-before-right order fixes
 * which node an index refers to. Matching encoders give each branch its own copy of the solver and
 * capture map, then append the right branch's outcomes after the left's. Automaton builders join
 * the two child automata under a new start and accept state.
 */
package main.ast;

import com.microsoft.z3.Context;
import com.microsoft.z3.Solver;

import java.util.ArrayList;
import java.util.Deque;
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

public class Choice extends Node {
    private int node_id;
    private Node left, right;

    /**
     * Shared by every instance and returned unchanged by getWeight.
     */
    private static int weight = 10;

    
    public Choice(int node_id) {
        this.node_id = node_id;
        this.left = null;
        this.right = null;
    }
    
    public Choice(int node_id, Node left, Node right) {
        this.node_id = node_id;
        this.left = left;
        this.right = right;
    }

    public Node getLeft() {
        return left;
    }
    public Node getRight() {
        return right;
    }

    @Override
    public int getASTSize() {
        // Counts this node plus every node in both subtrees.
        return left.getASTSize() + right.getASTSize() + 1;
    }
    @Override
    public boolean hasRealWorldExtensions() {
        return left.hasRealWorldExtensions() || right.hasRealWorldExtensions();
    }
    @Override
    public int getWeight() {
        return weight;
    }
    
    @Override
    public int getHoleNum() {
        return 2;
    }
    
    @Override
    public Node replace(Pair<Integer, Integer> idx, Node r) {
        Node lef = left.replace(idx, r);
        Node rig = right.replace(idx, r);
        return new Choice(node_id, lef, rig);
    }

    @Override
    public Node replace(int idx, Node r) {
        Pair<Integer, Integer> p = new Pair<Integer, Integer>(idx, 0);
        return replace(p, r);
    }

    @Override
    public Node replace(Node from, Node to) {
        // Matches on simple class name only: when from is any Choice, this whole subtree becomes a
        // copy of to, whatever its children are.
        if (getClass().getSimpleName().equals(from.getClass().getSimpleName())) return to.deepCopy();
        Node lef = left.replace(from, to);
        Node rig = right.replace(from, to);
        return new Choice(node_id, lef, rig);
    }

    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds) {
        Node lef = left.replaceHoleWithRestriction(idx, value, inLookarounds);
        if (lef == null) return null;
        Node rig = right.replaceHoleWithRestriction(idx, value, inLookarounds);
        if (rig == null) return null;
        return new Choice(node_id, lef, rig);
    }
    
    @Override
    public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean inLookarounds, boolean optim) {
        Node lef = left.replaceHoleWithRestriction(idx, value, inLookarounds, optim);
        if (lef == null) return null;
        Node rig = right.replaceHoleWithRestriction(idx, value, inLookarounds, optim);
        if (rig == null) return null;
        return new Choice(node_id, lef, rig);
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value) {
        String class_name = getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                return value.deepCopy();
            }
        }
        Node lef = left.replace(idx, targets, value);
        Node rig = right.replace(idx, targets, value);
        return new Choice(node_id, lef, rig);
    }

    @Override
    public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value, boolean optim) {
        String class_name = getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                // With optim false, hitting the target gives null, and the null checks below carry
                // it to the top, so the whole rebuild yields null.
                if (!optim) return null;
                return value.deepCopy();
            }
        }
        Node lef = left.replace(idx, targets, value, optim);
        if (lef == null) return null;
        Node rig = right.replace(idx, targets, value, optim);
        if (rig == null) return null;
        return new Choice(node_id, lef, rig);
    }

    @Override
    public Node replaceBasedGet(Pair<Integer, Integer> idx, Set<String> targets) {
        String class_name = getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                return deepCopy();
            }
        }
        Node lef = left.replaceBasedGet(idx, targets);
        if (lef != null) {
            return lef;
        }
        Node rig = right.replaceBasedGet(idx, targets);
        return rig;
    }

    @Override
    public Node optim_replace(Pair<Integer, Integer> idx, Node r) {
        Node lef = left.optim_replace(idx, r);
        Node rig = right.optim_replace(idx, r);
        if (lef == null || rig == null) return null;
        if (lef.toString().equals(rig.toString())) return lef;
        if (lef.toString().compareTo(rig.toString()) > 0) return new Choice(node_id, lef, rig);
        return new Choice(node_id, rig, lef);
    }

    @Override
    public Node optim_replace(int idx, Node r) {
        // Starts the ordinal search with the counter at 0.
        Pair<Integer, Integer> p = new Pair<Integer, Integer>(idx, 0);
        return optim_replace(p, r);
    }

    @Override
    public void buildEpsilonCaptures(Set<Integer> epsilonCaptures) {
        left.buildEpsilonCaptures(epsilonCaptures);
        right.buildEpsilonCaptures(epsilonCaptures);
    }

    @Override
    public Node replaceViolateNodeWithHole(Set<Integer> violateID) {
        // A listed id replaces the whole alternation, children included, with a single Hole.
        if (violateID.contains(node_id)) return new Hole();
        Node lef = left.replaceViolateNodeWithHole(violateID);
        Node rig = right.replaceViolateNodeWithHole(violateID);
        return new Choice(node_id, lef, rig);
    }

    @Override
    public Node get(Pair<Integer, Integer> idx, Set<String> targets, boolean skip) {
        String class_name = getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx && !skip) {
                return deepCopy();
            }
        }
        Node tmp = left.get(idx, targets, skip);
        if (tmp == null) return right.get(idx, targets, skip);
        return tmp;
    }
    @Override
    public Node get(Pair<Integer, Integer> idx, Set<String> targets) {
        String class_name = getClass().getSimpleName();
        if (targets.contains(class_name)) {
            int target_idx = idx.getKey();
            int cur_idx = idx.getValue();
            idx.setValue(cur_idx + 1);
            if (cur_idx == target_idx) {
                return deepCopy();
            }
        }
        Node tmp = left.get(idx, targets);
        if (tmp == null) return right.get(idx, targets);
        return tmp;
    }


    @Override
    public Node replaceAll(Node r) {
        return new Choice(node_id, left.replaceAll(r), right.replaceAll(r));
    }

    @Override
    public Pair<Node, Node> computeApproximations() {
        Pair<Node, Node> e_left = left.computeApproximations();
        Pair<Node, Node> e_right = right.computeApproximations();
        Node over_approximation = new Choice(node_id, e_left.getKey(), e_right.getKey());
        Node under_approximation = new Choice(node_id, e_left.getValue(), e_right.getValue());
        return new Pair<Node, Node>(over_approximation, under_approximation);
    }

    @Override
    public int count(Set<String> targets) {
        // Counts the nodes in this subtree, this one included, whose simple class name is in
        // targets.
        int cnt = left.count(targets) ;
        cnt += right.count(targets);
        if (targets.contains(getClass().getSimpleName())) return cnt + 1;
        else return cnt;
    }

    @Override
    public void initHoleIndex(Pair<Integer, Integer> p) {
        left.initHoleIndex(p);
        right.initHoleIndex(p);

    }

    @Override
    public void initCaptureIndex(Pair<Integer,Integer> p) {
        left.initCaptureIndex(p);
        right.initCaptureIndex(p);
    
    }

    @Override
    public Node removeLookarounds() {
        Node lef = left.removeLookarounds();
        Node rig = right.removeLookarounds();
        return new Choice(node_id, lef, rig);
    }

    @Override
    public Node narrowDown(Pair<Integer, Boolean> flag) {
        Node lef = left.narrowDown(flag);
        Node rig = right.narrowDown(flag);
        Node tmp = new Choice(node_id, lef, rig);
        // wrap the first choice reported as vulnerable in an optim capture
        if (!flag.getValue() && VulnerableChecker.check(tmp.toString())) {
            flag.setValue(true);
            return new OptimCapturingGroup(0, tmp);
        }
        return tmp;
    }

	@Override
	public Node removeOptimCapture() {
		Node lef = left.removeOptimCapture();
        Node rig = right.removeOptimCapture();
        return new Choice(node_id, lef, rig);
	}

    @Override
    public Node getInsideOptim(Pair<Integer,Boolean> flag) {
        // A true flag means the traversal is already inside the optim capture, so this whole
        // alternation is copied. Otherwise the left child is searched first, then the right.
        if (flag.getValue()) return deepCopy();
        Node lef = left.getInsideOptim(flag);
        if (lef != null) return lef;
        Node rig = right.getInsideOptim(flag);
        if (rig != null) return rig;
        return null;
    }

    @Override
    public Node flatSeq() {
        return new Choice(node_id, left.flatSeq(), right.flatSeq());
    }

    @Override
    public Set<String> extractSigma() {
        Set<String> L = left.extractSigma();
        Set<String> R = right.extractSigma();
        if (L.size() < R.size()) {
            for (String s: L) {
                R.add(s);
            }
            return R;
        }
        else {
            for (String s : R) {
                L.add(s);
            }
            return L;
        }
    }

    @Override
    public Node beforeEncodingChoiceOptimize() {
        List<Node> elements = collect();
        int holeCnt = 0; List<Node> others = new ArrayList<>();
        for (Node node: elements) {
            if (node instanceof Hole) {
                holeCnt++;
            }
            else {
                others.add(node);
            }
        }
        for (int i = 0; i < others.size(); i++) {
            others.set(i, others.get(i).beforeEncodingChoiceOptimize());
        }
        if (holeCnt <= 1) {
            Node lef = left.beforeEncodingChoiceOptimize();
            Node rig = right.beforeEncodingChoiceOptimize();
            return new Choice(node_id, lef, rig);
        }
        else if (holeCnt == elements.size()) {
            return new Hole();
        }
        else {
            // This branch is reached only when holeCnt is at least 2 and not every element is a
            // hole, so others has at least one entry.
            Node basis = others.get(others.size() - 1);
            for (int i = others.size() - 2; i >= 0; i--) {
                basis = new Choice(0, others.get(i), basis);
            }
            basis = new Choice(0, new Hole(), basis);
            return basis;
        }
    }

    /**
     * Flattens directly nested Choice and NonCapturingGroup children into one list. To copy less,
     * the shorter list is appended to the longer, so order is not kept. Example: left a, right
     * Choice(b, c): ret is [a], tmp is [b, c], and 2 < 1 is false, so the result is [b, c, a].
     */
    public List<Node> collect() {
        List<Node> ret = new ArrayList<>();
        if (left instanceof Choice) {
            ret = ((Choice) left).collect();
        }
        else if (left instanceof NonCapturingGroup) {
            ret = ((NonCapturingGroup) left).collect();
        }
        else {
            ret.add(left);
        }
        if (right instanceof Choice) {
            List<Node> tmp = ((Choice) right).collect();
            if (tmp.size() < ret.size()) {
                for (Node node : tmp) {
                    ret.add(node);
                }
                return ret;
            }
            else {
                for (Node node: ret) {
                    tmp.add(node);
                }
                return tmp;
            }
        }
        else if (right instanceof NonCapturingGroup) {
            List<Node> tmp = ((NonCapturingGroup) right).collect();
            if (tmp.size() < ret.size()) {
                for (Node node : tmp) {
                    ret.add(node);
                }
                return ret;
            }
            else {
                for (Node node: ret) {
                    tmp.add(node);
                }
                return tmp;
            }
        }
        else {
            ret.add(right);
            return ret;
        }
    }

    @Override
    public Node removeRedundant() {
        // When both sides are a star over Any, or both are Any, the alternation collapses to its
        // left side and is not processed further.
        if (isAnyStar(left) && isAnyStar(right)) return left;
        if (left instanceof Any && right instanceof Any) return left;
        return new Choice(node_id, left.removeRedundant(), right.removeRedundant());
    }
    /**
     * True only for a Star whose body is an Any node.
     */
    public boolean isAnyStar(Node r) {
        if (r instanceof Star && ((Star) r).getE() instanceof Any) return true;
        return false;
    }

    @Override
    public boolean isRedundant() {
        return left.isRedundant() || right.isRedundant();
    }

    @Override
    public int computeDistance(Node base) {
        if (base instanceof Choice) {
            return left.computeDistance(((Choice) base).getLeft()) + right.computeDistance(((Choice) base).getRight());
        }
        else {
            return treeSize() + base.treeSize();
        }
    }

    @Override
    public int treeSize() {
        return left.treeSize() + right.treeSize() + 1;
    }

    @Override
    public int treeChangeSize(Node after) {
        if (after instanceof Choice) {
            return left.treeChangeSize(((Choice)after).getLeft()) + right.treeChangeSize(((Choice)after).getRight());
        }
        else return treeSize();
    }

    @Override
    public MatchingResult encode(String w, int p, Map<Integer, String> capture_context, Solver solver, Context ctx) throws Exception {
        long crepair_end = System.currentTimeMillis();
        long crepair_time = crepair_end - LRIG.start_time;
        if (LRIG.timeout_on && crepair_time >= LRIG.timeout) throw new Exception("Timeout");
        Solver solver_left = solver.translate(ctx);
        Map<Integer, String> capture_context_left = MatchingResult.deepCopy(capture_context);
        MatchingResult result = left.encode(w, p, capture_context_left, solver_left, ctx);
        crepair_end = System.currentTimeMillis();
        crepair_time = crepair_end - LRIG.start_time;
        if (LRIG.timeout_on && crepair_time >= LRIG.timeout) throw new Exception("Timeout");
        Solver solver_right = solver.translate(ctx);
        Map<Integer, String> capture_context_right = MatchingResult.deepCopy(capture_context);
        MatchingResult result_right = right.encode(w, p, capture_context_right, solver_right, ctx);
        Deque<MatchingResult.Result> deq = result_right.getSucceed_deq();
        while(!deq.isEmpty()) {
            result.getSucceed_deq().addLast(deq.pollFirst());
        }
        deq = result_right.getFailure_deq();
        while(!deq.isEmpty()) {
            result.getFailure_deq().addLast(deq.pollFirst());
        }
        return result;
    }
    @Override
    public MatchingResultTypeA encodeTypeA(String w, int p, Map<Integer, String> capture_context, Context ctx) throws Exception {
        long crepair_end = System.currentTimeMillis();
        long crepair_time = crepair_end - LRIG.start_time;
        if (LRIG.timeout_on && crepair_time >= LRIG.timeout) throw new Exception("Timeout");
        Map<Integer, String> capture_context_left = MatchingResult.deepCopy(capture_context);
        MatchingResultTypeA result = left.encodeTypeA(w, p, capture_context_left, ctx);
        crepair_end = System.currentTimeMillis();
        crepair_time = crepair_end - LRIG.start_time;
        if (LRIG.timeout_on && crepair_time >= LRIG.timeout) throw new Exception("Timeout");
        Map<Integer, String> capture_context_right = MatchingResult.deepCopy(capture_context);
        MatchingResultTypeA result_right = right.encodeTypeA(w, p, capture_context_right, ctx);
        Deque<MatchingResultTypeA.Result> deq = result_right.getSucceed_deq();
        while(!deq.isEmpty()) {
            result.getSucceed_deq().addLast(deq.pollFirst());
        }
        deq = result_right.getFailure_deq();
        while(!deq.isEmpty()) {
            result.getFailure_deq().addLast(deq.pollFirst());
        }
        return result;
    }

    @Override
    public Output parse(InputManager im) {
        return null;
    }
	@Override
	public NFA toNFA() {
		// Built from the two child automata by NFAFactory.union.
		NFA A1 = left.toNFA();
        NFA A2 = right.toNFA();
        return NFAFactory.union(A1, A2);
	}

	@Override
	public ENFA toENFA() {
		ENFA A1 = left.toENFA();
		ENFA A2 = right.toENFA();
		List<EState> Q = new ArrayList<>();
		int q0 = 0;
		int qn = A1.size() + A2.size() + 1;
		Q.add(new EState(false, node_id));
		A1.updateStates(1);
		for (int i = 0; i < A1.size(); i++) {
			EState q = A1.get(i);
			// Child accept flags are cleared so that only qn accepts; the old child accepting
			// states reach qn by epsilon moves.
			q.setAccept(false);
			Q.add(q);
		}
		A2.updateStates(1 + A1.size());
		for (int i = 0; i < A2.size(); i++) {
			EState q = A2.get(i);
			q.setAccept(false);
			Q.add(q);
		}
		Q.add(new EState(true));
		// These indexes are looked up in Q, which depends on updateStates having shifted the child
		// state numbers to their new positions.
		Q.get(q0).addTransition(A1.getInitialState(), ENFA.epsilon);
		Q.get(q0).addTransition(A2.getInitialState(), ENFA.epsilon);
		Q.get(A1.getAcceptingState()).addTransition(qn, ENFA.epsilon);
		Q.get(A2.getAcceptingState()).addTransition(qn, ENFA.epsilon);
		// The left capture map is reused and right entries are added to it, so a key present in
		// both ends up with the right automaton's value.
		Map<Integer, Integer> capture = A1.getCapture();
        for (Integer i : A2.getCapture().keySet()) {
            capture.put(i, A2.getCapture().get(i));
        }
        return new ENFA(Q, q0, qn, capture);
	}

    @Override
    public Set<String> computeTokens() {
        Set<String> L = left.computeTokens();
        Set<String> R = right.computeTokens();
        if (L.size() < R.size()) {
            for(String s: L) {
                R.add(s);
            }
            return R;
        }
        else {
            for (String s: R) {
                L.add(s);
            }
            return L;
        }
    }
    
    @Override
    public int _computeMinimumTokenSize(Map<Integer, Integer> capture_information) {
        int minL = left._computeMinimumTokenSize(capture_information);
        int minR = right._computeMinimumTokenSize(capture_information);
        return Math.min(minL, minR);
    }

    @Override
    public void initNodeIDs(Pair<Integer, Integer> p) {
        node_id = p.getValue();
        p.setValue(node_id + 1);
        left.initNodeIDs(p);
        right.initNodeIDs(p);
    }

    @Override
	public Set<String> extractCBInfor() {
        Set<String> L = left.extractCBInfor();
        Set<String> R = right.extractCBInfor();
        if (L.size() < R.size()) {
            for(String s: L) {
                R.add(s);
            }
            return R;
        }
        else {
            for (String s: R) {
                L.add(s);
            }
            return L;
        }
    }

    @Override
    public Node replaceRedundantCaptures(Set<Integer> redundantCaptureIDs) {
        return new Choice(node_id, left.replaceRedundantCaptures(redundantCaptureIDs), right.replaceRedundantCaptures(redundantCaptureIDs));
    }

    @Override
    public Node removeStarInLookaround(boolean inLookaround) {
        return new Choice(node_id, left.removeStarInLookaround(inLookaround), right.removeStarInLookaround(inLookaround));
    }

    @Override
    public Node removeBackreferenceInLookaround(boolean inLookaround) {
        return new Choice(node_id, left.removeBackreferenceInLookaround(inLookaround), right.removeBackreferenceInLookaround(inLookaround));
    }

    @Override
    public boolean violateRWS1UCondition2(boolean inLookaround) {
        return left.violateRWS1UCondition2(inLookaround) || right.violateRWS1UCondition2(inLookaround);
    }

    @Override
    public Node deepCopy() {
        return new Choice(node_id, left.deepCopy(), right.deepCopy());
    }
    @Override
    public int getUnique_id() {
        return node_id;
    }
    
    @Override
    public String toStringWithColoring(Set<Integer> nodeIDs, int color, boolean flag) {
        String s = "";
        boolean nflag = flag;
        if (!flag && nodeIDs.contains(node_id)) {
            s += "\u001B[" + color + "m";
            nflag = true;
        }
        s += "(?:";
        s += left.toStringWithColoring(nodeIDs, color, nflag);
        s += "|";
        s += right.toStringWithColoring(nodeIDs, color, nflag);
        s += ")";
        if (!flag && nodeIDs.contains(node_id)) {
            s += "\u001B[00m";
        }
        return s;
    }
    @Override
    public String toString() {
        String s = "(?:";
        s += left.toString();
        s += "|";
        s += right.toString();
        s += ")";
        return s;
    }

    @Override
    public String toEditDistanceString() {
        // Unlike toString, no group parentheses are added around the alternatives.
        return left.toEditDistanceString() + "|" + right.toEditDistanceString();
    }

    @Override
    public String toTreeString() {
        String s = "(?:";
        // The node_id is printed in angle brackets so nodes can be matched to their ids.
        s += " <" + node_id + "> ";
        s += left.toTreeString();
        s += "|";
        s += right.toTreeString();
        s += ")";
        return s;
    }

	/**
	 * sp becomes the index of the first '(' and ep the index of the last ')'. Characters other
	 * than spaces or parentheses do not stop the scans. Returns the text strictly between the two,
	 * or s unchanged when either is missing. Example: "a(b)c" gives "b".
	 */
	private String trimP(String s) {
		int sp = -1, ep = -1;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == ' ') continue;
			if (s.charAt(i) == '(') {
				sp = i;
				break;
			}
		}
		if (sp == -1) return s;
		for (int i = s.length() - 1; i >= 0; i--) {
			if (s.charAt(i) == ' ') continue;
			if (s.charAt(i) == ')') {
				ep = i;
				break;
			}
		}
		if (ep == -1) return s;
		String t = "";
		for (int i = sp + 1; i < ep; i++) {
			t += s.charAt(i);
		}
		return t;
	}
}
