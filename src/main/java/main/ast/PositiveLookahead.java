/*
 * Represents a regex positive lookahead `(?=e)` as an AST node wrapping exactly one
 * sub-expression. Most operations delegate to that child and wrap the result in a new
 * PositiveLookahead that keeps the same node_id. Index-based replace and get walk the tree with a
 * shared mutable Pair, whose key is the wanted index and whose value is a running count of
 * matching nodes. Encoding matches the child from the current position, then resets every success
 * back to that position and to the caller's captures, so the lookahead consumes no input.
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

public class PositiveLookahead extends Node {

	/**
	 * Identifies this node in violation sets, coloring, tree strings and the ENFA start state;
	 * initNodeIDs reassigns it in preorder.
	 */
	private int node_id;

	/**
	 * The single child; the one-argument constructor leaves it null, and nearly every method
	 * dereferences it, so it must be set before use.
	 */
	private Node expression;
	/**
	 * Static and never reassigned here, so every instance reports weight 0.
	 */
	private static int weight = 0;
	
	public PositiveLookahead(int node_id) {
		this.node_id = node_id;
		this.expression = null;
	}
	
	public PositiveLookahead(int node_id, Node node) {
		this.node_id = node_id;
		this.expression = node;
	}
	
	@Override
	public int getASTSize() {
		// Counts this wrapper as one node on top of the child's size.
		return expression.getASTSize() + 1;
	}
	
	@Override
	public boolean hasRealWorldExtensions() {
		return true;
	}
	
	@Override
	public int getWeight() {
		return weight;
	}
	
	@Override
	public int getHoleNum() {
		// Constant 1, whatever the child contains.
		return 1;
	}
	
	public Node getE() {
		return this.expression;
	}
	
	@Override
	public Node replace(Pair<Integer, Integer> idx, Node r) {
		Node node = this.expression.replace(idx, r);
		return new PositiveLookahead(this.node_id, node);
	}

	@Override
	public Node replace(int idx, Node r) {
		// Starts the running match counter at 0 before the Pair-based replace.
		Pair<Integer, Integer> p = new Pair<Integer, Integer>(idx, 0);
		return this.replace(p, r);
	}
	
	@Override
	public Node replace(Node from, Node to) {
		
		// Matches by simple class name, so any PositiveLookahead counts as `from`, not just this
		// instance, and the whole subtree becomes a copy of `to`.
		if (this.getClass().getSimpleName().equals(from.getClass().getSimpleName()))
			return to.deepCopy();
		
		Node node = this.expression.replace(from, to);
		return new PositiveLookahead(this.node_id, node);
	}
	
	@Override
	public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean isLookarounds) {
		// Always passes true for isLookarounds, so the child is treated as inside a lookaround
		// whatever the caller passed; a null from the child means the hole was rejected and is
		// propagated.
		Node node = this.expression.replaceHoleWithRestriction(idx, value, true);
		if (node == null)
			return null;
		return new PositiveLookahead(this.node_id, node);
	}
	
	@Override
	public Node replaceHoleWithRestriction(Pair<Integer, Integer> idx, Node value, boolean isLookarounds, boolean optim) {
		Node node = this.expression.replaceHoleWithRestriction(idx, value, true, optim);
		if (node == null)
			return null;
		return new PositiveLookahead(this.node_id, node);
	}
	
	@Override
	public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value) {
		String class_name = this.getClass().getSimpleName();
		
		if (targets.contains(class_name)) {
			// if we need to perform replacement, then do it.
			int target_idx = idx.getKey();
			int cur_idx = idx.getValue();
			// The counter is advanced before the comparison, so later nodes in the walk see this
			// match; e.g. with idx (2,2) this node is the third match, the counter becomes 3 and a
			// copy of value is returned; with idx (2,0) the counter becomes 1 and the search
			// continues into the child.
			idx.setValue(cur_idx + 1);
			
			if (cur_idx == target_idx) 
				return value.deepCopy();
		}
		
		// otherwise, check the children
		Node node = this.expression.replace(idx, targets, value);
		return new PositiveLookahead(this.node_id, node);
	}
	
	@Override
	public Node replace(Pair<Integer, Integer> idx, Set<String> targets, Node value, boolean optim) {
		String class_name = this.getClass().getSimpleName();
		
		if (targets.contains(class_name)) {
			// if we need to perform replacement, then do it.
			int target_idx = idx.getKey();
			int cur_idx = idx.getValue();
			idx.setValue(cur_idx + 1);
			
			// In this variant, reaching the target with optim false yields null instead of a
			// replacement, and the null check below carries that upward.
			if (cur_idx == target_idx) 
				if (optim == false) 
					return null;
				else
					return value.deepCopy();
		}
		
		// otherwise, check the children
		Node node = this.expression.replace(idx, targets, value, optim);
		if (node == null)
			return null;
		return new PositiveLookahead(this.node_id, node);
	}
	
	@Override
	public Node replaceBasedGet(Pair<Integer, Integer> idx, Set<String> targets) {
		String class_name = this.getClass().getSimpleName();

		if (targets.contains(class_name)) {
			int target_idx = idx.getKey();
			int cur_idx = idx.getValue();
			idx.setValue(cur_idx + 1);
			
			// Returns a copy of the matched node itself rather than replacing it; otherwise the
			// child's search result is returned unchanged.
			if (cur_idx == target_idx) 
				return this.deepCopy();
		}	
		
		// otherwise, check the children
		return this.expression.replaceBasedGet(idx, targets);
	}
	
	@Override
	public Node optim_replace(Pair<Integer, Integer> idx, Node r) {
		Node node = this.expression.optim_replace(idx, r);
		if (node == null)
			return null;
		else
			return new PositiveLookahead(this.node_id, node);
	}
	
	@Override
	public Node optim_replace(int idx, Node r) {
		Pair<Integer, Integer> p = new Pair<Integer, Integer>(idx, 0);
		return this.optim_replace(p, r);
	}
	
	@Override
	public void buildEpsilonCaptures(Set<Integer> epsilonCaptures) {
		this.expression.buildEpsilonCaptures(epsilonCaptures);
	}
	
	@Override
	public Node replaceViolateNodeWithHole(Set<Integer> violateID) {
		
		// A violating lookahead is replaced by a Hole together with its whole sub-expression.
		if (violateID.contains(node_id))
			return new Hole();
		
		// it means that the sub-expression does not violate
		Node e = this.expression.replaceViolateNodeWithHole(violateID);
		return new PositiveLookahead(this.node_id, e);
	}
	
	@Override
	public Node replaceAll(Node r) {
		return new PositiveLookahead(this.node_id, this.expression.replaceAll(r));
	}
	
	@Override
	public Node get(Pair<Integer, Integer> idx, Set<String> targets, boolean skip) {
		String class_name = this.getClass().getSimpleName();

		if (targets.contains(class_name)) {
			int target_idx = idx.getKey();
			int cur_idx = idx.getValue();
			idx.setValue(cur_idx + 1);
			
			// Only returns this node when skip is false; the child is always searched with skip
			// set to true, while the counter still advances here.
			if (cur_idx == target_idx && skip == false) 
				return this.deepCopy();
		}	
		
		// otherwise, check the children
		return this.expression.get(idx, targets, true);
	}
	
	@Override
	public Node get(Pair<Integer, Integer> idx, Set<String> targets) {
		
		String class_name = this.getClass().getSimpleName();

		if (targets.contains(class_name)) {
			int target_idx = idx.getKey();
			int cur_idx = idx.getValue();
			idx.setValue(cur_idx + 1);
			
			if (cur_idx == target_idx) 
				return this.deepCopy();
		}	
		
		// otherwise, check the children
		return this.expression.get(idx, targets);
	}
	
	@Override
	public Pair<Node, Node> computeApproximations() {
		Pair<Node, Node> p = this.expression.computeApproximations();
		// Both approximations wrap fresh nodes with id 0, so initNodeIDs is needed before ids are
		// relied on.
		return new Pair<Node, Node>(new PositiveLookahead(0, p.getKey()), new PositiveLookahead(0, p.getValue()));
	}
	
	@Override
	public int count(Set<String> targets) {
		// Adds one to the child's count when this class name is among the targets.
		int cnt = this.expression.count(targets);
		if (targets.contains(this.getClass().getSimpleName()))
			return cnt + 1;
		else
			return cnt;
	}
	
	@Override
	public void initHoleIndex(Pair<Integer, Integer> p) {
		// because we only have one sub-expression that will receive holes
		// thus we don't need to change the status of indexing
		this.expression.initHoleIndex(p);
	}
	
	@Override
	public void initCaptureIndex(Pair<Integer, Integer> p) {
		// allocate capture indexes to all capture nodes
		this.expression.initCaptureIndex(p);
	}

	@Override
	public Node removeLookarounds() {
		// Drops the lookahead and its child entirely, leaving an Empty node.
		return new Empty(0);
	}
	
	@Override
	public Node narrowDown(Pair<Integer, Boolean> flag) {
		Node tmp = this.expression.narrowDown(flag);
		return new PositiveLookahead(node_id, tmp);
	}
	
	@Override
	public Node removeOptimCapture() {
		Node tmp = this.expression.removeOptimCapture();
		return new PositiveLookahead(node_id, tmp);
	}
	
	@Override
	public Node getInsideOptim(Pair<Integer, Boolean> flag) {
		// When the flag value is true the whole lookahead is copied; otherwise the search
		// continues inside the child.
		if (flag.getValue() == true)
			return this.deepCopy();
		else
			return this.expression.getInsideOptim(flag);
	}
	
	@Override
	public Node flatSeq() {
		return new PositiveLookahead(this.node_id, this.expression.flatSeq());
	}
	
	@Override
	public Set<String> extractSigma() {
		return this.expression.extractSigma();
	}
	
	@Override
	public Node beforeEncodingChoiceOptimize() {
		return new PositiveLookahead(node_id, this.expression.beforeEncodingChoiceOptimize());
	}
	
	@Override
	public Node removeRedundant() {
		return new PositiveLookahead(node_id, this.expression.removeRedundant());
	}
	
	@Override
	public boolean isRedundant() {
		return this.expression.isRedundant();
	}
	
	@Override
	public int computeDistance(Node base) {
		// Two lookaheads are compared by their children only; otherwise the cost is both tree
		// sizes added, e.g. sizes 3 and 2 give 5.
		if (base instanceof PositiveLookahead) {
			return this.expression.computeDistance(((PositiveLookahead)base).expression);
		}
		else 
			return this.treeSize() + base.treeSize();
	}
	
	@Override
	public int treeSize() {
		return this.expression.treeSize() + 1;
	}
	
	@Override
	public int treeChangeSize(Node after) {
		// A non-lookahead replacement counts every node of this tree as changed.
		if (after instanceof PositiveLookahead) {
			return this.expression.treeChangeSize(((PositiveLookahead)after).getE());
		}
		else
			return this.treeSize();
	}
	
	@Override
	public MatchingResult encode(String w, int p, Map<Integer, String> capture_context, Solver solver, Context ctx) throws Exception {
		// The child's constraints go into a translated solver and its captures into a copied
		// context, so neither leaks back to the caller.
		Solver sub_solver = solver.translate(ctx);
		MatchingResult result = this.expression.encode(w, p, MatchingResult.deepCopy(capture_context), sub_solver, ctx);
		Deque<MatchingResult.Result> suc = result.getSucceed_deq();
		Deque<MatchingResult.Result> fai = result.getFailure_deq();
		
		Deque<MatchingResult.Result> new_suc = new ArrayDeque<>();
		// Each success is reset to the start position p and a fresh copy of the caller's captures;
		// e.g. at p=3 a child match ending at 5 is returned as p=3, and captures made inside the
		// lookahead are discarded.
		while (!suc.isEmpty()) {
			MatchingResult.Result tmp = suc.pollFirst();
			tmp.setP(p);
			tmp.setCapture_context(MatchingResult.deepCopy(capture_context));
			new_suc.addLast(tmp);
		}
		
		Deque<MatchingResult.Result> new_fai = new ArrayDeque<>();
		// Failures must already carry position -1 and no context; setting them again keeps that
		// true when assertions are disabled.
		while (!fai.isEmpty()) {
			MatchingResult.Result tmp = fai.pollFirst();
			assert (tmp.getP() == -1);
			assert (tmp.getCapture_context() == null);
			tmp.setP(-1);
			tmp.setCapture_context(null);
			new_fai.addLast(tmp);
		}
		
		
		result.setSucceed_deq(new_suc);
		result.setFailure_deq(new_fai);
		
		return result;
	}
	
	@Override
	public MatchingResultTypeA encodeTypeA(String w, int p, Map<Integer, String> capture_context, Context ctx) throws Exception {
		// Same position and capture reset as encode, but without a solver.
		MatchingResultTypeA result = this.expression.encodeTypeA(w, p, MatchingResult.deepCopy(capture_context), ctx);
		Deque<MatchingResultTypeA.Result> suc = result.getSucceed_deq();
		Deque<MatchingResultTypeA.Result> fai = result.getFailure_deq();
		
		Deque<MatchingResultTypeA.Result> new_suc = new ArrayDeque<>();
		while (!suc.isEmpty()) {
			MatchingResultTypeA.Result tmp = suc.pollFirst();
			tmp.setP(p);
			tmp.setCapture_context(MatchingResult.deepCopy(capture_context));
			new_suc.addLast(tmp);
		}
		
		Deque<MatchingResultTypeA.Result> new_fai = new ArrayDeque<>();
		while (!fai.isEmpty()) {
			MatchingResultTypeA.Result tmp = fai.pollFirst();
			assert (tmp.getP() == -1);
			assert (tmp.getCapture_context() == null);
			tmp.setP(-1);
			tmp.setCapture_context(null);
			new_fai.addLast(tmp);
		}
		
		result.setSucceed_deq(new_suc);
		result.setFailure_deq(new_fai);
		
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
		// Builds only two states, a start state tagged with node_id and an accepting state joined
		// by epsilon; the child is not compiled into this automaton.
		List<EState> Q = new ArrayList<EState>();
		int q0 = 0;
		int qn = 1;
		Q.add(new EState(false, this.node_id));
		Q.add(new EState(true));
		Q.get(q0).addTransition(qn, ENFA.epsilon);
		return new ENFA(Q, q0, qn);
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
		// Preorder numbering: this node takes the current counter value, then the child is
		// numbered from the next value.
		this.node_id = p.getValue();
		p.setValue(this.node_id + 1);
		this.expression.initNodeIDs(p);
	}
	
	@Override
	public Set<String> extractCBInfor() {
		return this.expression.extractCBInfor();
	}
	
	@Override
	public Node replaceRedundantCaptures(Set<Integer> redundantCaptureIDs) {
		return new PositiveLookahead(this.node_id, this.expression.replaceRedundantCaptures(redundantCaptureIDs));
	}
	
	@Override
	public Node removeStarInLookaround(boolean inLookaround) {
		// Passes true so the child knows it lies inside a lookaround.
		return new PositiveLookahead(this.node_id, this.expression.removeStarInLookaround(true));
	}
	
	@Override
	public Node removeBackreferenceInLookaround(boolean inLookaround) {
		return new PositiveLookahead(this.node_id, this.expression.removeBackreferenceInLookaround(true));
	}
	
	@Override
	public boolean violateRWS1UCondition2(boolean inLookaround) {
		return this.expression.violateRWS1UCondition2(true);
	}
	
	@Override
	public Node deepCopy() {
		return new PositiveLookahead(this.node_id, this.expression.deepCopy());
	}
	
	@Override
	public int getUnique_id() {
		return this.node_id;
	}
	
	@Override
	public String toStringWithColoring(Set<Integer> nodeIDs, int color, boolean flag) {
		String s = "";
		boolean nflag = flag;
		// The ANSI color opens only if no ancestor opened one (flag false) and this id is
		// selected; the child then gets true so it does not nest another escape.
		if (flag == false && nodeIDs.contains(this.node_id)) {
			s += "\033[" + color + "m";
			nflag = true;
		}
		
		s += "(?=";
		s += this.expression.toStringWithColoring(nodeIDs, color, nflag);
		s += ")";
		
		// Closes the escape only where it was opened, after the closing parenthesis.
		if (flag == false && nodeIDs.contains(this.node_id)) {
			s += "\033[00m";
		}
		
		return s;
	}
	
	@Override
	public String toString() {
		String s = "";
		s += "(?=" + this.expression.toString() + ")";
		return s;
	}
	
	@Override
	public String toEditDistanceString() {
		return "(?=" + this.expression.toEditDistanceString() + ")";
	}
	
	@Override
	public String toTreeString() {
		String s = "";
		// Prefixes the node_id in angle brackets so ids can be matched to tree positions.
		s += " <" + node_id + "> ";
		s += "(?=" + this.expression.toTreeString() + ")";
		return s;
	}
	

}
