/*
 * Uses the same two-deque bookkeeping as MatchingResult, but each outcome's condition is a single
 * BoolExpr instead of a Solver. As a result, nothing is translated between contexts and conditions
 * are shared by reference. Success and failure results queue FIFO in separate deques. The
 * literal-adding overloads store only the literal v_<index>^<c> or its negation as the condition.
 * computeFinalSatisfiableAssertion drains the successes and ORs together the conditions of those
 * that consumed the whole input.
 */
package main.ast;

import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Context;
import com.microsoft.z3.Solver;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchingResultTypeA {

    /**
     * FIFO deques: addLast on insert and pollFirst on removal, so results keep their insertion
     * order.
     */
    private Deque<Result> succeed_deq = new ArrayDeque<>();
    private Deque<Result> failure_deq = new ArrayDeque<>();

    /**
     * Returns the live deque, so callers that drain it change this object's state.
     */
    public Deque<Result> getSucceed_deq() {
        return succeed_deq;
    }

    public Deque<Result> getFailure_deq() {
        return failure_deq;
    }

    public boolean isSucceedEmpty() {
        return succeed_deq.isEmpty();
    }

    public boolean isFailureEmpty() {
        return failure_deq.isEmpty();
    }

    /**
     * Installs the given deque itself; no entries are copied.
     */
    public void setSucceed_deq(Deque<Result> deq) {
        this.succeed_deq = deq;
    }

    public void setFailure_deq(Deque<Result> deq) {
        this.failure_deq = deq;
    }


    public Result pollSucceed() {
        return succeed_deq.pollFirst();
    }

    public Result pollFailure() {
        return failure_deq.pollFirst();
    }

    public void addSucceed(Result result) {
        succeed_deq.addLast(result);
    }

    public void addFailure(Result result) {
        failure_deq.addLast(result);
    }


    /**
     * Only the capture map is copied; phi is stored as the same BoolExpr reference the caller
     * passed.
     */
    public void addSucceed(int p, Map<Integer, String> capture_context, BoolExpr phi, Context ctx) {
        Map<Integer, String> capture_context_clone = deepCopy(capture_context);
        succeed_deq.addLast(new Result(p, capture_context_clone, phi));
    }

    /**
     * The stored condition is just the literal, not conjoined with anything else. For example,
     * index 0, c 'x' and wrap_not true store Not(v_0^x), and wrap_not false stores v_0^x.
     */
    public void addSucceed(int p, Map<Integer, String> capture_context, Context ctx, int index, char c, boolean wrap_not) {
        Map<Integer, String> capture_context_clone = deepCopy(capture_context);
        BoolExpr v = ctx.mkBoolConst("v_" + index + "^" + c);
        BoolExpr nex = null;
        if (wrap_not) {
            nex = ctx.mkNot(v);
        } else nex = v;
        succeed_deq.addLast(new Result(p, capture_context_clone, nex));
    }


    public void addFailure(int p, Map<Integer, String> capture_context, BoolExpr phi, Context ctx) {
        Map<Integer, String> capture_context_clone = deepCopy(capture_context);
        failure_deq.addLast(new Result(p, capture_context_clone, phi));
    }

    /**
     * Failure-side counterpart of the literal overload above, with the same naming and negation.
     */
    public void addFailure(int p, Map<Integer, String> capture_context, Context ctx, int index, char c, boolean wrap_not) {
        Map<Integer, String> capture_context_clone = deepCopy(capture_context);
        BoolExpr v = ctx.mkBoolConst("v_" + index + "^" + c);
        BoolExpr nex = null;
        if (wrap_not) {
            nex = ctx.mkNot(v);
        } else nex = v;
        failure_deq.addLast(new Result(p, capture_context_clone, nex));
    }

    /**
     * Returns null for null input, otherwise a new HashMap with the same entries. The String
     * values are immutable, so the two maps are independent.
     */
    public static Map<Integer, String> deepCopy(Map<Integer, String> mp) {
        if (mp == null) return null;
        Map<Integer, String> nmp = new HashMap<>();
        for (Integer i : mp.keySet()) {
            nmp.put(i, mp.get(i));
        }
        return nmp;
    }

    /**
     * Consumes the success deque. It returns null only when the deque was empty on entry. If no
     * result has p == w.length(), the solver asserts false. Otherwise the qualifying phis are ORed
     * left to right, so conditions a, b, c give Or(Or(a, b), c).
     */
    public Solver computeFinalSatisfiableAssertion(Context ctx, String w) {
        if (succeed_deq.isEmpty()) return null;
        List<BoolExpr> arr = new ArrayList<>();
        while (!succeed_deq.isEmpty()) {
            Result result = succeed_deq.pollFirst();
            if (result.getP() == w.length()) {
                arr.add(result.getPhi());
            }
        }
        Solver solver = ctx.mkSolver();
        if (arr.size() == 0) {
            solver.add(ctx.mkFalse());
        } else {
            BoolExpr f = arr.get(0);
            for (int i = 1; i < arr.size(); i++) {
                f = ctx.mkOr(f, arr.get(i));
            }
            solver.add(f);
        }
        return solver;
    }

    /**
     * Conjoins a solver's assertions left to right, so [a, b] becomes And(a, b). An empty
     * assertion array yields true.
     */
    public BoolExpr toBoolExpr(Solver solver, Context ctx) {
        BoolExpr[] arr = solver.getAssertions();
        if (arr.length == 0) return ctx.mkTrue();
        BoolExpr f = arr[0];
        for (int i = 1; i < arr.length; i++) {
            f = ctx.mkAnd(f, arr[i]);
        }
        return f;
    }


    /**
     * Non-static inner class holding one outcome. Its fields are public and also have setters, and
     * NegativeLookahead rewrites p and capture_context in place.
     */
    class Result {
        public int p;
        public Map<Integer, String> capture_context;
        public BoolExpr phi;

        public Result(int p, Map<Integer, String> capture_context, BoolExpr phi) {
            this.p = p;
            this.capture_context = capture_context;
            this.phi = phi;
        }

        public int getP() {
            return p;
        }

        public Map<Integer, String> getCapture_context() {
            return capture_context;
        }

        public BoolExpr getPhi() {
            return phi;
        }

        public void setP(int p) {
            this.p = p;
        }

        public void setCapture_context(Map<Integer, String> capture_context) {
            this.capture_context = capture_context;
        }

        public void setPhi(BoolExpr phi) {
            this.phi = phi;
        }

        /**
         * Copies the capture map entry by entry, so a null capture_context throws
         * NullPointerException at keySet. The BoolExpr is shared, not rebuilt, and ctx is not
         * used.
         */
        public Result deepCopy(Context ctx) {
            Map<Integer, String> capture = new HashMap<>();
            for (Integer i : this.capture_context.keySet()) {
                capture.put(i, this.capture_context.get(i));
            }
            return new Result(p, capture, phi);
        }
    }
}
