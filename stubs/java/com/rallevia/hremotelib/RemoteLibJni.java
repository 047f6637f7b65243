/*
 * Stand-in for the JNI face of the maker's native code engine, which cannot be had. It keeps the
 * loaded library files and each multi-code handle's remotes (and an air conditioner's state) in
 * Java, and renders a key's code as PCM for AudioDevice. File format of the bundled library:
 *   protocol/<name>.xml: <protocol carrier="Hz" bits="n" lsb="true|false"> with child elements
 *     header, one, zero, trail, each mark="µs" space="µs" (header optional).
 *   remote/<alias>.xml, decode type 0: <remote><key id="hex key id" code="hex"/>...</remote>.
 *   remote/<alias>.xml, decode type 1: <remote base="hex"><field name="power|mode|temperature|
 *     speed|swing|position" shift="n" width="n"/>...</remote>; a code is base OR each field's
 *     value << shift: power on 1, mode index in r h a d w, temperature degrees - 15 (0 when the
 *     mode has none), speed, swing and position as they are.
 * A code is sent as header, bits (most significant first unless lsb), trail mark, then silence
 * up to the repeat period (at least the trail space).
 */
package com.rallevia.hremotelib;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class RemoteLibJni {
    private static final List<String> MODES = Arrays.asList("r", "h", "a", "d", "w");
    private static final List<String> FIELDS = Arrays.asList("power", "mode", "temperature", "speed", "swing", "position");
    private static final int POWER = 0, MODE = 1, TEMP = 2, SPEED = 3, SWING = 4, POSITION = 5;

    private static final Map<Integer, Object> loaded = new HashMap<Integer, Object>();
    private static final Map<String, Integer> byFile = new HashMap<String, Integer>();
    private static final Map<Integer, Multi> multis = new HashMap<Integer, Multi>();
    private static int nextHandle = 1;
    private static int singleChipType = 0;

    private static class Protocol {
        int carrier, bits;
        boolean lsb;
        int[] header = new int[2], one = new int[2], zero = new int[2], trail = new int[2];
    }

    private static class CodeTable {
        int type;
        Map<Integer, Long> keys = new HashMap<Integer, Long>();
        long base;
        int[] shift = new int[6], width = new int[6];
    }

    private static class Sub {
        Protocol protocol;
        CodeTable table;
        int repeat;
    }

    private static class Multi {
        List<Sub> subs = new ArrayList<Sub>();
        int[] air; // power, mode index, temperature (0 none), speed, swing, position
    }

    /** The native engine's 3DES key is not available: there is none to give. */
    public byte[] get3DesSecurityKey() {
        return null;
    }

    /** 0: both channels in antiphase (two-LED adapters); 1: the signal on one channel only. */
    public synchronized void setSingleChipType(int type) {
        singleChipType = type;
    }

    /** Reads a protocol file once; later calls for the same file return the same handle (0 when unreadable). */
    public synchronized int loadProtocol(String path) {
        if (byFile.containsKey(path)) {
            return byFile.get(path);
        }
        try {
            Element root = parse(path);
            Protocol p = new Protocol();
            p.carrier = Integer.parseInt(root.getAttribute("carrier"));
            p.bits = Integer.parseInt(root.getAttribute("bits"));
            p.lsb = Boolean.parseBoolean(root.getAttribute("lsb"));
            timing(root, "header", p.header);
            timing(root, "one", p.one);
            timing(root, "zero", p.zero);
            timing(root, "trail", p.trail);
            return store(path, p);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public synchronized int loadCode(String path, int decodeType) {
        if (byFile.containsKey(decodeType + path)) {
            return byFile.get(decodeType + path);
        }
        try {
            Element root = parse(path);
            CodeTable t = new CodeTable();
            t.type = decodeType;
            if (decodeType == 1) {
                t.base = Long.parseLong(root.getAttribute("base"), 16);
                NodeList fields = root.getElementsByTagName("field");
                for (int i = 0; i < fields.getLength(); i++) {
                    Element f = (Element) fields.item(i);
                    int index = FIELDS.indexOf(f.getAttribute("name"));
                    t.shift[index] = Integer.parseInt(f.getAttribute("shift"));
                    t.width[index] = Integer.parseInt(f.getAttribute("width"));
                }
            } else {
                NodeList keys = root.getElementsByTagName("key");
                for (int i = 0; i < keys.getLength(); i++) {
                    Element k = (Element) keys.item(i);
                    t.keys.put(Integer.parseInt(k.getAttribute("id"), 16), Long.parseLong(k.getAttribute("code"), 16));
                }
            }
            return store(decodeType + path, t);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** Adds a remote to multi (a new handle when multi is 0); a protocol or code that did not load adds nothing. */
    public synchronized int addMultiCode(int multi, int protocol, int code, int type, int repeat) {
        Object p = loaded.get(protocol);
        Object t = loaded.get(code);
        if (!(p instanceof Protocol) || !(t instanceof CodeTable)) {
            return multi;
        }
        Multi m = multis.get(multi);
        if (m == null) {
            m = new Multi();
            multi = nextHandle++;
            multis.put(multi, m);
        }
        Sub s = new Sub();
        s.protocol = (Protocol) p;
        s.table = (CodeTable) t;
        s.repeat = repeat;
        m.subs.add(s);
        if (type == 1 && m.air == null) {
            m.air = new int[]{0, 0, 25, 0, 0, 0};
        }
        return multi;
    }

    public synchronized void freeMultiCode(int multi) {
        multis.remove(multi);
    }

    public synchronized AirRemoteStatus getAirStatusMultiCode(int multi) {
        Multi m = multis.get(multi);
        return (m == null || m.air == null) ? null : toStatus(m.air);
    }

    public synchronized AirRemoteStatus getAirNextStatusMulti(int multi, int key) {
        Multi m = multis.get(multi);
        return (m == null || m.air == null) ? null : toStatus(next(m.air, key));
    }

    public synchronized int setAirStatusMultiCode(int multi, AirRemoteStatus status) {
        Multi m = multis.get(multi);
        if (m == null || m.air == null) {
            return -1;
        }
        int mode = Math.max(0, MODES.indexOf(status.airMode));
        m.air = new int[]{"on".equals(status.powerStatus) ? 1 : 0, mode,
                mode == 2 || mode == 3 ? 0 : number(status.airTemperature, 0),
                number(status.windySpeed, 0), number(status.airSwing, 0), number(status.swingPosition, 0)};
        return 0;
    }

    /**
     * Air keys (256..262) move the state first. Every remote of the handle that has a code for
     * the key is rendered, one after the other; null when none has.
     */
    public synchronized byte[] processKeyMultiCode(int multi, int key) {
        Multi m = multis.get(multi);
        if (m == null) {
            return null;
        }
        boolean airKey = key >= 256 && key <= 262;
        if (m.air != null && airKey) {
            m.air = next(m.air, key);
        }
        AudioDeviceConfig config = AudioDeviceConfig.getDeviceConfig();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Sub s : m.subs) {
            Long code;
            if (s.table.type == 1) {
                code = airKey ? encode(s.table, m.air) : null;
            } else {
                code = s.table.keys.get(key);
            }
            if (code != null) {
                render(out, config, s.protocol, code, s.repeat);
            }
        }
        return out.size() == 0 ? null : out.toByteArray();
    }

    /** The state a key leads to, following the panel's rules; every key but power leaves an air conditioner that is off alone. */
    private static int[] next(int[] air, int key) {
        int[] s = air.clone();
        if (key == 256) {
            s[POWER] = 1 - s[POWER];
            return s;
        }
        if (s[POWER] == 0) {
            return s;
        }
        switch (key) {
            case 257:
                s[MODE] = (s[MODE] + 1) % MODES.size();
                if (s[MODE] == 2 || s[MODE] == 3) {
                    s[TEMP] = 0;
                } else if (s[TEMP] == 0) {
                    s[TEMP] = 25;
                }
                if (s[MODE] == 3 || (s[MODE] == 4 && s[SPEED] == 0)) {
                    s[SPEED] = 1;
                }
                break;
            case 258:
            case 259:
                if (s[MODE] != 2 && s[MODE] != 3) {
                    int t = (s[TEMP] == 0 ? 25 : s[TEMP]) + (key == 258 ? 1 : -1);
                    s[TEMP] = Math.max(16, Math.min(30, t));
                }
                break;
            case 260:
                if (s[MODE] != 3) {
                    s[SPEED] = (s[SPEED] + 1) % 4;
                    if (s[MODE] == 4 && s[SPEED] == 0) {
                        s[SPEED] = 1;
                    }
                }
                break;
            case 261:
                s[SWING] = (s[SWING] + 1) % 2;
                break;
            case 262:
                s[POSITION] = (s[POSITION] + 1) % 2;
                break;
            default:
                break;
        }
        return s;
    }

    private static AirRemoteStatus toStatus(int[] s) {
        return new AirRemoteStatus(s[POWER] == 1 ? "on" : "off", MODES.get(s[MODE]),
                s[TEMP] == 0 ? "" : String.valueOf(s[TEMP]), String.valueOf(s[SPEED]),
                String.valueOf(s[SWING]), String.valueOf(s[POSITION]));
    }

    private static long encode(CodeTable t, int[] s) {
        long code = t.base;
        for (int i = 0; i < s.length; i++) {
            long value = i == TEMP ? (s[i] == 0 ? 0 : s[i] - 15) : s[i];
            code |= (value & ((1L << t.width[i]) - 1)) << t.shift[i];
        }
        return code;
    }

    /**
     * Marks are a square wave at carrier / division (AudioDeviceConfig), the usual audio IR
     * adapter trick: with the two channels in antiphase, LEDs across them light on each half
     * period, so the light flashes at the full carrier. Spaces are silence.
     */
    private static void render(ByteArrayOutputStream out, AudioDeviceConfig config, Protocol p, long code, int repeat) {
        List<Integer> us = new ArrayList<Integer>();
        if (p.header[0] > 0) {
            us.add(p.header[0]);
            us.add(p.header[1]);
        }
        for (int i = 0; i < p.bits; i++) {
            int bit = (int) (code >> (p.lsb ? i : p.bits - 1 - i)) & 1;
            int[] symbol = bit == 1 ? p.one : p.zero;
            us.add(symbol[0]);
            us.add(symbol[1]);
        }
        us.add(p.trail[0]);
        int frame = 0;
        for (int d : us) {
            frame += d;
        }
        us.add(Math.max(p.trail[1], repeat - frame));

        int rate = config.getSampleFrequency();
        int channels = config.getChannelNumber();
        boolean eightBit = config.getSampleBits() == 8;
        double toneHz = (double) p.carrier / config.getDivisionFactory();
        for (int i = 0; i < us.size(); i++) {
            long samples = Math.round(us.get(i) * (double) rate / 1000000);
            for (long n = 0; n < samples; n++) {
                int level = i % 2 == 1 ? 0 : (Math.sin(2 * Math.PI * toneHz * n / rate) >= 0 ? 1 : -1);
                for (int c = 0; c < channels; c++) {
                    int v = c == 0 ? level : (singleChipType == 1 ? 0 : -level);
                    if (eightBit) {
                        out.write(128 + 127 * v);
                    } else {
                        int s = 32767 * v;
                        out.write(s & 0xff);
                        out.write((s >> 8) & 0xff);
                    }
                }
            }
        }
    }

    private static Element parse(String path) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
    }

    private static void timing(Element root, String name, int[] into) {
        NodeList list = root.getElementsByTagName(name);
        if (list.getLength() > 0) {
            Element e = (Element) list.item(0);
            into[0] = Integer.parseInt(e.getAttribute("mark"));
            into[1] = Integer.parseInt(e.getAttribute("space"));
        }
    }

    private static int store(String file, Object o) {
        int handle = nextHandle++;
        loaded.put(handle, o);
        byFile.put(file, handle);
        return handle;
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
