/*
 * Repairs a regex against positive and negative example strings by a best-first search over
 * partial regex trees, then fills the remaining holes with character classes read from a Z3 model.
 * Each polled tree is screened with java.util.regex on approximation trees. Survivors have their
 * ε-NFA built and passed to simpleViolateLinearTimeProperty, and only trees that pass get a solver
 * built from per-example encodings plus FIRST-set constraints. Trees grow by filling holes with
 * small templates and coarsen by turning nodes into holes. The static fields P, N, Sigma, base_r
 * and epsilonCaptures are filled by repair (epsilonCaptures also by buildENFA) and read by the
 * helpers.
 */
package main.synthesizer;

import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Context;
import com.microsoft.z3.Expr;
import com.microsoft.z3.FuncDecl;
import com.microsoft.z3.Model;
import com.microsoft.z3.Solver;
import com.microsoft.z3.Status;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import main.ast.Any;
import main.ast.Atomic;
import main.ast.Backreference;
import main.ast.CapturingGroup;
import main.ast.Char;
import main.ast.Choice;
import main.ast.Empty;
import main.ast.Failure;
import main.ast.FixedLengthNegativeLookbehind;
import main.ast.FixedLengthPositiveLookbehind;
import main.ast.Hole;
import main.ast.MatchingResultTypeA;
import main.ast.NegativeLookahead;
import main.ast.Node;
import main.ast.NonCapturingGroup;
import main.ast.OptimCapturingGroup;
import main.ast.Option;
import main.ast.Plus;
import main.ast.PositiveLookahead;
import main.ast.Repeat;
import main.ast.Sequence;
import main.ast.Star;
import main.ast.Unsupported;
import main.automata.ENFA;
import main.automata.EState;
import main.parser.regex.RegexBuilder;
import main.util.Pair;
import main.util.PosNegSet;

/**
 * Has no instance members; every method is static, and each repair call overwrites the shared
 * fields below.
 */
public class LRIG {
	
	/**
	 * When true, every polled state is printed, and the answer is checked by validation inside an
	 * assert, which runs only with assertions enabled.
	 */
	private static boolean debug_mode = false;
	/**
	 * When true, the edit distance of each polled state from base_r is tallied in a histogram that
	 * is printed in full at each step.
	 */
	private static boolean edit_distance_count_debug = false;
	
	/**
	 * Positive examples of the latest repair call.
	 */
	public static List<String> P;
	/**
	 * Negative examples of the latest repair call.
	 */
	public static List<String> N;
	/**
	 * Distinct one-character strings of the latest repair's examples, set by computeSigma;
	 * setOfCharCompressor and generateConstraintsForLinear read it.
	 */
	public static Set<String> Sigma = null;
	
	/**
	 * Milliseconds of repair time allowed; it is compared only when timeout_on is true.
	 */
	public static long timeout = 30000;
	/**
	 * Wall-clock start of the latest repair; this class only writes it.
	 */
	public static long start_time;

	/**
	 * Enables the timeout check in repair.
	 */
	public static boolean timeout_on = false;
	
	/**
	 * When true, the visited set of repair is emptied on reaching max_cache_size entries, so
	 * states seen before can be queued again.
	 */
	public static boolean limit_cache = false;
	public static long max_cache_size = 100000;
	
	/**
	 * Input tree of the latest repair call; the edit distance of each polled state is measured
	 * against it.
	 */
	public static Node base_r;
	
	/**
	 * Capture set filled by buildEpsilonCaptures and passed to every buildBackreference call;
	 * computeAdHocCharOptim reads it without rebuilding it.
	 */
	public static Set<Integer> epsilonCaptures = null;
	
	/**
	 * Loops narrowing and repairing: narrowDown sets the Boolean of the flag, and while it is true
	 * the narrowed tree is repaired with optim on and its OptimCapturingGroup wrappers are
	 * removed. A false flag returns the narrowed tree, and a null repair result is returned at
	 * once.
	 */
	public static Node optim_repair(String regex, List<String> _P, List<String> _N) {
		Node r = toRegex(regex);
		int big_step = 0;
		while (true) {
			big_step++;
			System.out.println("[* Step " + big_step + "]");
			Pair<Integer, Boolean> flag = new Pair<Integer, Boolean>(0, false);
			Node tmp = r.narrowDown(flag);
			System.out.println("   vulnerable? : " + flag.getValue());
			if (!flag.getValue()) {
				System.out.println("   Answer : " + tmp);
				return tmp;
			}
			System.out.println("   Repair start. r = " + tmp);
			// Repair with optim expects a Sequence holding an OptimCapturingGroup, so any other
			// node is wrapped as a one-element Sequence.
			if (!(tmp instanceof Sequence)) tmp = new Sequence(0, new ArrayList<Node>(List.of(tmp)));
			r = LRIG.repair(tmp, _P, _N, true);
			if (r == null) return r; // e.g., timeout
			r = r.removeOptimCapture();
		}
	}
	
	public static boolean holdRWS1U(String regex) {
		return holdRWS1U(RegexBuilder.buildPCRE(regex));
	}
	
	/**
	 * True only when the automaton and its backreferences build and
	 * simpleViolateLinearTimeProperty reports no violation.
	 */
	public static boolean holdRWS1U(Node r) {
		ENFA A = buildENFA(r);
		// An automaton whose backreferences cannot be built cannot be shown linear.
		return A != null && !alreadyViolateLinearTimeProperty(A);
	}
	
	/**
	 * Numbers captures, collects epsilonCaptures, numbers holes, renumbers captures, then builds
	 * the automaton; a backreference build failure prints its trace and yields null.
	 */
	public static ENFA buildENFA(Node r) {
		r.initCaptureIndex();
		epsilonCaptures = new HashSet<Integer>();
		r.buildEpsilonCaptures(epsilonCaptures);
		r.initHoleIndex();
		r.initCaptureIndex();
		ENFA A = r.toENFA();
		try {
			A.buildBackreference(epsilonCaptures);
			return A;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Repairs a Sequence one slice at a time from its end, mutating r in place: each slice is
	 * wrapped in an OptimCapturingGroup, repaired with optim, unwrapped and flattened. A
	 * non-Sequence is repaired whole without optim.
	 */
	public static Node gradual_repair(Node r, List<String> _P, List<String> _N) {
		if (r instanceof Sequence) {
			// The bound is read against the current size, since merging and flattening change it.
			// Example: [a,b,c] first wraps c alone at i=2; at i=1, b joins the element after it.
			for (int i = ((Sequence) r).size() - 1; i >= 0; i--) {
				System.out.println("* r = " + r);
				// When a next element exists, elements i and i+1 become one group holding both, so
				// the sequence shrinks by one.
				if (i + 1 < ((Sequence) r).size()) {
					List<Node> pr = new ArrayList<Node>();
					pr.add(((Sequence) r).get(i));
					pr.add(((Sequence) r).get(i + 1));
					Sequence seq = new Sequence(0, pr);
					System.out.println("  optim part = " + seq);
					((Sequence) r).set(i, new OptimCapturingGroup(0, seq));
					((Sequence) r).remove(i + 1);
				} else {
					((Sequence) r).set(i, new OptimCapturingGroup(0, ((Sequence) r).get(i)));
					System.out.println("  optim part = " + ((Sequence) r).get(i));
				}
				System.out.println("* Optim r = " + r);
				r = repair(r, _P, _N, true);
				// A null repair result, such as a timeout, ends the whole gradual repair.
				if (r == null) return r; // e.g., timeout
				r = r.removeOptimCapture();
				r = r.flatSeq();
				System.out.println("New Regex: r = " + r + "\n");
			}
			return r;
		} else {
			return repair(r, _P, _N, false);
		}
	}

	public static Node repair(String regex, List<String> _P, List<String> _N) {
		Node r = toRegex(regex);
		return repair(r, _P, _N, false);
	}
	
	public static Node repair(String regex, List<String> _P, List<String> _N, boolean optim) {
		Node r = toRegex(regex);
		return repair(r, _P, _N, optim);
	}

	/**
	 * Best-first search from r. Each polled state that passes the approximation check may be
	 * completed through Z3 or grown by filling its holes; every polled state is also coarsened by
	 * turning replaceable nodes into holes. Returns the first completed answer, or null on
	 * timeout, on a constraint-building exception, or when the queue empties.
	 */
	public static Node repair(Node r, List<String> _P, List<String> _N, boolean optim) {
		base_r = r;
		P = _P;
		N = _N;
		// Sigma must be set here before any call to generateConstraintsForLinear or
		// setOfCharCompressor.
		List<Node> components = getComponents();
		Sigma = computeSigma(_P, _N);
		
		if (debug_mode) System.out.println("[* Start Repairing]");
		// The polling order is whatever ordering LRIG_State defines.
		PriorityQueue<LRIG_State> Q = new PriorityQueue<LRIG_State>();
		Q.add(new LRIG_State(r, 0, 0));
		
		int step = 0;
		
		// String forms of trees already queued; a repeated form counts toward prune and is
		// dropped.
		Set<String> visited = new HashSet<String>();
		
		Set<String> addSet = getAddSet();
		
		Set<String> holeSet = new HashSet<String>();
		holeSet.add("Hole");
		
		// Used only when edit_distance_count_debug is on.
		Map<Integer, Integer> ecount = new HashMap<Integer, Integer>();
		int current_max_edit_distance = -1;
		
		// epsilonCaptures is computed once from the input tree and reused for every candidate
		// automaton in this search.
		r.initCaptureIndex();
		epsilonCaptures = new HashSet<Integer>();
		r.buildEpsilonCaptures(epsilonCaptures);
		
		int prune = 0;
		
		long repair_start = System.nanoTime();
		start_time = System.currentTimeMillis();
		while (!Q.isEmpty()) {
			LRIG_State state = Q.poll();
			if (state.getR() == null) continue;
			
			// A tree violating violateRWS1UCondition2 is not examined; a copy with stars and
			// backreferences stripped from lookarounds is queued in its place.
			if (state.getR().violateRWS1UCondition2()) {
				Node tmp = state.getR().removeStarInLookaround().removeBackreferenceInLookaround();
				LRIG_State tmp_copy = state.deepCopy();
				tmp_copy.setR(tmp);
				state.updateCntHole();
				Q.add(tmp_copy);
				continue;
			}
			
			long crepair_end = System.nanoTime();
			// Elapsed time in milliseconds, checked once per examined state.
			long crepair_time = (crepair_end - repair_start) / 1000000;
			if (timeout_on && crepair_time >= timeout) {
				System.out.println("!timeout occured!");
				return null;
			}
			
			// Tracks the largest edit distance from base_r among examined states.
			int edit_distance_tmp = base_r.computeDistance(state.getR());
			if (current_max_edit_distance < edit_distance_tmp) {
				current_max_edit_distance = edit_distance_tmp;
			}
			// Progress is printed every 1000 steps.
			if (step % 1000 == 0) {
				int edit_distance = base_r.computeDistance(state.getR());
				System.out.println("* Step " + step);
				System.out.println("  regex = " + state.getR());
				System.out.println("  score = " + state.getWeight() + " : " + edit_distance);
				System.out.println("  hole  = " + state.getHoleNum());
				System.out.println("  prune = " + prune);
				System.out.println("  |Q|   = " + Q.size());
				System.out.println("  |M|   = " + visited.size());
			}
			step++;
			if (debug_mode) {
				int edit_distance = base_r.computeDistance(state.getR());
				step++;
				System.out.println("* Step " + step);
				System.out.println("  regex = " + state.getR());
				System.out.println("  score = " + state.getWeight() + " : " + edit_distance);
				System.out.println("  hole  = " + state.getHoleNum());
				System.out.println("  prune = " + prune);
				System.out.println("  |Q|   = " + Q.size());
				System.out.println("  |M|   = " + visited.size());
			}
			
			if (edit_distance_count_debug) {
				int edit_distance = base_r.computeDistance(state.getR());
				
				if (ecount.containsKey(edit_distance)) {
					int vw = ecount.get(edit_distance);
					vw++;
					ecount.put(edit_distance, vw);
				} else {
					ecount.put(edit_distance, 1);
				}
				System.out.println("-----");
				for (int key : ecount.keySet()) {
					System.out.println("  [*] edit distance = " + key + ", freq = " + ecount.get(key));
				}
				System.out.println("-----");
			}			
			// Clearing the cache bounds memory at the cost of re-exploring states seen before.
			if (limit_cache) {
				if (visited.size() >= max_cache_size) { // cache full!
					visited.clear();
				}
			}
			// Filling holes is only tried for trees that pass the approximation check.
			if (satisfyPositiveNegative(state.getR(), _P, _N)) {
				// Every hole replaced by Any must still match all positives, or no completion is
				// attempted.
				if (satisfyPositiveWithAny(state.getR(), _P)) {

					// Hole and capture numbering are refreshed before the automaton is built.
					state.getR().initHoleIndex();
					state.getR().initCaptureIndex();
				
					Node to_A_node = state.getR();

					// With optim, the automaton covers the inside of the OptimCapturingGroup
					// followed by the input r's elements after its first such group, so elements
					// before it are left out. Example: r = [x, Optim(y), z] builds the automaton
					// from y's current form followed by z.
					if (optim) {
						Pair<Integer, Boolean> flag = new Pair<Integer, Boolean>(0, false);
						to_A_node = state.getR().getInsideOptim(flag);
						List<Node> seq = new ArrayList<Node>();
						seq.add(to_A_node);
						assert (r instanceof Sequence);
						int sp = 0;
						boolean found_optim = false;
						while (sp < ((Sequence) r).size()) {
							if (((Sequence) r).get(sp) instanceof OptimCapturingGroup) {
								sp++;
								found_optim = true;
								break;
							}
							sp++;
						}
						assert (found_optim == true);
						while (sp < ((Sequence) r).size()) {
							seq.add(((Sequence) r).get(sp));
							sp++;
						}
						to_A_node = new Sequence(0, seq);	
					}

					ENFA A = to_A_node.toENFA();
					// A backreference build failure skips completion, but the state is still
					// expanded below.
					boolean br_fail = false;
					try {
						A.buildBackreference(epsilonCaptures);
					} catch (Exception e) {
						br_fail = true;
					}
					
					if (!br_fail) {
						if (alreadyViolateLinearTimeProperty(A)) { // prune
						} else {
							// A fresh Z3 context per candidate, closed on every path out of this
							// block.
							Context ctx = new Context(new HashMap());
							Solver solver = null;					
							// The candidate is re-indexed so that its hole ids match the
							// v_id^label variables in the constraints.
							Node candidate = state.getR().beforeEncodingChoiceOptimize();
							candidate.initHoleIndex();
							candidate.initCaptureIndex();
							try {
								// An exception while building constraints aborts the whole search
								// with null.
								solver = computeInvulnerableConstraint(ctx, candidate, _P, _N);
							} catch (Exception e) {
								System.out.println(e.getMessage());
								ctx.close();
								return null;
							}
							if (solver.check() == Status.SATISFIABLE) {
								if (debug_mode) System.out.println("* solver = " + solver);
								Node answer = completion(ctx, solver, candidate);
								ctx.close();
	
								long repair_end = System.nanoTime();
								long repair_time = (repair_end - repair_start) / 1000000;
								if (debug_mode) System.out.println("Answer      : " + answer);
								if (debug_mode) System.out.println("Repair Time : " + repair_time + "ms");
								
								if (debug_mode) {
									assert (validation(answer.toString(), _P, _N));
								}
								return answer;
							}
							// Unsatisfiable: the context is closed and the search goes on.
							ctx.close();
						}
					}
				}

				// Grows the tree by filling one hole with one component; each hole and component
				// pair gives one child.
				if (!state.isNoHole()) {
					Set<String> capturing = new HashSet<String>();
					capturing.add("CapturingGroup");
					// Backreference components are tried with every index from 1 to the count of
					// CapturingGroup nodes. Example: 2 groups and 3 holes give 6 children per
					// backreference component.
					int num_of_capturing_group = state.getR().count(capturing);
					for (Node next : components) {
						for (int i = 0; i < state.getHoleNum(); i++) {
							if (next instanceof Backreference) {
								if (num_of_capturing_group == 0) continue;
								for (int j = 1; j <= num_of_capturing_group; j++) {
									Backreference tmpb = (Backreference)next.deepCopy();
									tmpb.setIndex(j);
									LRIG_State new_state = state.replaceHoleWithRestriction(i, tmpb, optim);
									if (new_state.getR() != null) {
										// For backreference children, the visited key is the tree
										// with holes replaced by Empty, not its plain string.
										if (visited.contains(new_state.getR().replaceAll(new Empty(0)).toString())) {
											prune++;
										} else {
											Node tmp = new_state.getR().replaceAll(new Any(0));
											// Children whose Any-filled form does not compile are
											// skipped without being recorded.
											if (isWrongRegex(tmp.toString())) continue;
											visited.add(new_state.getR().replaceAll(new Empty(0)).toString());
											Q.add(new_state);
										}
									}
								}
							} else {
								LRIG_State new_state = state.replaceHoleWithRestriction(i, next, optim);
								if (new_state.getR() != null) {
									// Re-indexing comes before toString, so the visited key
									// reflects the current numbering.
									new_state.getR().initCaptureIndex();
									new_state.getR().initHoleIndex();
									
									if (visited.contains(new_state.getR().toString())) {
										prune++;
									} else {
										Node tmp = new_state.getR().replaceAll(new Any(0));
										if (isWrongRegex(tmp.toString())) continue;
										// Redundant trees are dropped without being recorded.
										if (new_state.getR().isRedundant()) continue;
										
										visited.add(new_state.getR().toString());
										Q.add(new_state);
									}
								}
							}
						}
					}
				}
		
			}

			// 置換可能な各ノードを Hole に置き換える
			int n = state.getR().count(addSet);
			
			// n counts nodes whose type names are in addSet; the same set is passed to
			// replaceBasedGet and replace, so i names the same node in all three.
			for (int i = 0; i < n; i++) {
				LRIG_State new_state = null;

				// Leaves always qualify; a composite node qualifies only once all its leaves are
				// holes, so trees coarsen bottom-up.
				if (isHoleReplacable(state.getR().replaceBasedGet(i, addSet))) {
					if (optim) {
						new_state = state.replace(i, addSet, new Hole(), optim);
					} else {
						new_state = state.replace(i, addSet, new Hole());
					}
					if (new_state.getR() == null) continue;
					new_state.getR().initHoleIndex();
					new_state.getR().initCaptureIndex();
					
					// Skipped when the tree with holes filled by Any does not compile.
					if (isWrongRegex(new_state.getR().replaceAll(new Any(0)).toString())) continue;

					if (visited.contains(new_state.getR().toString())) {
						prune++;
					} else {
						visited.add(new_state.getR().toString());
						Q.add(new_state);
					}
				}
			}
		}
		// Queue exhausted without a valid completion.
		return null;
	}
	
	/**
	 * True when every leaf reached through wrappers, both Choice branches and all Sequence items
	 * is a Hole; any other node kind gives false, and an empty Sequence gives true. Example:
	 * (□|□)* gives true, □a gives false.
	 */
	private static boolean isAllHole(Node r) {
		if (r instanceof Hole) return true;
		if (r instanceof CapturingGroup) return isAllHole(((CapturingGroup) r).getE());
		if (r instanceof NonCapturingGroup) return isAllHole(((NonCapturingGroup) r).getE());
		if (r instanceof OptimCapturingGroup) return isAllHole(((OptimCapturingGroup) r).getE());
		if (r instanceof Atomic) return isAllHole(((Atomic) r).getE());
		if (r instanceof Choice) {
			boolean isLeft = isAllHole(((Choice) r).getLeft());
			boolean isRight = isAllHole(((Choice) r).getRight());
			return ((isLeft) && (isRight));
		}
		if (r instanceof Option) return isAllHole(((Option) r).getE());
		if (r instanceof Star) return isAllHole(((Star) r).getE());
		if (r instanceof Plus) return isAllHole(((Plus) r).getE());
		if (r instanceof Sequence) {
			Sequence tmp = (Sequence) r;
			for (int i = 0; i < tmp.size(); i++) {
				if (!isAllHole(tmp.get(i))) return false;
			}
			return true;
		}
		if (r instanceof FixedLengthPositiveLookbehind) return isAllHole(((FixedLengthPositiveLookbehind) r).getE());
		if (r instanceof FixedLengthNegativeLookbehind) return isAllHole(((FixedLengthNegativeLookbehind) r).getE());
		if (r instanceof PositiveLookahead) return isAllHole(((PositiveLookahead) r).getE());
		if (r instanceof NegativeLookahead) return isAllHole(((NegativeLookahead) r).getE());
		if (r instanceof Repeat) return isAllHole(((Repeat) r).getE());
		return false;
	}
	
	/**
	 * Leaf kinds are always replaceable; composites only when isAllHole holds.
	 */
	private static boolean isHoleReplacable(Node r) {
		if (r instanceof Any) return true;
		if (r instanceof Backreference) return true;
		if (r instanceof Char) return true;
		if (r instanceof Empty) return true;
		if (r instanceof Failure) return true;
		if (r instanceof Unsupported) return true;
		return isAllHole(r);
	}
	
	/**
	 * Checks the full regex against the examples with the Java engine and reports the first
	 * failing example to standard error.
	 */
	public static boolean validation(String regex, List<String> _P, List<String> _N) {
		Pattern p = Pattern.compile("^" + regex + "$");
		for (String w : _P) {
			Matcher m = p.matcher(w);
			if (!m.matches()) {
				System.err.println("**BAD INFORMATION**");
				System.err.println("  + validation failed...");
				System.err.println("  + regex           = " + regex);
				System.err.println("  + positive string = " + w);
				return false;
			}
		}
		for (String w : _N) {
			Matcher m = p.matcher(w);
			if (m.matches()) {
				System.err.println("**BAD INFORMATION**");
				System.err.println("  + validation failed...");
				System.err.println("  + regex           = " + regex);
				System.err.println("  + negative string = " + w);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Re-checks the solver and reads each true model constant named v_<id>^<label>. Labels true
	 * for the same hole are joined and turned into a character class. Example: v_0^a and v_0^b
	 * true give hole 0 the string "ab". Holes left without a true label become Failure.
	 */
	public static Node completion(Context ctx, Solver solver, Node t) {
		if (solver.check() == Status.SATISFIABLE) {
			Map<Integer, String> assign = new TreeMap<Integer, String>();
			Model model = solver.getModel();	
			if (debug_mode) System.out.println("model = " + model);
			// Constants the model does not make true are skipped.
			for (FuncDecl fd : model.getConstDecls()) {
				String v = fd.getName().toString();
				Expr res = model.eval(ctx.mkBoolConst(v), false);
				if (res.isTrue()) {
					int i = Integer.parseInt(extractHoleID(v));
					String compl = "";
					if (assign.containsKey(i)) {
						compl = assign.get(i);
					}
					String ch = extractAssignChar(v);
					compl += ch;
					assign.put(i, compl);
				}
			}

			// Each replace consumes one hole and the holes after it renumber down by one, so each
			// id is reduced by the number of holes already filled. The keys are visited in
			// ascending order. Example: holes 0 and 2 assigned, so replace 0, then 2-1=1.
			int diff = 0;
			for (int i : assign.keySet()) {
				String compl = setOfCharCompressor(assign.get(i));
				int id = i - diff;
				assert(id >= 0);
				t = t.replace(id, new Char(0, compl));
				diff++;
			}

			t = t.replaceAll(new Failure());
			return t;
		}
		return null;
	}

	/**
	 * Returns everything after the first '^'. Example: "v_3^^" gives "^", so a label that is
	 * itself '^' survives.
	 */
	private static String extractAssignChar(String s) {
		//  v_(\d+)\^(.)
		int sp = -1;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '^') {
				sp = i + 1;
				break;
			}
		}
		return s.substring(sp);
	}
	
	/**
	 * Takes the text between the last '_' before the first '^' and that '^'. Example: "v_12^a"
	 * gives "12"; an underscore in the label is never reached.
	 */
	private static String extractHoleID(String s) {
		// v_(\d+)\^(.)
		int sp = -1, ep = -1;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '_') {
				sp = i + 1;
			}
			if (s.charAt(i) == '^') {
				ep = i;
				break;
			}
		}
		assert (sp != -1);
		assert (ep != -1);
		return s.substring(sp, ep);
	}

	/**
	 * Collects the string forms of all zero-argument subterms of e, which include true and false
	 * literals as well as variables.
	 */
	private static Set<String> decompose(Expr e) {
		Set<String> arr = new HashSet<String>();
		if (isBoolConst(e)) {
			arr.add(e.toString());
			return arr;
		}

		Expr[] tmp = e.getArgs();
		for (int i = 0; i < tmp.length; i++) {
			Set<String> nex = decompose(tmp[i]);
			for (String t : nex) {
				arr.add(t);
			}
		}

		return arr;
	}

	/**
	 * Same extraction as extractAssignChar, applied to the expression's printed form.
	 */
	private static String extractChar(Expr e) {
		String s = e.toString();
		int sp = -1;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '^') {
				sp = i + 1;
				break;
			}
		}
		return s.substring(sp);
	}

	/**
	 * True only for a negation whose single argument is a zero-argument term.
	 */
	private static boolean isNegativeBooleanConst(Expr e) {
		if (isBoolConst(e)) {
			return false;
		}
		if (e.isNot() && e.getNumArgs() == 1) {
			Expr[] tmp = e.getArgs();
			return isBoolConst(tmp[0]);
		}
		return false;
	}

	/**
	 * Any term with no arguments counts, literals included.
	 */
	private static boolean isBoolConst(Expr e) {
		if (e.getNumArgs() == 0) return true;
		return false;
	}

	/**
	 * Conjoins every positive's encoding, the negation of each negative's encoding and the
	 * linear-time constraints. A positive with a null encoding gives a solver holding only false;
	 * a negative with a null encoding is skipped. Example: P={a}, N={b} gives E(a) ∧ ¬E(b) ∧ the
	 * constraints.
	 */
	public static Solver computeInvulnerableConstraint(Context ctx, Node t, List<String> _P, List<String> _N) throws Exception {
		Solver solver = ctx.mkSolver();

		BoolExpr pos = null;
		for (int i = 0; i < _P.size(); i++) {
			String w = _P.get(i);
			Solver subsolver = encode(ctx, t, w);
			if (subsolver == null) {
				solver = ctx.mkSolver();
				solver.add(ctx.mkFalse());
				return solver;
			} else {
				BoolExpr[] asserts = subsolver.getAssertions();
				assert (asserts.length == 1);
				for (int j = 0; j < asserts.length; j++) {
					if (pos == null) {
						pos = asserts[j];
					} else {
						pos = ctx.mkAnd(pos, asserts[j]);
					}
				}
			}
		}
		if (pos != null) {
			solver.add(pos);
		}
		
		BoolExpr neg = null;
		for (int i = 0; i < _N.size(); i++) {
			String w = _N.get(i);
			Solver subsolver = encode(ctx, t, w);
			if (subsolver == null) {
				continue;
			} else {
				BoolExpr[] asserts = subsolver.getAssertions();
				assert (asserts.length == 1);
				for (int j = 0; j < asserts.length; j++) {
					if (neg == null) {
						neg = ctx.mkNot(asserts[j]);
					} else {
						neg = ctx.mkAnd(neg, ctx.mkNot(asserts[j]));
					}
				}
			}
		}
		if (neg != null) {
			solver.add(neg);
		}
		
		// Exceptions from building this automaton propagate to the caller, where repair turns them
		// into a null result.
		Solver subsolver = generateConstraintsForLinear(ctx, t);
		BoolExpr[] asserts = subsolver.getAssertions();
		BoolExpr linear = null;
		for (int j = 0; j < asserts.length; j++) {
			if (linear == null) {
				linear = asserts[j];
			} else {
				linear = ctx.mkAnd(linear, asserts[j]);
			}
		}
		if (linear != null) {
			solver.add(linear);
		}
		
		return solver;
	}
	
	public static boolean alreadyViolateLinearTimeProperty(ENFA A) {
		return A.simpleViolateLinearTimeProperty();
	}
	
	/**
	 * Lookarounds are removed before the automaton is built.
	 */
	public static Solver generateConstraintsForLinear(Context ctx, Node t) throws Exception {
		t = t.removeLookarounds();
		ENFA A = t.toENFA();
		A.buildBackreference(epsilonCaptures);
		return generateConstraintsForLinear(ctx, A);
	}
	
	/**
	 * For each automaton state's FIRST set, labels "□<id>" are holes and the rest are concrete. A
	 * concrete label forbids each hole in the set from taking it, and with two or more holes each
	 * other Sigma character may go to at most one of them. Example: FIRST={a,□0,□1}, Sigma={a,b}
	 * adds ¬v_0^a, ¬v_1^a and v_0^b+v_1^b ≤ 1.
	 */
	public static Solver generateConstraintsForLinear(Context ctx, ENFA A) {
		int n = A.size();
		Solver solver = ctx.mkSolver();
		Set<String> done = new HashSet<String>();
		Set<String> doneHole = new HashSet<String>();
		for (int i = 0; i < n; i++) {
			EState q = A.get(i);
			// States whose only move is a single epsilon edge are skipped.
			if (q.getLabels().size() == 1 && q.getLabels().contains(ENFA.epsilon) && q.get(ENFA.epsilon).size() == 1) continue;
			Set<String> L = A.FIRST(i);
			// Identical FIRST sets, keyed by their string form, are handled once.
			if (done.contains(L.toString())) continue;
			done.add(L.toString());
			
			Set<String> La = new HashSet<String>();
			Set<String> Lh = new HashSet<String>();
			for (String l : L) {
				if (l.length() >= 2 && l.charAt(0) == '\u25a1') {
					Lh.add(l);
				} else {
					La.add(l);
				}
			}
			
			// A set with no holes puts no constraint on any variable.
			if (Lh.isEmpty()) continue;

			for (String l : La) {
				if (l.equals(ENFA.epsilon)) continue;
				// A concrete any-label would clash with whatever a hole takes, so the whole
				// constraint becomes false.
				if (l.equals(ENFA.any)) {
					solver = ctx.mkSolver();
					solver.add(ctx.mkFalse());
					return solver;
				}
				for (String hole : Lh) {
					int holeID = Integer.parseInt(hole.substring(1));
					solver.add(ctx.mkNot(LRIG.makeVariable(ctx, holeID, l)));
				}
			}

			assert (Sigma != null);
			if (Lh.size() >= 2) {
				// Each hole set gets its at-most-one constraints only once.
				if (!doneHole.contains(Lh.toString())) {
					doneHole.add(Lh.toString());
					for (String l : Sigma) {
						if (La.contains(l)) continue;
						BoolExpr[] variables = new BoolExpr[Lh.size()];
						int[] coef = new int[Lh.size()];
						int idx = 0;
						for (String hole : Lh) {
							int holeID = Integer.parseInt(hole.substring(1));
							variables[idx] = LRIG.makeVariable(ctx, holeID, l);
							coef[idx] = 1;
							idx++;
						}
						solver.add(ctx.mkPBLe(coef, variables, 1));
					}	
				}
			}
		}

		return solver;
	}

	/**
	 * Distinct single characters of all examples; empty lists give an empty set.
	 */
	public static Set<String> computeSigma (List<String> _P, List<String> _N) {
		Set<String> S = new HashSet<String>();
		for (int i = 0; i < _P.size(); i++) {
			String s = _P.get(i);
			for (int j = 0; j < s.length(); j++) {
				S.add(s.substring(j, j+1));
			}
		}
		for (int i = 0; i < _N.size(); i++) {
			String s = _N.get(i);
			for (int j = 0; j < s.length(); j++) {
				S.add(s.substring(j, j+1));
			}
		}
		return S;
	}
	
	/**
	 * Encodes matching w from position 0 with an empty capture map; the callers treat a null
	 * result as no way to match w.
	 */
	public static Solver encode(Context ctx, Node node, String w) throws Exception {				
		Map<Integer, String> capture_context = new HashMap<Integer, String>();
		MatchingResultTypeA result = node.encodeTypeA(w, 0, capture_context, ctx);
		return result.computeFinalSatisfiableAssertion(ctx, w);
	}

	/**
	 * Holes become Any, and removeRedundant is applied a fixed three times before the string is
	 * compiled; an uncompilable string gives false.
	 */
	public static boolean satisfyPositiveWithAny(Node node, List<String> _P) {
		Node r = node.replaceAll(new Any(0));
		String sigma_approximation = r.removeRedundant().removeRedundant().removeRedundant().toString();
		
		if (isWrongRegex(sigma_approximation)) return false;
		
		assert (!sigma_approximation.contains("\u25a1"));
		Pattern p = Pattern.compile("^" + sigma_approximation + "$");
		
		for (String w : _P) {
			Matcher m = p.matcher(w);
			if (!m.matches()) return false;
		}
		return true;
	}

	/**
	 * The key tree of the approximation pair, simplified by removeRedundant until its string stops
	 * changing, must accept every positive, and the value tree must reject every negative.
	 */
	public static boolean satisfyPositiveNegative(Node node, List<String> _P, List<String> _N) {
		Pair<Node, Node> approximations = node.computeApproximations();
		
		String over_approximation = approximations.getKey().toString();
		Node tmp = approximations.getKey().deepCopy();
		
		tmp = tmp.removeRedundant();
		while (!over_approximation.equals(tmp.toString())) {
			over_approximation = tmp.toString();
			tmp = tmp.removeRedundant();
		}
		
		if (!satisfyPositive(over_approximation, _P)) return false;
		
		String under_approximation = approximations.getValue().toString();
		
		if (!satisfyNegative(under_approximation, _N)) return false;
		
		return true;
	}

	/**
	 * An uncompilable regex fails the check, as does any positive it does not fully match; an
	 * empty list passes.
	 */
	private static boolean satisfyPositive(String regex, List<String> _P) {
		if (isWrongRegex(regex)) return false;
		
		Pattern p = Pattern.compile("^" + regex + "$");
		for (int i = 0; i < _P.size(); i++) {
			String text =_P.get(i);
			Matcher m = p.matcher(text);
			if (!m.matches()) return false;
		}
		return true;
	}
	
	/**
	 * An uncompilable regex also gives false here, so the state is rejected rather than passed.
	 */
	private static boolean satisfyNegative(String regex, List<String> _N) {
		if (isWrongRegex(regex)) return false;
		
		Pattern p = Pattern.compile("^" + regex + "$");
		for (int i = 0; i < _N.size(); i++) {
			String text =_N.get(i);
			Matcher m = p.matcher(text);
			if (m.matches()) return false;
		}
		return true;
	}
	
	/**
	 * Four templates with fresh holes, built anew on every call: two-item sequence, choice, star
	 * and plus.
	 */
	public static List<Node> getComponents() {
		ArrayList<Node> components = new ArrayList<Node>();
		ArrayList<Node> seq = new ArrayList<Node>();
		seq.add(new Hole());
		seq.add(new Hole());
		components.add(new Sequence(0, seq));
		components.add(new Choice(0, new Hole(), new Hole()));
		components.add(new Star(0, new Hole()));
		components.add(new Plus(0, new Hole()));
		return components;
	}
	
	/**
	 * Type names of nodes that the coarsening loop may turn into holes; Empty, Failure, Hole,
	 * Atomic, NonCapturingGroup and Repeat are not listed.
	 */
	public static Set<String> getAddSet() {
		Set<String> targets = new HashSet<String>();
		targets.add("Any");
		targets.add("Backreference");
		targets.add("CapturingGroup");
		targets.add("Char");
		targets.add("Choice");
		targets.add("FixedLengthNegativeLookbehind");
		targets.add("FixedLengthPositiveLookbehind");
		targets.add("NegativeLookahead");
		targets.add("Option");
		targets.add("Plus");
		targets.add("PositiveLookahead");
		targets.add("Sequence");
		targets.add("Star");
		targets.add("Unsupported");
		return targets;
	}
	
	public static Node toRegex(String regex) {
		return RegexBuilder.buildPCRE(regex);
	}

	/**
	 * Variable name for hole holeID taking label. Example: hole 3 and label "a" give v_3^a, which
	 * extractHoleID and extractAssignChar parse back.
	 */
	public static BoolExpr makeVariable(Context ctx, int holeID, String label) {
		return ctx.mkBoolConst(makeVariable(holeID, label));
	}

	private static String makeVariable(int holeID, String label) {
		return "v_" + holeID + "^" + label;
	}
	
	/**
	 * True when Pattern.compile throws on the string.
	 */
	public static boolean isWrongRegex(String regex) {
		try {
			Pattern.compile(regex);
			return false;
		} catch (Exception e) {
			return true;
		}
	}
	
	/**
	 * Uses the negated class when the complement within Sigma is shorter, and the plain class on a
	 * tie, or when text holds all of Sigma. Example: Sigma={a,b,c,d}, text "abc" gives "[^d]". A
	 * negated class also matches characters outside Sigma.
	 */
	public static String setOfCharCompressor(String text) {
		// rem collects the Sigma characters absent from text; Sigma must already be set.
		String rem = "";
		for (String c : Sigma) {
			if (!text.contains(c))
				rem += c;
		}
		if (text.length() > rem.length() && !rem.isEmpty()) return "[^" + setOfCharCompressorRange(rem) + "]";
		return "[" + setOfCharCompressorRange(text) + "]";
	}
	
	/**
	 * Runs of three or more consecutive characters become ranges, and shorter runs are written
	 * out. Example: "xabc" gives "a-cx". Characters special inside a class are escaped.
	 */
	public static String setOfCharCompressorRange(String text) {
		List<Character> arr = new ArrayList<Character>();
		for (int i = 0; i < text.length(); i++) 
			arr.add(text.charAt(i));
		Collections.sort(arr);
		String ret = "";
		int i = 0;
		while (i < arr.size()) {
			char cur = arr.get(i);
			char first = cur;
			int ep = i + 1;
			while (ep < arr.size() && (char)(cur+1) == arr.get(ep)) {
				cur = arr.get(ep);
				ep++;
			}
			// A run of two such as "ab" is written out, since "a-b" is no shorter.
			if (ep - i <= 2) {
				for (int j = i; j < ep; j++) {
					ret += Char.escapeInClass(arr.get(j));
				}
			} else {
				ret += Char.escapeInClass(first) + "-" + Char.escapeInClass(arr.get(ep-1));
			}
			i = ep - 1;
			i++;
		}
		return ret;
	}

	/**
	 * Like setOfCharCompressorRange, but ranges stay within 0-9, a-z or A-Z and nothing is
	 * escaped. Example: "89:" stays "89:", since ':' is not alphanumeric, where the other version
	 * gives "8-:".
	 */
	public static String setOfCharCompressorRangeVer2(String text) {
		List<Character> arr = new ArrayList<Character>();
		for (int i = 0; i < text.length(); i++)
			arr.add(text.charAt(i));
		Collections.sort(arr);
		String ret = "";
		int i = 0;
		while (i < arr.size()) {
			char first = arr.get(i);
			char cur = first;
			int ep = i + 1;
			// ranges only within 0-9, a-z, A-Z
			if ((('0' <= arr.get(i)) && (arr.get(i) <= '9')) || 
					(('a' <= arr.get(i)) && (arr.get(i) <= 'z')) ||
					(('A' <= arr.get(i)) && (arr.get(i) <= 'Z'))) {
				while (ep < arr.size() && (char)(cur+1) == arr.get(ep) &&
						((('0' <= arr.get(ep)) && (arr.get(ep) <= '9')) || 
								(('a' <= arr.get(ep)) && (arr.get(ep) <= 'z')) ||
								(('A' <= arr.get(ep)) && (arr.get(ep) <= 'Z')))) {
					cur = arr.get(ep);
					ep++;
				}
			}
			if (ep - i <= 2) {
				for (int j = i; j < ep; j++) {
					ret += arr.get(j);
				}
			} else {
				ret += first + "-" + arr.get(ep-1);
			}
			i = ep - 1;
			i++;
		}
		return ret;
	}

	/**
	 * Normalizes each assertion, removes duplicates, sorts them and joins them with '&' in
	 * parentheses, so assertion order does not change the string.
	 */
	public static String normalize(Solver solver) {
		Expr[] es = solver.getAssertions();
		Set<String> S = new HashSet<String>();
		for (Expr e : es) {
			Expr[] new_e = new Expr[1];
			new_e[0] = e;
			String tmp = normalize(new_e);
			S.add(tmp);
		}
		List<String> arr = new ArrayList<String>();
		for (String s : S) {
			arr.add(s);
		}
		Collections.sort(arr);
		String ret = "(";
		boolean fir = true;
		for (String s : arr) {
			if (fir) {
				ret += s;
				fir = false;
			} else {
				ret += "&" + s;
			}
		}
		ret += ")";
		return ret;
	}

	/**
	 * Writes each term as "(name args)" recursively, with arguments deduplicated, sorted and
	 * joined by ','; repeats and argument order therefore do not change the result.
	 */
	public static String normalize(Expr[] e) {
		assert (e.length > 0);
		Set<String> S = new HashSet<String>();
		for (int i = 0; i < e.length; i++) {
			if (isBoolConst(e[i])) {
				S.add("(" + e[i].getFuncDecl().getName() + " " + e[i].toString() + ")");
			} else {
				S.add("(" + e[i].getFuncDecl().getName() + " " + normalize(e[i].getArgs()) + ")");
			}
		}
		List<String> arr = new ArrayList<String>();
		for (String s : S) {
			arr.add(s);
		}
		Collections.sort(arr);
		String ret = "";
		boolean fir = true;
		for (String s : arr) {
			if (fir) {
				ret += s;
				fir = false;
			} else {
				ret += "," + s;
			}
		}
		return ret;
	}
	
	/**
	 * Key of a position, the normalized solver and the sorted "index:text" capture entries.
	 * Example: p=2, captures {1:"ab"} give "2*(...)*{1:ab}".
	 */
	public static String genKey(int p, Map<Integer, String> capture_context, Solver solver) {
		List<String> arr = new ArrayList<String>();
		for (Integer i : capture_context.keySet()) {
			arr.add(i + ":" + capture_context.get(i));
		}
		Collections.sort(arr);
		String key = p + "*" + normalize(solver) + "*{";
		for (int i = 0; i < arr.size(); i++) {
			key += arr.get(i);
		}
		key += "}";
		return key;
	}

	/**
	 * Same key without the solver part. Example: "2*{1:ab}".
	 */
	public static String genKey(int p, Map<Integer, String> capture_context) {
		List<String> arr = new ArrayList<String>();
		for (Integer i : capture_context.keySet()) {
			arr.add(i + ":" + capture_context.get(i));
		}
		Collections.sort(arr);
		String key = p + "*{";
		for (int i = 0; i < arr.size(); i++) {
			key += arr.get(i);
		}
		key += "}";
		return key;
	}
	
	/**
	 * Works on a tree reparsed from r's string. Each non-negated bracket class is first tried as
	 * Any, which is kept if the approximation and automaton checks pass. Otherwise printable ASCII
	 * characters are added one at a time, keeping each widening that passes. The class is then
	 * rewritten through setOfCharCompressorRangeVer2.
	 */
	public static Node computeAdHocCharOptim(Node r, List<String> _P, List<String> _N) {
		String tmp_r = r.toString();
		r = RegexBuilder.buildPCRE(tmp_r);
		Set<String> addSet = new HashSet<String>();
		addSet.add("Char");
		int n = r.count(addSet);
		for (int i = 0; i < n; i++) {
			Node c = r.get(i, addSet, false);
			if (c == null) continue;
			String tmp = c.toString();
			if (!tmp.isEmpty()) {
				if (	(tmp.charAt(0) == '[') && 
						(tmp.charAt(tmp.length() - 1) == ']') && 
						(tmp.charAt(1) != '^')) {
					Node new_node = r.replace(i, addSet, new Any(0));
					if (satisfyPositiveNegative(new_node, _P, _N)) {
						new_node.initNodeIDs();
						new_node.initHoleIndex();
						new_node.initCaptureIndex();
						ENFA A = new_node.toENFA();
						boolean br_fail = false;
						try {
							A.buildBackreference(epsilonCaptures);
						} catch (Exception e) {
							br_fail = true;
						}
						if (!br_fail) {
							if (!LRIG.alreadyViolateLinearTimeProperty(A)) {
								r = new_node;
								continue;
							}
						}
					}
					
					// Tries the codes 32 through 126, the printable ASCII range.
					for (int j = 32; j <= 126; j++) {
						Node c1 = r.get(i, addSet, false);
						if (c1 == null) break;
						assert(c1 instanceof Char);
						String cr = c1.toString();
						Pattern p = Pattern.compile(cr);
						String w = "" + (char)j;
						Matcher m = p.matcher(w);
						// Characters the class already matches are skipped.
						if (m.matches()) continue;
						Set<String> sigma = c1.extractSigma();
						sigma.add(w);
						String charset = "[";
						// These characters are left out of the rebuilt class.
						for (String x : sigma) {
							if (!x.equals("[") && 
									!x.equals("]") && 
									!x.equals("\"") &&
									!x.equals("-") &&
									!x.equals(".") &&
									!x.equals("\\") &&
									!x.equals("^")) {
								charset += x;
							}
						}
						charset += "]";
						((Char) c1).set(charset);
						Node new_node1 = r.replace(i, addSet, c1);
						
						if (satisfyPositiveNegative(new_node1, _P, _N)) {
							new_node1.initNodeIDs();
							new_node1.initHoleIndex();
							new_node1.initCaptureIndex();

							ENFA A = new_node1.toENFA();
							boolean br_fail = false;
							try {
								A.buildBackreference(epsilonCaptures);
							} catch (Exception e) {
								br_fail = true;
							}
							if (!br_fail) {
								if (!LRIG.alreadyViolateLinearTimeProperty(A)) {
									r = new_node1;
								}
							}
						}
					}
					Node d = r.get(i, addSet, false);
					if (d == null) continue;
					
					String tmpt = d.toString();
					
					if (!tmpt.isEmpty()) {
						// Compresses the final class text into ranges that stay within
						// alphanumeric blocks.
						if ((tmpt.charAt(0) == '[') && 
						(tmpt.charAt(tmpt.length() - 1) == ']')) {
							// [\d0-3456-9a-d]
							String text = "[" + setOfCharCompressorRangeVer2(tmpt.substring(1, tmpt.length() - 1)) + "]";
							((Char)d).set(text);
							r = r.replace(i, addSet, d);
						}
					}
				}
			}
		}
		
		// The result must still pass the approximation check; assert(false) fires only with
		// assertions enabled.
		if (!satisfyPositiveNegative(r, _P, _N)) {
			System.err.println("ERROR!  wrong = " + r);
			assert (false);
		}
		
		return r;
	}

	/**
	 * java -jar target/lrig.jar REGEX EXAMPLES [optim|gradual]. Each line of EXAMPLES is a
	 * positive example after '+' or a negative one after '-'. The repaired regex is the last line.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.out.println("usage: java -jar target/lrig.jar REGEX EXAMPLES [optim|gradual]");
			System.exit(1);
		}
		// The regex must compile in Java before it is parsed.
		if (isWrongRegex(args[0])) {
			System.out.println("malformed regex: " + args[0]);
			System.exit(1);
		}
		PosNegSet examples = new PosNegSet();
		// Lines starting with neither '+' nor '-' are ignored.
		for (String line : Files.readAllLines(Paths.get(args[1]))) {
			if (line.startsWith("+")) examples.P.add(line.substring(1));
			if (line.startsWith("-")) examples.N.add(line.substring(1));
		}
		List<String> _P = new ArrayList<String>(examples.P);
		List<String> _N = new ArrayList<String>(examples.N);
		// Any other mode, or none, runs the plain repair.
		String mode = (args.length > 2) ? args[2] : "";
		Node r;
		if (mode.equals("optim")) {
			r = optim_repair(args[0], _P, _N);
		} else if (mode.equals("gradual")) {
			r = gradual_repair(toRegex(args[0]), _P, _N);
		} else {
			r = repair(args[0], _P, _N);
		}
		// A null result, such as a timeout or an empty search, exits with status 1.
		if (r == null) {
			System.out.println("no repair found");
			System.exit(1);
		}
		System.out.println(r);
	}
}
