/*
 * A leaf of the regex syntax tree that refers back to a capture by its index and prints as a
 * backslash followed by that index. It has no children, so each tree rewrite either returns a
 * fresh copy with the same node id and index, or replaces the node itself when it is picked by
 * type, by a preorder counter or by node id. Matching looks up the text stored for its index in
 * the capture map and consumes exactly that text. The node id is set by initNodeIDs and is used
 * for coloring, tree strings and the automaton state.
 */
package main.ast;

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
import main.util.Pair;

public class Backreference extends Node{
	
	private static final boolean debug_mode = false;
	/**
	 * Position of this node in the tree's preorder numbering, assigned by initNodeIDs;
	 * replaceViolateNodeWithHole and toStringWithColoring look nodes up by it.
	 */
	private int node_id;
	private static int weight = 0;
	/**
	 * Number of the capturing group being referred to; it is -1 after the one-argument constructor
	 * until setIndex is called.
	 */
	private int index;
	private String sindex;
	
	public Backreference(int node_id) {
		this.node_id = node_id;
		this.index = -1;
	}
	
	public Backreference(int node_id, int index) {
		this.node_id = node_id;
		this.index = index;
	}
	
	public void setSindex(String sindex) {
		this.sindex = sindex;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public int getIndex() {
		return this.index;
	}
	
	/**
 	* Check whether there is any real world regular expression extensions
 	* in this subtree
 	*/
	public boolean hasRealWorldExtensions() {
		return true;
	}
	
	public int getWeight() {
		return weight;
	}
	
	public int getHoleNum() {
		return 0;
	}
	
	/**
	 * A backreference holds no hole, so this positional replacement never changes it and only
	 * returns a copy.
	 */
	public Node replace(Pair<Integer,Integer> idx, Node r){
		return deepCopy();		
	}
	
	public Node replace(int idx, Node r){
		Pair<Integer, Integer> p = new Pair<Integer,Integer>(idx, 0); //start from index 0;
		return replace(p, r);
	}
	
	/**
	 * replace this node if it has the same type as from
	 */
	public Node replace(Node from, Node to){
		if(this.getClass().getSimpleName().equals(from.getClass().getSimpleName())) {
			return to.deepCopy();
		}else {
			return this.deepCopy();
		}
	}
	
	public Node replaceHoleWithRestriction(Pair<Integer,Integer> idx, Node value, boolean inLookarounds) {
		return this.deepCopy();
	}
	public Node replaceHoleWithRestriction(Pair<Integer,Integer> idx, Node value, boolean inLookarounds, boolean optim) {
		return this.deepCopy();
	}
	
	/**
	 * idx is a shared counter: its key is the ordinal of the wanted target and its value counts
	 * the nodes seen so far whose class name is in targets. It advances here even when this node
	 * is not chosen. For example, with targets {"Backreference"} and idx (2,2), this node is
	 * replaced and idx becomes (2,3).
	 */
	public Node replace(Pair<Integer,Integer> idx, Set<String> targets, Node value){
		String class_name = this.getClass().getSimpleName();
		if(targets.contains(class_name)) {
			int target_idx = idx.getKey();
			int cur_idx = idx.getValue();
			idx.setValue(cur_idx+1);
			
			if(cur_idx == target_idx) {
				return value.deepCopy();
			}else {
				return deepCopy();
			}
		}
		else {
			return deepCopy();
		}
	}
	/**
	 * Counts the same way as the method above, but when this node is the chosen target and optim
	 * is false it returns null instead of a replacement, and CapturingGroup passes that null on.
	 */
	public Node replace(Pair<Integer,Integer> idx, Set<String> targets, Node value, boolean optim){
		String class_name = this.getClass().getSimpleName();
		if(targets.contains(class_name)) {
			int target_idx = idx.getKey();
			int cur_idx = idx.getValue();
			idx.setValue(cur_idx+1);
			
			if(cur_idx == target_idx) {
				if(!optim) return null;
				return value.deepCopy();
			}else {
				return deepCopy();
			}
		}
		else {
			return deepCopy();
		}
	}
	
	/**
	 * get this subtree if it is the target
	 */
	public Node replaceBasedGet(Pair<Integer,Integer> idx, Set<String> targets) {
		String class_name = this.getClass().getSimpleName();
		if(targets.contains(class_name)) {
			int target_idx = idx.getKey();
			int cur_idx = idx.getValue();
			idx.setValue(cur_idx+1);
			if(cur_idx == target_idx) {
				return deepCopy();
			}else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * meaningless op optimize
	 */
	public Node optim_replace(Pair<Integer,Integer> idx, Node r){
		return deepCopy();
	}
	public Node optim_replace(int idx, Node r){
		Pair<Integer, Integer> p = new Pair<Integer,Integer>(idx, 0); //start from index 0;
		return optim_replace(p, r);
	}
	
	public Node replaceViolateNodeWithHole(Set<Integer> violateID) {
		if(violateID.contains(this.node_id)) {
			return new Hole();
		} else {
			return deepCopy();
		}
	}
	
	public void buildEpsilonCaptures(Set<Integer> epsilonCaptures) {}

	public Node replaceAll(Node r) {
		return deepCopy();
	}
	
	/**
	 * When skip is true the chosen node yields null, just as any node that is not chosen does; the
	 * counter still advances.
	 */
	public Node get(Pair<Integer,Integer> idx, Set<String> targets, boolean skip){
		String class_name = this.getClass().getSimpleName();
		if(targets.contains(class_name)) {
			int target_idx = idx.getKey();
			int cur_idx = idx.getValue();
			idx.setValue(cur_idx+1);
			if(cur_idx == target_idx) {
				if(skip == true) {
					return null;
				}else {
					return deepCopy();
				}
			}else {
				return null;
			}
		}
		return null;
	}

	public Node get(Pair<Integer,Integer> idx, Set<String> targets) {
		String class_name = this.getClass().getSimpleName();
		if(targets.contains(class_name)) {
			int target_idx = idx.getKey();
			int cur_idx = idx.getValue();
			idx.setValue(cur_idx+1);
			if(cur_idx == target_idx) {
				return deepCopy();
			}else {
				return null;
			}
		}
		return null;
	}
	
	
	//some Nodes are best case while some are worse case
	public Pair<Node,Node> computeApproximations(){
		// Both approximations are identical fresh backreferences with node id 0, since a leaf has
		// nothing to widen or narrow.
		return new Pair<Node,Node>(new Backreference(0, index), new Backreference(0, index));
	}

	
	public int count(Set<String> targets) {
		if(targets.contains(this.getClass().getSimpleName()))
			return 1;
		else
			return 0;
	}
	
	public Node removeLookarounds() {
		return deepCopy();
	}

	public Node narrowDown(Pair<Integer,Boolean> flag) {
		return deepCopy();
	}
	
	public Node removeOptimCapture() {
		return deepCopy();
	}
	
	public Node getInsideOptim(Pair<Integer,Boolean> flag) {
		if(flag.getValue() == true) {
			return deepCopy();
		} else {
			return null;
		}
	}
	
	public Node flatSeq() {
		return this.deepCopy();
	}
	
	public Node beforeEncodingChoiceOptimize() {
		return deepCopy();
	}
	
	public Node removeRedundant() {
		return deepCopy();
	}
	
	public boolean isRedundant() {
		return false;
	}
	
	//compute the distance between this and this orig tree model
	public int computeDistance(Node base) {
		if(base instanceof Backreference && this.same((Backreference) base)) {
			return 0;
		} else {
			return treeSize() + base.treeSize();
		}
	}

	public int treeSize() {	
		return 1;
	}
	

	/**
	 * Changing this leaf costs at most one node.
	 */
	public int treeChangeSize(Node after) {
		if(after instanceof Backreference && this.same((Backreference) after)) {
			return 0;
		} else {
			return 1;
		}
	}
	
	private boolean same(Backreference br) {
		if(this.index == br.index) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Encode matching process 
	 * \1 => [a,ab] or [ab,b] or [abc,c] according to the captured substring of (.*)
	 * Part of the matching process may be skipped, if the capture fails
	 */
	@Override
	public MatchingResult encode(String w, int p, Map<Integer,String> capture_context, Solver solver, Context ctx) {
		// Only the recorded text is tried, so there is at most one success, ending at p plus the
		// capture length; e.g. with w = "abab", p = 2 and capture "ab", the match ends at 4. An
		// index with no recorded capture gives a failure at -1.
		MatchingResult result = new MatchingResult();
		
		if(capture_context.containsKey(this.index)) {
			String capture = capture_context.get(this.index);
 			
			// take that corresponding substring explicitly to check
			// if it fails, it fails immediately
			if(w.substring(p).startsWith(capture)) {
				result.addSucceed(p + capture.length(), capture_context, solver, ctx);
			}else {
				result.addFailure(-1, null, solver, ctx);
			}
		} else {
			result.addFailure(-1, null, solver, ctx);
		}
		
		return result;
	}

	@Override
	public MatchingResultTypeA encodeTypeA(String w, int p, Map<Integer,String> capture_context, Context ctx) throws Exception {
		// Runs the same check as encode, but success and failure both carry a true constraint
		// built from ctx instead of using a solver.
		MatchingResultTypeA result = new MatchingResultTypeA();
		
		if(capture_context.containsKey(this.index)) {
			String capture = capture_context.get(this.index);
 			
			// take that corresponding substring explicitly to check
			// if it fails, it fails immediately
			if(w.substring(p).startsWith(capture)) {
				result.addSucceed(p + capture.length(), capture_context, ctx.mkTrue(), ctx);
			}else {
				result.addFailure(-1, null,ctx.mkTrue(), ctx);
			}
		} else {
			result.addFailure(-1, null, ctx.mkTrue(), ctx);
		}
		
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
		// Two states: state 0 carries the node id and is not accepting, and state 1 is accepting.
		List<EState> Q = new ArrayList<EState>();
		int q0 = 0;
		int qn = 1;

		Q.add(new EState(false,node_id));
		Q.add(new EState(true));
		
		// The single transition is labelled with the backreference text itself, a backslash
		// followed by the index, e.g. backslash-3 for index 3.
		Q.get(0).addTransition(1, "\\" + index);
		
		return new ENFA(Q,q0,qn);
	}
	
	@Override
	protected int _computeMinimumTokenSize(Map<Integer, Integer> capture_information) {
		// CapturingGroup._computeMinimumTokenSize fills capture_information with its child's
		// minimum size, so the referenced group must be visited first; otherwise this falls back
		// to 1.
		if (capture_information.containsKey(index)) {
			return capture_information.get(index);
		}
		
		return 1;
	}

	@Override
	public void initNodeIDs(Pair<Integer, Integer> p) {
		// Takes the counter's current value as this node's id and advances it by one, e.g. a
		// counter at 7 gives id 7 and leaves 8.
		node_id = p.getValue();
		p.setValue(node_id+1);
	}
	

	@Override
	public Set<String> extractCBInfor(){
		Set<String> S = new HashSet<String>();
		// Tags the backreference as "b" plus its index, e.g. "b2"; CapturingGroup adds matching
		// "c" tags.
		S.add("b" + index);
		return S;
	}
	
	@Override
	public Node replaceRedundantCaptures(Set<Integer> redundantCaptureIDs) {
		return new Backreference(node_id, index);
	}
	
	@Override
	public Node removeStarInLookaround(boolean inLookaround) {
		return new Backreference(node_id, index);
	}
	
	@Override
	public Node removeBackreferenceInLookaround(boolean inLookaround) {
		// Only a backreference inside a lookaround becomes a Hole that keeps this node id.
		if (inLookaround) return new Hole(node_id);
		return new Backreference(node_id, index);
	}
	
	@Override
	public boolean violateRWS1UCondition2(boolean inLookaround) {
		// A backreference counts as a violation exactly when it sits inside a lookaround.
		return inLookaround;
	}

	@Override
	public Node deepCopy() {
		return new Backreference(node_id, index);
	}

	@Override
	public String toStringWithColoring(Set<Integer> nodeIDs, int color, boolean flag) {
		// flag true means an enclosing node already opened the color, so no second escape code is
		// written; otherwise the ANSI color code wraps the text only when this node id is listed.
		if(flag==true) {
			return this.toString();
		} else if(nodeIDs.contains(node_id)) {
			return "\033[" + color + "m" + this.toString() + "\033[00m";
		} else {
			return this.toString();
		}
	}

	@Override
	public String toString() {
		return "\\" + index;
	}

	@Override
	public String toEditDistanceString() {
		return "\\" + index;
	}

	@Override
	public String toTreeString() {
		// Puts the node id in angle brackets before the printed form.
		return "<" + node_id + "> \\" + index;
	}	
}
