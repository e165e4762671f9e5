/*
 * Reads rail frequency rows from an XML asset into RailFrequency objects during construction. The
 * asset is opened and parsed into a DOM, and each element beneath the first document node becomes
 * one RailFrequency built from its named children. The stream is then closed, and the rows are
 * exposed through getResult.
 */
package com.syrotor.rapidkl.util;

import android.content.Context;
import android.util.Log;

import com.syrotor.rapidkl.database.RailFrequency;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReadRailFrequencyXML {
	
	/**
	 * closeConnection runs after readFile returns normally, since readFile catches its own errors;
	 * an asset that cannot be opened yields an empty result.
	 */
	public ReadRailFrequencyXML(Context _context,String xml){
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
			 NodeList frequnecyChildNodes = doc.getChildNodes().item(0).getChildNodes();
			 processRailFrequency(frequnecyChildNodes);
		} catch (Exception e) {
			// Any exception, such as a malformed number, aborts the rest of the pass; rows built
			// so far are kept.
			Log.e("Read file exception", e.getMessage());
		}
		
	}
	
	private void processRailFrequency(NodeList frequnecyChildNodes){
		for(int count=0;count<frequnecyChildNodes.getLength();count++){
			// Only element nodes count as rows, so indentation text between them is passed over.
			if(frequnecyChildNodes.item(count).getNodeType()== Node.ELEMENT_NODE){
				NodeList frequencyCh = frequnecyChildNodes.item(count).getChildNodes();
				insertRailFrequency(frequencyCh);
			}
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so this list exists when the constructor
	 * starts filling it.
	 */
	private ArrayList<RailFrequency> list = new ArrayList<RailFrequency>();
	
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
	 
	 private void insertRailFrequency(NodeList nodeList){
		 RailFrequency rf = new RailFrequency();
		   // Each child is checked against every known name. Unknown names and non-element
		   // children fall through, and a repeated name overwrites the earlier value.
		   for(int count=0;count<nodeList.getLength();count++){
			   Node nodeItem = nodeList.item(count);
			   if(nodeItem.getNodeName().equals("LineCode")){
				   rf.set_lineCode(nodeItem.getTextContent());
			   }
			   
			   if(nodeItem.getNodeName().equals("SubLine")){
				   rf.set_subLine(nodeItem.getTextContent());
			   }
			   
			   if(nodeItem.getNodeName().equals("FrequencyInMin")){
				   // Blank text keeps the int field at 0; otherwise the text must be a plain
				   // integer, so "5" gives 5 while " 5" throws.
				   if(!nodeItem.getTextContent().equals(""))
					   rf.set_frequencyInMin(Integer.parseInt(nodeItem.getTextContent()));
			   }
			   
			   if(nodeItem.getNodeName().equals("TimeStart")){
				   rf.set_timeStart(nodeItem.getTextContent());
			   }
			   
			   if(nodeItem.getNodeName().equals("TimeEnd")){
				   rf.set_timeEnd(nodeItem.getTextContent());
			   }
			   
			   if(nodeItem.getNodeName().equals("WeekdayStart")){
				   if(!nodeItem.getTextContent().equals(""))
					   rf.set_weekdayStart(Integer.parseInt(nodeItem.getTextContent()));
			   }
			   
			   if(nodeItem.getNodeName().equals("WeekdayEnd")){
				   if(!nodeItem.getTextContent().equals(""))
					   rf.set_weekdayEnd(Integer.parseInt(nodeItem.getTextContent()));
			   }
		   }
		   list.add(rf);
	 }
	 
	 /**
	  * Gives the caller the internal list, not a copy.
	  */
	 public ArrayList<RailFrequency> getResult(){
		 return list;
	 }

}
