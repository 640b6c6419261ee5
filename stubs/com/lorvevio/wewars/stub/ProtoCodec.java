/*
 * Stand-in part: the game server's side of the packet format that core/ProtocolManager speaks,
 * read from the same res/Data/proto.xml. It decodes what the app sends (c2s) and encodes what it
 * reads (s2c). Body: 0x00, protocol uint16 LE, serial uint32 LE, then the fields in order.
 */
package com.lorvevio.wewars.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ProtoCodec {
	private final Map<String, List<String[]>> c2s = new HashMap<>();
	private final Map<String, List<String[]>> s2c = new HashMap<>();
	private final Map<String, List<String[]>> types = new HashMap<>();

	public ProtoCodec(File protoXml) throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(protoXml, new DefaultHandler() {
			private List<String[]> fields;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes a) {
				if (qName.equals("Param")) {
					fields.add(new String[] {a.getValue("name"), a.getValue("type"), a.getValue("sub_type")});
				} else if (qName.equals("Type") || qName.equals("Packet")) {
					fields = new ArrayList<>();
					Map<String, List<String[]>> map = qName.equals("Type") ? types
							: "s2c".equals(a.getValue("type")) ? s2c : c2s;
					map.put(qName.equals("Type") ? a.getValue("name") : a.getValue("proto"), fields);
				}
			}
		});
	}

	public boolean sends(int proto) {
		return s2c.containsKey(String.valueOf(proto));
	}

	/** A request body as JSON: "protocol", "serial" and the c2s fields of its protocol. */
	public JSONObject decode(byte[] body) throws JSONException {
		ByteBuffer in = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
		in.get();
		int proto = in.getShort() & 0xffff;
		JSONObject obj = new JSONObject();
		obj.put("protocol", proto);
		obj.put("serial", in.getInt() & 0xffffffffL);
		List<String[]> fields = c2s.get(String.valueOf(proto));
		if (fields == null) {
			throw new JSONException("no c2s packet " + proto);
		}
		readFields(in, obj, fields);
		return obj;
	}

	private void readFields(ByteBuffer in, JSONObject obj, List<String[]> fields) throws JSONException {
		for (String[] f : fields) {
			if (f[1].equals("list")) {
				JSONArray list = new JSONArray();
				int n = in.getShort() & 0xffff;
				for (int i = 0; i < n; i++) {
					list.put(read(in, f[2]));
				}
				obj.put(f[0], list);
			} else {
				obj.put(f[0], read(in, f[1]));
			}
		}
	}

	private Object read(ByteBuffer in, String type) throws JSONException {
		switch (type) {
		case "int8": return (int) in.get();
		case "int16": return (int) in.getShort();
		case "int32": return in.getInt();
		case "string":
			byte[] b = new byte[in.getShort() & 0xffff];
			in.get(b);
			return new String(b, StandardCharsets.UTF_8);
		default:
			JSONObject struct = new JSONObject();
			readFields(in, struct, types.get(type));
			return struct;
		}
	}

	/** A reply or push body; fields the object lacks go out as 0, "" or an empty list. */
	public byte[] encode(int proto, long serial, JSONObject obj) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		writeInt(out, proto, 2);
		writeInt(out, serial, 4);
		writeFields(out, obj, s2c.get(String.valueOf(proto)));
		return out.toByteArray();
	}

	private void writeFields(ByteArrayOutputStream out, JSONObject obj, List<String[]> fields) {
		for (String[] f : fields) {
			if (f[1].equals("list")) {
				JSONArray list = obj == null ? null : obj.optJSONArray(f[0]);
				int n = list == null ? 0 : list.length();
				writeInt(out, n, 2);
				for (int i = 0; i < n; i++) {
					write(out, list.opt(i), f[2]);
				}
			} else {
				write(out, obj == null ? null : obj.opt(f[0]), f[1]);
			}
		}
	}

	private void write(ByteArrayOutputStream out, Object value, String type) {
		switch (type) {
		case "int8": writeInt(out, toLong(value), 1); break;
		case "int16": writeInt(out, toLong(value), 2); break;
		case "int32": writeInt(out, toLong(value), 4); break;
		case "string":
			byte[] b = (value == null || value == JSONObject.NULL ? "" : value.toString()).getBytes(StandardCharsets.UTF_8);
			writeInt(out, b.length, 2);
			out.write(b, 0, b.length);
			break;
		default:
			writeFields(out, value instanceof JSONObject ? (JSONObject) value : null, types.get(type));
		}
	}

	private static long toLong(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return value == null ? 0 : Long.parseLong(value.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void writeInt(ByteArrayOutputStream out, long v, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write((int) (v >> (8 * i)) & 0xff);
		}
	}
}
