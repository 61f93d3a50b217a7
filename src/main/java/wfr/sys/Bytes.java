package wfr.sys;

import java.io.Serializable;

/**
 * A byte array kept in memory (a binary field's content in BinaryData).
 */
public class Bytes implements Serializable
{
	private static final long serialVersionUID = 1L;

	private byte[] bytes;

	public Bytes(byte[] bytes)
	{
		this.bytes = bytes;
	}

	public byte[] getBytes()
	{
		return bytes;
	}
}
