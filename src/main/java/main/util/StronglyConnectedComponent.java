/*
 * Splits a directed graph into strongly connected components using two depth-first passes
 * (Kosaraju's method) and reports which vertices lie in a component of two or more vertices. Call
 * init, or the sized constructor, before add_edge, and call buildLoops before isLoop. Vertices are
 * numbered 0 to V-1, and the recursion can go V calls deep.
 */
package main.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// strongly connected components, used for finding loops
public class StronglyConnectedComponent {
    private int V; // # of vertices
    private ArrayList<ArrayList<Integer>> G;
    private ArrayList<ArrayList<Integer>> rG; // rev_G
    private ArrayList<Boolean> used;
    private ArrayList<Integer> cmp;
    private ArrayList<Integer> vs;

    // number of vertices in each component
    private Map<Integer, Integer> componentCounter;


    public StronglyConnectedComponent(){
        V = 0;
        G = new ArrayList<>();
        rG = new ArrayList<>();
        used = new ArrayList<>();
        cmp = new ArrayList<>();
        vs = new ArrayList<>();

        componentCounter = new HashMap<>();
    }

    public StronglyConnectedComponent(int V){
        init(V);
    }

    public void init(int V){
        this.V = V;
        G = new ArrayList<>();
        rG = new ArrayList<>();
        used = new ArrayList<>();
        cmp = new ArrayList<>();

        componentCounter = new HashMap<>();

        for(int i = 0; i < V; i++){
            G.add(new ArrayList<>());
            rG.add(new ArrayList<>());
            used.add(false);
            cmp.add(-1);
        }
        vs = new ArrayList<>();
    }

    public void add_edge(int s, int t){
        G.get(s).add(t);
        rG.get(t).add(s);
    }

    public void dfs(int v){
        used.set(v, true);
        int len = G.get(v).size();
        for(int i = 0; i < len; i++){
            int next = G.get(v).get(i);
            if(!used.get(next)){
                dfs(next);
            }
        }
        vs.add(v);
    }

    public void rdfs(int v, int k){
        used.set(v, true);
        cmp.set(v, k);
        int len = rG.get(v).size();
        for(int i = 0; i < len; i++){
            int next = rG.get(v).get(i);
            if(!used.get(next)){
                rdfs(next, k);
            }
        }
    }

    public void buildLoops(){
        scc();

        // make result
        this.componentCounter = new HashMap<>();
        for(Integer c: cmp){
            if(!componentCounter.containsKey(c)){
                componentCounter.put(c, 0);
            }
            int v = componentCounter.get(c);
            componentCounter.put(c, v + 1);
        }

    }

    /**
     * Only the size of the component decides the answer, so a lone vertex with an edge to itself
     * returns false. If buildLoops has not run, the counter is empty and the unboxing lookup
     * throws.
     */
    public boolean isLoop(int v){
        int componentID = cmp.get(v);
        if(componentCounter.get(componentID) >= 2){
            return true;
        }
        return false;
    }



    /**
     * The first pass records each vertex in vs as its depth-first search finishes. The second pass
     * walks the reversed graph in reverse finish order, and each fresh start opens a new component
     * number. For example, with V=3 and edges 0→1, 1→0 and 1→2, vs becomes [2,1,0]; rdfs(0,0)
     * reaches 1 through rG, then rdfs(2,1) finds nothing new, so cmp=[0,0,1] and 2 is returned.
     */
    public int scc(){
        for(int i = 0; i < V; i++){
            used.set(i, false);
        }
        vs.clear();
        for(int i = 0; i < V; i++){
            if(!used.get(i)){
                dfs(i);
            }
        }

        for(int i = 0; i < V; i++){
            used.set(i, false);
        }
        int k = 0;
        int len = vs.size();
        for(int i = len - 1; i >= 0; i--){
            int next = vs.get(i);
            if(!used.get(next)){
                rdfs(next, k++);
            }
        }
        return k;
    }

}
