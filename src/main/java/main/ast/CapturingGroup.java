/*
 * Wraps a child expression in a numbered, optionally named capturing group that prints as a
 * parenthesized group or a (?<name>...) group. Nearly every tree rewrite hands the work to the
 * child and rebuilds a group with the same node id and index around the result, passing a null
 * from the child straight up. initCaptureIndex numbers groups in preorder through a shared
 * counter, and the resulting index ties the group to Backreference nodes. Matching stores the text
 * the child consumed under that index, the minimum-size computation stores the child's minimum
 * length under it, and the ENFA records where the capture starts. Selection by type shares one
 * mutable counter across the traversal, and this group is counted before its child.
 */
package main.ast;

import com.microsoft.z3.Context;
import com.microsoft.z3.Solver;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import main.automata.ENFA;
import main.automata.NFA;
import main.util.Pair;

public class CapturingGroup extends Node{
	
	private int node_id;
	/**
	 * The single child expression, set by the two- and three-argument constructors or by setE;
	 * methods read it directly, so it must be set before any traversal.
	 */
	private Node e;
	private static int weight = 5;

	/**
	 * Capture number shared with Backreference and the capture maps; it is -1 until a constructor
	 * or initCaptureIndex sets it.
	 */
	private int index;
	private String context;
	/**
	 * When non-null, the group prints as (?<name>...); deepCopy and the rebuilding methods create
	 * groups without a name.
	 */
	private String name;
	
	public CapturingGroup(int node_id) {
		this.node_id = node_id;
		this.e = null;
		this.index = -1;
		this.context = null;
		this.name = null;
	}
	
	public CapturingGroup(int node_id, Node e) {
		this.node_id = node_id;
		this.e = e;
		this.index = -1;
		this.context = null;
		this.name = null;
	}
	
	public CapturingGroup(int node_id, Node e, int index) {
		this.node_id = node_id;
		this.e = e;
		this.index = index;
		this.context = null;
		this.name = null;
	}

	public Node getE() {
		return e;
	}

	public void setE(Node e) {
		this.e = e;
	}

	public void setContext(String context) {
		this.context = context;
	}
	
	public String getContext() {
		return this.context;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public int getIndex() {
		return this.index;
	}
	
	@Override
	public int getASTSize() {
		return e.getASTSize() + 1;
	}
	
	/**
 	* Check whether there is any real world regular expression extensions
 	* in this subtree
 	*/
	public boolean hasRealWorldExtensions() {
		return e.hasRealWorldExtensions();
	}
	
	public int getWeight() {
		return weight;
	}
	
	public int getHoleNum() {
		return 1;
	}
	
	/**
	 * Positional replacement belongs to the child; the group itself is never the target.
	 */
	public Node replace(Pair<Integer,Integer> idx, Node r){
		Node node = e.replace(idx, r);
		return new CapturingGroup(this.node_id, node, this.index);
	}
	
	public Node replace(int idx, Node r){
		Pair<Integer, Integer> p = new Pair<Integer, Integer>(idx, 0); //start from index 0;
		return replace(p, r);
	}
	
	/**
	 * replace this node if it has the same type as from, otherwise replace inside
	 */
	public Node replace(Node from, Node to){
		// A match by type replaces the whole group, child included; otherwise the search continues
		// inside the child.
		if(this.getClass().getSimpleName().equals(from.getClass().getSimpleName())) {
			return to.deepCopy();
		}else {
			Node node = e.replace(from, to);
			return new CapturingGroup(this.node_id, node, this.index);
		}
	}
	
	/**
	 * A null from the child means the replacement was refused, and it is passed up as is rather
	 * than wrapped.
	 */
	public Node replaceHoleWithRestriction(Pair<Integer,Integer> idx, Node value, boolean inLookarounds) {
		Node node = e.replaceHoleWithRestriction(idx, value, inLookarounds);
		if(node == null) {
			return null;
		} else {
			return new CapturingGroup(this.node_id, node, this.index);
		}
	}
	public Node replaceHoleWithRestriction(Pair<Integer,Integer> idx, Node value, boolean inLookarounds, boolean optim) {
		Node node = e.replaceHoleWithRestriction(idx, value, inLookarounds, optim);
		if(node == null) {
			return null;
		} else {
			return new CapturingGroup(this.node_id, node, this.index);
		}
	}
	
	/**
	 * If this group is the chosen target, it is replaced whole and its child is not visited, so
	 * targets inside it are not counted. Otherwise the same counter continues into the child,
	 * whether or not this group was counted. For example, with targets {"CapturingGroup"} and idx
	 * (1,0) on ((a)), the outer group takes ordinal 0 and the inner one, ordinal 1, is replaced.
	 */
	public Node replace(Pair<Integer,Integer> idx, Set<String> targets, Node value){
		String class_name = this.getClass().getSimpleName();
		if(targets.contains(class_name)) {
			int target_idx = idx.getKey();
			int cur_idx = idx.getValue();
			idx.setValue(cur_idx+1);
			
			if(cur_idx == target_idx) {
				return value.deepCopy();
			}
		}
		Node node = e.replace(idx, targets, value);
		return new CapturingGroup(this.node_id, node, this.index);
	}
	public Node replace(Pair<Integer,Integer> idx, Set<String> targets, Node value, boolean optim){
		String class_name = this.getClass().getSimpleName();
		if(targets.contains(class_name)) {
			int target_idx = idx.getKey();
			int cur_idx = idx.getValue();
			idx.setValue(cur_idx+1);
			
			if(cur_idx == target_idx) {
				// Returning null here stops the rebuild, and the check after the child call passes
				// a null from the child up the same way.
				if(!optim) return null;
				return value.deepCopy();
			}
		}
		Node node = e.replace(idx, targets, value, optim);
		if(node == null) {
			return null;
		}else {
			return new CapturingGroup(this.node_id, node, this.index);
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
			}
		}
		// Returns whatever the child finds, which is null when no target inside it matches.
		return e.replaceBasedGet(idx, targets);
	}

	
	/**
	 * meaningless op optimize
	 */
	public Node optim_replace(Pair<Integer,Integer> idx, Node r){
		Node node = e.optim_replace(idx, r);
		if(node == null) {
			return null;
		}else {
			return new CapturingGroup(this.node_id, node, this.index);
		}
	}
	public Node optim_replace(int idx, Node r){
		Pair<Integer, Integer> p = new Pair<Integer, Integer>(idx, 0); //start from index 0;
		return optim_replace(p, r);
	}
	
	public void buildEpsilonCaptures(Set<Integer> epsilonCaptures) {
		// Anchors the child's printed form and asks java.util.regex whether it accepts the empty
		// string; if so, this index is recorded. For example, a child a* gives ^a*$, which matches
		// "". The child is then searched for nested groups.
		String regex = "^" + e.toString() + "$";
		Pattern pattern = Pattern.compile(regex);
		if(pattern.matcher("").matches()) {
			epsilonCaptures.add(index);
		}
		e.buildEpsilonCaptures(epsilonCaptures);
	}
	
	@Override
	public Node replaceViolateNodeWithHole(Set<Integer> violateID) {
		// A listed node id replaces the whole group, child included, with a fresh Hole.
		if(violateID.contains(this.node_id)) {
			return new Hole();
		}
		return new CapturingGroup(node_id, e.replaceViolateNodeWithHole(violateID), index);
	}
	
	public Node replaceAll(Node r) {
		return new CapturingGroup(node_id, e.replaceAll(r), index);
	}
	
	public Node get(Pair<Integer,Integer> idx, Set<String> targets, boolean skip){
		String class_name = this.getClass().getSimpleName();
		if(targets.contains(class_name)) {
			int target_idx = idx.getKey();
			int cur_idx = idx.getValue();
			idx.setValue(cur_idx+1);
			if(cur_idx == target_idx) {
				// With skip, the chosen group is not returned, and the search goes on into its
				// child with the counter already advanced.
				if(skip == true) {
					return e.get(idx, targets, skip);
				}else {
					return deepCopy();
				}
			}
		}
		return e.get(idx, targets, skip);
	}

	public Node get(Pair<Integer,Integer> idx, Set<String> targets) {
		String class_name = this.getClass().getSimpleName();
		if(targets.contains(class_name)) {
			int target_idx = idx.getKey();
			int cur_idx = idx.getValue();
			idx.setValue(cur_idx+1);
			if(cur_idx == target_idx) {
				return deepCopy();
			}
		}
		return e.get(idx, targets);
	}
	
	
	//some Nodes are best case while some are worse case
	public Pair<Node,Node> computeApproximations(){
		Pair<Node,Node> p = e.computeApproximations();
		// Wraps each of the child's two approximations in its own group with node id 0 and this
		// index.
		return new Pair<Node,Node>(new CapturingGroup(0, p.getKey(), index), new CapturingGroup(0, p.getValue(), index));
	}

	public int count(Set<String> targets) {
		int cnt = e.count(targets);
		if(targets.contains(this.getClass().getSimpleName())) return cnt+1;
		else return cnt;
	}

	
	public void initHoleIndex(Pair<Integer,Integer> p) {
		e.initHoleIndex(p);
	}
	
	public void initCaptureIndex(Pair<Integer,Integer> p) {
		// Numbering is preorder: this group takes the counter value before its child's groups, so
		// with the counter at 1 the pattern ((a)b) gives the outer group 1 and the inner one 2.
		this.index = p.getValue();
		p.setValue(index+1);
		e.initCaptureIndex(p);
	}
	

	public Node removeLookarounds() {
		Node e = this.e.removeLookarounds();
		return new CapturingGroup(node_id, e, this.index);
	}
	
	public Node narrowDown(Pair<Integer,Boolean> flag) {
		Node tmp = e.narrowDown(flag);
		return new CapturingGroup(node_id, tmp, index);
	}
	
	public Node removeOptimCapture() {
		Node tmp = this.e.removeOptimCapture();
		return new CapturingGroup(node_id, tmp, index);
	}
	
	public Node getInsideOptim(Pair<Integer,Boolean> flag) {
		if(flag.getValue() == true) {
			return this.deepCopy();
		} else {
			return e.getInsideOptim(flag);
		}
	}

	public Node flatSeq() {	
		return new CapturingGroup(node_id, e.flatSeq(), index);
	}
	
	public Set<String> extractSigma() {
		return e.extractSigma();
	}
	
	public Node beforeEncodingChoiceOptimize() {
		return new CapturingGroup(node_id, e.beforeEncodingChoiceOptimize(), index);
	}
	
	public Node removeRedundant() {
		return new CapturingGroup(this.node_id, e.removeRedundant(), this.index);
	}

	public boolean isRedundant() {
		// A group whose direct child is itself a group adds nothing structurally and is reported
		// as redundant; otherwise the child decides.
		if(e instanceof NonCapturingGroup) {
			return true;
		} else if (e instanceof CapturingGroup) {
			return true;
		} else {
			return e.isRedundant();
		}
	}
	
	/**
	 * Follows any chain of directly nested groups, looking for an Option, Plus or Star directly
	 * inside.
	 */
	public boolean nestQuantifier() {
		if(e instanceof Option || e instanceof Plus || e instanceof Star) {
			return true;
		} else if (e instanceof NonCapturingGroup) {
			return ((NonCapturingGroup) e).nestQuantifier();
		} else if (e instanceof CapturingGroup) {
			return ((CapturingGroup) e).nestQuantifier();
		} else {
			return false;
		}
	}
	
	//compute the distance between this and this orig tree model
	public int computeDistance(Node base) {
		// Two groups are compared by their children only, so the wrapper costs nothing; against
		// any other node the cost is the sum of both tree sizes.
		if(base instanceof CapturingGroup) {
			return e.computeDistance(((CapturingGroup) base).getE());
		} else {
			return treeSize() + base.treeSize();
		}
	}
	
	public int treeSize() {		
		return e.treeSize() + 1;
	}
	
	public int treeChangeSize(Node after) {
		if(after instanceof CapturingGroup) {
			return e.treeChangeSize(((CapturingGroup) after).getE());
		} else {
			// If the other node is not a group, the whole subtree counts as changed.
			return this.treeSize();
		}
	}
	
	@Override
	public MatchingResult encode(String w, int p, Map<Integer,String> capture_context, Solver solver, Context ctx) throws Exception {
		// The child is encoded from p. Each successful result then gets the text from p up to its
		// end position stored under this index, the same index Backreference.encode looks up. For
		// example, with w = "abab", p = 0 and a child success ending at 2, the index maps to "ab".
		// Failures are left as they are.
		MatchingResult result = e.encode(w, p, capture_context, solver, ctx);
		
		//for each succeed state, construct a new captured context
		Deque<MatchingResult.Result> deq = result.getSucceed_deq();
		Deque<MatchingResult.Result> new_deq = new ArrayDeque<MatchingResult.Result>();
		while(!deq.isEmpty()) {
			MatchingResult.Result tmp = deq.pollFirst();
			Map<Integer,String> capture = tmp.getCapture_context();
			String str = w.substring(p, tmp.getP());
			capture.put(this.index, str);
			tmp.setCapture_context(capture);
			new_deq.addLast(tmp);
		}
		result.setSucceed_deq(new_deq);
		return result;
	}

	@Override
	public MatchingResultTypeA encodeTypeA(String w, int p, Map<Integer, String> capture_context, Context ctx)
			throws Exception {
		// Records captures the same way as encode, for the results built without a solver.
		MatchingResultTypeA result = e.encodeTypeA(w, p, capture_context, ctx);
		
		//for each succeed state, construct a new captured context
		Deque<MatchingResultTypeA.Result> deq = result.getSucceed_deq();
		Deque<MatchingResultTypeA.Result> new_deq = new ArrayDeque<MatchingResultTypeA.Result>();
		while(!deq.isEmpty()) {
			MatchingResultTypeA.Result tmp = deq.pollFirst();
			Map<Integer,String> capture = tmp.getCapture_context();
			String str = w.substring(p, tmp.getP());
			capture.put(this.index, str);
			tmp.setCapture_context(capture);
			new_deq.addLast(tmp);
		}
		result.setSucceed_deq(new_deq);
		return result;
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
		ENFA A = e.toENFA();
		// Marks the child's initial state as the place where this capture begins; the child
		// automaton is returned otherwise unchanged.
		A.putCaptureInfo(this.index, A.getInitialState());
		return A;
	}

	@Override
	public Set<String> computeTokens() {
		return e.computeTokens();
	}
	
	@Override
	public int _computeMinimumTokenSize(Map<Integer, Integer> capture_information) {
		// Records the child's minimum size under this index so a Backreference visited later can
		// reuse it; the group itself adds nothing to the size.
		int minSz = e._computeMinimumTokenSize(capture_information);
		capture_information.put(index, minSz);
		
		return minSz;
	}
	
	@Override
	public void initNodeIDs(Pair<Integer, Integer> p) {
	
		// Preorder: this group takes the next id before its child does.
		node_id = p.getValue();
		p.setValue(node_id+1);
		e.initNodeIDs(p);
	}	
	
	@Override
	public Set<String> extractCBInfor(){
		Set<String> S = e.extractCBInfor();
		// Adds a tag of "c" plus the index to the child's tags.
		S.add("c" + index);
		return S;
	}
	
	@Override
	public Node replaceRedundantCaptures(Set<Integer> redundantCaptureIDs) {	
		// A group whose index is listed loses its capture and becomes a non-capturing group with
		// the same node id; in both cases the child is processed too.
		if(redundantCaptureIDs.contains(index)) {
			return new NonCapturingGroup(node_id, e.replaceRedundantCaptures(redundantCaptureIDs));
		} else {
			return new CapturingGroup(node_id, e.replaceRedundantCaptures(redundantCaptureIDs), index);
		}
		
	}
	
	@Override
	public Node removeStarInLookaround(boolean inLookaround) {
		return new CapturingGroup(node_id, e.removeStarInLookaround(inLookaround), index);
	}
	
	@Override
	public Node removeBackreferenceInLookaround(boolean inLookaround) {
		return new CapturingGroup(node_id, e.removeBackreferenceInLookaround(inLookaround), index);
	}
	
	@Override
	public boolean violateRWS1UCondition2(boolean inLookaround) {
		return e.violateRWS1UCondition2(inLookaround);
	}
	
	@Override
	public Node deepCopy() {
		return new CapturingGroup(node_id, e.deepCopy(), index);
	}

	@Override
	public int getUnique_id() {
		return node_id;
	}
	
	@Override
	public String toStringWithColoring(Set<Integer> nodeIDs, int color, boolean flag) {
		String s = "";
		boolean nflag = flag;
		// The color escape opens here only if no ancestor opened one and this node id is listed;
		// nflag then tells the child not to open another, and the reset code follows the closing
		// parenthesis.
		if(flag==false && nodeIDs.contains(node_id)) {
			s += "\033[" + color + "m";
			nflag = true;
		}
		
		if(name != null) {			
			s += "(?<" + this.name + ">";
		}
		else {
			s += "(";		
		}
		
		s += e.toStringWithColoring(nodeIDs, color, nflag);
		s += ")";
		
		if(flag==false && nodeIDs.contains(node_id)) {
			s += "\033[00m";
		}
		
		return s;
	}

	@Override
	public String toString() {
		String s = "";
		if(name != null) {
			s += "(?<" + this.name + ">";
		}
		else {
			s += "(";		
		}
		s += e.toString() + ")";
		return s;
	}
	
	@Override
	public String toEditDistanceString() {
		// The name is left out here, so named and unnamed groups print alike.
		return "(" + e.toEditDistanceString() + ")";
	}

	@Override
	public String toTreeString() {
		String s = "";
		// The node id in angle brackets comes before the opening parenthesis.
		s += " <" + node_id + "> ";
		if(name != null) {
			s += "(?<" + this.name + ">";
		}
		else {
			s += "(";		
		}
		s += e.toTreeString() + ")";
		return s;
	}
}
