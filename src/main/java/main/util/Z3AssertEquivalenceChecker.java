/*
 * Checks whether a Z3 solver already holds a given Boolean expression among its assertions by
 * comparing each asserted term with equals. A match therefore requires an asserted term equal to
 * the query, and a term that the assertions merely imply is not found. main builds a small solver
 * and prints the result of four queries.
 */
package main.util;

import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Context;
import com.microsoft.z3.Solver;

import java.util.HashMap;

public class Z3AssertEquivalenceChecker {
    public static boolean contains(Context ctx, Solver solver, BoolExpr e){
        BoolExpr[] es = solver.getAssertions();
        for( BoolExpr tmp : es){
            if(tmp.equals(e)) return true;
        }
        return false;
    }

    public static void main(String[] args) {
        // set up
        Context ctx = new Context(new HashMap());
        Solver solver = ctx.mkSolver();



        solver.add(ctx.mkBoolConst("a"));
        solver.add(ctx.mkAnd(ctx.mkBoolConst("a"), ctx.mkBoolConst("b")));
        solver.add(ctx.mkBoolConst("b"));
        solver.add(ctx.mkNot(ctx.mkBoolConst("c")));
        System.out.println("* solver "+solver);
        System.out.println(contains(ctx, solver, ctx.mkBoolConst("b")));
        System.out.println(contains(ctx, solver, ctx.mkBoolConst("d")));
        System.out.println(contains(ctx, solver, ctx.mkNot(ctx.mkBoolConst("c"))));
        System.out.println(contains(ctx, solver, ctx.mkBoolConst("c")));
    }
}
