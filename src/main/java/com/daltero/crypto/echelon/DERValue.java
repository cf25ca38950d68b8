package com.daltero.crypto.echelon;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * One DER value: a primitive with its content bytes, or a constructed value (tag 48, SEQUENCE)
 * with its elements. A constructed value read by DERReader is its header alone.
 */
public final class DERValue {

	private int tag = 0;

	private Object value = null;

	public DERValue(int tag, byte[] value) {
		this.tag = tag;
		this.value = value;
	}

	public DERValue(int tag, String value) {
		// getBytes uses the platform default charset.
		this(tag, value.getBytes());
	}

	public DERValue(int tag, List<DERValue> elements) {
		this.tag = tag;
		this.value = elements;
	}

	public boolean isConstructed() {
		return (tag & 0x20) != 0;
	}

	public Object getValue() {
		return value;
	}

	@SuppressWarnings("unchecked")
	public byte[] getEncoded() {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int length = 0;
		int size = 0;

		// Elements are encoded recursively and concatenated in list order.
		if(value instanceof List) {
			for(DERValue element : (List<DERValue>)value)
				content.writeBytes(element.getEncoded());
		} else if(value != null) {
			content.writeBytes((byte[])value);
		}

		// definite length: short form below 128, else 0x80 | count of length bytes
		length = content.size();
		// The tag is written as a single byte.
		output.write(tag);
		if(length < 0x80) {
			output.write(length);
		} else {
			// Counts the bytes needed for the length: 200 needs 1 (0x81 0xC8), 300 needs 2 (0x82
			// 0x01 0x2C).
			size = (32 - Integer.numberOfLeadingZeros(length) + 7) / 8;
			output.write(0x80 | size);
			for(int i = size - 1; i >= 0; i--)
				output.write(length >>> (8 * i));
		}
		output.writeBytes(content.toByteArray());

		return output.toByteArray();
	}
}
