/*
 * Converts binary game packets to and from JSON, using field layouts read from a proto.xml file.
 * load() runs a SAX parse with this object as the handler. startElement records the protocol
 * version and fills three maps with ordered field descriptors: server-to-client packets,
 * client-to-server packets and named types. decode reads a 7-byte header, then walks the
 * server-to-client layout, passing a running offset through the read helpers. encode mirrors this
 * for client-to-server layouts with the write helpers. updateProto downloads a newer file and
 * calls load again, so it needs the Context stored by an earlier load.
 */
package com.lorvevio.wewars.core;

import android.content.Context;
import android.util.Log;

import com.lorvevio.wewars.frame.AppConfig;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.ByteConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Extends DefaultHandler so that the SAX parser started in load() calls startElement below for
 * every element of the protocol file.
 */
public class ProtocolManager extends DefaultHandler {
    private static final String TAG = ProtocolManager.class.getSimpleName();
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    private static ProtocolManager instance = null;
    private static Object LOCK = new Object();

    /**
     * Static and set by load(); updateProto reads it for the files directory, so it must not run
     * before load().
     */
    private static Context context = null;

    /**
     * Taken from the version attribute of the PacketProtocol element; updateProto compares it with
     * the remote version.
     */
    private int protocolVersion;
    /**
     * The field list that Param elements are appended to; startElement replaces it at each Type or
     * Packet element, so each Param belongs to the most recent one.
     */
    private List<HashMap<String, String>> currentFields;
    /**
     * Keyed by the proto attribute string; decode and encode look up String.valueOf(id), so a
     * packet 1001 must be written as "1001" in the XML. Reloading puts into these maps without
     * clearing them, so same-named entries are replaced and all others stay.
     */
    private HashMap<String, List<HashMap<String, String>>> s2cPackets = new HashMap<String, List<HashMap<String, String>>>();
    private HashMap<String, List<HashMap<String, String>>> c2sPackets = new HashMap<String, List<HashMap<String, String>>>();
    private HashMap<String, List<HashMap<String, String>>> typeDefinitions = new HashMap<String, List<HashMap<String, String>>>();

    /**
     * Creates the shared instance on first use; the second null check inside the lock makes a
     * caller that waited on the lock reuse the instance the first caller built.
     */
    public static ProtocolManager getInstance() {
        if (null == instance) {
            synchronized (LOCK) {
                if (null == instance) {
                    instance = new ProtocolManager();
                }
            }
        }

        return instance;
    }

    private ProtocolManager() {}


    /**
     * Header layout: byte 0 is skipped, bytes 1-2 hold the packet id as an unsigned little-endian
     * short, bytes 3-6 hold the serial as an unsigned little-endian int, and the body starts at 7.
     * Example: 00 E9 03 05 00 00 00 gives protocol 1001, serial 5.
     */
    public JSONObject decode(byte[] data) {
        JSONObject obj = new JSONObject();

        try {
            int packetId = ByteConverter.bytesToUnsignedShortLEAt(data, 1);
            obj.put("protocol", packetId);

            long serialId = ByteConverter.bytesToUnsignedIntLEAt(data, 3);
            obj.put("serial", serialId);
            Log.d(TAG, "开始分析：" + packetId + ",serial:" + serialId);

            // An id with no server-to-client layout yields an object holding only protocol and
            // serial.
            List<HashMap<String, String>> currentFields = s2cPackets.get(String.valueOf(packetId));
            if (null == currentFields) {
                Log.d(TAG, "结束分析(ERROR)");
                return obj;
            }
            // Running read offset; each reader returns the offset just past the value it consumed,
            // and the next field starts there.
            int header = 7;
            int length = currentFields.size();
            for (int i = 0; i < length; i++) {
                HashMap<String, String> field = currentFields.get(i);
                String type = field.get("type");
                if (type.equals("int8")) {
                    header = readInt8(data, obj, header, field.get("name"));
                } else if (type.equals("int16")) {
                    header = readInt16(data, obj, header, field.get("name"));
                } else if (type.equals("int32")) {
                    header = readInt32(data, obj, header, field.get("name"));
                } else if (type.equals("string")) {
                    header = readString(data, obj, header, field.get("name"));
                } else if (type.equals("list")) {
                    // The array is put into the result before it is filled; readList adds to the
                    // same JSONArray instance.
                    JSONArray list = new JSONArray();
                    obj.put(field.get("name"), list);
                    header = readList(data, list, header, field.get("sub_type"));
                } else {
                    // Any type name other than the five built-ins is taken as a struct defined by
                    // a Type element and read through its own field list.
                    JSONObject struct = new JSONObject();
                    obj.put(field.get("name"), struct);
                    List<HashMap<String, String>> structFields = typeDefinitions.get(type);
                    header = readStruct(data, struct, header, structFields);
                }
            }

            Log.d(TAG, "结束分析：" + packetId);
        }
        catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "结束分析(ERROR)");
        }

        return obj;
    }

    /**
     * Writes the same header decode reads (a zero byte, packet id, serial), then the fields in
     * layout order. proto must have a client-to-server layout, because the field list is used
     * without a null check.
     */
    public byte[] encode(JSONObject val, int proto, long serial) throws Exception {
        List<HashMap<String, String>> currentFields = c2sPackets.get(String.valueOf(proto));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);

        out.write(ByteConverter.intLowToBytesArray(proto));
        out.write(ByteConverter.longToBytesLE4Array(serial));

        int length = currentFields.size();
        for (int i = 0; i < length; i++) {
            HashMap<String, String> field = currentFields.get(i);
            String type = field.get("type");
            if (type.equals("int8")) {
                writeInt8(out, val, field);
            } else if (type.equals("int16")) {
                writeInt16(out, val, field);
            } else if (type.equals("int32")) {
                writeInt32(out, val, field);
            } else if (type.equals("string")) {
                writeString(out, val, field);
            } else if (type.equals("list")) {
                writeList(out, val, field);
            } else {
                List<HashMap<String, String>> structFields = typeDefinitions.get(type);
                // optJSONObject gives null when the key is absent or not an object; writeStruct
                // then receives that null.
                JSONObject struct = val.optJSONObject(field.get("name"));
                writeStruct(out, struct, structFields);
            }
        }

        byte[] data = out.toByteArray();
        out.close();
        return data;
    }

    /**
     * out.write(int) keeps only the low 8 bits, so 300 is sent as 44. For a missing or null value,
     * the descriptor needs an optional attribute: "true" writes a zero placeholder, any other
     * value throws and aborts encode.
     */
    private void writeInt8(ByteArrayOutputStream out, JSONObject obj, HashMap<String, String> field) throws Exception {
        if (!obj.isNull(field.get("name"))) {
            out.write(obj.optInt(field.get("name")));
        }
        else {
            if (field.get("optional").equals("true")) {
                out.write(0);
            }
            else {
                throw new Exception("parseDataWithInt8 error");
            }
        }
    }

    /**
     * The short cast keeps the low 16 bits, so 70000 goes out as 4464. A missing optional value
     * becomes two zero bytes.
     */
    private void writeInt16(ByteArrayOutputStream out, JSONObject obj, HashMap<String, String> field) throws Exception {
        if (!obj.isNull(field.get("name"))) {
            out.write(ByteConverter.shortToBytesArray((short) obj.optInt(field.get("name"))));
        }
        else {
            if (field.get("optional").equals("true")) {
                out.write(new byte[2]);
            }
            else {
                throw new Exception("parseDataWithInt16 error");
            }
        }
    }

    /**
     * Same missing-value rule as the other integers, with a four-byte zero placeholder.
     */
    private void writeInt32(ByteArrayOutputStream out, JSONObject obj, HashMap<String, String> field) throws Exception {
        if (!obj.isNull(field.get("name"))) {
            out.write(ByteConverter.intToBytesLE(obj.optInt(field.get("name"))));
        }
        else {
            if (field.get("optional").equals("true")) {
                out.write(new byte[4]);
            }
            else {
                throw new Exception("parseDataWithInt32 error");
            }
        }
    }

    /**
     * The length prefix counts UTF-8 bytes, not characters, so "é" is written with length 2. A
     * missing optional string is written as length 0, which readString turns into an empty string.
     */
    private void writeString(ByteArrayOutputStream out, JSONObject obj, HashMap<String, String> field) throws Exception {
        if (!obj.isNull(field.get("name"))) {
            byte[] stringBytes = obj.optString(field.get("name")).getBytes(UTF8_CHARSET);
            out.write(ByteConverter.intLowToBytesArray(stringBytes.length));
            out.write(stringBytes);
        }
        else {
            if (field.get("optional").equals("true")) {
                out.write(ByteConverter.intLowToBytesArray(0));
            }
            else {
                throw new Exception("parseDataWithString error");
            }
        }
    }

    private void writeList(ByteArrayOutputStream out, JSONObject obj, HashMap<String, String> field) throws Exception {
        // optJSONArray returns null both for an absent key and for a value that is not an array,
        // so both take the optional path.
        JSONArray list = obj.optJSONArray(field.get("name"));
        if (null == list) {
            if (field.get("optional").equals("true")) {
                out.write(ByteConverter.intLowToBytesArray(0));
            }
            else {
                throw new Exception("parseDataWithArray error");
            }
            return;
        }

        String substr = field.get("sub_type");
        int length = list.length();
        // Element values carry no optional handling: optInt gives 0 and optString gives "" for a
        // missing or mismatched element, so the count written here always matches the number of
        // elements written.
        out.write(ByteConverter.intLowToBytesArray(length));
        if (substr.equals("int8")) {
            for (int i = 0; i < length; i++) {
                out.write(list.optInt(i));
            }
        } else if (substr.equals("int16")) {
            for (int i = 0; i < length; i++) {
                out.write(ByteConverter.shortToBytesArray((short) list.optInt(i)));
            }
        } else if (substr.equals("int32")) {
            for (int i = 0; i < length; i++) {
                out.write(ByteConverter.intToBytesLE(list.optInt(i)));
            }
        } else if (substr.equals("string")) {
            for (int i = 0; i < length; i++) {
                byte[] stringBytes = list.optString(i).getBytes(UTF8_CHARSET);
                out.write(ByteConverter.intLowToBytesArray(stringBytes.length));
                out.write(stringBytes);
            }
        } else {
            // Every element of a struct list is written with the named type's full field layout,
            // back to back and with no separators.
            for (int i = 0; i < length; i++) {
                List<HashMap<String, String>> substringFields = typeDefinitions.get(substr);
                writeStruct(out, list.optJSONObject(i), substringFields);
            }
        }
    }

    /**
     * Uses the same type dispatch as encode's loop, on a nested object; recursion depth follows
     * how deeply Type definitions refer to one another.
     */
    private void writeStruct(ByteArrayOutputStream out, JSONObject obj, List<HashMap<String, String>> fields) throws Exception {
        int length = fields.size();
        for (int i = 0; i < length; i++) {
            HashMap<String, String> field = fields.get(i);
            String type = field.get("type");
            if (type.equals("int8")) {
                writeInt8(out, obj, field);
            } else if (type.equals("int16")) {
                writeInt16(out, obj, field);
            } else if (type.equals("int32")) {
                writeInt32(out, obj, field);
            } else if (type.equals("string")) {
                writeString(out, obj, field);
            } else if (type.equals("list")) {
                writeList(out, obj, field);
            } else {
                writeStruct(out, obj.optJSONObject(field.get("name")), typeDefinitions.get(type));
            }
        }
    }

    private int readInt8(byte[] data, JSONObject obj, int header, String fieldName) throws JSONException {
        // data[header] is a signed Java byte, so 0xFF is stored as -1.
        obj.put(fieldName, data[header]);
        return header + 1;
    }

    private int readInt16(byte[] data, JSONObject obj, int header, String fieldName) throws JSONException {
        obj.put(fieldName, ByteConverter.bytesToShortLEAt(data, header));
        return header + 2;
    }

    private int readInt32(byte[] data, JSONObject obj, int header, String fieldName) throws JSONException {
        obj.put(fieldName, ByteConverter.bytesToIntLEAt(data, header));
        return header + 4;
    }

    private int readString(byte[] data, JSONObject obj, int header, String fieldName) throws JSONException {
        // A 2-byte unsigned length precedes the UTF-8 bytes. Example: 03 00 61 62 63 at offset 10
        // stores "abc" and returns 15.
        int strLength = ByteConverter.bytesToUnsignedShortLEAt(data, header);
        obj.put(fieldName, new String(data, header + 2, strLength, UTF8_CHARSET));
        return header + 2 + strLength;
    }

    private int readList(byte[] data, JSONArray list, int header, String substr) throws JSONException {
        // A 2-byte unsigned count comes first; the elements follow with no padding.
        int length = ByteConverter.bytesToUnsignedShortLEAt(data, header);
        header = header + 2;

        if (substr.equals("int8")) {
            for (int i = 0; i < length; i++) {
                list.put(data[header]);
                header = header + 1;
            }

            // This early return gives the same offset the shared return below would give.
            return header;
        }

        if (substr.equals("int16")) {
            for (int i = 0; i < length; i++) {
                list.put(ByteConverter.bytesToShortLEAt(data, header));
                header = header + 2;
            }
        } else if (substr.equals("int32")) {
            for (int i = 0; i < length; i++) {
                list.put(ByteConverter.bytesToIntLEAt(data, header));
                header = header + 4;
            }
        } else if (substr.equals("string")) {
            for (int i = 0; i < length; i++) {
                int stringLength = ByteConverter.bytesToUnsignedShortLEAt(data, header);
                header = header + 2;
                // These list strings are built with the platform default charset, unlike
                // readString, which names UTF-8.
                list.put(new String(data, header, stringLength));
                header = header + stringLength;
            }
        } else {
            for (int i = 0; i < length; i++) {
                JSONObject obj = new JSONObject();
                list.put(obj);
                // The object is added to the list before its fields are read, and each element
                // resumes at the offset returned by the previous one.
                header = readStruct(data, obj, header, typeDefinitions.get(substr));
            }
        }

        return header;
    }

    /**
     * Reads the fields in declaration order starting at header and returns the offset after the
     * last one; decode and readList rely on this offset to continue.
     */
    private int readStruct(byte[] data, JSONObject obj, int header, List<HashMap<String, String>> fields) throws JSONException {
        int length = fields.size();
        for (int i = 0; i < length; i++) {
            HashMap<String, String> field = fields.get(i);
            String type = field.get("type");
            if (type.equals("int8")) {
                header = readInt8(data, obj, header, field.get("name"));
            } else if (type.equals("int16")) {
                header = readInt16(data, obj, header, field.get("name"));
            } else if (type.equals("int32")) {
                header = readInt32(data, obj, header, field.get("name"));
            } else if (type.equals("string")) {
                header = readString(data, obj, header, field.get("name"));
            } else if (type.equals("list")) {
                JSONArray list = new JSONArray();
                obj.put(field.get("name"), list);
                header = readList(data, list, header, field.get("sub_type"));
            } else {
                JSONObject struct = new JSONObject();
                obj.put(field.get("name"), struct);
                header = readStruct(data, struct, header, typeDefinitions.get(type));
            }
        }

        return header;
    }

    /**
     * Parses res/Data/proto.xml opened through AppUtils.openStream, with this object as the
     * handler, and stores context for updateProto. Any parse or I/O failure closes the stream and
     * is rethrown as a RuntimeException.
     */
    public void load(Context context) {
        this.context = context;
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser fill localName, which startElement compares against
        // the element names.
        spf.setNamespaceAware(true);
        try {
            SAXParser sp = spf.newSAXParser();
            InputStream in = null;
            try {
                in = AppUtils.openStream(context, "res/Data/proto.xml");
                sp.parse(in, this);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (null != in) {
                    try {
                        in.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                throw new RuntimeException(e);
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 从网络上更新协议
     */
    public void updateProto(int remoteVersion) {
        // Downloads only when the remote version is newer than the version last parsed; an equal
        // or older version returns at once.
        if (protocolVersion >= remoteVersion) {
            return;
        }
        BasicHttpParams httpParams = new BasicHttpParams();
        // Both the connect and the socket read wait at most 20000 ms.
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpClient client = new DefaultHttpClient(httpParams);
        HttpGet get = new HttpGet(String.format("http://%s/wewars/proto.xml", AppConfig.RES_HOST));
        FileOutputStream output = null;
        try {
            HttpResponse response = client.execute(get);
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                InputStream input = response.getEntity().getContent();
                String writePath = context.getFilesDir().getAbsolutePath();
                File dir = new File(writePath + "/res/Data");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Set only after the whole body has been copied; a read or write error leaves it
                // false, so the temporary file is not renamed.
                boolean done = false;
                try {
                    byte buffer[] = new byte[8192];
                    int count = 0;
                    // The download goes to a .tmp file and is renamed into place only when
                    // complete, so a broken transfer never replaces proto.xml.
                    output = new FileOutputStream(writePath + "/res/Data/proto.xml.tmp");
                    while (-1 != (count = input.read(buffer))) {
                        output.write(buffer, 0, count);
                    }
                    done = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (null != output) {
                        output.close();
                    }
                    input.close();
                }
                // A failed copy or a failed rename returns without reloading, leaving the current
                // definitions in memory.
                if (!done || !new File(writePath + "/res/Data/proto.xml.tmp").renameTo(new File(writePath + "/res/Data/proto.xml"))) {
                    return;
                }
                // reload the protocol definitions from the downloaded file
                load(context);
            }
        } catch (ClientProtocolException e) {
            // Network failures are logged and swallowed, so the previously loaded definitions stay
            // in use.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early returns, so the client's connections are
            // released.
            client.getConnectionManager().shutdown();
        }
    }

    //SAX解析特定协议
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
            throws SAXException {
        // PacketProtocol only sets the version. A Type or Packet registers a new, empty field list
        // in its map at once, so the Params that follow fill the stored list.
        super.startElement(uri, localName, name, attributes);

        if (localName.equals("PacketProtocol")) {
            protocolVersion = Integer.parseInt(attributes.getValue("version"));
            return;
        }
        if (localName.equals("Param")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("name", attributes.getValue("name"));
            map.put("type", attributes.getValue("type"));
            // sub_type and optional are stored only when present, so a later lookup of either
            // returns null otherwise.
            if (-1 != attributes.getIndex("sub_type")) {
                map.put("sub_type", attributes.getValue("sub_type"));
            }

            if (-1 != attributes.getIndex("optional")) {
                map.put("optional", attributes.getValue("optional"));
            }
            // A Param placed before any Type or Packet has no list to join.
            currentFields.add(map);
        } else if (localName.equals("Type")) {
            currentFields = new ArrayList<HashMap<String, String>>();
            typeDefinitions.put(attributes.getValue("name"), currentFields);
        } else if (localName.equals("Packet")) {
            currentFields = new ArrayList<HashMap<String, String>>();
            // Only type "s2c" goes to the decode map; any other value makes the packet encodable.
            if (attributes.getValue("type").equals("s2c")) {
                s2cPackets.put(attributes.getValue("proto"), currentFields);
            } else {
                c2sPackets.put(attributes.getValue("proto"), currentFields);
            }
        }
    }
}
