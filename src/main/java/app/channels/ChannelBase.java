/*
 * Empty abstract base type that declares no fields or methods.
 */
package app.channels;

public abstract class ChannelBase {
}
