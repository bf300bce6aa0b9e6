// Stand-in for the outside hu.piller library's checked exception.
package hu.piller.xml.xes.element;

public class InvalidOperationException extends Exception {
}
