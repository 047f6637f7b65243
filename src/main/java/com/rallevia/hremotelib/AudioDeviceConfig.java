/*
 * Singleton holding the audio format used to open the output device, loaded once from an XML asset
 * under "device/" through Remote's context. Fields start with built-in defaults (44100 Hz, 2
 * channels, 8 bits, division 2), and only values present in the file replace them. A missing or
 * unparsable file therefore leaves the defaults in place.
 */
package com.rallevia.hremotelib;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AudioDeviceConfig {
    public static AudioDeviceConfig deviceConfig = null;
    private int sampleFrequency = 44100;
    private int channelNumber = 2;
    private int sampleBits = 8;
    private int divisionFactor = 2;

    private AudioDeviceConfig(String fileName) {
        loadFromXmlFile(fileName);
    }

    /**
     * The first call reads "audio-device.xml"; later calls return the cached values without
     * rereading the file.
     */
    public static AudioDeviceConfig getDeviceConfig() {
        if (deviceConfig == null) {
            deviceConfig = new AudioDeviceConfig("audio-device.xml");
        }
        return deviceConfig;
    }

    private boolean loadFromXmlFile(String fileName) {
        InputStream inputStream = null;
        try {
            inputStream = Remote.getContext().getAssets().open("device/" + fileName);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document document = factory.newDocumentBuilder().parse(inputStream);
            Element documentElement = document.getDocumentElement();
            documentElement.getNodeName();
            // Only direct children of the root element are read, and text and other non-element
            // nodes are skipped. Element names match without regard to case.
            NodeList childNodes = documentElement.getChildNodes();
            int length = childNodes.getLength();
            for (int i = 0; i < length; i++) {
                Node item = childNodes.item(i);
                if (item.getNodeType() == Node.ELEMENT_NODE) {
                    Element elem = (Element) item;
                    String name = elem.getNodeName();
                    if (name.equalsIgnoreCase("frequency")) {
                        // sample frequency
                        this.sampleFrequency = Integer.parseInt(elem.getTextContent());
                    } else if (name.equalsIgnoreCase("syncstate")) {
                        // channel count
                        this.channelNumber = Integer.parseInt(elem.getTextContent());
                    } else if (name.equalsIgnoreCase("format")) {
                        // sample bits
                        this.sampleBits = Integer.parseInt(elem.getTextContent());
                    } else if (name.equalsIgnoreCase("division")) {
                        // Set from a "division" element and exposed only through
                        // getDivisionFactory.
                        this.divisionFactor = Integer.parseInt(elem.getTextContent());
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The stream is also closed after the parse failures caught above; it stays null if the
        // asset could not be opened.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returns true whether or not the file was read.
        return true;
    }

    public int getChannelNumber() {
        return this.channelNumber;
    }

    public int getDivisionFactory() {
        return this.divisionFactor;
    }

    public int getSampleBits() {
        return this.sampleBits;
    }

    public int getSampleFrequency() {
        return this.sampleFrequency;
    }
}
