/*
 * Identifies a product, customer and serial number, and compares them by value. The stream
 * constructor and write use the same order: product, customer, serial. The public constructor
 * rejects null names, so equals and hashCode can use them without null checks.
 */
package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LMTarget {

	private String product;

	private String customer;

	private int serial;

	public LMTarget(String product, String customer, int serial) {
		if (product == null) {
			throw new IllegalArgumentException("Product name may not be null");
		}
		if (customer == null) {
			throw new IllegalArgumentException("Customer name may not be null");
		}
		this.product = product;
		this.customer = customer;
		this.serial = serial;
	}

	/**
	 * This path has no null checks; readUTF gives non-null strings.
	 */
	public LMTarget(DataInputStream istr) throws IOException {
		product = istr.readUTF();
		customer = istr.readUTF();
		serial = istr.readInt();
	}

	public String getProduct() {
		return product;
	}

	public String getCustomer() {
		return customer;
	}

	public int getSerial() {
		return serial;
	}

	public boolean equals(Object other) {
		// A non-LMTarget argument fails the cast, and null fails on t.product; both are caught and
		// return false.
		try {
			LMTarget t = (LMTarget) other;
			return product.equals(t.product) && customer.equals(t.customer)
					&& serial == t.serial;
		} catch (Throwable t) {
			return false;
		}
	}

	public int hashCode() {
		return product.hashCode() ^ customer.hashCode() ^ serial;
	}

	public String toString() {
		return product + "(" + customer + "," + serial + ")";
	}

	public void write(DataOutputStream ostr) throws IOException {
		ostr.writeUTF(product);
		ostr.writeUTF(customer);
		ostr.writeInt(serial);
	}

	public int getEncodedLength() {
		// The 4 bytes are the serial int, and the strings' sizes come from LMIO.UTFLength.
		return 4 + LMIO.UTFLength(product) + LMIO.UTFLength(customer);
	}

}
