package app.packet;

import java.io.InputStream;

/**
 * Binary read result
 */
public class ReadResult {
	/**
	 * Serialized bytes, plus the length to pump. The length is needed because the stream alone
	 * doesn't tell the pipe how many bytes to send.
	 */
	private InputStream stream;

	private int messageType;
	private int dataLength;

	/**
	 * ReadResult constructor
	 */
	public ReadResult(InputStream stream, int messageType, int dataLength) {
		super();
		this.stream = stream;
		this.messageType = messageType;
		this.dataLength = dataLength;
	}

	/**
	 * @return the stream
	 */
	public final InputStream getStream() {
		return stream;
	}

	/**
	 * Returns content length
	 */
	public final int getDataLength() {
		return dataLength;
	}
}
