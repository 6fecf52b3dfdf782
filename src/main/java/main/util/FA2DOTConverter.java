/*
 * Writes finite automata as Graphviz DOT text and can render an NFA to a PNG image. Both DOT
 * writers follow one layout: a header, then an attribute line for each state that is accepting,
 * initial or both, then one edge line per destination of each label of each state, then a closing
 * brace. Accepting states are drawn as double circles and coloured by the constants below.
 * convertNFA2PNG first writes the DOT text to a temporary file and then passes that file to the
 * external dot program. The DOT writers print I/O errors instead of throwing them, while a failure
 * to create the temporary file propagates out of convertNFA2PNG.
 */
package main.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

import main.automata.ENFA;
import main.automata.EState;
import main.automata.NFA;
import main.automata.State;

public class FA2DOTConverter {
    private static final String dotFileName = "__graph";
    private static final String accepting_color  = "#4169E1";
    private static final String initial_color = "#7fffd4";
    private static final String LColor = "#ff6347";
    private static final String accepting_and_initial_color = "#9400d3";

    /**
     * The PNG is written to ofname, and this method returns only after dot has exited, because
     * execCommandLine waits for the process.
     */
    public static void convertNFA2PNG(NFA A, String ofname) throws IOException
    {
        File file = File.createTempFile("_NFA_",".dot");
        convertNFA2DOT(A, file);
        String path2dot = file.getPath();
        System.out.println("path : " + path2dot);
        // Runs the external Graphviz "dot" program, which must be on the PATH. Each argument is
        // passed on its own, so paths may hold spaces.
        execCommandLine(new String[] {"dot", "-Kdot", "-Tpng", path2dot, "-o", ofname});
    }

    public static void convertNFA2DOT(NFA A, String ofname){
        File file = new File(ofname);
        convertNFA2DOT(A, file);
    }

    public static void convertNFA2DOT(NFA A, File file){
        try {
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            /// write header
            pw.println("\ndigraph NFA {");

            // state and attr
            for(int i = 0; i < A.size(); ++i){
                // A state that is neither accepting nor initial gets no attribute line, so DOT
                // draws it in the default style once an edge names it; a state with no edges and
                // no attributes does not appear in the graph at all.
                State q = A.get(i);
                // The combined case is tested first; otherwise an accepting initial state would be
                // caught by the accepting-only branch and lose its own colour.
                if(q.isAcceptingState() && i == A.getInitialState()){
                    pw.println("  q"+i+" [style=filled, fillcolor=\""+accepting_and_initial_color+"\", shape = doublecircle];");
                }else if(q.isAcceptingState()){
                    pw.println("  q"+i+" [style=filled, fillcolor=\""+accepting_color+"\", shape = doublecircle];");
                }else if(i == A.getInitialState()){
                    pw.println("  q"+i+" [style=filled, fillcolor=\""+initial_color+"\"];");
                }
            }
            pw.println("");
            // transition
            for(int i = 0; i < A.size(); ++i){
                State q = A.get(i);
                Set<Byte> labels = q.getLabels();
                // Each label maps to its own set of destinations, so a state with two labels into
                // the same target produces two parallel edges, one per label.
                for (byte l : labels) {
                    HashSet<Integer> destinations = q.get(l);
                    for (int dst : destinations) {
                        // Labels are bytes. Printable ASCII is drawn as the character itself.
                        // NFA.any stands for any symbol and NFA.epsilon for epsilon. Any other
                        // byte is shown as "??".
                        if (isVisible(l)) {
                            // The byte is widened to int with its sign, so bytes of 128 and above
                            // arrive as negatives and fail isVisible. For example, 'a' (97) is
                            // drawn as the label a, while the byte -1 goes on to the any, epsilon
                            // and ?? checks.
                            pw.println("  q" + i + " -> q" + dst + " [label = \"" + ((char) l) + "\"];");
                        } else if (l == NFA.any) {
                            // any symbol
                            pw.println("  q" + i + " -> q" + dst + " [label = \"(Any).\"];");
                        } else if (l == NFA.epsilon) {
                            // epsilon
                            pw.println("  q" + i + " -> q" + dst + " [label = \""+"ε"+"\"];");
                        } else {
                            pw.println("  q" + i + " -> q" + dst + " [label = \"??\"];");
                        }
                    }
                } // end from state
            }
            pw.println("");
            pw.println("}");
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void convertENFA2DOT(ENFA A, String ofname){
        File file = new File(ofname);
        convertENFA2DOT(A, file);
    }

    public static void convertENFA2DOT(ENFA A, File file){
        try {
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            /// write header
            pw.println("\ndigraph ENFA {");

            // state and attr
            for(int i = 0; i < A.size(); ++i){
                EState q = A.get(i);
                String q_name = "q"+i;
                // A node id of -1 means the state has none; otherwise the id is folded into the
                // name, so state 3 with node id 7 becomes q3_7_.
                if(q.getNode_id() != -1){
                    q_name += "_"+q.getNode_id()+"_";
                }
                if(q.isAcceptingState() && i == A.getInitialState()){
                    pw.println("  "+q_name+" [style=filled, fillcolor=\""+accepting_and_initial_color+"\", shape = doublecircle];");
                }else if(q.isAcceptingState()){
                    pw.println("  "+q_name+" [style=filled, fillcolor=\""+accepting_color+"\", shape = doublecircle];");
                }else if(i == A.getInitialState()){
                    pw.println("  "+q_name+" [style=filled, fillcolor=\""+initial_color+"\"];");
                }
            }
            pw.println("");
            // transition
            for(int i = 0; i < A.size(); ++i){
                EState q = A.get(i);
                String q_name = "q"+i;
                // This name, and the destination name below, must be built exactly as in the first
                // loop, or an edge would refer to a different DOT node than the one that received
                // the colour attributes.
                if(q.getNode_id() != -1){
                    q_name += "_"+q.getNode_id()+"_";
                }

                Set<String> labels = q.getLabels();
                for (String l : labels) {
                    HashSet<Integer> destinations = q.get(l);
                    for (int dst : destinations) {
                        String q_dst_name = "q"+dst;
                        if(A.get(dst).getNode_id() != -1){
                            q_dst_name += "_"+A.get(dst).getNode_id()+"_";
                        }
                        // The labels ENFA.any (any symbol) and ENFA.epsilon are reserved. Every
                        // other label is printed as given.
                        if (l.equals(ENFA.any)) {
                            pw.println("  " + q_name + " -> " + q_dst_name + " [label = \"(Any).\"];");
                        } else if (l.equals(ENFA.epsilon)) {
                            pw.println("  " + q_name + " -> " + q_dst_name + " [label = \""+"ε"+"\"];");
                        } else {
                            pw.println("  " + q_name + " -> " + q_dst_name + " [label = \"" + l + "\"];");
                        }
                    }
                } // end from state
            }
            pw.println("");
            pw.println("}");
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isVisible(int v){
        // This is the printable ASCII range, from space (32) through tilde (126).
        return (32 <= v) && (v <= 126);
    }


    private static void execCommandLine(final String[] cmd)
    {
        try {
            Runtime rt = Runtime.getRuntime();
            // Runtime.exec with an array starts the program directly, without a shell, and waitFor
            // blocks until it exits. Any failure, including dot not being found, is only printed.
            Process pr = rt.exec(cmd);
            pr.waitFor();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



}
