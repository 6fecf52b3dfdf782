/*
 * Holds a partial regex with holes, together with a weight and a hole count, as an ordered search
 * state. Each replace variant builds a new state from a transformed r with adjusted counters
 * instead of changing this one, and passes type_RFixer on. compareTo picks the ordering from this
 * state's flag: weight then hole count when it is set, otherwise distance from LRIG.base_r then
 * hole count.
 */
package main.synthesizer;

import java.util.HashSet;
import java.util.Set;

import main.ast.Node;

public class LRIG_State implements Comparable<LRIG_State> {
    private Node r;
    private int weight;
    private int cntHole;
    /**
     * Set at construction and carried into each derived state and copy; the three-argument
     * constructor sets it false.
     */
    public boolean type_RFixer = false;

    public LRIG_State(Node r, int weight, int cntHole) {
        this.r = r;
        this.weight = weight;
        this.cntHole = cntHole;
        this.type_RFixer = false;
    }

    public LRIG_State(Node r, int weight, int cntHole, boolean type_RFixer) {
        this.r = r;
        this.weight = weight;
        this.cntHole = cntHole;
        this.type_RFixer = type_RFixer;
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

    public void updateCntHole() {
        // Recounts holes from the tree itself, counting with the single name Hole. setR leaves
        // cntHole unchanged, so call this after setR when the hole count may differ.
        Set<String> holes = new HashSet<>();
        holes.add("Hole");
        cntHole = r.count(holes);
    }

    public void setR(Node new_r) {
        this.r = new_r.deepCopy();
    }

    public LRIG_State optim_replace(int idx, Node s) {
        // One hole is filled and s brings its own holes; the weight also gains 10 per remaining
        // hole, so cntHole 2 and an s with weight 3 and one hole give 2 holes and a weight
        // increase of 23.
        int nextCntHole = cntHole - 1 + s.getHoleNum();
        return new LRIG_State(r.optim_replace(idx, s), weight+s.getWeight()+nextCntHole*10, nextCntHole,this.type_RFixer);
    }

    public LRIG_State replace(int idx, Node s) {
        return new LRIG_State(r.replace(idx, s), weight+s.getWeight(), cntHole-1+s.getHoleNum(),this.type_RFixer);
    }

    public LRIG_State replace(int idx, Set<String> targets, Node value) {
        // Adds one hole and weight 1, whatever value is.
        return new LRIG_State(r.replace(idx, targets, value), weight+1, cntHole + 1,this.type_RFixer);
    }

    // optim
    public LRIG_State replace(int idx, Set<String> targets, Node value, boolean optim) {
        return new LRIG_State(r.replace(idx, targets, value, false), weight+1, cntHole + 1,this.type_RFixer);
    }

    public LRIG_State replaceHoleWithRestriction(int idx, Node value) {
        return new LRIG_State(r.replaceHoleWithRestriction(idx, value), weight+1, cntHole+1,this.type_RFixer);
    }

    // optim
    public LRIG_State replaceHoleWithRestriction(int idx, Node value, boolean optim) {
        return optim ? new LRIG_State(r.replaceHoleWithRestriction(idx, value, false), weight+1, cntHole+1,this.type_RFixer)
                : new LRIG_State(r.replaceHoleWithRestriction(idx, value), weight+1, cntHole+1,this.type_RFixer);
    }

    public LRIG_State replaceAll(Node s) {
        // Every hole receives s, so s's weight and holes scale by cntHole: 3 holes and an s with
        // weight 2 and 2 holes add 6 to the weight and leave 6 holes.
        return new LRIG_State(r.replaceAll(s), weight+s.getWeight()*cntHole, s.getHoleNum()*cntHole,this.type_RFixer);
    }

    public LRIG_State deepCopy() {
        return new LRIG_State(this.r.deepCopy(), this.weight, this.cntHole,this.type_RFixer);
    }
    public int compareRFixerVersion(LRIG_State o1, LRIG_State o2){
        int score1 = o1.getWeight();
        int score2 = o2.getWeight();
        if (score1 > score2) return 1;
        if (score1 < score2) return -1;
        score1 = o1.getHoleNum();
        score2 = o2.getHoleNum();
        if (score1 > score2) return 1;
        if (score1 < score2) return -1;

        return 0;
    }
    public int compare(LRIG_State o1, LRIG_State o2) {
        // Distances are recomputed against the shared LRIG.base_r on every comparison, and the
        // smaller distance sorts first.
        int score1 = LRIG.base_r.computeDistance(o1.r);
        int score2 = LRIG.base_r.computeDistance(o2.r);
        if (score1 > score2) return 1;
        if (score1 < score2) return -1;

        score1 = o1.getHoleNum();
        score2 = o2.getHoleNum();
        if (score1 > score2) return 1;
        if (score1 < score2) return -1;

        return 0;
    }

    @Override
    public int compareTo(LRIG_State o) {
        // Only this state's flag decides which ordering applies; the flag of o is not consulted.
        if(type_RFixer){
            return compareRFixerVersion(this, o);
        }else
        return compare(this, o);
    }
    @Override
    public String toString() {
        return "(LRIG State: r = " + r + ", weight = " + weight + ", cntHole = " + cntHole + ")";
    }
}
