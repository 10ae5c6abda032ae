/*
 * Declares an empty class with no fields, constructors or methods.
 */
package io.flutter.plugins.utls.print;

public class EncodingHandler {
}
