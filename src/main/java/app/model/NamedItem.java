/*
 * Labeled type whose label is read through getLabel.
 */
package app.model;

public interface NamedItem extends Labeled {
    String getLabel();
}
