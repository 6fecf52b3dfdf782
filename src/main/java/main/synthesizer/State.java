/*
 * Search state that pairs a partial regex with a weight and a hole count, ordered by weight alone
 * so that cheaper states sort first. Its replacement methods return new states, with the counters
 * updated the same way as in LRIG_State.
 */
package main.synthesizer;

import main.ast.Node;

public class State implements Comparable<State> {
    private Node r;
    private int weight;
    private int cntHole;

    public State(Node r, int weight, int cntHole) {
        this.r = r;
        this.weight = weight;
        this.cntHole = cntHole;
    }

    public int getWeight() {
        return weight;
    }

    public Node getR() {
        return r;
    }

    public int getHoleNum() {
        return cntHole;
    }

    public boolean isNoHole() {
        return cntHole == 0;
    }

    public State optim_replace(int idx, Node s) {
        int nextCntHole = cntHole - 1 + s.getHoleNum();
        // Filling one hole with s adds the holes of s, plus 10 weight per remaining hole: 1 hole
        // and an s with 2 holes give 2 holes and a weight increase of s's weight plus 20.
        return new State(r.optim_replace(idx, s), weight+s.getWeight()+nextCntHole*10, nextCntHole);
    }

    public State replace(int idx, Node s) {
        return new State(r.replace(idx, s), weight+s.getWeight(), cntHole-1+s.getHoleNum());
    }

    public State replaceAll(Node s) {
        // Each of the cntHole holes receives s, so the weight and hole count of s both scale by
        // cntHole.
        return new State(r.replaceAll(s), weight+s.getWeight()*cntHole, s.getHoleNum()*cntHole);
    }

    public State deepCopy() {
        return new State(this.r.deepCopy(), this.weight, this.cntHole);
    }

    public int compare(State o1, State o2) {
        int score1 = o1.getWeight();
        int score2 = o2.getWeight();
        if (score1 > score2) return 1;
        if (score1 < score2) return -1;
        return 0;
    }

    @Override
    public int compareTo(State o) {
        return compare(this, o);
    }

    @Override
    public String toString() {
        return "(State: r = " + r + ", weight = " + weight + ", cntHole = " + cntHole + ")";
    }
}
