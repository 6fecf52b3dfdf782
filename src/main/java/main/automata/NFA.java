/*
 * Represents a nondeterministic automaton as a list of states indexed by id, an initial id q0, a
 * set F of accepting ids and an alphabet Sigma, over byte labels where two negative values mark
 * wildcard and epsilon moves. Subset construction is built from three pieces: move follows one
 * label from a set of states, moveAStepWithEpsilon closes a set under epsilon moves, and
 * isAcceptingState tests a set against F. powerConstruction returns an NFA with one target per
 * state and label, which dmatch walks directly and minimize chains with the reversal in
 * NFAFactory.
 */
package main.automata;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import main.util.BitSet;

public class NFA {
    public static boolean debug_mode = true;
    /**
     * Wildcard label; State.get adds its targets to every ordinary label's targets, so
     * powerConstruction, whose alphabet leaves it out, still follows it under each letter.
     */
    public static final byte any = -1;
    public static final byte epsilon = -2;
    private List<State> Q;
    private int q0;
    /**
     * Acceptance is read from these ids, not from State's own flag; the constructions here set
     * both together.
     */
    private Set<Integer> F;
    private Set<Byte> Sigma;

    public NFA(){
        Q = new ArrayList<>();
        q0 = -1;
        F = new HashSet<>();
        Sigma = new HashSet<>();
    }

    /**
     * Keeps the given list and set themselves and starts with an empty alphabet; powerConstruction
     * builds its result this way, so that result's letters are found later by computeUniqueLabels.
     */
    public NFA(List<State> Q, int q0, Set<Integer> F){
        this.Q = Q;
        this.q0 = q0;
        this.F = F;
        this.Sigma = new HashSet<>();
    }

    public NFA(List<State> Q, int q0, Set<Integer> F, Set<Byte> Sigma){
        this.Q = Q;
        this.q0 = q0;
        this.F = F;
        this.Sigma = Sigma;
    }

    public void setFinalStates(Set<Integer> F){
        this.F = F;
    }

    public Set<Integer> getFinalStates(){
        return F;
    }

    public int size(){
        return Q.size();
    }

    public void addState(State q){
        Q.add(q);
    }

    public void addFinalState(int id){
        F.add(id);
    }

    public void setInitialState(int q0){
        this.q0 = q0;
    }

    public void setSigma(Set<Byte> Sigma){
        this.Sigma = Sigma;
    }

    public Set<Byte> getSigma(){
        return Sigma;
    }

    // returns all states that could be reached from state sp, 
    // following epsilon transitions only
    public Set<Integer> moveAStepWithEpsilon(int sp){
        // Breadth-first search; the start state is always in the result, and the membership check
        // keeps epsilon cycles from looping. Example: with 0-ε->1, 1-ε->0 and 1-ε->2, starting at
        // 0 gives {0,1,2}.
        Set<Integer> next = new HashSet<>();

        Deque<Integer> deq = new ArrayDeque<>();

        deq.add(sp);
        next.add(sp);

        while (!deq.isEmpty()){
            int cur = deq.pollFirst();
            final State q = get(cur);
            final Set<Integer> ps = q.get(epsilon);
            if (ps==null) continue;

            for (int p:ps){
                if (next.contains(p))continue;
                next.add(p);
                deq.addLast(p);
            }

        }

        return next;
    }

    // returns a BitSet that contains all states that could be reached from any
    // state in the given bitset "bit", following epsilon transitions only
    public BitSet moveAStepWithEpsilon(BitSet bit){
        // Starts from a copy, so the caller's set is untouched and every input state stays in the
        // result.
        BitSet nextSet = bit.copy();
        List<Integer> arr = nextSet.toArrayList();

        for (int i:arr){
            Set<Integer> S = moveAStepWithEpsilon(i);

            for (int j : S){
                nextSet.add(j);
            }

        }

        return nextSet;
    }

    // returns a BitSet that contains all states that could be reached from any 
    // state in the given bitset "bset", following one transition on label c
    public BitSet move(BitSet bset, final byte c){
        // Copies and then removes every member, leaving an empty set to fill; the result holds
        // only targets of c, not the source states, and no epsilon closure, which
        // powerConstruction applies afterwards.
        BitSet nextSet = bset.copy();

        ArrayList<Integer> iset = nextSet.toArrayList();
        for (int i=0;i<iset.size();i++){ 
            nextSet.remove(iset.get(i));
        }

        for (int i=0;i<iset.size();i++){
            final int v = iset.get(i);
            final State q = get(v);
            // For an ordinary label this set also holds the targets of wildcard transitions.
            final Set<Integer> S = q.get(c);
            if (S==null){
                continue;
            }

            for (int j: S){
                nextSet.add(j);
            }

        }

        return nextSet;
    }

    public State get(int i){
        return Q.get(i);
    }

    public List<State> getStates(){
        return Q;
    }

    public int getInitialState(){
        return q0;
    }

    public Set<Integer> getAcceptingStates(){
        return F;
    }

    public boolean isAcceptingState(int i){
        return F.contains(i);
    }

    // returns true, if the bitset contains at least one accept state
    public boolean isAcceptingState(BitSet bit){
        List<Integer> arr = bit.toArrayList();
        for (int i:arr){
            if (isAcceptingState(i)){
                return true;
            }
        }
        return false;
    }

    // computes the set of all unique labels used in the NFA
    public Set<Byte> computeUniqueLabels(){
        Set<Byte> S = new HashSet<>();
        int n = size();
        for (int i=0;i<n;i++){
            Set<Byte> labels = get(i).getLabels();
            if (labels==null){
                continue;
            }
            for (byte l:labels){
                if (l==epsilon||l==any){
                    continue;
                }

                S.add(l);

            }

        }

        // if there is at most 1 letter, we add more so that intersections
        // give correct results; both NFAs to intersect have to have the same
        // alphabet set

        if (S.size()<=1){
            // Example: labels {'x'} give {'x','a','b'}, labels {'a'} give {'a','b'}, and no labels
            // at all give {'a','b'}.
            S.add((byte)'a');
            S.add((byte)'b');
        }

        return S;
    }

    public NFA toDFA(){
        return powerConstruction();
    }

    /**
     * Power construction
     * 
     * @return the DFA equivalent to the current NFA
     */
    public NFA powerConstruction(){
        return powerConstruction(Sigma);
    }

    public NFA powerConstruction(Set<Byte> labels){
        List<State> Q = new ArrayList<>();
        Set<Integer> F = new HashSet<>();

        // Adds this automaton's own letters into the given set, so powerConstruction() also
        // extends this NFA's Sigma.
        Set<Byte> tmp = computeUniqueLabels();
        for (byte l:tmp){
            labels.add(l);
        }

        int newID = 0;
        // Maps each subset, keyed by its string form, to its DFA id; ids are handed out in
        // discovery order, so the start subset gets id 0.
        Map<String, Integer> mp = new HashMap<>();

        Deque<BitSet> deq = new ArrayDeque<>();

        BitSet set = new BitSet();

        // INITIAL STATE

        Set<Integer> S = moveAStepWithEpsilon(q0);
        // The start subset is the epsilon closure of q0 and is accepting if any member is in F.
        boolean accept = false;
        for (int i: S){
            if (isAcceptingState(i)){
                F.add(newID);
                accept = true;
            }
            set.add(i);
        }
        Q.add(new State(accept));
        mp.put(set.toString(), newID++);
        deq.addLast(set);
        
        while (!deq.isEmpty()){
            BitSet curr = deq.pollFirst();

            int currID = mp.get(curr.toString());

            for (byte l:labels){

                // An empty subset is kept like any other and becomes a dead state that loops to
                // itself, so every state gets a transition on every label, which complement in
                // NFAFactory relies on.
                BitSet next = move(curr, l);

                next = moveAStepWithEpsilon(next);

                int nextID = -1;

                boolean first = false;

                if (mp.containsKey(next.toString())){
                    nextID = mp.get(next.toString());
                }else{  // not contains
                    nextID = newID++;
                    boolean accept_q = isAcceptingState(next);
                    Q.add(new State(accept_q));
                    mp.put(next.toString(), nextID);
                    if (accept_q){
                        F.add(nextID);
                    }
                    first = true;
                }
                Q.get(currID).addTransition(nextID, l);

                // Only newly found subsets are queued, so each subset is expanded once and the
                // loop ends after at most 2^n subsets.
                if (first){
                    deq.addLast(next);
                }

            }

        }

        return new NFA(Q, 0, F);
    }

    // assuming that we only have a DFA 
    public boolean dmatch(String text){
        int n = text.length();

        int cur = q0;

        // Each char is cast to a byte, so only its low eight bits are matched; a missing
        // transition rejects at once.
        for (int ptr=0;ptr<n;ptr++){
            State q = get(cur);
            char c = text.charAt(ptr);
            Set<Integer> next = q.get((byte)c);
            if (next==null){
                return false;
            }
            if (next.isEmpty()){
                return false;
            }
            assert next.size()==1;
            // Takes the single target a deterministic state has.
            for (int tmp: next){
                cur = tmp;
                break;
            }
        }

        return F.contains(cur);
    }

    public NFA deepCopy(){
        // Each state, the final set and the alphabet are copied, so changing the copy leaves this
        // automaton untouched.
        List<State> _Q = new ArrayList<>();
        Set<Integer> _F = new HashSet<>();
        for (int i=0;i<Q.size();i++){
            _Q.add(Q.get(i).deepCopy());
        }
        for (int i:F){
            _F.add(i);
        }
        Set<Byte> _Sigma = new HashSet<>();
        for (byte b:Sigma){
            _Sigma.add(b);
        }

        return new NFA(_Q, q0, _F, _Sigma);
    }

    // determinize, reverse, determinize, reverse, determinize
    public NFA minimize(){
        // Each step returns an automaton with an empty Sigma, so every toDFA here takes its
        // letters from computeUniqueLabels.
        NFA A = toDFA();
        return NFAFactory.rev(NFAFactory.rev(A).toDFA()).toDFA();
    }


}
