/*
 * Holds one public mutable integer position, ptr, passed to parse methods.
 */
package main.ast;

public class InputManager {
    public int ptr;
}
