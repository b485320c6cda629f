package persistence;

import serial.Streamable;

/**
 * Marks objects that can write themselves to an output stream and read
 * themselves back from an input stream.
 */
public interface Persistable extends Streamable {
}
