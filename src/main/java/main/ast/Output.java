/*
 * Carries no fields or behavior; the parse methods use it as their return type.
 */
package main.ast;

public class Output {
    public Output() {
        ;
    }
}
