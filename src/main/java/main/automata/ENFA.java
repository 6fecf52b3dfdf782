package main.automata;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import main.util.Pair;
import main.util.StronglyConnectedComponent;
import main.util.UnionFind;

public class ENFA {
    public static boolean debug_mode = true;

    /**
     * Reserved labels: `any` marks a wildcard edge that the analyses treat as overlapping every
     * other label, and `epsilon` marks an edge taken without reading input.
     */
    public static final String any = "an";
    public static final String epsilon = "ep";

    /**
     * Transition targets are positions in this list, so reordering or removing states would
     * invalidate every stored edge.
     */
    private List<EState> Q;
    /**
     * Start and accepting state indices; -1 when the constructor used does not set them.
     */
    private int q0;
    private int qn;
    private Set<String> Sigma;
    /**
     * Capture-group number to the index of that group's start state; `buildBackreference` reads it
     * through `FIRST`.
     */
    private Map<Integer, Integer> capture;

    public ENFA() {
        Q = new ArrayList<>();
        q0 = -1;
        qn = -1;
        Sigma = new HashSet<>();
        capture = new HashMap<>();
    }

    public ENFA(List<EState> Q) {
        this.Q = Q;
        q0 = -1;
        qn = -1;

        Sigma = new HashSet<>();
        capture = new HashMap<>();
    }
    public ENFA(List<EState> Q, int q0) {
        this.Q = Q;
        this.q0 = q0;
        qn = -1;

        Sigma = new HashSet<>();
        capture = new HashMap<>();
    }
    public ENFA(List<EState> Q, int q0, int qn) {
        this.Q = Q;
        this.q0 = q0;
        this.qn = qn;

        Sigma = new HashSet<>();
        capture = new HashMap<>();
    }
    /**
     * Uses the given capture map as this automaton's map and leaves `Sigma` null, unlike the other
     * constructors.
     */
    public ENFA(List<EState> Q, int q0, int qn, Map<Integer, Integer> capture) {
        this.Q = Q;
        this.q0 = q0;
        this.qn = qn;

        Sigma = null;

        this.capture = capture;
    }

    /**
     * A later call with the same group number replaces the earlier start state.
     */
    public void putCaptureInfo(int index, int q0i) {
        capture.put(index, q0i);
    }
    public Map<Integer, Integer> getCapture() { return capture; }

    public int getInitialState() {
        return q0;
    }

    public int getAcceptingState() {
        return qn;
    }

    public int size() {
        return Q.size();
    }
    public EState get(int i) {
        return Q.get(i);
    }

    /**
     * Keeps capture entries pointing at the same states after renumbering, e.g. {1→3} with base 10
     * becomes {1→13}.
     */
    public void updateCaptureInfo(int base) {
        Map<Integer, Integer> new_capture = new HashMap<>();
        for (Integer i : capture.keySet()) {
            new_capture.put(i, capture.get(i)+base);
        }
        capture = new_capture;
    }

    /**
     * Shifts every index (edge targets, q0, qn and captures) by `base`, so the states can be
     * placed after `base` existing states in a combined list.
     */
    public void updateStates(int base) {
        for (int i = 0; i < Q.size(); i++) {
            Q.get(i).updateStates(base);
        }
        q0 += base;
        qn += base;

        updateCaptureInfo(base);
    }

    /**
     * Each edge labelled backslash plus a decimal group number is replaced by edges to the same
     * target under every label in `FIRST` of that group's start state. An epsilon edge is added
     * too when the group is listed in `epsilonCaptures`. Throws when the group number has no
     * recorded capture.
     */
    public void buildBackreference(Set<Integer> epsilonCaptures) throws Exception {
        // \index or not
        for (int i = 0; i < Q.size(); i++) {
            EState q = Q.get(i);

            Set<String> L = q.getLabels();
            for (String l : L) {
                // Only labels beginning with a backslash can be backreferences; `charAt(0)`
                // assumes labels are non-empty.
                if (l.charAt(0) != '\\') continue;

                int index = -1;

                try {
                    // A backslash label whose rest is not an integer, such as an escaped letter,
                    // is left unchanged.
                    index = Integer.parseInt(l.substring(1));
                } catch (Exception e) {
                    continue;
                }

                assert q.get(l).size() == 1;

                int dst = -1;
                // With the single target asserted above, this loop just extracts it.
                for (int j : q.get(l)) dst = j;
                
                assert dst != -1;
                q.remove(l);

                if (!capture.containsKey(index)) {
                    throw new Exception("No Capture");
                }
                assert capture.containsKey(index);
                int sp = capture.get(index);

                // Example: if the group's start state has epsilon edges to states labelled a and
                // b, the backreference edge becomes an a edge and a b edge to `dst`.
                Set<String> new_L = FIRST(sp);


                for (String new_l : new_L) {
                    q.addTransition(dst, new_l);
                }

                // The extra epsilon edge lets the backreference be passed without input when the
                // group can match empty.
                if (epsilonCaptures.contains(index)) {
                    q.addTransition(dst, ENFA.epsilon);
                }
            }
        }
    }

    /**
     * Runs a breadth-first search along epsilon edges from `q` and collects every non-epsilon
     * label, including `any`, on `q` and the states it reaches. Example: if q has label a and q
     * -ε-> r where r has b, the result is {a, b}.
     */
    public Set<String> FIRST(int q) {
        Set<String> L = new HashSet<>();

        int n = Q.size();
        boolean[] visited = new boolean[n];
        for (int i = 0; i < n; i++) {
            visited[i] = false;
        }

        // Marking `q` before the search stops an epsilon edge back to it from queueing it again.
        visited[q] = true;

        Deque<Integer> deq = new ArrayDeque<>();
        deq.addLast(q);

        while (!deq.isEmpty()) {
            int cur = deq.pollFirst();
            EState state = Q.get(cur);
            for (String l : state.getLabels()) {
                if (l.equals(ENFA.epsilon)) {
                    for (int dst : state.get(l)) {
                        if (visited[dst])
                            continue;

                        visited[dst] = true;
                        deq.addLast(dst);
                    }
                } else {
                    L.add(l);
                }
            }
        }

        return L;
    }

    /**
     * Runs a breadth-first search along epsilon edges from each state, stamping the states it
     * reaches with that pass's ID. Returns true when an edge leads back to the pass's start state.
     */
    public boolean hasEpsilonLoop() {
        int n = Q.size();

        int[] visited = new int[n];
        for (int i = 0; i < n; i++) visited[i] = -1;

        // A fresh ID per pass lets `visited` be reused without clearing it between starting
        // states.
        int ID = 0;
        for (int i = 0; i < n; i++) {
            Deque<Integer> deq = new ArrayDeque<>();
            visited[i] = ID;
            deq.addLast(i);

            while (!deq.isEmpty()) {
                int cur = deq.pollFirst();

                EState q = Q.get(cur);

                Set<Integer> nexts = q.get(ENFA.epsilon);

                if (nexts == null) continue;

                for (int j : nexts) {
                    // A cycle through `i` is caught on pass `i`, so every epsilon cycle is found
                    // at the latest on the pass of its lowest-numbered state.
                    if (j == i)
                        return true;
                    if (visited[j] == ID)
                        continue;

                    visited[j] = ID;
                    deq.addLast(j);
                }
            }
            ID++;
        }

        return false;
    }

    /**
     * Returns true when there is an epsilon loop, or when two edges with a shared label start in
     * the same epsilon-connected group. Groups ignore edge direction because union-find merges
     * both ends of each epsilon edge. Example: s -ε-> p and s -ε-> r, with p and r each having an
     * a edge, puts two a's in one group and returns true.
     */
    public boolean violateLinearTimeProperty() {
        if (hasEpsilonLoop()) {
            return true;
        }

        int n = Q.size();
        UnionFind uf = new UnionFind(n);

        // Maps each non-epsilon label to the states that have an edge with that label; each state
        // appears at most once per label because labels are map keys.
        Map<String, Deque<Integer>> mp = new HashMap<>();

        for (int src = 0; src < n; src++) {
            EState q = Q.get(src);

            for (String l : q.getLabels()) {
                if (l.equals(ENFA.epsilon)) {
                    for (int dst : q.get(l)) {
                        uf.unite(src, dst);
                    }
                } else {
                    Deque<Integer> deq = new ArrayDeque<>();
                    if (mp.containsKey(l)) deq = mp.get(l);

                    deq.addLast(src);
                    mp.put(l, deq);
                }
            }
        }

        Map<Integer, Set<String>> labels = new HashMap<>();
        for (String l : mp.keySet()) {
            assert !l.equals(ENFA.epsilon);

            Deque<Integer> deq = mp.get(l);

            for (int cur : deq) {
                int ufID = uf.find(cur);
                Set<String> group_labels = labels.get(ufID);
                if (group_labels == null) {
                    group_labels = new HashSet<>();
                }

                // A group may hold `any` only alone: once `any` is present, any later label
                // conflicts, and `any` arriving in a non-empty group conflicts.
                if (group_labels.contains(ENFA.any)) {
                    return true;
                }

                if (group_labels.contains(l)) {
                    return true;
                }

                if (l.equals(ENFA.any) && !group_labels.isEmpty()) {
                    return true;
                }

                group_labels.add(l);
                labels.put(ufID, group_labels);
            }
        }

        return false;
    }

    /**
     * Directed counterpart of `violateLinearTimeProperty`: starts a depth-first walk along epsilon
     * edges from every state and returns true on an epsilon loop or on the first label conflict
     * any walk finds.
     */
    public boolean simpleViolateLinearTimeProperty() {
        boolean violate = true;
        
        if (hasEpsilonLoop()) {
            return violate;
        }

        int n = Q.size();
        for (int i = 0; i < n; i++) {
            // `visited` and `count` are fresh per starting state but shared by every branch of
            // that walk, so labels from sibling branches also accumulate.
            List<Boolean> visited = new ArrayList<>();
            for (int j = 0; j < n; j++) visited.add(false);
            Set<String> count = new HashSet<>();
            
            if (simpleVLTPDFS(i, count, visited))
                return violate;
        }
        
        return !violate;
    }

    /**
     * Returns true as soon as a label on `cur` conflicts with one already counted in this walk,
     * then recurses into unvisited epsilon successors. Example: state 0 has an a edge and an
     * epsilon edge to state 1, which also has an a edge; the second a returns true.
     */
    private boolean simpleVLTPDFS(int cur, Set<String> count, List<Boolean> visited) {
        if (visited.get(cur)) return false;

        visited.set(cur, true); //push

        EState q = Q.get(cur);
        
        for (String l : q.getLabels()) {
            // Epsilon is not counted. A hole (two or more characters starting with U+25A1) is
            // compared with itself only: the same hole met twice in one walk is a violation.
            if (l.equals(ENFA.epsilon)) continue;
            if (l.length() >= 2 && l.charAt(0) == '\u25a1') {
                if (!count.add(l)) return true;
                continue;
            }
            
            if (l.equals(ENFA.any)) {
                if (count.stream().anyMatch(c -> c.length() < 2 || c.charAt(0) != '\u25a1')) return true; //l이 들어왔는데 any가 적어도 하나 카운트되어있다면 violate
                if (count.contains(l)) return true; //any가 있는 상태에서 any가 들어오면 violate
                count.add(l);
                continue;
            }
            // An ordinary label conflicts with a counted `any` or with the same label counted
            // earlier.
            if (!count.contains(ENFA.any) && !count.contains(l)) {
                count.add(l);
            } else 
                return true;
        }

        // Successors are explored only after all of `cur`'s labels are counted, so a conflict on
        // the current state is reported before descending.
        for (String l : q.getLabels()) {
            if (l.equals(ENFA.epsilon)) {
                for (int nex : q.get(l)) {
                    if (visited.get(nex)) continue;

                    if (simpleVLTPDFS(nex, count, visited))
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Collects the states reachable from `sp` by epsilon edges and the epsilon edges between them.
     * It renumbers those states 0..V-1 for `StronglyConnectedComponent` and returns the original
     * indices whose renumbered vertex satisfies `isLoop`.
     */
    public Set<Integer> getEpsilonLoop(int sp) {
        Set<Integer> visited = new HashSet<>();
        Map<Integer, Integer> ENFA2scc = new HashMap<>();

        List<Pair<Integer, Integer>> edges = new ArrayList<>();

        Deque<Integer> deq = new ArrayDeque<>();
        deq.add(sp);
        visited.add(sp);
        while (!deq.isEmpty()) {
            int cur = deq.pollFirst();

            for (int next : Q.get(cur).get(ENFA.epsilon)) {
                edges.add(new Pair<>(cur, next));
                if (visited.contains(next))
                    continue;

                visited.add(next);
                deq.add(next);
            }
        }

        int ptr = 0;
        // The renumbering follows the set's iteration order; it only has to match the lookups
        // below, which use the same map.
        for (int v : visited) {
            ENFA2scc.put(v, ptr);
            ptr++;
        }

        int V = visited.size();
        StronglyConnectedComponent scc = new StronglyConnectedComponent(V);

        for (int i = 0; i < edges.size(); i++) {
            int src = ENFA2scc.get(edges.get(i).getKey());
            int dst = ENFA2scc.get(edges.get(i).getValue());

            scc.add_edge(src, dst);
        }

        scc.buildLoops();
        Set<Integer> S = new HashSet<>();
        for (int v : visited) {
            int src = ENFA2scc.get(v);
            if (scc.isLoop(src)) S.add(v);
        }

        return S;
    }


    /**
     * A state counts as a character state when it has at least one non-epsilon label.
     */
    private boolean isChar(int p) {
        for (String label : Q.get(p).getLabels())
            if (!label.equals(ENFA.epsilon))
                return true;
        return false;
    }
    /**
     * Returns every character state reachable from `sp` through epsilon edges only, including `sp`
     * itself when it qualifies.
     */
    public Set<Integer> computeReachableCharStatesViaEpsilonTransitions(int sp) {
        Set<Integer> S = new HashSet<>();

        boolean[] visited = new boolean[Q.size()];
        for (int i = 0; i < visited.length; i++) visited[i] = false;

        Deque<Integer> deq = new ArrayDeque<>();
        deq.addLast(sp); visited[sp] = true;

        if (isChar(sp)) {
            S.add(sp);
        }

        while (!deq.isEmpty()) {
            int cur = deq.pollFirst();

            for (int next : Q.get(cur).get(ENFA.epsilon)) {
                if(visited[next]) continue;
                visited[next] = true;
                if (isChar(next)) {
                    S.add(next);
                }

                deq.addLast(next);
            }
        }

        return S;
    }

    /**
     * For each state with a `node_id`, takes the character states reachable from it by epsilon
     * edges. If any of them has an `any` edge, all of them are flagged. Otherwise a state is
     * flagged when some printable ASCII character matches its labels and another state's labels.
     * Returns the `node_id`s of the flagged states, not of the starting states.
     */
    public Set<Integer> computeViolateIDs() {
        Set<Integer> violateIDs = new HashSet<>();

        for (int i = 0; i < Q.size(); i++) {
            if (Q.get(i).getNode_id() == -1) continue;

            Set<Integer> tmp = computeReachableCharStatesViaEpsilonTransitions(i);

            // Patterns are stored in `tmp`'s iteration order, and the matching loop below walks
            // `tmp` again in that same order, so `patterns[ptr_]` belongs to the current `id`.
            Pattern[] patterns = new Pattern[tmp.size()];
            boolean hasAny = false;

            int ptr = 0;
            for (int id : tmp) {
                EState node = Q.get(id);
                
                // Each character that means something inside brackets ("[", "]", "\", "^", "-") gets
                // a backslash. Labels a and b give ^[ab]$.
                String regex = "";
                for (String label : node.getLabels()) {
                    if (label.equals(any)) {
                        hasAny = true;
                        break;
                    }
                    
                    if (label.equals(epsilon)) {
                        assert false;
                        continue;
                    }
                    
                    // Multi-character labels are added to the class whole, so each of their
                    // characters matches.
                    regex += label.replaceAll("[\\[\\]\\\\^-]", "\\\\$0");
                }
                
                // Stopping here leaves later patterns null, which is harmless because the `any`
                // branch never reads them.
                if (hasAny) break;

                assert(ptr < patterns.length);
                
                regex = "[" + regex + "]";
                
                patterns[ptr] = Pattern.compile('^' + regex + '$');

                ptr++;
            }

            if (!hasAny) assert ptr == patterns.length;

            if (hasAny) {
                for (int j : tmp) {
                    violateIDs.add(j);
                }
            } else {
                Set<Integer> violate_tmp = new HashSet<>();
                // Only characters 32 (space) through 126 (~) are tried. Example: reachable states
                // labelled {a, b} and {a} both match "a" and are both flagged.
                for (char c = ' '; c <= '~'; c++) {
                    Set<Integer> violateCandidates = new HashSet<>();

                    int ptr_ = 0;
                    for (int id : tmp) {
                        if (patterns[ptr_].matcher(""+c).matches()) {
                            violateCandidates.add(id);
                        }
                        ptr_++;
                    }

                    if (violateCandidates.size() >= 2) {
                        for (int id : violateCandidates) {
                            violate_tmp.add(id);
                        }

                        // Once every reachable state is flagged, more characters cannot add
                        // anything.
                        if (violate_tmp.size() == tmp.size()) {
                            break;
                        }
                    }
                }

                for (int id : violate_tmp) {
                    violateIDs.add(id);
                }
            }
        }

        Set<Integer> nodeViolateIDs = new HashSet<>();
        for (int id : violateIDs) {
            nodeViolateIDs.add(Q.get(id).getNode_id());
        }
        return nodeViolateIDs;
    }

    /**
     * Turns each label into a shared sink state using `toDirectedGraphWithSpecialStates`. For each
     * state with a `node_id`, it reports that `node_id` when two distinct epsilon paths reach one
     * sink, meaning the same label can be read two ways.
     */
    public Set<Integer> enumerateVulnerableNodeIDs() {
        ENFA A = toDirectedGraphWithSpecialStates(this);
        
        Set<Integer> IDs = new HashSet<>();

        int V = A.size();
        List<Integer> acceptingStates = new ArrayList<>();

        for (int i = 0; i < V; i++) {
            // Only the label sinks are created accepting, so this collects exactly those sinks.
            if (A.get(i).isAcceptingState()) {
                acceptingStates.add(i);
            }
        }

        // dp counts epsilon paths from startPoint, capped at 2. A value only grows, up to 2, so each
        // state is queued at most twice, even with cycles. With s→a and s→b both leading by label
        // x, the x state gets 1 + 1 = 2.
        int[] dp = new int[V];

        for (int startPoint = 0; startPoint < V; startPoint++) {
            int node_id = A.get(startPoint).getNode_id();
            if (node_id == -1) continue;

            for (int i = 0; i < V; i++) {
                dp[i] = 0;
            }

            dp[startPoint] = 1;

            Deque<Integer> deq = new ArrayDeque<>();
            deq.add(startPoint);

            while (!deq.isEmpty()) {
                int cur = deq.pollFirst();

                assert dp[cur] > 0;
                for (int next : A.get(cur).get(epsilon)) {
                    if (dp[next] < 2) {
                        dp[next] = Math.min(2, dp[next] + dp[cur]);
                        deq.add(next);
                    }
                }
            }

            // A count of 2 at a sink means at least two routes from `startPoint` lead to that
            // label.
            boolean ok = false;
            for (int i : acceptingStates) {
                if (dp[i] >= 2) {
                    ok = true;
                    break;
                }
            }

            if (ok) {
                IDs.add(node_id);
            }
        }

        return IDs;
    }

    /**
     * Copies each state of `A` as non-accepting with its `node_id`, keeping epsilon edges. Each
     * distinct non-`any` label gets one accepting sink at index V, V+1 and so on, and every
     * labelled edge becomes an epsilon edge to its label's sink, dropping its original target.
     * Example: 0 -a-> 1 and 2 -a-> 3 both become epsilon edges into the same new state V.
     */
    public ENFA toDirectedGraphWithSpecialStates(ENFA A) {
        List<EState> nQ = new ArrayList<>();
        Map<String, Integer> labelToNodeID = new HashMap<>();

        int V = A.size();

        for (int i = 0; i < V; i++) {
            int node_id = A.get(i).getNode_id();

            nQ.add(new EState(false, node_id));
        }

        int base = V;

        for (int i = 0; i < V; i++) {
            EState q = A.get(i);
            for (String l : q.getLabels()) {
                if (l.equals(any)) continue;

                boolean isEpsilon = l.equals(epsilon);
                // One edge is added per target, but the target set collapses them, so several
                // a-targets give one edge to the a sink.
                for (int j : A.get(i).get(l)) {

                    if (isEpsilon) {
                        nQ.get(i).addTransition(j, ENFA.epsilon);
                        continue;
                    }

                    if (!labelToNodeID.containsKey(l)) {
                        labelToNodeID.put(l, base);
                        nQ.add(new EState(true));

                        base++;
                    }

                    int next = labelToNodeID.get(l);
                    nQ.get(i).addTransition(next, ENFA.epsilon);
                }
            }
        }

        for (int i = 0; i < V; i++) {
            if (A.get(i).getLabels().contains(any)) {
                // This runs after every label has its sink, so a wildcard state points at the
                // sinks of all labels in the automaton.
                for (int j = V; j < base; j++) {
                    nQ.get(i).addTransition(j, ENFA.epsilon);
                }
            }
        }

        // Keeps this automaton's start index; the accepting index is left at -1.
        return new ENFA(nQ, q0);
    }

    /**
     * Same check as `computeViolateIDs`. The search ends after the first starting state without an
     * `any` successor that finishes with `violateIDs` non-empty, including flags added earlier by
     * `any` states.
     */
    public Set<Integer> gradualComputeViolateIDs() {
        Set<Integer> violateIDs = new HashSet<>();

        for (int i = 0; i < Q.size(); i++) {
            if (Q.get(i).getNode_id() == -1) continue;

            Set<Integer> tmp = computeReachableCharStatesViaEpsilonTransitions(i);

            Pattern[] patterns = new Pattern[tmp.size()];
            boolean hasAny = false;

            int ptr = 0;
            for (int id : tmp) {
                EState node = Q.get(id);

                // Each label that means something inside brackets gets a backslash.
                String regex = "";
                for (String label : node.getLabels()) {
                    if (label.equals(any)) {
                        hasAny = true;
                        break;
                    }

                    if (label.equals(epsilon)) {
                        assert false;
                        continue;
                    }

                    regex += label.replaceAll("[\\[\\]\\\\^-]", "\\\\$0");
                }

                if (hasAny) break;

                assert(ptr < patterns.length);

                regex = "[" + regex + "]";

                patterns[ptr] = Pattern.compile('^' + regex + '$');

                ptr++;
            }

            if (!hasAny) assert ptr == patterns.length;

            if (hasAny) {
                for (int j : tmp) {
                    violateIDs.add(j);
                }
            } else {
                Set<Integer> violate_tmp = new HashSet<>();
                for (char c = ' '; c <= '~'; c++) {
                    Set<Integer> violateCandidates = new HashSet<>();

                    int ptr_ = 0;
                    for (int id : tmp) {
                        if (patterns[ptr_].matcher(""+c).matches()) {
                            violateCandidates.add(id);
                        }
                        ptr_++;
                    }

                    if (violateCandidates.size() >= 2) {
                        for (int id : violateCandidates) {
                            violate_tmp.add(id);
                        }

                        if (violate_tmp.size() == tmp.size()) {
                            break;
                        }
                    }
                }

                for (int id : violate_tmp) {
                    violateIDs.add(id);
                }

                //최초의 의심되는 정규표현식 하나만 찾으면 된다.
                if (!violateIDs.isEmpty()) {
                    break;
                }
            }
        }

        Set<Integer> nodeViolateIDs = new HashSet<>();
        for (int id : violateIDs) {
            nodeViolateIDs.add(Q.get(id).getNode_id());
        }
        return nodeViolateIDs;
    }

    /**
     * Writes `fname`.dot in Graphviz syntax: nodes named q<index>, with the `node_id` appended
     * when set, the start state filled and accepting states double-circled, then one labelled edge
     * per target. IO errors are printed, not thrown.
     */
    public void toDOT(String fname) {
        try {
            FileWriter fw = new FileWriter(new File(fname+".dot"));


            fw.write("digraph G {\n");

            fw.write("  // nodes\n");
            List<String> qnames = new ArrayList<>();
            for (int i = 0; i < Q.size(); i++) {

                String qname = "q" + i;

                if (Q.get(i).getNode_id() != -1)
                    qname += "_" + "NodeID_is_" + Q.get(i).getNode_id();

                qnames.add(qname);

                String options = "";
                if (i == q0) {
                    if (! options.isEmpty()) {
                        options += ", ";
                    }
                    options += "style=filled, fillcolor=\"#7fffd4\"";
                }
                if (Q.get(i).isAcceptingState()) {
                    if (! options.isEmpty()) {
                        options += ", ";
                    }
                    options += "shape=doublecircle";
                }
                fw.write("  " + qname + (options.isEmpty() ? "" : " [" + options + "]")+ ";\n");
            }

            fw.write("\n");

            fw.write("  // edges\n");
            for (int i = 0; i < Q.size(); i++) {
                for (String l : Q.get(i).getLabels()) {
                    for (int j : Q.get(i).get(l)) {

                        String label = l;

                        // A raw quote or backslash would end or escape the quoted DOT label, so
                        // both are replaced by words.
                        if (label.equals("\"")) {
                            label = "[Double Quotation]";
                        } else if (label.equals("\\")) {
                            label = "[BackSlash]";
                        } else if (label.equals(epsilon)) {
                            label = "\u03b5";
                        } else if (label.equals(any)) {
                            label = "[Any]";
                        }

                        String edge = qnames.get(i) + " -> " + qnames.get(j) + " [label = \"" + label + "\"]";
                        fw.write("  " + edge + ";\n");
                    }
                }
            }

            fw.write("");

            fw.write("}\n");
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
