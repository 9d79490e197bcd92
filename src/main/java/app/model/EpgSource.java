/*
 * Source type that is also Timed.
 */
package app.model;

import app.timing.Timed;

public interface EpgSource extends BaseSource, Timed {
}
