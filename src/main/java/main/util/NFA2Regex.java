/*
 * Builds an NFA from edge lists and returns, as a string, the regular expression that
 * NFAFactory.toRegex derives from it. Only the size of Q is used, and states are numbered 0 to
 * n-1; state i is accepting when F contains i. Es.get(i) and labels.get(i) are parallel lists, so
 * the j-th target is reached on the j-th label.
 */
package main.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import main.automata.NFA;
import main.automata.NFAFactory;
import main.automata.State;

public class NFA2Regex {
    public static String nfa2regex(List<Integer> Q, int q0,
                                   Map<Integer, List<Integer>> Es,
                                   Map<Integer, List<Byte>> labels,
                                   Set<Integer> F){

        int n = Q.size();
        List<State> new_Q = new ArrayList<>();
        for(int i = 0; i < n; ++i){
            new_Q.add(new State(F.contains(i)));
        }
        // constructing the full delta
        for(int i = 0; i < n; ++i){
            if(!Es.containsKey(i)) continue;
            int m = Es.get(i).size();
            for(int j = 0; j < m; ++j){
                new_Q.get(i).addTransition(Es.get(i).get(j), labels.get(i).get(j));
            }
        }
        // construction of NFA
        NFA A = new NFA(new_Q, q0, F);
        return NFAFactory.toRegex(A).toString();
    }
}
