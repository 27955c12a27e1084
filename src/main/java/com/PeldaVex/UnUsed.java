/*
 * Static helpers that move XML files between device storage and a server over a plain TCP socket,
 * and that load stock balances from an XML file into the Nomenklatura table. UploadData and
 * DownloadData first connect to the local address and, if that throws, to the internet address,
 * both on port 13002. Each sends a one-line file name request and then streams lines, returning a
 * status string instead of throwing. UpdateStocks parses UKT_<id>.xml from external storage and
 * writes each item's Ostatok inside one transaction.
 */
package com.PeldaVex;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UnUsed {

	public static String UploadData(Integer ID_Pocket, String ServerIPLocal, String ServerIPInternet) {
        Socket socket = null;
        try{
			// Any exception here, such as an unknown host or a refused connection, triggers the
			// second attempt; NoConnection is returned only when both fail.
			InetAddress serverAddr = InetAddress.getByName(ServerIPLocal);
			socket = new Socket(serverAddr, 13002);
        } catch(Exception e){
			try{
				InetAddress serverAddr = InetAddress.getByName(ServerIPInternet);
				socket = new Socket(serverAddr, 13002);
			} catch(Exception e1){
	        	return EscapeSequence.getString(R.string.NoConnection);
			}
        }
        try{
        	// For id 7 the request line is ":Upload_7.xml", sent before the file content.
        	String message = ":Upload_" + ID_Pocket.toString() + ".xml"; 
        	
			try{
			    // Auto-flush pushes the request line out on println, so it reaches the socket
			    // before the content written through outS on the same stream.
			    PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);				
			    
			    out.println(message);
			    
			    BufferedWriter outS = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
	            File file = new File("/mnt/sdcard/Upload_" + ID_Pocket.toString() + ".xml");
	            BufferedReader in = new BufferedReader(new FileReader(file));
	            String str;
	            // readLine strips line terminators, and newLine puts one back after each line.
	            while ((str = in.readLine()) != null) {
	                  outS.write(str);
	                  outS.newLine();
	            }
		        outS.flush();
				outS.close();
				
	        	return "Файл успішно надіслано!!!";            
			}catch(Exception e){		
	        	// Any failure during the transfer, including a missing file, returns
	        	// TransferError. The finally block closes the socket even after the success
	        	// return.
	        	return EscapeSequence.getString(R.string.TransferError);
	        }finally{
	        	socket.close();
	        }
        }catch(Exception e){
        	// Also catches an exception thrown by socket.close in the finally block, which is then
        	// reported as NoConnection.
        	return EscapeSequence.getString(R.string.NoConnection);
        }
	}
	
	public static String DownloadData(Integer ID_Pocket, String ServerIPLocal, String ServerIPInternet, String FilePrefix)  {
		Socket socket = null;
	 	try{
	 		InetAddress serverAddr = InetAddress.getByName(ServerIPLocal);
	 		socket = new Socket(serverAddr, 13002);
	 	} catch(Exception e){
	 		try{
	 			InetAddress serverAddr = InetAddress.getByName(ServerIPInternet);
	 			socket = new Socket(serverAddr, 13002);
	 		} catch(Exception e1){
	 			return EscapeSequence.getString(R.string.NoConnection);
	 		}
	 	}
	 	try{
	 		// The same name serves as the request and the local file name; for example, prefix "P"
	 		// with id 3 gives "P3.xml", saved as /mnt/sdcard/P3.xml.
	 		String message = FilePrefix+ID_Pocket.toString()+".xml"; 
	 	
	 		try{
		        PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
		          
		        out.println(message);
		
		        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	
		        File file = new File("/mnt/sdcard/" + message);
		        if(!file.exists()) file.createNewFile();
	
		        // FileWriter truncates any existing content of the file.
		        BufferedWriter outFile = new BufferedWriter(new FileWriter(file));
	
		        String str;
		
		        // Reads until the server closes the stream. write adds no line break, so received
		        // lines are joined end to end.
		        while ((str = in.readLine()) != null) {
		              outFile.write(str);
		        }
		  
		        outFile.flush();
		        outFile.close();
			}catch(Exception e){
	        	return EscapeSequence.getString(R.string.TransferError);
	        }finally{
	        	socket.close();
	        }
	 	}catch(Exception e){
        	return EscapeSequence.getString(R.string.NoConnection);
	 	}
 	
	 	// Reached only after the transfer and the close in finally completed without exception.
	 	return EscapeSequence.getString(R.string.TransferIsOver);
	}
	
	/**
	 * Its only return is true; failures are reported by a stack trace and a Toast, not by the
	 * result.
	 */
	public static boolean UpdateStocks(EventsData events, Integer ID_Pocket, MyActivity ctx) {
		try {
			// чтение xml-файла
			File file = new File(Environment.getExternalStorageDirectory().getPath()+"/UKT_"+ID_Pocket.toString()+".xml");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// внешние сущности не загружаются, если парсер это поддерживает
			try {
				// A parser that lacks these features throws ParserConfigurationException, which is
				// ignored so parsing continues with defaults.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			// Merges adjacent text nodes so that item(0) of an element's children holds its whole
			// text.
			doc.getDocumentElement().normalize();
		
			SQLiteDatabase dbSQL = events.getWritableDatabase();		        	   
	        // All updates commit together; an exception before setTransactionSuccessful makes
	        // endTransaction roll back, and the outer catch then shows the message.
	        dbSQL.beginTransaction();
	        try {
		
			Toast.makeText(ctx, R.string.ImportStocks, Toast.LENGTH_SHORT).show();
		
	        // Обновление остатков номенклатуры
			NodeList nodeLst = doc.getElementsByTagName("Nomenklatura");
			for (int s = 0; s < nodeLst.getLength(); s++) {
		
		        Node fstNode = nodeLst.item(s);
		    	
		        if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
		
				  Element fstElmnt = (Element) fstNode;
				  NodeList Nm1 = fstElmnt.getElementsByTagName("ID");
				  // A Nomenklatura element without an ID child or with empty ID text throws a
				  // NullPointerException, which aborts and rolls back the whole import.
				  Nm1 = Nm1.item(0).getChildNodes();	          
				  NodeList Nm2 = fstElmnt.getElementsByTagName("Ostatok");
				  Nm2 = Nm2.item(0).getChildNodes();
				  	          
				  ContentValues values = new ContentValues();
				    
				  values.put("Ostatok", Nm2.item(0).getNodeValue());
				  
				  // For <ID>12</ID><Ostatok>5</Ostatok>, this sets Ostatok to "5" where _id =
				  // "12". An ID with no matching row updates nothing, without error.
				  dbSQL.update("Nomenklatura", values, "_id=?", new String[]{Nm1.item(0).getNodeValue()});  
		        }
		    }  

			dbSQL.setTransactionSuccessful();
	        } finally {
			dbSQL.endTransaction();
	        }
		
			// Shown only when the commit path finished without exception.
			Toast.makeText(ctx, "Дані про залишки товарів імпортовані!!!", Toast.LENGTH_SHORT).show();
		} 
		catch (Exception e) {e.printStackTrace();Toast.makeText(ctx, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();}
		
		return true;
	}
}
