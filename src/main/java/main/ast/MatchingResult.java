/*
 * Collects the outcomes of symbolically matching a pattern node against an input string. Each
 * Result pairs an input position p, a map from capture index to captured text, and a Z3 Solver
 * whose assertions are the path condition for that outcome. Results queue in two FIFO deques, one
 * for successes and one for failures. The add overloads copy the capture map and translate the
 * solver into the given Context, and can also assert a named boolean literal or its negation.
 * computeFinalSatisfiableAssertion drains the success deque and ORs together the conditions of the
 * results that reached the end of the input.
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

import main.util.Z3AssertEquivalenceChecker;

public class MatchingResult {
    /**
     * Both deques are FIFO: results are appended at the tail and polled from the head, so they
     * come out in the order they were added.
     */
    private Deque<Result> succeed_deq = new ArrayDeque<>();
    private Deque<Result> failure_deq = new ArrayDeque<>();

    /**
     * Returns the live deque rather than a copy; NegativeLookahead.encode drains it directly and
     * then installs new deques through the setters.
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
     * Replaces the deque object instead of copying entries into it, so the caller's deque is
     * shared from then on.
     */
    public void setSucceed_deq(Deque<Result> deq) {
        this.succeed_deq = deq;
    }

    public void setFailure_deq(Deque<Result> deq) {
        this.failure_deq = deq;
    }


    /**
     * pollFirst returns null when the deque is empty.
     */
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
     * The capture map is copied (null stays null) and phi is translated into ctx, so the stored
     * Result does not hold the caller's own solver or map.
     */
    public void addSucceed(int p, Map<Integer, String> capture_context, Solver phi, Context ctx) {
        Map<Integer, String> capture_context_clone = deepCopy(capture_context);
        Solver phi_clone = phi.translate(ctx);
        succeed_deq.addLast(new Result(p, capture_context_clone, phi_clone));
    }

    /**
     * Appends the literal named v_<index>^<c> to the translated solver, negated when wrap_not is
     * set; for example, index 3, c 'a' and wrap_not true add Not(v_3^a). The literal is added only
     * when Z3AssertEquivalenceChecker.contains returns false for it against the clone, not against
     * the caller's phi.
     */
    public void addSucceed(int p, Map<Integer, String> capture_context, Solver phi, Context ctx, int index, char c, boolean wrap_not) {
        Map<Integer, String> capture_context_clone = deepCopy(capture_context);
        Solver phi_clone = phi.translate(ctx);
        BoolExpr v = ctx.mkBoolConst("v_" + index + "^" + c);
        if (wrap_not) {
            if (!Z3AssertEquivalenceChecker.contains(ctx, phi_clone, ctx.mkNot(v))) {
                phi_clone.add(ctx.mkNot(v));
            }
        } else {
            if (!Z3AssertEquivalenceChecker.contains(ctx, phi_clone, v)) {
                phi_clone.add(v);
            }

        }
        succeed_deq.addLast(new Result(p, capture_context_clone, phi_clone));
    }


    public void addFailure(int p, Map<Integer, String> capture_context, Solver phi, Context ctx) {
        Map<Integer, String> capture_context_clone = deepCopy(capture_context);
        Solver phi_clone = phi.translate(ctx);
        failure_deq.addLast(new Result(p, capture_context_clone, phi_clone));
    }

    /**
     * Same literal handling as the matching addSucceed overload, but the Result goes to the
     * failure deque.
     */
    public void addFailure(int p, Map<Integer, String> capture_context, Solver phi, Context ctx, int index, char c, boolean wrap_not) {
        Map<Integer, String> capture_context_clone = deepCopy(capture_context);
        Solver phi_clone = phi.translate(ctx);
        BoolExpr v = ctx.mkBoolConst("v_" + index + "^" + c);
        if (wrap_not) {
            if (!Z3AssertEquivalenceChecker.contains(ctx, phi_clone, ctx.mkNot(v))) {
                phi_clone.add(ctx.mkNot(v));
            }
        } else {
            if (!Z3AssertEquivalenceChecker.contains(ctx, phi_clone, v)) {
                phi_clone.add(v);
            }

        }
        failure_deq.addLast(new Result(p, capture_context_clone, phi_clone));

    }

    /**
     * Copies entry by entry into a new HashMap. The values are immutable Strings, so later puts on
     * either map do not affect the other. A null input returns null instead of an empty map.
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
     * Consumes the success deque, which is empty afterwards. It returns null only when the deque
     * was already empty. When results exist but none has p equal to w.length(), the solver asserts
     * false. For example, with w = "ab", results at p=2 {v_0^a, v_1^b}, p=1 {v_0^a} and p=2 {x}
     * give Or(And(v_0^a, v_1^b), x).
     */
    public Solver computeFinalSatisfiableAssertion(Context ctx, String w) {
        if (succeed_deq.isEmpty()) return null;
        List<BoolExpr> arr = new ArrayList<>();
        while (!succeed_deq.isEmpty()) {
            Result result = succeed_deq.pollFirst();
            if (result.getP() == w.length()) {
                arr.add(toBoolExpr(result.getPhi(), ctx));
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
     * Folds the solver's assertions into one left-nested conjunction, so [a, b, c] becomes
     * And(And(a, b), c). A solver with no assertions has no constraint, so it maps to true.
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
     * Non-static inner class, so each instance needs an enclosing MatchingResult. Its fields are
     * public and mutable; NegativeLookahead rewrites p and capture_context in place on results it
     * receives from a child.
     */
    class Result {
        public int p;
        public Map<Integer, String> capture_context;
        public Solver phi;

        public Result(int p, Map<Integer, String> capture_context, Solver phi) {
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

        public Solver getPhi() {
            return phi;
        }

        public void setP(int p) {
            this.p = p;
        }

        public void setCapture_context(Map<Integer, String> capture_context) {
            this.capture_context = capture_context;
        }

        public void setPhi(Solver phi) {
            this.phi = phi;
        }

        /**
         * Unlike the static deepCopy, this method does not accept a null capture map. The solver
         * is translated into ctx rather than shared.
         */
        public Result deepCopy(Context ctx) {
            Map<Integer, String> capture = new HashMap<>();
            for (Integer i : this.capture_context.keySet()) {
                capture.put(i, this.capture_context.get(i));
            }
            Solver new_solver = this.phi.translate(ctx);
            return new Result(p, capture, new_solver);
        }
    }
}
