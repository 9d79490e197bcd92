/*
 * BaseSource subtype that adds no members of its own.
 */
package app.model;

public interface ExtendedSource extends BaseSource{
}
