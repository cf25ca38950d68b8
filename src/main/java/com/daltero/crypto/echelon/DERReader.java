/*
 * Walks a DER byte array with one cursor. Each read takes a one-byte tag and a definite length.
 * For a primitive value it copies the content and moves past it. For a constructed value it leaves
 * the cursor just after the header, so the following reads return its elements in order. Lengths
 * that run past the data, or that cannot be read, raise DEREncodingException.
 */
package com.daltero.crypto.echelon;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reads DER values in document order: a constructed value comes back as its header, and the
 * reads after it return its elements.
 */
public final class DERReader {

	private byte[] data = null;

	private int offset = 0;

	public DERReader(byte[] data) {
		this.data = data;
	}

	public DERValue read() throws IOException {
		DERValue derValue = null;
		int tag = 0;
		int length = 0;

		if(offset >= data.length)
			throw new EOFException("End of DER data.");

		tag = data[offset++] & 0xff;
		length = readLength();
		// Length is checked against the remaining bytes before anything is copied, even for a
		// constructed header.
		if(length > data.length - offset)
			throw new DEREncodingException("DER length runs past the data.");

		// Bit 0x20 marks a constructed value, for example 0x30 for SEQUENCE. Its content is not
		// skipped, so the next read returns its first element.
		if((tag & 0x20) != 0)
			return new DERValue(tag, (byte[])null);

		derValue = new DERValue(tag, Arrays.copyOfRange(data, offset, offset + length));
		offset += length;
		return derValue;
	}

	private int readLength() throws DEREncodingException {
		int first = 0;
		int size = 0;
		int length = 0;

		if(offset >= data.length)
			throw new DEREncodingException("DER length is missing.");

		first = data[offset++] & 0xff;
		// Short form: a first byte below 0x80 is the length itself, for example 0x05 gives 5.
		if(first < 0x80)
			return first;

		// Long form: the low 7 bits count the length bytes. For example 0x82 0x01 0x00 gives size
		// 2 and length 256. Zero, more than four, or more than remain is rejected.
		size = first & 0x7f;
		if(size == 0 || size > 4 || size > data.length - offset)
			throw new DEREncodingException("DER length cannot be read.");
		for(int i = 0; i < size; i++)
			length = (length << 8) | (data[offset++] & 0xff);
		// Four length bytes with the top bit set overflow int to a negative value.
		if(length < 0)
			throw new DEREncodingException("DER length cannot be read.");

		return length;
	}
}
