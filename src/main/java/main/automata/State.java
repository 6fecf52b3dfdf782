/*
 * Holds one automaton state: an accept flag and a map from byte label to the ids of destination
 * states. addTransition creates a label's set on first use, and get(label) answers with a freshly
 * built set, folding in wildcard transitions so callers see them under every ordinary letter.
 */
package main.automata;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * the current state and the states to go to, as indexed by the labels
 */
public class State {
	private boolean accept;
	private HashMap<Byte, HashSet<Integer>> transition;

	public State(boolean accept) {
		this.accept = accept;
		this.transition = new HashMap<>();
	}
	
	public State(boolean accept, final HashMap<Byte, HashSet<Integer>> transition) {
		this.accept = accept;
		this.transition = transition;
	}
	
	public void addTransition(int dst, byte label) {
		if (!transition.containsKey(label)) {
			transition.put(label, new HashSet<Integer>());
		}
		transition.get(label).add(dst);
	}

	public void setState(boolean accept){
		this.accept = accept;
	}
	
	public boolean getState() {
		return accept;
	}
	
	public State deepCopy() {
		HashMap<Byte, HashSet<Integer>> T = new HashMap<>();

		for (byte b:transition.keySet()){
			HashSet<Integer> S = new HashSet<>();
			if (transition.get(b)!=null){
				for (int i:transition.get(b)){
					S.add(i);
				}
			}
			T.put(b, S);
		}

		return new State(accept, T);
	}
	
	/**
	 * Returns the live map, unlike get(label), which builds a new set.
	 */
	public HashMap<Byte, HashSet<Integer>> get(){
		return transition;
	}

	public HashSet<Integer> get(byte label){
		// The wildcard query gathers targets of all labels, epsilon included. Example: with
		// 'a'->{1}, wildcard->{2} and epsilon->{3}, get(any) gives {1,2,3}, get('a') gives {1,2},
		// get('b') gives {2} and get(epsilon) gives {3}.
		if (label==NFA.any){

			HashSet<Integer> S = new HashSet<>();

			for (byte b:transition.keySet()){
				for (int i:transition.get(b)){
					S.add(i);
				}
			}

			return S;
		}else{
			HashSet<Integer> S = new HashSet<>();
			if (transition.get(label)!=null){
				for (int i:transition.get(label)){
					S.add(i);
				}
			}
			// Epsilon lookups leave out wildcard targets, so a wildcard never acts as an empty
			// move.
			if (label==NFA.epsilon||(transition.get(NFA.any)==null)) return S;
			for (int i:transition.get(NFA.any)){
				S.add(i);
			}
			return S;
		}
	}

	/**
	 * Live key set, which can include the wildcard and epsilon labels.
	 */
	public Set<Byte> getLabels(){
		return transition.keySet();
	}
	
	public boolean isAcceptingState() {
		return accept;
	}

	
}
