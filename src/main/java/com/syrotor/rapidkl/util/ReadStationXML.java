/*
 * Loads train stations from an XML file in the app's assets into a list of Station objects, all
 * during construction. The constructor opens the asset, parses it with the DOM parser, walks the
 * root's element children as station records and closes the stream. Each record's child element
 * names are matched to Station setters. Callers then read the filled list through getResult.
 */
package com.syrotor.rapidkl.util;

import android.content.Context;
import android.util.Log;

import com.syrotor.rapidkl.database.Station;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReadStationXML {
	/**
	 * Stays empty when the asset cannot be opened or parsing fails before the first record.
	 */
	private ArrayList<Station> list = new ArrayList<Station>();
	
	public ReadStationXML(Context _context, String xml) {
		InputStream ins = openConnection(_context, xml);
		if (ins!=null) {
			readFile(ins);
			closeConnection(ins);
		}
	}

	private void readFile(InputStream ins) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbf.newDocumentBuilder();
			Document doc = dBuilder.parse(ins);
			// The document's first child is taken as the root; each of its element children is one
			// station record, while text nodes between them are skipped by processTrainStations.
			processTrainStations(doc.getChildNodes().item(0).getChildNodes());
		} catch (Exception e) {
			Log.e("Read file exception", e.getMessage());
		}
	}
	
	private void processTrainStations(NodeList trainChildNodes) {
		for (int count=0 ; count< trainChildNodes.getLength();count++) {
			if (trainChildNodes.item(count).getNodeType() == Node.ELEMENT_NODE)
				insertTrainStation(trainChildNodes.item(count).getChildNodes());
		}
	}
	
	public void closeConnection(InputStream ins) {
		if (ins!=null) {
			try {
				ins.close();
			} catch (IOException e) {
				Log.e("File Exception", "Close file failed");
			}
		}
	}
	
	private InputStream openConnection(Context _context, String xml) {
		InputStream ins = null;
		try {
			ins = _context.getAssets().open(xml);
		} catch (IOException ioe) {
			Log.e("Unable to open file:"+xml, ioe.getMessage());
		}
		
		return ins;
	}
	
	/**
	 * One Station is appended per call even if no child name matches; unmatched children,
	 * including whitespace text nodes, are ignored.
	 */
	private void insertTrainStation(NodeList nodeList) {
		Station trainStation = new Station();
		Node nodeItem;
		for (int count=0 ; count< nodeList.getLength();count++) {
			nodeItem = nodeList.item(count);
			if (nodeItem.getNodeName().equals("StationInterchange"))
				trainStation.set_interchange(nodeItem.getTextContent());
			if (nodeItem.getNodeName().equals("StationLatitude"))
				trainStation.set_latitude(nodeItem.getTextContent());
			if (nodeItem.getNodeName().equals("LineCode"))
				trainStation.set_lineCode(nodeItem.getTextContent());
			if (nodeItem.getNodeName().equals("StationLongitude"))
				trainStation.set_longitude(nodeItem.getTextContent());
			if (nodeItem.getNodeName().equals("StationCode"))
				trainStation.set_stationCode(nodeItem.getTextContent());
			if (nodeItem.getNodeName().equals("StationName"))
				trainStation.set_stationName(nodeItem.getTextContent());
			// An empty StationNumber leaves the number unset instead of making parseInt throw.
			if (nodeItem.getNodeName().equals("StationNumber")  && !nodeItem.getTextContent().equals(""))
				trainStation.set_stationNum(Integer.parseInt(nodeItem.getTextContent()));
			if (nodeItem.getNodeName().equals("StationPrefix"))
				trainStation.set_stationPrefix(nodeItem.getTextContent());
			// Empty or non-numeric text throws NumberFormatException, caught in readFile, so
			// remaining records are dropped while earlier ones stay in the list.
			if (nodeItem.getNodeName().equals("StationType"))
				trainStation.set_stationType(Integer.parseInt(nodeItem.getTextContent()));
			
		}
		list.add(trainStation);
	}
	
	/**
	 * Returns the field itself, so changes by the caller affect this object's list.
	 */
	public ArrayList<Station> getResult() {
		return list;
	}
	
}
