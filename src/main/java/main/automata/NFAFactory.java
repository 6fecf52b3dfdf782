package main.automata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import main.ast.Char;
import main.ast.Choice;
import main.ast.Empty;
import main.ast.Failure;
import main.ast.Node;
import main.ast.Sequence;
import main.ast.Star;

public class NFAFactory {

    /**
     * This is static and every toRegex call replaces it, so concurrent toRegex calls share one
     * table.
     */
    private static HashMap<String, Node> memo;

    /**
     * The states of A1 are shifted to 1 .. A1.size(), and the states of A2
     * to A1.size()+1 .. A1.size()+A2.size().
     * 
     * The union construction creates 1 new initial state 0, with epsilon
     * transitions to the initial states of A1 and A2, and 1 new accepting
     * state A1.size()+A2.size()+1, with epsilon transitions to it from every
     * accepting state of A1 and A2.
     * 
     * @param A1 NFA
     * @param A2 NFA
     * 
     * @return the union NFA
     */
    public static NFA union(NFA A1, NFA A2){
        ArrayList<State> Q = new ArrayList<>();
        int q0 = 0;
        // Example: sizes 3 and 2 put A1 at 1..3 and A2 at 4..5, with qn = 6, giving 7 states.
        int qn = 1+A1.size()+A2.size();

        Set<Integer> F = new HashSet<>();
        F.add(qn);

        // This is A1's set object itself, not a copy; A2's alphabet is not merged in.
        Set<Byte> Sigma = A1.getSigma();

        // ADD NON-ACCEPTING STATES
        for (int i=0;i<qn;i++){
            // All states below qn start non-accepting, so only qn accepts. Old accepting states
            // reach it by epsilon.
            Q.add(new State(false));
        }

        // ADD FINAL STATE
        Q.add(new State(true));

        // EPSILON TRANSITIONS FROM q0
        Q.get(0).addTransition(1+A1.getInitialState(), NFA.epsilon);
        Q.get(0).addTransition(1+A1.size()+A2.getInitialState(), NFA.epsilon);

        // EPSILON TRANSITIONS TO QN
        for (int i:A1.getAcceptingStates()){
            Q.get(1+i).addTransition(qn, NFA.epsilon);
        }

        // EPSILON TRANSITIONS TO QN
        for (int i:A2.getAcceptingStates()){
            Q.get(1+A1.size()+i).addTransition(qn, NFA.epsilon);
        }

        // ADD OTHER TRANSITIONS from A1
        int base = 1;  // constant
        for (int i=0;i<A1.size();i++){
            State q = A1.get(i);
            for (byte l:q.getLabels()){
                // For a letter, q.get(l) also returns the "any" targets, so an "any" edge is
                // copied under each lettered label of the same state as well. The language is
                // unchanged. Example with base 1: 'a'→{2} and any→{3} become 'a'→{3,4} and
                // any→{4}.
                for (int j:q.get(l)){
                    Q.get(base+i).addTransition(base+j, l);
                }
            }
        }

        // ADD OTHER TRANSITIONS from A2
        base = 1+A1.size();  // constant
        for (int i=0;i<A2.size();i++){
            State q = A2.get(i);
            for (byte l:q.getLabels()){
                for (int j:q.get(l)){
                    Q.get(base+i).addTransition(base+j, l);
                }
            }
        }

        return new NFA(Q, q0, F, Sigma);
    }

    /**
     * with the help of De Morgan:
     * intersection = complement(union(complement(A), complement(B)))
     * 
     * @param A1 NFA
     * @param A2 NFA
     * 
     * @return the intersection NFA
     */
    public static NFA intersection(NFA A1, NFA A2){
        // Both sides are complemented over the letters of both, so that a letter seen by only one
        // side is not rejected by that side's complement.
        NFA B1 = A1.deepCopy(), B2 = A2.deepCopy();
        B1.getSigma().addAll(A2.computeUniqueLabels());
        B2.getSigma().addAll(A1.computeUniqueLabels());
        return complement(union(complement(B1), complement(B2)));
    }

    /**
     * @param A
     * @return the complement NFA as a DFA which is complete
     */
    public static NFA complement(NFA A){
        // The copy keeps toDFA from adding letters to A's own Sigma.
        NFA B = A.deepCopy();
        B = B.toDFA();

        // toDFA gives an edge on every label from every state, so swapping final and non-final
        // states complements the language over those labels. Words with any other letter are
        // rejected both before and after.
        Set<Integer> F = new HashSet<>();

        int n = B.size();
        for (int i=0;i<n;i++){
            if (!B.isAcceptingState(i)){
                // powerConstruction sets a state's flag exactly when the state is in F, so the
                // flag and F agree here.
                assert !B.get(i).getState();
                B.get(i).setState(true);
                F.add(i);
            }else{
                assert B.get(i).getState();
                B.get(i).setState(false);
            }
        }

        B.setFinalStates(F);
        return B;
    }

    /**
     * @param A1 NFA
     * @param A2 NFA
     * 
     * @return the concatenation NFA 
     */
    public static NFA concatenation(NFA A1, NFA A2){
        List<NFA> arr = new ArrayList<>();
        arr.add(A1);
        arr.add(A2);

        return concatenation(arr);
    }

    /**
     * Concatenates the sequential chain of NFAs, and returns the constructed NFA.
     * The accepting states of every NFA but the last become non-accepting and
     * get epsilon transitions to the initial state of the next NFA; the
     * accepting states of the last NFA stay accepting.
     * State ids are shifted by the sum of the sizes of the previous NFAs.
     * 
     * @param arr
     * 
     * @return arr[0]+arr[1]+arr[2]+...
     */
    public static NFA concatenation(List<NFA> arr){
        ArrayList<State> Q = new ArrayList<>();
        Set<Integer> F = new HashSet<>();

        // An empty list throws here. Sigma is the first NFA's set object, shared rather than
        // copied.
        Set<Byte> Sigma = arr.get(0).getSigma();

        int n = arr.size();
        int base = 0;
        for (int i=0;i<n;i++){
            NFA A = arr.get(i);
            // One NFA with no final states makes the whole concatenation empty, so the
            // empty-language automaton is returned at once.
            if (A.getFinalStates().isEmpty()){
                return new Failure().toNFA();
            }
            int next_q0 = -1;
            if (i!=n-1){
                // Shifted index of the next NFA's initial state. With sizes 3 and 2, the second
                // NFA occupies 3..4, so its initial state 1 becomes 4.
                next_q0 = base+A.size()+arr.get(i+1).getInitialState();
            }
            for (int j=0;j<A.size();j++){
                // make qA{j} from A i

                boolean accept = A.get(j).isAcceptingState();

                if (i==n-1){
                    Q.add(new State(accept));
                    if (accept){
                        // Q has just grown by one, so base+j is the index of the state just added.
                        assert Q.size()-1 == base+j;
                        F.add(base+j);
                    }
                }else{
                    Q.add(new State(false));
                    if (accept){
                        Q.get(base+j).addTransition(next_q0, NFA.epsilon);
                    }
                }

                State q = A.get(j);
                for (byte l:q.getLabels()){
                    for (int k:q.get(l)){
                        // Targets are shifted by the same base as their source, so each NFA keeps
                        // its edges inside its own block.
                        Q.get(base+j).addTransition(base+k, l);
                    }
                }

            }
            base+=A.size();
        }

        // The first block starts at 0, so the first NFA's initial index needs no shift.
        return new NFA(Q, arr.get(0).getInitialState(), F, Sigma);
    }

    /**
     * A new initial state q0 is made, with epsilon transitions from it to the
     * initial state of the NFA and to a new final state qF.
     * Every accepting state in A gets epsilon transitions back to the initial
     * state of A and to qF.
     * 
     * @param A
     * 
     * @return star(A)
     */
    public static NFA star(NFA A){
        ArrayList<State> Q = new ArrayList<>();
        int q0 = 0;
        // Example: an A of size 2 occupies 1..2 and qn = 3, four states in all.
        int qn = 1+A.size();

        Set<Integer> F = new HashSet<>();

        F.add(qn);

        Set<Byte> Sigma = A.getSigma();

        // NEW INITIAL STATE
        Q.add(new State(false));

        // ADD TRANSITIONS
        for (int i=0;i<A.size();i++){
            Q.add(new State(false));
            State q = A.get(i);
            for (byte l:q.getLabels()){
                for (int j:q.get(l)){
                    Q.get(1+i).addTransition(1+j, l);
                }
            }
            // Acceptance is read from the State flag, not from A's F. In the result every copied
            // state is non-accepting and only qn accepts.
            if (q.isAcceptingState()){
                Q.get(1+i).addTransition(1+A.getInitialState(), NFA.epsilon);
                Q.get(1+i).addTransition(qn, NFA.epsilon);
            }
        }

        // NEW FINAL STATE
        Q.add(new State(true));

        Q.get(0).addTransition(1+A.getInitialState(), NFA.epsilon);
        // This edge makes the empty word accepted.
        Q.get(0).addTransition(qn, NFA.epsilon);

        return new NFA(Q, q0, F, Sigma);
    }

    public static NFA rev(NFA dfa){
        List<State> Q = new ArrayList<>();
        // This value survives only when the final-state set is null; the old initial state is then
        // both initial and final.
        int q0 = dfa.getInitialState();
        Set<Integer> F = new HashSet<>();
        
        Set<Byte> Sigma = dfa.getSigma();

        for (State state: dfa.getStates()){
            // Accept flags are carried over, then cleared below for the old final states.
            Q.add(new State(state.getState()));
        }

        for (int i=0;i<dfa.getStates().size();i++){
            int src = i;
            State state = dfa.get(i);
            if (state.getLabels()==null) continue;
            for (byte l: state.getLabels()){
                Set<Integer> next = state.get(l);
                if (next==null) continue;
                for (int dst: next){
                    // Each edge is reversed with its label kept; "any" and epsilon edges are
                    // reversed too.
                    Q.get(dst).addTransition(src, l);
                }
            }
        }

        if (dfa.getFinalStates()!=null) {
            if (dfa.getFinalStates().size()>1){
                // ADD NEW INITIAL STATE
                q0 = Q.size();
                Q.add(new State(false));
                for (int i:dfa.getFinalStates()){
                    Q.get(i).setState(false);
                    Q.get(q0).addTransition(i, NFA.epsilon);
                }
            }else{
                // With no final states, q0 ends as -1 and the result has no initial state.
                q0 = -1;
                for (int tmp: dfa.getFinalStates()){
                    q0 = tmp;
                    break;
                }
                if (q0!=-1){
                    Q.get(q0).setState(false);
                }
            }
        }

        // The old initial state becomes the only final state. This runs after the clearing above,
        // so it stays accepting even when it was also an old final state.
        F.add(dfa.getInitialState());
        Q.get(dfa.getInitialState()).setState(true);

        return new NFA(Q, q0, F, Sigma);
    }

    /**
     * Builds a regex from the minimized NFA with the recurrence R(i, j, k)
     * over the intermediate states.
     * 
     * @param A
     * @return regex
     */
    public static Node toRegex(NFA A){
        memo = new HashMap<>();
        NFA D = A.minimize();
        // R's base case k == 0 allows no intermediate state, so index 0 is never passed through.
        // adjustInitial makes index 0 a fresh state with no incoming edges, so no path is lost
        // that way.
        D = adjustInitial(D);

        assert D.getInitialState()==0;

        int n = D.size();
        // TO ACCOMMODATE THE CASE WHERE THERE'S NO FINAL STATE
        List<Node> arr = new ArrayList<>();

        boolean hasEmpty = false;
        for (int j:D.getFinalStates()){
            // Regex for every path from the initial state to final state j, through any state.
            Node r = R(D, D.getInitialState(), j, n-1);
            if ((r instanceof Empty) && !hasEmpty){
                hasEmpty = true;
            }
            arr.add(r);
        }

        // No final states means an empty language, giving Failure. hasEmpty is set only when arr
        // also gets an element.
        if (arr.isEmpty()){
            if (hasEmpty){
                return new Empty(0);
            }else{
                return new Failure();
            }
        }else if (arr.size()==1){
            return arr.get(0);
        }
        // Several final states are joined into a left-nested Choice: (r0|r1), then ((r0|r1)|r2),
        // and so on.
        Choice c = new Choice(0, arr.get(0), arr.get(1));
        for (int i=2;i<arr.size();i++){
            c = new Choice(0, c.deepCopy(), arr.get(i));
        }

        return c;

    }

    /**
     * Gives the result a fresh initial state 0 and a single fresh final state at the last index.
     * Old states move up by one, and none of them stays accepting.
     */
    public static NFA adjustInitialAndFinalStates(NFA A){
        List<State> Q = new ArrayList<>();
        int q0 = 0;
        Set<Integer> F = new HashSet<>();
        Set<Byte> Sigma = A.getSigma();

        Q.add(new State(false));
        Q.get(0).addTransition(A.getInitialState()+1, NFA.epsilon);

        for (int i=0;i<A.getStates().size();i++){
            Q.add(new State(false));
        }

        for (int i=0;i<A.getStates().size();i++){
            State q = A.get(i);
            Set<Byte> L = q.getLabels();
            if (L==null) continue;

            for (byte l:L){

                Set<Integer> next = q.get(l);

                for (int dst:next){
                    Q.get(i+1).addTransition(dst+1, l);
                }

            }
        }

        int qf = Q.size();
        F.add(qf);

        Q.add(new State(true));

        for (int src:A.getFinalStates()){
            Q.get(src+1).addTransition(qf, NFA.epsilon);
        }

        return new NFA(Q, q0, F, Sigma);
    }

    // builds a new NFA with a fresh initial state 0 that has an epsilon
    // transition to the old initial state; the old states are shifted by 1
    public static NFA adjustInitial(NFA A){
        List<State> Q = new ArrayList<>();
        int q0 = 0;
        Set<Integer> F = new HashSet<>();
        Set<Byte> Sigma = A.getSigma();

        Q.add(new State(false));
        Q.get(0).addTransition(A.getInitialState()+1, NFA.epsilon);

        // ADD STATES
        for (int i=0;i<A.getStates().size();i++){
            Q.add(new State(false));
        }

        // COPY TRANSITIONS
        for (int i=0;i<A.getStates().size();i++){
            State q = A.get(i);
            Set<Byte> L = q.getLabels();
            if (L==null) continue;

            for (byte l:L){

                Set<Integer> next = q.get(l);

                for (int dst:next){
                    Q.get(i+1).addTransition(dst+1, l);
                }

            }

        }

        // Final states come from A's F, not from the old states' flags. Example: an old initial
        // state 2 gives state 0 an epsilon edge to 3.
        for (int src:A.getFinalStates()){
            Q.get(src+1).setState(true);
            F.add(src+1);
        }

        return new NFA(Q, q0, F, Sigma);
    }

    // returns the regex from i to j passing only through states up to k
    // where k, i, j are INDICES of the A.Q list
    // not state id 
    private static Node R(NFA A, int i, int j, int k){
        // On a hit a deep copy is returned, so the caller never receives the cached tree itself.
        String key = i + "," + j + "," + k;
        if (memo.containsKey(key)){
            Node tmp = memo.get(key);
            return tmp.deepCopy();
        }else if (k==0){
            // labels of i, that go to j OR go to any, into j
            // beware of "any"

            State q = A.get(i);
            Set<Byte> L = q.getLabels();
            Set<Byte> labels = new HashSet<>();

            boolean hasEpsilon = false;

            if (L!=null) for (byte l:L){
                Set<Integer> next = q.get(l);
                if (next==null) continue;

                for (int dst:next){

                    // One matching target per label is enough. An epsilon edge gives Empty only
                    // when no lettered edge from i also reaches j.
                    if (dst == j){
                        if (l==NFA.epsilon){
                            hasEpsilon = true;
                            break;
                        }
                        labels.add(l);
                        break;
                    }
                }
            }

            if (labels.isEmpty()&&hasEpsilon){
                memo.put(key, new Empty(0));
                return new Empty(0);
            }

            if (!labels.isEmpty()){
                ArrayList<Byte> arr = new ArrayList<>();
                for (byte l:labels){
                    arr.add(l);
                }

                if (arr.size()==1){
                    memo.put(key, new Char(0,arr.get(0)));
                    return new Char(0,arr.get(0));
                }

                Choice c = new Choice(0, new Char(0,arr.get(0)), new Char(0,arr.get(1)));
                for (int l=2;l<arr.size();l++){
                    c = new Choice(0, c.deepCopy(), new Char(0,arr.get(l)));
                }

                memo.put(key, c.deepCopy());
                return c;
            }else if (i==j) {
            	// add empty node
            	memo.put(key, new Empty(0));
                return new Empty(0);
            }else {  // must be fail
            	memo.put(key, new Failure());
                return new Failure();
            }
    
        }else if (i!=k && j!=k && k>0){
            // Kleene step: R(i,j,k) = R1 | R2 R3* R4, with R1 = R(i,j,k-1), R2 = R(i,k,k-1), R3 =
            // R(k,k,k-1) and R4 = R(k,j,k-1).
            Node R1 = R(A, i, j, k-1);
            Node R2 = R(A, i, k, k-1);
            // If i cannot reach k, or k cannot reach j, no path uses k and R1 is the answer.
            if (R2 instanceof Failure){
                memo.put(key, R1.deepCopy());
                return R1;
            }
            Node R4 = R(A, k, j, k-1);
            if (R4 instanceof Failure){
                memo.put(key, R1.deepCopy());
                return R1;
            }
            Node R3 = R(A, k, k, k-1);
            // An Empty R3 means k has no loop, so the star is dropped, and an Empty R2 or R4 is
            // dropped from the sequence.
            if (R3 instanceof Empty){
                if (R2 instanceof Empty){
                    if (R1 instanceof Failure){
                        memo.put(key, R4.deepCopy());
                        return R4;
                    }else if (R4 instanceof Failure){
                        memo.put(key, R1.deepCopy());
                        return R1;
                    }else{
                        memo.put(key, new Choice(0, R1, R4));
                        return new Choice(0, R1, R4);
                    }
                }else if (R4 instanceof Empty){
                    if (R1 instanceof Failure){
                        memo.put(key, R2);
                        return R2;
                    }else if (R2 instanceof Failure){
                        memo.put(key, R1);
                        return R1;
                    }else{
                        memo.put(key, new Choice(0, R1, R2));
                        return new Choice(0, R1, R2);
                    }
                }else{
                    if (R1 instanceof Failure){
                        Sequence seq = new Sequence(0, R2, R4);
                        memo.put(key, seq);
                        return seq;
                    }else if ((R2 instanceof Failure)||(R4 instanceof Failure)){
                        memo.put(key, R1);
                        return R1;
                    }else{
                        Sequence seq = new Sequence(0, R2, R4);
                        Choice cho = new Choice(0, R1, seq);
                        memo.put(key, cho);
                        return cho;
                    }
                }
            }else{
                // General case. A Failure R1 is left out of the Choice.
                Sequence seq = new Sequence(0, R2, new Star(0, R3), R4);
                if (R1 instanceof Failure){
                    memo.put(key, seq);
                    return seq;
                }else {
                    Choice cho = new Choice(0, R1, seq);
                    memo.put(key, cho);
                    return cho;
                }
            }
        }else if (i==k && j!=k){
            // Paths from k to j loop at k and then leave: R3* R4.
            Node R1 = R(A, k, k, k-1);
            Node R2 = R(A, k, j, k-1);
            if (R1 instanceof Empty){
                memo.put(key, R2);
                return R2;
            }
            Sequence seq = new Sequence(0, new Star(0, R1), R2);
            memo.put(key, seq);
            return seq;
        }else if (i!=k && j==k) {
            // Paths from i reach k and then loop there: R2 R3*.
            Node R1 = R(A, i, k, k-1);
            Node R2 = R(A, k, k, k-1);
            if (R2 instanceof Empty){
                memo.put(key, R1);
                return R1;
            }
            Sequence seq = new Sequence(0, R1, new Star(0, R2));
            memo.put(key, seq);
            return seq;
        }else if (i==j && j==k) {
            // Paths from k back to itself are the star of its loops.
            Node R1 = R(A, i, j, k-1);
            if (R1 instanceof Empty){
                memo.put(key, new Empty(0));
                return new Empty(0);
            }

            Star star = new Star(0, R1);
            memo.put(key, star);
            return star;
        }else{
            // Unreachable, since the cases above cover every i and j once k is at least 1.
            assert false;
        }

        memo.put(key, null);
        return null;
    }
}
