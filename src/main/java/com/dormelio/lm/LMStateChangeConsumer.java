/*
 * Records a consumer being added or removed, with string attributes and an optional set of
 * confidential attributes. Both maps are written as one key/value list, so a decoded instance has
 * all entries in attrs and none in priv. redact gives a cached copy without the confidential
 * entries, and dispatch passes only the public attributes to the handler.
 */
package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LMStateChangeConsumer extends LMStateChange {

	private InetSocketAddress addr;

	private boolean add;

	private HashMap attrs = null;

	private HashMap priv = null;

	/**
	 * This cache is filled on the first call to redact and reused after that.
	 */
	private LMStateChangeConsumer redacted = null;

	public LMStateChangeConsumer(InetSocketAddress addr, boolean add) {
		super(CHG_CONSUMER);
		this.addr = addr;
		this.add = add;
		attrs = new HashMap();
		// The 5 extra bytes are the add flag and the 4-byte entry count.
		encodedLength += addrLength(addr) + 5;
	}

	public LMStateChangeConsumer(InetSocketAddress addr, Map attributes,
			boolean add) {
		this(addr, attributes, null, add);
	}

	public LMStateChangeConsumer(InetSocketAddress addr, Map attributes,
			Map confidential, boolean add) {
		super(CHG_CONSUMER);
		this.addr = addr;
		// The given maps are copied, so later changes by the caller do not alter this change or
		// its size.
		attrs = new HashMap(attributes);
		this.add = add;
		encodedLength += addrLength(addr) + 5;
		Iterator i = attrs.keySet().iterator();
		while (i.hasNext()) {
			String k = (String) i.next();
			String v = (String) attrs.get(k);
			// Every key and value is counted here, in the same set of entries that write emits.
			encodedLength += LMIO.UTFLength(k) + LMIO.UTFLength(v);
		}
		if (confidential != null) {
			priv = new HashMap(confidential);
			i = priv.keySet().iterator();
			while (i.hasNext()) {
				String k = (String) i.next();
				String v = (String) priv.get(k);
				encodedLength += LMIO.UTFLength(k) + LMIO.UTFLength(v);
			}
		}
	}

	LMStateChangeConsumer(DataInputStream istr) throws IOException {
		super(CHG_CONSUMER);
		addr = super.readAddr(istr);
		add = istr.readBoolean();
		attrs = new HashMap();
		// Confidential entries cannot be told apart on the wire, so they all land in attrs.
		int count = istr.readInt();
		for (int i = 0; i < count; i++) {
			String k = istr.readUTF();
			String v = istr.readUTF();
			attrs.put(k, v);
		}
	}

	public InetSocketAddress getAddress() {
		return addr;
	}

	public boolean isAdded() {
		return add;
	}

	public boolean isDeleted() {
		return !add;
	}

	public Map getAttributes() {
		return Collections.unmodifiableMap(attrs);
	}

	public boolean isConfidential() {
		// A map that is present but empty still counts as confidential.
		return priv != null;
	}

	public LMStateChange redact() {
		if (redacted == null) {
			if (priv != null) {
				// The copy is built with only the public attributes and no confidential map, so
				// isConfidential is false on the copy.
				redacted = new LMStateChangeConsumer(addr, attrs, add);
			} else {
				redacted = this;
			}
		}
		return redacted;
	}

	public void write(DataOutputStream ostr) throws IOException {
		writeCommon(ostr);
		super.writeAddr(ostr, addr);
		ostr.writeBoolean(add);
		// The count covers both maps, so a reader sees one list of count entries.
		ostr.writeInt(attrs.size() + (priv == null ? 0 : priv.size()));
		Iterator i = attrs.keySet().iterator();
		while (i.hasNext()) {
			String k = (String) i.next();
			String v = (String) attrs.get(k);
			ostr.writeUTF(k);
			ostr.writeUTF(v);
		}
		if (priv != null) {
			i = priv.keySet().iterator();
			while (i.hasNext()) {
				String k = (String) i.next();
				String v = (String) priv.get(k);
				ostr.writeUTF(k);
				ostr.writeUTF(v);
			}
		}
	}

	public void dispatch(LMChangeHandler handler) {
		if (add) {
			handler.addConsumer(addr, attrs);
		} else {
			handler.delConsumer(addr);
		}
	}

	public String toString() {
		if (add) {
			StringBuffer buf = new StringBuffer();
			buf.append("LMStateChangeConsumer[add ");
			buf.append(addr);
			if (!attrs.isEmpty()) {
				String sep = " <";
				Iterator i = attrs.keySet().iterator();
				while (i.hasNext()) {
					String k = (String) i.next();
					String v = (String) attrs.get(k);
					buf.append(sep);
					buf.append(k);
					buf.append("=");
					buf.append(v);
					sep = ",";
				}
				buf.append(">");
			}
			buf.append("]");
			return buf.toString();
		} else {
			return "LMStateChangeConsumer[remove " + addr + "]";
		}
	}

}
