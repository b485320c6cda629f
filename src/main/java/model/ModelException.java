/*
 * Checked exception with no message or fields, declared by PositionList.removePosition.
 */
package model;

public class ModelException extends Exception {
}
