/*
 * Abstract view of a stream's provider, name and file; create returns a SimpleStreamSource built
 * from those three values.
 */
package ixnolix.source;

import java.io.File;

import provider.StreamProvider;

public abstract class StreamSource {

    public static StreamSource create(StreamProvider provider, String name, File file) {
        return new SimpleStreamSource(provider, name, file);
    }

    public abstract StreamProvider getProvider();

    public abstract File getFile();

    public abstract String getName();
}
