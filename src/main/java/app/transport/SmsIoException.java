package app.transport;

import java.io.IOException;

/**
 * A transport could not be built or used.
 */
public class SmsIoException extends IOException {
}
