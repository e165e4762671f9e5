/*
 * Loads operation hours from an XML file in the app's assets into a list of OpHours as soon as an
 * instance is constructed. The constructor opens the asset, parses it with DOM, turns each element
 * under the first document node into one OpHours built from its named children, and closes the
 * stream. getResult then hands back the filled list.
 */
package com.syrotor.rapidkl.util;

import android.content.Context;
import android.util.Log;

import com.syrotor.rapidkl.database.OpHours;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReadOpHourXML {
		
	/**
	 * If the asset cannot be opened, nothing is parsed and getResult returns an empty list.
	 */
	public ReadOpHourXML(Context _context,String xml){
		InputStream inputStream = openConnection(_context,xml);
		if(inputStream!=null){
			readFile(inputStream);
			closeConnection(inputStream);
		}
	}
	
	private void readFile(InputStream inputStream){
		
		 try {
			 DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			 DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			 Document doc = dBuilder.parse(inputStream);
			 NodeList scheduleChildNodes = doc.getChildNodes().item(0).getChildNodes();
			 processOperationHours(scheduleChildNodes);
		} catch (Exception e) {
			Log.e("Read file exception", e.getMessage());
		}
		
	}
	
	private void processOperationHours(NodeList opHourChildNodes){
		for(int count=0;count<opHourChildNodes.getLength();count++){
			// Whitespace text between rows is skipped so it does not become an empty record.
			if(opHourChildNodes.item(count).getNodeType()== Node.ELEMENT_NODE){
				NodeList opHoursCh = opHourChildNodes.item(count).getChildNodes();
				insertOpHours(opHoursCh);
			}
		}
	}
	
	/**
	 * Initialized before the constructor body runs, even though it is declared later, so readFile
	 * can add to it during construction.
	 */
	private ArrayList<OpHours> list = new ArrayList<OpHours>();
	
	 public void closeConnection(InputStream inputStream) {
	        try {
	            if (inputStream != null)
	                inputStream.close();
	        } catch (IOException e) {
	            Log.e("File Exception", "Close file failed");
	        }
	  }
	 
	 private InputStream openConnection(Context _context, String xml) {
	        InputStream inputStream = null;
	        try {
	        	inputStream = _context.getAssets().open(xml);

	        } catch (IOException ioe) {
	            Log.e("Unable to open file:" + xml, ioe.getMessage());
	            inputStream = null;
	        }
	        return inputStream;
	 }
	 
	 private void insertOpHours(NodeList nodeList){
		   OpHours opHours = new OpHours();
		   for(int count=0;count<nodeList.getLength();count++){
			   Node nodeItem = nodeList.item(count);
			   // Children matching no name are ignored; if a name repeats, the last one wins.
			   if(nodeItem.getNodeName().equals("StationCode")){
				   opHours.set_stationCode(nodeItem.getTextContent());
			   }
			   if(nodeItem.getNodeName().equals("Destination")){
				   opHours.set_destination(nodeItem.getTextContent());
			   }
			   if(nodeItem.getNodeName().equals("OpenHour")){
				   opHours.set_openHour(nodeItem.getTextContent());
			   }
			   if(nodeItem.getNodeName().equals("CloseHour")){
				   opHours.set_closeHour(nodeItem.getTextContent());
			   }
			   if(nodeItem.getNodeName().equals("WeekdayStart")){
				   // Empty text leaves the weekday at 0; text that is not a plain integer, such as
				   // one with surrounding whitespace, makes parseInt throw.
				   if(!nodeItem.getTextContent().equals(""))
					   opHours.set_weekdayStart(Integer.parseInt(nodeItem.getTextContent()));
			   }
			   if(nodeItem.getNodeName().equals("WeekdayEnd")){
				   if(!nodeItem.getTextContent().equals(""))
					   opHours.set_weekdayEnd(Integer.parseInt(nodeItem.getTextContent()));
				 
			   }
			   
		   }
		   list.add(opHours);
	 }
	 
	 /**
	  * Returns the list itself, not a copy, so the caller's changes show here.
	  */
	 public ArrayList<OpHours> getResult(){
		 return list;
	 }
}
