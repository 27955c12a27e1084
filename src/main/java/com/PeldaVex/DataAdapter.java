/*
 * Imports XML exchange files from external storage into the app's SQLite tables, and creates new
 * local documents in the Schet table. Each of the three import methods opens one transaction and
 * builds an anonymous SAX handler. The handler's startElement opens a fresh ContentValues for a
 * recognised record element, characters appends the text of the current field element through
 * SuggestData, and endElement writes the finished row. An exception thrown inside the parse block
 * ends the transaction without marking it successful and returns false. Settings such as the
 * character set, retention period and order limits are read back from the Const table, which the
 * main import refreshes first. The New* methods number each document from the last Schet _id;
 * NewOrder also checks limits and outlet blocks, then copies priced, discounted sales-template
 * lines.
 */
package com.PeldaVex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds no state of its own: every method is static and reaches the database through the
 * EventsData or Context passed in.
 */
public class DataAdapter {
		
	/**
	 * Full import of the NKT_<ID_Pocket>.xml file. Constants are upserted by a DOM pass first,
	 * then reference tables are refilled by a SAX pass. Returns true only after the transaction
	 * commits; any exception inside the try returns false without committing.
	 */
	static boolean UpdateDataBaseBySAX(EventsData events, Integer ID_Pocket)
	{
	
	    SQLiteDatabase dbSQL = events.getWritableDatabase();

       // Everything written through dbSQL from here until endTransaction either commits together
       // at the end or is discarded on failure.
       dbSQL.beginTransaction();	

	   // Empties the reference tables before the file is opened. Schet, Schet_Nomenklatura,
	   // Messages and Const are not in its list, so rows in those tables survive this step.
	   CleanAllTables(events);
		
		
       // Computed once per import and declared final so the anonymous handler can read it. An
       // outlet whose Info or Info2 text equals this name gets a PlanVisitov row.
       final  String CurrentDay= GetDayOfWeek();
      	 
       
			
       try{
			
			// SAX streams the file, so each record is inserted as soon as its closing tag is seen
			// rather than after the whole document is built in memory.
			SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();

            DefaultHandler handler = new DefaultHandler() {

                // Name of the element whose start tag was seen last. It is reset at every end tag,
                // so text is only collected while a field element is open.
                String bfname = "";
                // Row being assembled for the current record. A new record start tag replaces it,
                // so a record element nested inside another record would discard the outer
                // record's collected fields.
                ContentValues values;
                // _id read back after each DocumentyKontragenta insert. Every later
                // DocumentyKontragenta_Nomenklatura row copies it into SchetID until the next
                // document closes.
                Integer Id_Doc;
                // Target table chosen by the last record start tag; characters() picks its field
                // mappings by this value. It is set back to empty after most inserts.
                String TableName = "";

                public void startElement(String uri, String localName,String qName, 
                            Attributes attributes) throws SAXException {

                	// Parsers that are not namespace-aware report the tag in qName, while others
                	// may leave qName empty and fill localName; the fallback below covers both.
                	bfname = qName;
                	
                	String TableNameXML = qName;
        			if (qName.equals("")) 
        			{
        				bfname = localName;
        				TableNameXML = localName;	
        			}
                	
					// Record tags are matched case-insensitively, so both <prices> and <Prices>
					// start a Prices row. Field tags match none of these checks, which leaves
					// values and TableName untouched while their text is collected.
					if (TableNameXML.equalsIgnoreCase("Project_PriceType")){				
						values = new ContentValues();
						TableName = "Project_PriceType";
					}

					if (TableNameXML.equalsIgnoreCase("Nomenklatura")){				
						values = new ContentValues();
						TableName = "Nomenklatura";
					}

					if (TableNameXML.equalsIgnoreCase("Warehouses")){				
						values = new ContentValues();
						TableName = "Warehouses";
					}

					if (TableNameXML.equalsIgnoreCase("Prices")){				
						values = new ContentValues();
						TableName = "Prices";
					}

					if (TableNameXML.equalsIgnoreCase("TorgTochkiKontragenta")){				
						values = new ContentValues();
						TableName = "TorgTochkiKontragenta";
					}
					
					if (TableNameXML.equalsIgnoreCase("TorgTochkiMoney")){				
						values = new ContentValues();
						TableName = "TorgTochkiMoney";		
					}
					
					if (TableNameXML.equalsIgnoreCase("SalesPriority")){				
						values = new ContentValues();
						TableName = "SalesPriority";		
					}
					
					if (TableNameXML.equalsIgnoreCase("DinamicDiscount")){				
						values = new ContentValues();
						TableName = "DinamicDiscount";		
					}
					
					if (TableNameXML.equalsIgnoreCase("Messages")){				
						values = new ContentValues();
						TableName = "Messages";		
					}
					
					if (TableNameXML.equalsIgnoreCase("Stocks")){				
						values = new ContentValues();
						TableName = "Stocks";		
					}
					
					if (TableNameXML.equalsIgnoreCase("TorgTochkiInfo")){				
						values = new ContentValues();
						TableName = "TorgTochkiInfo";		
					}
					
					if (TableNameXML.equalsIgnoreCase("PhotoType")){				
						values = new ContentValues();
						TableName = "PhotoType";		
					}
					
					if (TableNameXML.equalsIgnoreCase("PaymentFailures")){				
						values = new ContentValues();
						TableName = "PaymentFailures";		
					}
					
					if (TableNameXML.equalsIgnoreCase("SalesPlans")){				
						values = new ContentValues();
						TableName = "SalesPlans";		
					}
					
					if (TableNameXML.equalsIgnoreCase("PlanDelivery")){				
						values = new ContentValues();
						TableName = "PlanDelivery";		
					}
					
					// Imported counterparty documents land in Schet with DocState "2" and DocType
					// "9". DocType 9 is exactly what the delete before the SAX parse and
					// UpdateRNsBySAX remove, so these rows are replaced on every import.
					if (TableNameXML.equalsIgnoreCase("DocumentyKontragenta")){				
						values = new ContentValues();
						values.put("DocState", "2");
						values.put("DocType", "9");
						TableName = "Schet";

					}
					
					// Id_Doc is read at the line item's start tag, so line items must appear after
					// the closing tag of their own document. Before any document has closed,
					// Id_Doc is still null. IsTemporary "True" marks these lines for the matching
					// delete on the next run.
					if (TableNameXML.equalsIgnoreCase("DocumentyKontragenta_Nomenklatura")){				
						values = new ContentValues();
						values.put("SchetID", Id_Doc);
						values.put("Valid", "0");
						values.put("VAT", "20");
						values.put("IsTemporary", "True");
						TableName = "Schet_Nomenklatura";		
					}
					
					
					if (TableNameXML.equalsIgnoreCase("StoreCheckTemplate")){				
						values = new ContentValues();
						TableName = "StoreCheckTemplate";		
					}
					
					if (TableNameXML.equalsIgnoreCase("StoreCheckTemplate_Nomenklatura")){				
						values = new ContentValues();
						TableName = "StoreCheckTemplate_Nomenklatura";		
					}
	 				
					if (TableNameXML.equalsIgnoreCase("QuestionnaireTemplates")){				
						values = new ContentValues();
						TableName = "QuestionnaireTemplates";		
					}
					
					if (TableNameXML.equalsIgnoreCase("QuestionnaireTemplate_Questions")){				
						values = new ContentValues();
						TableName = "QuestionnaireTemplate_Questions";		
					}
					
					if (TableNameXML.equalsIgnoreCase("QuestionnaireTemplate_Answers")){				
						values = new ContentValues();
						TableName = "QuestionnaireTemplate_Answers";		
					}
					if (TableNameXML.equalsIgnoreCase("SalesTemplates")){				
						values = new ContentValues();
						TableName = "SalesTemplates";		
					}
					
					if (TableNameXML.equalsIgnoreCase("RejectionReasons")){
						values = new ContentValues();
						TableName = "RejectionReasons";
	 				
					}
                	
                }

                
                // Writes the finished row when its record element closes. Field elements reach
                // this method too, but they only clear bfname.
                public void endElement(String uri, String localName,
                    String qName) throws SAXException {
                	
                	// Clearing the field name here keeps whitespace between field elements from
                	// being appended to the field that just closed.
                	bfname = "";
                	
                	String TableNameXML = qName;
        			if (qName.equals("")) 
        			{
        			    TableNameXML = localName;	
        			}
                	
					if (TableNameXML.equalsIgnoreCase("Project_PriceType"))
					{
						// insertOrThrow raises SQLException on a constraint failure. Thrown from
						// the handler, it ends saxParser.parse and reaches the outer catch, so the
						// whole import returns false without committing.
						dbSQL.insertOrThrow("Project_PriceType", null, values);
						TableName = "";

					}
					
					if (TableNameXML.equalsIgnoreCase("PlanDelivery"))
					{
						dbSQL.insertOrThrow("PlanDelivery", null, values);
						TableName = "";

					}

                    if (TableNameXML.equalsIgnoreCase("Nomenklatura"))
                    {
                    	// Product rows are the exception: a failing insert is only printed, that
                    	// product is skipped and parsing goes on.
                    	try
                    	{
                    	dbSQL.insertOrThrow("Nomenklatura", null, values);
                    	TableName = "";
                    	}
                    	catch(Exception e){e.printStackTrace();}

                    }
                    if (TableNameXML.equalsIgnoreCase("Prices")){
                    	dbSQL.insertOrThrow("Prices", null, values);
                    	TableName = "";

                    }
					  
					  if (TableNameXML.equalsIgnoreCase("Warehouses")){
						  dbSQL.insertOrThrow("Warehouses", null, values);
						  TableName = "";
					  }
					  
					  if (TableNameXML.equalsIgnoreCase("DinamicDiscount")){
						  // A discount with no price type is stored as "0". NewOrder's discount
						  // query accepts PriceTypeID '0' as matching any price type.
						  if (values.getAsString("PriceTypeID")==null)
						  {
								values.put("PriceTypeID", "0");	  

						  }
						  dbSQL.insertOrThrow("DinamicDiscount", null, values);
						  TableName = "";
					  }

					  
                      if (TableNameXML.equalsIgnoreCase("TorgTochkiKontragenta")){
                    	
                    	try
                    	{
                    	// The outlet row is inserted before the visit checks run, so a failure in
                    	// those checks still leaves the outlet in place.
                    	dbSQL.insertOrThrow("TorgTochkiKontragenta", null, values);
                    	
                     	// When Info is missing, getAsString returns null and equals throws. The
                     	// catch below absorbs it, which also skips the Info2 check for this
                     	// outlet.
                     	if ( values.getAsString("Info").equals(CurrentDay))
                		{
                			ContentValues valuesP = new ContentValues();
                			// The visit plan row points at the outlet's _id, which came from its
                			// TorgTochkaID element, and carries the address as its comment.
                			valuesP.put("TorgTochka", values.getAsString("_id"));
                			valuesP.put("Comentar", values.getAsString("Adress"));
                			dbSQL.insertOrThrow("PlanVisitov", null, valuesP);  
                		}
                	
                		// Info2 is a second visit day. An outlet whose Info and Info2 both name
                		// today gets two PlanVisitov rows.
                		if ( values.getAsString("Info2").equals(CurrentDay))
                		{
                			ContentValues valuesP = new ContentValues();
                			valuesP.put("TorgTochka", values.getAsString("_id"));
                			valuesP.put("Comentar", values.getAsString("Adress"));
                			dbSQL.insertOrThrow("PlanVisitov", null, valuesP);  
                		}
                		
                    	}
                    	catch(Exception e){e.printStackTrace();}

                    	// Runs outside the try, so the table name is cleared even when the outlet
                    	// insert or a visit insert failed.
                    	TableName = "";
                     	
                     	

                      }
                      if (TableNameXML.equalsIgnoreCase("TorgTochkiMoney")){
                    	dbSQL.insertOrThrow("TorgTochkiMoney", null, values);
                    	TableName = "";
                    	
                      }
                      if (TableNameXML.equalsIgnoreCase("SalesPriority")){
                     	 dbSQL.insertOrThrow("SalesPriority", null, values);
                    	 TableName = "";
                    	
                   	
                      }
                     	
                      try {
                    	if (TableNameXML.equalsIgnoreCase("Messages")){
                    		// Messages are not emptied by CleanAllTables, so the GlobalID lookup
                    		// keeps a message that arrives again from being stored twice. A
                    		// message without GlobalID is looked up under the text "null".
                    		Cursor Cursor2 = dbSQL.rawQuery("select * from " + "Messages" + " where " + "GlobalID" + "=?;", new String[] {String.valueOf(values.getAsString("GlobalID"))});
                     		// Only unseen messages are inserted, marked unread. Existing rows,
                     		// including their IsReaded value, are left as they are.
                     		if (Cursor2.getCount()==0)
                     		{
                     			values.put("IsReaded", "false");
                     			dbSQL.insertOrThrow("Messages", null, values);
                     			TableName = "";

                     			
                     		}
                     		Cursor2.close();

                    	}
                      } catch (Exception e) {e.printStackTrace();}
                      



                      if (TableNameXML.equalsIgnoreCase("Stocks")){
                     	 dbSQL.insertOrThrow("Stocks", null, values);
                         TableName = "";
                      }
                      
                      if (TableNameXML.equalsIgnoreCase("TorgTochkiInfo")) 
                      {
                            dbSQL.insertOrThrow("TorgTochkiInfo", null, values);
                            TableName = "";
                      }
                      
                      if (TableNameXML.equalsIgnoreCase("PhotoType")) 
                      {
                            dbSQL.insertOrThrow("PhotoType", null, values);
                            TableName = "";
                      }
                      
                      if (TableNameXML.equalsIgnoreCase("PaymentFailures")) 
                      {
                            dbSQL.insertOrThrow("PaymentFailures", null, values);
                            TableName = "";
                      }
                      
                      if (TableNameXML.equalsIgnoreCase("SalesPlans")) 
                      {
                    	  // From here on plain insert is used. Android's insert returns -1 and
                    	  // logs on failure instead of throwing, so a bad SalesPlans or template
                    	  // row does not abort the import.
                    	  dbSQL.insert("SalesPlans", null, values);
                    	  TableName = "";
                      }
                      
                      
                      if (TableNameXML.equalsIgnoreCase("DocumentyKontragenta")) 
                      {
                      // The counterparty document goes into Schet even though the XML element is
                      // named DocumentyKontragenta.
                      dbSQL.insertOrThrow("Schet", null, values);
     	              TableName = "";

                      
                      // Takes the _id of the last row this unordered query returns, rather than
                      // the rowid returned by the insert. That value then becomes SchetID for the
                      // line items that follow.
                      Cursor CursorM = dbSQL.rawQuery("select _id from " + "Schet" + " ;", null);
             		  CursorM.moveToLast();  
             		  Id_Doc = CursorM.getInt(CursorM.getColumnIndexOrThrow("_id"));
             		  CursorM.close();

                      	 
                      }
                      
                      
                      if (TableNameXML.equalsIgnoreCase("DocumentyKontragenta_Nomenklatura")) 
                      {
                    	  dbSQL.insertOrThrow("Schet_Nomenklatura", null, values);
                    	  TableName = "";
                      }
                      
                      
                      if (TableNameXML.equalsIgnoreCase("StoreCheckTemplate")) 
                      {
                            dbSQL.insert("StoreCheckTemplate", null, values);
                            TableName = "";
                      }
                      
                      if (TableNameXML.equalsIgnoreCase("StoreCheckTemplate_Nomenklatura")) 
                      {
                            dbSQL.insert("StoreCheckTemplate_Nomenklatura", null, values);
                            TableName = "";
                      }
                      

                      if (TableNameXML.equalsIgnoreCase("QuestionnaireTemplates")) 
                      {
                            dbSQL.insert("QuestionnaireTemplates", null, values);
                            TableName = "";
                      }
                      
                      if (TableNameXML.equalsIgnoreCase("QuestionnaireTemplate_Questions")) 
                      {
                            dbSQL.insert("QuestionnaireTemplate_Questions", null, values);
                            TableName = "";
                      }
                      
                      if (TableNameXML.equalsIgnoreCase("QuestionnaireTemplate_Answers")) 
                      {
                            dbSQL.insert("QuestionnaireTemplate_Answers", null, values);
                            TableName = "";
                      }
                      
                      if (TableNameXML.equalsIgnoreCase("SalesTemplates")) 
                      {
                            dbSQL.insert("SalesTemplates", null, values);
                            TableName = "";
                      }
                      if (TableNameXML.equalsIgnoreCase("RejectionReasons")) 
                      {
                            dbSQL.insert("RejectionReasons", null, values);
                            TableName = "";
                      }
                 	
                }

                // Called once per field mapping on every characters() event, but only the mapping
                // whose XML field name matches the open element (case-insensitively) writes
                // anything. It appends rather than overwrites because a parser may deliver one
                // text node in several chunks; for example "Milk " followed by "1L" becomes "Milk
                // 1L".
                void SuggestData(String TableNameData, String FieldNameData, String DBFieldName, String AppendString)
                {
                	
            		if (bfname.equalsIgnoreCase(FieldNameData))
            		{
            			if (values.get(DBFieldName) == null)
                		{
            				values.put(DBFieldName, AppendString);

                		}
                		else
                		{
                			// values.get returns the stored Object; string concatenation turns it
                			// back into text before the next chunk is added.
                			values.put(DBFieldName, values.get(DBFieldName) + AppendString);

                		}
            			
            		}
                	
                }
                
                
                // Dispatches on TableName and offers the chunk to every mapping of that table.
                // Example: inside <Prices>, when bfname is ID_Nomenklatura and the text is "42",
                // only the first Prices mapping fires and NomenklaturaID becomes "42".
                public void characters(char ch[], int start, int length)
                    throws SAXException {
                	
					if (TableName.equals("Project_PriceType"))
					{
						// Each call maps an XML field name to a column: here ID becomes the
						// table's _id, PriceName becomes Name and ID_1C becomes ID1C.
						SuggestData("Project_PriceType", "ID", "_id", new String(ch, start, length));
						SuggestData("Project_PriceType", "PriceName", "Name", new String(ch, start, length));
						SuggestData("Project_PriceType", "ID_1C", "ID1C", new String(ch, start, length));
					}
						
						
						if (TableName.equals("Nomenklatura"))
						{
							SuggestData("Nomenklatura", "ID", "_id", new String(ch, start, length));
							SuggestData("Nomenklatura", "Name", "Name", new String(ch, start, length));
							SuggestData("Nomenklatura", "EtoPapka", "EtoPapka", new String(ch, start, length));
							SuggestData("Nomenklatura", "RoditelID", "RoditelID", new String(ch, start, length));
							SuggestData("Nomenklatura", "Ostatok", "Ostatok", new String(ch, start, length));
							SuggestData("Nomenklatura", "InFocus", "InFocus", new String(ch, start, length));
							SuggestData("Nomenklatura", "Fasovka", "Fasovka", new String(ch, start, length));
							SuggestData("Nomenklatura", "FasovkaFixed", "FasovkaFixed", new String(ch, start, length));
							SuggestData("Nomenklatura", "EdIzm", "EdIzm", new String(ch, start, length));
							SuggestData("Nomenklatura", "ShtrihCod", "ShtrihCod", new String(ch, start, length));
						    SuggestData("Nomenklatura", "FullName", "FullName", new String(ch, start, length));
							SuggestData("Nomenklatura", "Brand", "Brand", new String(ch, start, length));
							SuggestData("Nomenklatura", "PriceGroup", "PriceGroup", new String(ch, start, length));
							SuggestData("Nomenklatura", "OrderByID", "OrderByID", new String(ch, start, length));
							SuggestData("Nomenklatura", "VAT", "VAT", new String(ch, start, length));
							SuggestData("Nomenklatura", "NomType", "NomType", new String(ch, start, length));
							SuggestData("Nomenklatura", "PhotoName", "PhotoName", new String(ch, start, length));
							SuggestData("Nomenklatura", "Manufacturer", "Manufacturer", new String(ch, start, length));
						}
						
							if (TableName.equals("Prices"))
							{
								// Price rows link a product and a price type by the ids sent in
								// ID_Nomenklatura and ID_PriceType.
								SuggestData("Prices", "ID_Nomenklatura", "NomenklaturaID", new String(ch, start, length));
								SuggestData("Prices", "ID_PriceType", "PriceTypeID", new String(ch, start, length));
								SuggestData("Prices", "PriceValue", "PriceValue", new String(ch, start, length));
							}
							
							if (TableName.equals("Stocks"))
							{
								
								SuggestData("Stocks", "NomenklaturaID", "NomenklaturaID", new String(ch, start, length));
								SuggestData("Stocks", "WarehouseID", "WarehouseID", new String(ch, start, length));
							    SuggestData("Stocks", "Stock", "Stock", new String(ch, start, length));
								

							}

							if (TableName.equals("Warehouses"))
							{
								SuggestData("Warehouses", "ID", "_id", new String(ch, start, length));
								SuggestData("Warehouses", "Name", "Name", new String(ch, start, length));
							}

							if (TableName.equals("DinamicDiscount"))
							{
								SuggestData("DinamicDiscount", "PriceTypeID", "PriceTypeID", new String(ch, start, length));
								SuggestData("DinamicDiscount", "TorgTochkaID", "TorgTochkaID", new String(ch, start, length));
								SuggestData("DinamicDiscount", "NomenklaturaID", "NomenklaturaID", new String(ch, start, length));
								SuggestData("DinamicDiscount", "Discount", "Discount", new String(ch, start, length));
								SuggestData("DinamicDiscount", "Priority", "Priority", new String(ch, start, length));
							}

							if (TableName.equals("TorgTochkiKontragenta"))
							{
								// TorgTochkaID becomes the outlet's _id. NewOrder and the other
								// document builders look up outlets by that key through their
								// Id_TT argument.
								SuggestData("TorgTochkiKontragenta", "TorgTochkaID", "_id", new String(ch, start, length));
								SuggestData("TorgTochkiKontragenta", "Adress", "Adress", new String(ch, start, length));
								SuggestData("TorgTochkiKontragenta", "KontragentID", "KontragentID", new String(ch, start, length));
								SuggestData("TorgTochkiKontragenta", "FocusInfoID", "FocusInfoID", new String(ch, start, length));
								SuggestData("TorgTochkiKontragenta", "PriceTypeID", "PriceTypeID", new String(ch, start, length));
								SuggestData("TorgTochkiKontragenta", "Info", "Info", new String(ch, start, length));
						   		SuggestData("TorgTochkiKontragenta", "Info2", "Info2", new String(ch, start, length));
						   		SuggestData("TorgTochkiKontragenta", "AlkoFinish", "AlkoFinish", new String(ch, start, length));
						   		SuggestData("TorgTochkiKontragenta", "TabakFinish", "TabakFinish", new String(ch, start, length));
						   		SuggestData("TorgTochkiKontragenta", "DogovorFinish", "DogovorFinish", new String(ch, start, length));
						   		// The *Final elements are folded into the same columns as the
						   		// *Finish elements. A record that sends both gets the two texts
						   		// concatenated in one column.
						   		SuggestData("TorgTochkiKontragenta", "AlkoFinal", "AlkoFinish", new String(ch, start, length));
						   		SuggestData("TorgTochkiKontragenta", "TabakFinal", "TabakFinish", new String(ch, start, length));
						   		SuggestData("TorgTochkiKontragenta", "DogovorFinal", "DogovorFinish", new String(ch, start, length));
						   		SuggestData("TorgTochkiKontragenta", "Block", "Block", new String(ch, start, length));
						   		SuggestData("TorgTochkiKontragenta", "DebtAttention", "DebtAttention", new String(ch, start, length));
						   		SuggestData("TorgTochkiKontragenta", "PhotoDir", "PhotoDir", new String(ch, start, length));
						   		SuggestData("TorgTochkiKontragenta", "NewClient", "NewClient", new String(ch, start, length));
						   		SuggestData("TorgTochkiKontragenta", "Latitude", "Latitude", new String(ch, start, length));
				   				SuggestData("TorgTochkiKontragenta", "Longitude", "Longitude", new String(ch, start, length));

							}
							
							
							if (TableName.equals("TorgTochkiMoney"))
							{
								SuggestData("TorgTochkiMoney", "TorgTochka_ID", "TorgTochka_ID", new String(ch, start, length));
								SuggestData("TorgTochkiMoney", "DocType", "DocType", new String(ch, start, length));
								SuggestData("TorgTochkiMoney", "DocNumber", "DocNumber", new String(ch, start, length));
								SuggestData("TorgTochkiMoney", "DocDate", "DocDate", new String(ch, start, length));
								SuggestData("TorgTochkiMoney", "DocPayDate", "DocPayDate", new String(ch, start, length));
								SuggestData("TorgTochkiMoney", "Summa", "Summa", new String(ch, start, length));
								SuggestData("TorgTochkiMoney", "Personal", "Personal", new String(ch, start, length));
								SuggestData("TorgTochkiMoney", "DaysLost", "DaysLost", new String(ch, start, length));
								// DocSumma is stored under the column name SummaDoc.
								SuggestData("TorgTochkiMoney", "DocSumma", "SummaDoc", new String(ch, start, length));
							}
							
							
							if (TableName.equals("SalesPriority"))
							{
								SuggestData("SalesPriority", "TorgTochkaID", "TorgTochkaID", new String(ch, start, length));
								SuggestData("SalesPriority", "FocusInfoID", "FocusInfoID", new String(ch, start, length));
								SuggestData("SalesPriority", "NomenklaturaID", "NomenklaturaID", new String(ch, start, length));
								SuggestData("SalesPriority", "FocusInfo", "FocusInfo", new String(ch, start, length));
							}
							
							if (TableName.equals("Messages"))
							{
								SuggestData("Messages", "Message", "Message", new String(ch, start, length));
								SuggestData("Messages", "GlobalID", "GlobalID", new String(ch, start, length));
								SuggestData("Messages", "Author", "Author", new String(ch, start, length));
							}							
							
							if (TableName.equals("TorgTochkiInfo"))
							{
								SuggestData("TorgTochkiInfo", "TorgTochka_ID", "TorgTochka_ID", new String(ch, start, length));
								SuggestData("TorgTochkiInfo", "InfoIndex", "InfoIndex", new String(ch, start, length));
								SuggestData("TorgTochkiInfo", "InfoProperty", "InfoProperty", new String(ch, start, length));
								SuggestData("TorgTochkiInfo", "InfoValue", "InfoValue", new String(ch, start, length));
							}	
							
							
							if (TableName.equals("PhotoType"))
							{
								SuggestData("PhotoType", "PhotoTypeID", "PhotoTypeID", new String(ch, start, length));
								SuggestData("PhotoType", "PhotoTypeName", "PhotoTypeName", new String(ch, start, length));
							}
							
							
							if (TableName.equals("PaymentFailures"))
							{
								
								// Payment failure ids and names land in the generic _id and Name
								// columns.
								SuggestData("PaymentFailures", "PaymentFailureID", "_id", new String(ch, start, length));
								SuggestData("PaymentFailures", "PaymentFailureName", "Name", new String(ch, start, length));

							}
							
							if (TableName.equals("SalesPlans"))
							{

								SuggestData("SalesPlans", "Project", "Project", new String(ch, start, length));
								SuggestData("SalesPlans", "Progress", "Progress", new String(ch, start, length));
								SuggestData("SalesPlans", "SumPlan", "SumPlan", new String(ch, start, length));
								SuggestData("SalesPlans", "SumFact", "SumFact", new String(ch, start, length));
								SuggestData("SalesPlans", "SumForecast", "SumForecast", new String(ch, start, length));
								SuggestData("SalesPlans", "SumForecastPr", "SumForecastPr", new String(ch, start, length));
							}
							
							
							if (TableName.equals("PlanDelivery"))
							{

								SuggestData("PlanDelivery", "TorgTochkaID", "TorgTochkaID", new String(ch, start, length));
								SuggestData("PlanDelivery", "TorgTochkaName", "TorgTochkaName", new String(ch, start, length));
								SuggestData("PlanDelivery", "DataPlan", "DataPlan", new String(ch, start, length));
								SuggestData("PlanDelivery", "Comentar", "Comentar", new String(ch, start, length));
								SuggestData("PlanDelivery", "ListNumber", "ListNumber", new String(ch, start, length));
								SuggestData("PlanDelivery", "DocData", "DocData", new String(ch, start, length));
								SuggestData("PlanDelivery", "DocNumber", "DocNumber", new String(ch, start, length));
							}
							
							
							if (TableName.equals("Schet"))
							{
								SuggestData("Schet", "DocNumber", "DocNumber", new String(ch, start, length));
								SuggestData("Schet", "DocDate", "DocDate", new String(ch, start, length));
								SuggestData("Schet", "DocDateFilter", "DocDateFilter", new String(ch, start, length));
								// The outlet id is written into KontragentID, the same column the
								// New* methods fill with Id_TT.
								SuggestData("Schet", "TorgTochkaID", "KontragentID", new String(ch, start, length));
								SuggestData("Schet", "Summa", "Summa", new String(ch, start, length));
								SuggestData("Schet", "Comment", "Comment", new String(ch, start, length));
							}	
							
							
							
							if (TableName.equals("Schet_Nomenklatura"))
							{
								SuggestData("Schet_Nomenklatura", "NomenklaturaID", "NomenklaturaID", new String(ch, start, length));
								SuggestData("Schet_Nomenklatura", "NomenklaturaName", "NomenklaturaName", new String(ch, start, length));
								SuggestData("Schet_Nomenklatura", "Kolichestvo", "Kolichestvo", new String(ch, start, length));
								SuggestData("Schet_Nomenklatura", "Cena", "Cena", new String(ch, start, length));
								SuggestData("Schet_Nomenklatura", "CenaWithDiscount", "CenaWithDiscount", new String(ch, start, length));
								SuggestData("Schet_Nomenklatura", "Discount", "Discount", new String(ch, start, length));
								SuggestData("Schet_Nomenklatura", "KolichestvoUpr", "KolichestvoUpr", new String(ch, start, length));
								SuggestData("Schet_Nomenklatura", "SummaUpr", "SummaUpr", new String(ch, start, length));
								SuggestData("Schet_Nomenklatura", "Summa", "Summa", new String(ch, start, length));
								SuggestData("Schet_Nomenklatura", "SummaAll", "SummaAll", new String(ch, start, length));
							}
							
							
							if (TableName.equals("StoreCheckTemplate"))
							{
								
								SuggestData("StoreCheckTemplate", "Name", "Name", new String(ch, start, length));
								SuggestData("StoreCheckTemplate", "DocNumber", "DocNumber", new String(ch, start, length));
								SuggestData("StoreCheckTemplate", "DocDate", "DocDate", new String(ch, start, length));

							}
							
							
							if (TableName.equals("StoreCheckTemplate_Nomenklatura"))
							{	
								SuggestData("StoreCheckTemplate_Nomenklatura", "StoreCheckTemplateID", "StoreCheckTemplateID", new String(ch, start, length));
								SuggestData("StoreCheckTemplate_Nomenklatura", "NomenklaturaID", "NomenklaturaID", new String(ch, start, length));
								SuggestData("StoreCheckTemplate_Nomenklatura", "NomenklaturaName", "NomenklaturaName", new String(ch, start, length));

							}
							
							if (TableName.equals("QuestionnaireTemplates"))
							{	
								SuggestData("QuestionnaireTemplates", "Name", "Name", new String(ch, start, length));
								SuggestData("QuestionnaireTemplates", "DocNumber", "DocNumber", new String(ch, start, length));
								SuggestData("QuestionnaireTemplates", "DocDate", "DocDate", new String(ch, start, length));

							}
							
							if (TableName.equals("QuestionnaireTemplate_Questions"))
							{	
								SuggestData("QuestionnaireTemplate_Questions", "QuestionnaireTemplateDocNumber", "QuestionnaireTemplateDocNumber", new String(ch, start, length));
								SuggestData("QuestionnaireTemplate_Questions", "QuestionID", "QuestionID", new String(ch, start, length));
								SuggestData("QuestionnaireTemplate_Questions", "QuestionName", "QuestionName", new String(ch, start, length));
							}
							
							
							if (TableName.equals("QuestionnaireTemplate_Answers"))
							{	
								SuggestData("QuestionnaireTemplate_Answers", "QuestionID", "QuestionID", new String(ch, start, length));
								SuggestData("QuestionnaireTemplate_Answers", "AnswerID", "AnswerID", new String(ch, start, length));
								SuggestData("QuestionnaireTemplate_Answers", "AnswerName", "AnswerName", new String(ch, start, length));
							}
							
							if (TableName.equals("SalesTemplates"))
							{
								SuggestData("SalesTemplates", "DocNumber", "DocNumber", new String(ch, start, length));
								SuggestData("SalesTemplates", "DocDate", "DocDate", new String(ch, start, length));
								SuggestData("SalesTemplates", "TorgTochkaID", "TorgTochkaID", new String(ch, start, length));
								SuggestData("SalesTemplates", "NomenklaturaID", "NomenklaturaID", new String(ch, start, length));
								SuggestData("SalesTemplates", "Quantity", "Quantity", new String(ch, start, length));
							}

							if (TableName.equals("RejectionReasons"))
							{
								SuggestData("RejectionReasons", "RejectionReasonsID", "RejectionReasonsID", new String(ch, start, length));
								SuggestData("RejectionReasons", "RejectionReasonsName", "RejectionReasonsName", new String(ch, start, length));
							}
                	
                }
            };

			// DOM pre-pass over the same file, used only for <Const> settings. Its failures are
			// printed and do not stop the SAX import below.
			try {
				// The exchange file lives in the root of external storage and is named after
				// ID_Pocket; for example, 7 gives NKT_7.xml.
				File file = new File(Environment.getExternalStorageDirectory().getPath() + "/NKT_" + ID_Pocket.toString() + ".xml");
				
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				
				DocumentBuilder db = dbf.newDocumentBuilder();
				
				
				Document doc = db.parse(file);
				
				// normalize merges adjacent text nodes, so item(0) of an element's children holds
				// the whole value.
				doc.getDocumentElement().normalize();
				
				SQLiteDatabase dbSQL_C = events.getWritableDatabase();
				
				NodeList nodeLst = doc.getElementsByTagName("Const");
				
				for (int i = 0; i<nodeLst.getLength(); i++)
				{
					Node fstNode = nodeLst.item(i);
					if (fstNode.getNodeType() == Node.ELEMENT_NODE)
					{
						Element fstElmnt = (Element) fstNode;
						
						// Each Const needs both an ID and a Value child with text. If one is
						// missing, item(0) is null and the exception ends this loop, leaving the
						// remaining constants unwritten.
						NodeList idNodes = fstElmnt.getElementsByTagName("ID").item(0).getChildNodes();
						
						NodeList valueNodes = fstElmnt.getElementsByTagName("Value").item(0).getChildNodes();
						
						
						ContentValues values = new ContentValues();
						
		                values.put("Value", valueNodes.item(0).getNodeValue());
		                // Upsert: update the row with this _id and, only when no row changed,
		                // insert it. An existing CodePageType is overwritten in place; a new name
		                // is added as a row.
		                if (dbSQL_C
		                    .update("Const", values, "_id=?", new String[] {idNodes.item(0).getNodeValue()})==0)
		                {
		                	values.put("_id", idNodes.item(0).getNodeValue());
		                	dbSQL_C.insert("Const", null, values);
		                }
		                
		                							
					}
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			
            // The file is opened a second time as a byte stream for SAX, since the DOM pass
            // already consumed its own read.
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/NKT_" + ID_Pocket.toString() + ".xml");

            InputStream inputStream = new FileInputStream(file);



            String CodePageType;

            // Read after the pre-pass, so a CodePageType constant carried in this same file
            // already governs how its own body is decoded. Without the row, UTF-8 is used.
            Cursor Cursor1 = dbSQL.rawQuery("select * from " + "Const" + " where " + "_id" + "='CodePageType';", null);

            if (Cursor1.getCount()==0)
            {
            	CodePageType = "UTF-8";
            }
            else
            {
					Cursor1.moveToFirst();	
					CodePageType = Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
            }
    		
			
            Cursor1.close();

            // Imported documents and their temporary lines from the previous exchange are removed
            // right before the new ones are parsed. Locally created documents, which use other
            // DocType values, stay.
            dbSQL.delete("Schet", "DocType=?", new String[] {"9"});
			dbSQL.delete("Schet_Nomenklatura", "IsTemporary=?", new String[] {"True"});
			
			
            // The Reader decodes with the configured charset. An unknown charset name throws here
            // and ends the import with false.
            Reader reader = new InputStreamReader(inputStream, CodePageType);
            InputSource is = new InputSource(reader);
            is.setEncoding(CodePageType);
            saxParser.parse(is, handler);

			
			
       }
       
       catch (Exception e) {e.printStackTrace(); dbSQL.endTransaction(); return false;}
       
       
		
		// Commit happens only when the whole try block finished without an exception.
		dbSQL.setTransactionSuccessful();
   	   dbSQL.endTransaction();
   	   
   	   return true;
        		
	}
	
	
	/**
	 * Deletes every row from each listed reference table and always returns true. It also empties
	 * PositionGPS, NewOrderPointsGPS and SalesHistory, which the import handler does not refill.
	 */
	private static boolean CleanAllTables(EventsData events) {

        SQLiteDatabase dbSQL = events.getWritableDatabase();
        
        	dbSQL.delete("Project_PriceType", null, null);
        	dbSQL.delete("Nomenklatura", null, null);
        	dbSQL.delete("Prices", null, null);	
        	dbSQL.delete("PlanVisitov", null, null);
        	dbSQL.delete("PlanDelivery", null, null);
        	dbSQL.delete("TorgTochkiKontragenta", null, null);
        	dbSQL.delete("TorgTochkiMoney", null, null);
        	dbSQL.delete("SalesPriority", null, null);
           	dbSQL.delete("DinamicDiscount", null, null);
 	       	dbSQL.delete("PositionGPS", null, null);
 	       	dbSQL.delete("NewOrderPointsGPS", null, null);
 	       	dbSQL.delete("SalesHistory", null, null);
 	       	dbSQL.delete("Warehouses", null, null);
 	       	dbSQL.delete("Stocks", null, null);
 	       	dbSQL.delete("TorgTochkiInfo", null, null);
 	       	dbSQL.delete("PhotoType", null, null);
 	       	dbSQL.delete("PaymentFailures", null, null);
 	       	dbSQL.delete("SalesPlans", null, null);
 	      	dbSQL.delete("StoreCheckTemplate", null, null);
 	      	dbSQL.delete("StoreCheckTemplate_Nomenklatura", null, null);
 	      	dbSQL.delete("QuestionnaireTemplates", null, null); 	       
 	      	dbSQL.delete("QuestionnaireTemplate_Questions", null, null);
 	      	dbSQL.delete("QuestionnaireTemplate_Answers", null, null);
 	      	dbSQL.delete("SalesTemplates", null, null);
 	      	dbSQL.delete("RejectionReasons", null, null);
        	    
  		   return true;
		
	}

	
	
	
	/**
	 * Marks local documents listed in TKT_<ID_Pocket>.xml: each <Ticket>'s ID child is matched
	 * against Schet._id and that document gets DocState 2. Errors are printed, and the method
	 * returns true in every case.
	 */
	static boolean UpdateTickets (EventsData events, Integer ID_Pocket)
	{
		
		   try{
				File file = new File(Environment.getExternalStorageDirectory().getPath() + "/TKT_" + ID_Pocket.toString() + ".xml");
				
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				
				DocumentBuilder db = dbf.newDocumentBuilder();
				
				
				Document doc = db.parse(file);
				
				doc.getDocumentElement().normalize();

				
				SQLiteDatabase dbSQL = events.getWritableDatabase();

				NodeList nodeLst = doc.getElementsByTagName("Ticket");
				
				for (int i = 0; i<nodeLst.getLength(); i++)
				{
					Node fstNode = nodeLst.item(i);
					if (fstNode.getNodeType() == Node.ELEMENT_NODE)
					{
						Element fstElmnt = (Element) fstNode;
						
						NodeList Nm1 = fstElmnt.getElementsByTagName("ID").item(0).getChildNodes();
						
						ContentValues values = new ContentValues();
						
		                values.put("DocState", 2);
		                // An ID that matches no Schet row updates nothing and is passed over
		                // silently.
		                dbSQL.update("Schet", values, "_id=?", new String[] {Nm1.item(0).getNodeValue()});
		                									
					}
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}


		
		return true;
		
	}
	
	
	/**
	 * Moves every Schet document still in DocState 0 to DocState 3 in one update. Failures are
	 * only printed.
	 */
	static void MatchDocss(EventsData events)
	{
		
		try{
			
			SQLiteDatabase dbSQL = events.getWritableDatabase();
			
			ContentValues values = new ContentValues();
        	values.put("DocState", 3);
            dbSQL.update("Schet", values, "DocState=?", new String[] {"0"});
			
		}
		
		catch (Exception e) {e.printStackTrace();}
		
	}
	
	
	
	/**
	 * Partial refresh from UKT_<ID_Pocket>.xml: it replaces Stocks and SalesPlans, updates only
	 * product stock levels, and adds unseen messages. All of this happens in one transaction that
	 * is discarded on any exception inside the try.
	 */
	public static boolean UpdateStocksBySAX(EventsData events, Integer ID_Pocket)
	{
		
		  
		final SQLiteDatabase dbSQL = events.getWritableDatabase();

       dbSQL.beginTransaction();
       
       // These deletes run inside the transaction, so a failed parse below leaves the previous
       // Stocks and SalesPlans rows in place.
       dbSQL.delete("Stocks", null, null);
       dbSQL.delete("SalesPlans", null, null);
       
       
       try{
    	 
			         
			SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();

            DefaultHandler handler = new DefaultHandler() {

                String bfname = "";
                ContentValues values;
                String TableName = "";

                public void startElement(String uri, String localName,String qName, 
                            Attributes attributes) throws SAXException {

                	bfname = qName;
                	
                	String TableNameXML = qName;
        			if (qName.equals("")) 
        			{
        				bfname = localName;
        				TableNameXML = localName;	
        			}
                	
                	
                	// Only four record kinds are recognised here. Any other element in the file is
                	// ignored apart from its text going nowhere.
                	if (TableNameXML.equalsIgnoreCase("Nomenklatura"))
                	{				
						values = new ContentValues();
						TableName = "Nomenklatura";
					}
                	
                	if (TableNameXML.equalsIgnoreCase("Messages"))
                	{				
						values = new ContentValues();
						TableName = "Messages";
					}
 					if (TableNameXML.equalsIgnoreCase("Stocks"))
 					{				
						values = new ContentValues();
						TableName = "Stocks";		
					}
 					
 					
 					if (TableNameXML.equalsIgnoreCase("SalesPlans"))
 					{				
						values = new ContentValues();
						TableName = "SalesPlans";		
					}
                 	
                }
 
                
                public void endElement(String uri, String localName,
                    String qName) throws SAXException {
                	
                	bfname = "";
                	
                	String TableNameXML = qName;
        			if (qName.equals("")) 
        			{
        			    TableNameXML = localName;	
        			}
                	
                	
                	// Products are not inserted; only Ostatok of an existing row with this _id
                	// changes, and an unknown _id changes nothing. Both ID and Ostatok must be
                	// present, because a missing one makes toString throw, which ends the parse
                	// and cancels the whole update.
                	if (TableNameXML.equalsIgnoreCase("Nomenklatura"))
                	{
                		
                		ContentValues valuesI = new ContentValues();
                		valuesI.put("Ostatok", values.get("Ostatok").toString());
                		dbSQL.update("Nomenklatura", valuesI, "_id=?", new String[] {values.get("_id").toString()});	
                		TableName = "";

                	}
                	
                	if (TableNameXML.equalsIgnoreCase("SalesPlans"))
                	{
     					dbSQL.insert("SalesPlans", null, values);
                    	TableName = "";
                    	
     				}
                	
                	if (TableNameXML.equalsIgnoreCase("Stocks"))
                	{
     					// A stock row that violates a constraint throws, which discards this whole
     					// update including the earlier deletes.
     					dbSQL.insertOrThrow("Stocks", null, values);
                    	TableName = "";
                    	
     				}
                	
 				
                	
                	// Same GlobalID check as the full import, but without a local catch, so a
                	// failure here ends the parse and returns false.
                	if (TableNameXML.equalsIgnoreCase("Messages"))
                	{
                		Cursor Cursor2 = dbSQL.rawQuery("select * from " + "Messages" + " where " + "GlobalID" + "=?;", new String[] {String.valueOf(values.getAsString("GlobalID"))});
                 		if (Cursor2.getCount()==0)
                 		{
                 			values.put("IsReaded", "false");
                 			dbSQL.insertOrThrow("Messages", null, values);
                 			TableName = "";

                 			
                 		}
                 		
                 		Cursor2.close();
                	}	
                 	
                }
 
                
                // Appends text chunks for the open field element exactly as the full import's
                // SuggestData does.
                public void SuggestData(String TableNameData, String FieldNameData, String DBFieldName, String AppendString)
                {
                	
            		if (bfname.equalsIgnoreCase(FieldNameData))
            		{
            			if (values.get(DBFieldName) == null)
                		{
            				values.put(DBFieldName, AppendString);

                		}
                		else
                		{
                			values.put(DBFieldName, values.get(DBFieldName) + AppendString);

                		}
            			
            		}
                	
                }
                
                
                public void characters(char ch[], int start, int length)
                    throws SAXException {
                	
                	
                	if (TableName.equals("Nomenklatura"))
					{
						// Only the product id and stock level are collected, matching the narrow
						// update done in endElement.
						SuggestData("Nomenklatura", "ID", "_id", new String(ch, start, length));
						SuggestData("Nomenklatura", "Ostatok", "Ostatok", new String(ch, start, length));
					}
					
					
					if (TableName.equals("Messages"))
					{
						SuggestData("Messages", "Message", "Message", new String(ch, start, length));
						SuggestData("Messages", "GlobalID", "GlobalID", new String(ch, start, length));
						SuggestData("Messages", "Author", "Author", new String(ch, start, length));
					}
						
						
						if (TableName.equals("Stocks"))
						{
							
							SuggestData("Stocks", "NomenklaturaID", "NomenklaturaID", new String(ch, start, length));
							SuggestData("Stocks", "WarehouseID", "WarehouseID", new String(ch, start, length));
						    SuggestData("Stocks", "Stock", "Stock", new String(ch, start, length));
							

						}
						
						if (TableName.equals("SalesPlans"))
						{
							
							SuggestData("SalesPlans", "Project", "Project", new String(ch, start, length));
							SuggestData("SalesPlans", "Progress", "Progress", new String(ch, start, length));
							SuggestData("SalesPlans", "SumPlan", "SumPlan", new String(ch, start, length));
							SuggestData("SalesPlans", "SumFact", "SumFact", new String(ch, start, length));
							SuggestData("SalesPlans", "SumForecast", "SumForecast", new String(ch, start, length));
							SuggestData("SalesPlans", "SumForecastPr", "SumForecastPr", new String(ch, start, length));
							

						}
                	
                }
            };


            
            
            // The character set comes from the Const table as last written by a full import,
            // falling back to UTF-8.
            Cursor Cursor1 = dbSQL.rawQuery("select * from " + "Const" + " where " + "_id" + "='CodePageType';", null);
             
            String CodePageType;
            
            if (Cursor1.getCount()==0)
            {
            	CodePageType = "UTF-8";
            }
            else
            {
					Cursor1.moveToFirst();	
					CodePageType = Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
            }
            
            Cursor1.close();
            
            
            // A missing UKT file throws FileNotFoundException, so the method returns false and the
            // deletes above are not committed.
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/UKT_" + ID_Pocket.toString() + ".xml");

            InputStream inputStream = new FileInputStream(file);
            
            Reader reader = new InputStreamReader(inputStream, CodePageType);
            InputSource is = new InputSource(reader);
            is.setEncoding(CodePageType);
            saxParser.parse(is, handler);
			
     
            
       }
       
        catch (Exception e) {e.printStackTrace(); dbSQL.endTransaction(); return false;}
       
		
		dbSQL.setTransactionSuccessful();
   	   dbSQL.endTransaction();
        		
		
		return true;
    }
	
	/**
	 * Reloads imported counterparty documents from RKT_<ID_Pocket>.xml. Before parsing, it deletes
	 * up to 3000 documents of any type dated older than the retention period, together with their
	 * lines.
	 */
	public static boolean UpdateRNsBySAX (final EventsData events, Integer ID_Pocket)
	{
		


	   final SQLiteDatabase dbSQL = events.getWritableDatabase();

       dbSQL.beginTransaction();
       
      
       // Clears the previous imported documents and their temporary lines first, so the file's set
       // fully replaces them.
       dbSQL.delete("Schet", "DocType=?", new String[] {"9"});
       dbSQL.delete("Schet_Nomenklatura", "IsTemporary=?", new String[] {"True"});

       
       // Retention in days; a KeepDocs constant overrides the default of 60.
       Integer KeepDocs = 60;
       
       
       Cursor CursorConst = dbSQL.rawQuery("select * from " + "Const" + " where " + "_id" + "='KeepDocs';", null);
       
       if (CursorConst.getCount()>0)
       {
       		CursorConst.moveToFirst();
     		KeepDocs = CursorConst.getInt(CursorConst.getColumnIndexOrThrow("Value"));
       }
       
       
       Date Step1 = Calendar.getInstance().getTime();

       // The 1000L factor makes the product long; 60 days is 60*1000*3600*24 = 5,184,000,000 ms,
       // which would overflow an int.
       Date dateBefore = new Date(Step1.getTime() - KeepDocs * 1000L * 3600L * 24L);
       
       String textAD = new SimpleDateFormat("yyyy-MM-dd").format(dateBefore.getTime());
   	
   	   // Keeps characters 0-3, 5-6 and 8-9 of yyyy-MM-dd, giving an eight-digit yyyyMMdd string.
   	   textAD=textAD.substring(0, 4) + textAD.substring(5, 7) + textAD.substring(8, 10);
   		
   	   // The query rebuilds the same yyyyMMdd form from DocDate with substr. Comparing the
   	   // fixed-width digit strings as text then orders them like dates, so "between" selects
   	   // documents from the fixed lower bound up to the cutoff day inclusive.
   	   Cursor CursorSelected = dbSQL.rawQuery("select * from " + "Schet" + " where " + "substr(Schet.DocDate, 1, 4)||substr(Schet.DocDate, 6, 2)||substr(Schet.DocDate, 9, 2)" + " between '20000101' and '" + textAD + "';", null);
 		 
  		// Caps the purge per call: counter reaches 3001 before the break, so at most 3000
  		// documents are deleted. Any remaining old documents are left for the next run.
  		Integer counter = 0;
  		
  		while (CursorSelected.moveToNext())
  		{
  			counter = counter + 1;
  			
  			if (counter>3000)
 			{
  				break;	
 			}
  			
  			// Removes the document and all lines whose SchetID points at it.
  			dbSQL.delete("Schet", "_id=?", new String[] {CursorSelected.getString(CursorSelected.getColumnIndexOrThrow("_id"))});
        	dbSQL.delete("Schet_Nomenklatura", "SchetID=?", new String[] {CursorSelected.getString(CursorSelected.getColumnIndexOrThrow("_id"))});
         
  		}
  		

  		
       try{
    	 
	         
			SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();

            DefaultHandler handler = new DefaultHandler() {

                String bfname = "";
                ContentValues values;
                Integer Id_Doc;
                String TableName = "";

                public void startElement(String uri, String localName,String qName, 
                            Attributes attributes) throws SAXException {

                	bfname = qName;
                	
                	String TableNameXML = qName;
        			if (qName.equals("")) 
        			{
        				bfname = localName;
        				TableNameXML = localName;	
        			}
                	
                	

					// Only documents and their line items are recognised. Their defaults match the
					// full import, so both imports produce rows the same cleanup can find.
					if (TableNameXML.equalsIgnoreCase("DocumentyKontragenta")){				
						values = new ContentValues();
						 
						values.put("DocState", "2");
						values.put("DocType", "9");
						TableName = "Schet";

					}
					
					if (TableNameXML.equalsIgnoreCase("DocumentyKontragenta_Nomenklatura")){				
						values = new ContentValues();
						// As in the full import, the lines must follow their document's closing
						// tag so Id_Doc already holds that document's _id.
						values.put("SchetID", Id_Doc);
						values.put("Valid", "0");
						values.put("VAT", "20");
						values.put("IsTemporary", "True");
						TableName = "Schet_Nomenklatura";		
					}
                 	
                }

                
                public void endElement(String uri, String localName,
                    String qName) throws SAXException {
                	
                	bfname = "";
                	
                	String TableNameXML = qName;
        			if (qName.equals("")) 
        			{
        			    TableNameXML = localName;	
        			}
					
                      if (TableNameXML.equalsIgnoreCase("DocumentyKontragenta")){
                    	 
                      dbSQL.insertOrThrow("Schet", null, values);
     	              TableName = "";

                      
                      // Reads the _id of the last row returned by the unordered query; that value
                      // links the following lines to this document.
                      Cursor CursorM = dbSQL.rawQuery("select _id from " + "Schet" + " ;", null);
             		  CursorM.moveToLast();  
             		  Id_Doc = CursorM.getInt(CursorM.getColumnIndexOrThrow("_id"));
             		  CursorM.close();

                      	 
                      }
                      
                      
                      if (TableNameXML.equalsIgnoreCase("DocumentyKontragenta_Nomenklatura")) 
                      {
                    	  dbSQL.insertOrThrow("Schet_Nomenklatura", null, values);
                    	  TableName = "";
                      }
                	
                }

                
                 
                public void SuggestData(String TableNameData, String FieldNameData, String DBFieldName, String AppendString)
                {
                	
            		if (bfname.equalsIgnoreCase(FieldNameData))
            		{
            			if (values.get(DBFieldName) == null)
                		{
            				values.put(DBFieldName, AppendString);

                		}
                		else
                		{
                			values.put(DBFieldName, values.get(DBFieldName) + AppendString);

                		}
            			
            		}
                	
                }
                
                
                public void characters(char ch[], int start, int length)
                    throws SAXException {
                	
                	
					if (TableName.equals("Schet"))
					{
						SuggestData("Schet", "DocNumber", "DocNumber", new String(ch, start, length));
						SuggestData("Schet", "DocDate", "DocDate", new String(ch, start, length));
						SuggestData("Schet", "DocDateFilter", "DocDateFilter", new String(ch, start, length));
						SuggestData("Schet", "TorgTochkaID", "KontragentID", new String(ch, start, length));
						SuggestData("Schet", "Summa", "Summa", new String(ch, start, length));
						SuggestData("Schet", "Comment", "Comment", new String(ch, start, length));						
					}
					
					
					if (TableName.equals("Schet_Nomenklatura"))
					{
						SuggestData("Schet_Nomenklatura", "NomenklaturaID", "NomenklaturaID", new String(ch, start, length));
						SuggestData("Schet_Nomenklatura", "NomenklaturaName", "NomenklaturaName", new String(ch, start, length));
						SuggestData("Schet_Nomenklatura", "Kolichestvo", "Kolichestvo", new String(ch, start, length));
						SuggestData("Schet_Nomenklatura", "Cena", "Cena", new String(ch, start, length));
						SuggestData("Schet_Nomenklatura", "CenaWithDiscount", "CenaWithDiscount", new String(ch, start, length));
						SuggestData("Schet_Nomenklatura", "Discount", "Discount", new String(ch, start, length));
						SuggestData("Schet_Nomenklatura", "KolichestvoUpr", "KolichestvoUpr", new String(ch, start, length));
						SuggestData("Schet_Nomenklatura", "SummaUpr", "SummaUpr", new String(ch, start, length));
						SuggestData("Schet_Nomenklatura", "Summa", "Summa", new String(ch, start, length));
						// SummaAll is filled from the Summa element, so both columns receive the
						// same text here.
						SuggestData("Schet_Nomenklatura", "Summa", "SummaAll", new String(ch, start, length));
					}
                	
                }
            };


            
            
            Cursor Cursor1 = dbSQL.rawQuery("select * from " + "Const" + " where " + "_id" + "='CodePageType';", null);
             
            String CodePageType;
            
            if (Cursor1.getCount()==0)
            {
            	CodePageType = "UTF-8";
            }
            else
            {
					Cursor1.moveToFirst();	
					CodePageType = Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
            }
            Cursor1.close();
                        

            // A missing RKT file throws and returns false, and the deletes and purge above are not
            // committed.
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/RKT_" + ID_Pocket.toString() + ".xml");

            InputStream inputStream = new FileInputStream(file);
            
            Reader reader = new InputStreamReader(inputStream, CodePageType);
            InputSource is = new InputSource(reader);
            is.setEncoding(CodePageType);
            saxParser.parse(is, handler);
			
     
            
       }
       
        catch (Exception e) {e.printStackTrace(); dbSQL.endTransaction(); return false;}
       
		
		dbSQL.setTransactionSuccessful();
   	   dbSQL.endTransaction();
        		
		
		
		return true;
	}
	
	
	/**
	 * Creates a new order for outlet Id_TT and returns a status code. 0 means a count limit was
	 * reached and no order was made. 1 means the order was created. 5-8 mean an alcohol, tobacco
	 * or contract date has passed or the outlet is blocked, and no order was made. 11-18 are those
	 * same outcomes plus 10, when AlloveBlocked is "true" and the order was created anyway.
	 */
	static int NewOrder (EventsData events, String Id_TT, boolean WithoutControl)
    {
		int FunctionResult = 1;
		
    	
    	SQLiteDatabase dbSQL = events.getWritableDatabase();
   
    	    	
    	// With WithoutControl true, both count limits are skipped entirely.
    	if (!WithoutControl)
    	{
    	
	    	Cursor CursorSettings = dbSQL.rawQuery("select * from " + "Const" + " where " + "_id" + "='MaxCount';", null);         
	         
	        int MaxCount = 0;
	         
	        if (CursorSettings.getCount()>0)
	        {
	         		CursorSettings.moveToFirst();	
	         		// A missing MaxCount row or a value of 0 disables this limit.
	         		MaxCount = CursorSettings.getInt(CursorSettings.getColumnIndexOrThrow("Value"));
	        }
	        
	         
	        if (MaxCount>0)
	        {
	         			
	         // Counts distinct DocState 0 orders that have at least one line with a positive Summa
	         // or SummaUpr. With MaxCount 5 and five such orders, the method returns 0 without
	         // creating anything.
	         Cursor Cursor2 = dbSQL.rawQuery("select Schet._id,  Schet.DocNumber,       Schet.DocDate,       Schet.DocType,       Schet.KontragentID,       Schet.PriceTypeID,       Schet.DocTime,       Schet.Comment,   Schet.PayNow,       Schet.ArrivalDate from Schet LEFT JOIN Schet_Nomenklatura ON (Schet_Nomenklatura.SchetID = Schet._id) where (Schet.DocState = 0)  AND ((Schet_Nomenklatura.Summa > 0) OR (Schet_Nomenklatura.SummaUpr > 0)) GROUP BY Schet._id,  Schet.DocNumber,       Schet.DocDate,       Schet.DocType,       Schet.KontragentID,       Schet.PriceTypeID,       Schet.DocTime,       Schet.Comment, Schet.PayNow,       Schet.ArrivalDate;", null);
	             if (Cursor2.getCount()>=MaxCount)
	         	 {
	         		return 0;	
	         	 }
	             Cursor2.close();
	             
	        }
	         
	        
	        
	        Cursor CursorSettings1 = dbSQL.rawQuery("select * from " + "Const" + " where " + "_id" + "='MaxCountUnUsed';", null);
	        
	        int MaxCount1 = 0;
	         
	        if (CursorSettings1.getCount()>0)
	        {
	         		CursorSettings1.moveToFirst();	
	         		MaxCount1 = CursorSettings1.getInt(CursorSettings1.getColumnIndexOrThrow("Value"));
	        }
	        	         	         
	        if (MaxCount1>0)
	        {
	         			
		         // Same count for DocState 1 orders, checked against MaxCountUnUsed; 0 or a
		         // missing row disables it.
		         Cursor Cursor2 = dbSQL.rawQuery("select Schet._id,  Schet.DocNumber,       Schet.DocDate,       Schet.DocType,       Schet.KontragentID,       Schet.PriceTypeID,       Schet.DocTime,       Schet.Comment,   Schet.PayNow,       Schet.ArrivalDate from Schet LEFT JOIN Schet_Nomenklatura ON           (Schet_Nomenklatura.SchetID = Schet._id) where (Schet.DocState = 1)  AND          ((Schet_Nomenklatura.Summa > 0) OR (Schet_Nomenklatura.SummaUpr > 0)) GROUP BY            Schet._id,  Schet.DocNumber,       Schet.DocDate,       Schet.DocType,       Schet.KontragentID,       Schet.PriceTypeID,       Schet.DocTime,       Schet.Comment,   Schet.PayNow,       Schet.ArrivalDate;", null);
		         if (Cursor2.getCount()>=MaxCount1)
		         {
		         	return 0;	
		         }
		         Cursor2.close();
	         
	        }
	        
	        
	        CursorSettings1.close();
      
    	
    	}

      

      // Id_TT must name an existing outlet. With no row, moveToFirst leaves no current row and the
      // getString calls below throw out of the method.
      Cursor Cursor3 = dbSQL.rawQuery("select * from " + "TorgTochkiKontragenta" + " where " + "_id" + " = '" + Id_TT + "';", null);
     		   
        
      Cursor3.moveToFirst();
     			
      String AlkoFinish = Cursor3.getString(Cursor3.getColumnIndexOrThrow("AlkoFinish"));
      
      if (AlkoFinish!=null)
      {
         			
          if (!AlkoFinish.equals(""))
          {
	         // dd.MM.yy parses to midnight of that day, so on the finish day itself the date is
	         // already before now and counts as passed. Two-digit years are placed by
	         // SimpleDateFormat's own century rule. Unparseable text is printed and ignored.
	         DateFormat formatter = new SimpleDateFormat("dd.MM.yy");
	         try{
	         Date date = formatter.parse(AlkoFinish);
	         if (date.before(Calendar.getInstance().getTime()))
	         {
	         	FunctionResult = 5;

	         }
	         }catch(ParseException e){e.printStackTrace();}
          }
      }
      
     			 
      
      String TabakFinish = Cursor3.getString(Cursor3.getColumnIndexOrThrow("TabakFinish"));
     		    
      
      if (TabakFinish!=null)
      {
      		
          if (!TabakFinish.equals(""))
          {
	         Calendar c = Calendar.getInstance();
	         
	
	         DateFormat formatter = new SimpleDateFormat("dd.MM.yy");
	         try{
	         Date date = formatter.parse(TabakFinish);
	         if (date.before(c.getTime()))
	         {
	         	// The checks run in fixed order and each overwrites the code. An outlet with both
	         	// an expired alcohol date and an expired tobacco date reports 6.
	         	FunctionResult = 6;
	
	         }
	         }catch(ParseException e){e.printStackTrace();}
	         
          }
      }
      

      
      
      String DogovorFinish = Cursor3.getString(Cursor3.getColumnIndexOrThrow("DogovorFinish"));
     		 
      if (DogovorFinish!=null)
      {
     		
          if (!DogovorFinish.equals(""))
          {
	         Calendar c = Calendar.getInstance();
	         
	
	         DateFormat formatter = new SimpleDateFormat("dd.MM.yy");
	         try{
	         Date date = formatter.parse(DogovorFinish);
	         if (date.before(c.getTime()))
	         {
	         	// An expired contract date overrides the alcohol and tobacco codes with 7.
	         	FunctionResult = 7;
	
	         }
	         }catch(ParseException e){e.printStackTrace();}
	
          }
      } 
     			 
      String Block = Cursor3.getString(Cursor3.getColumnIndexOrThrow("Block"));
      
      if (Block!=null)
      {
         			
          // Any of the three listed block values sets code 8, which overrides all date codes.
          if ((Block.equals("Да")) || (Block.equals("True")) || (Block.equals("Так")))
          {
          		FunctionResult = 8;
          	 
          }
          
      }
      
      
      // Only an AlloveBlocked value of exactly "true" lets a blocked outlet through. A missing row
      // or any other value returns the block code before anything is inserted.
      Cursor CursorAlloveBlocked = dbSQL.rawQuery("select * from " + "Const" + " where " + "_id" + "='AlloveBlocked';", null);
      
      if (CursorAlloveBlocked.getCount()==0)
      {
      		if  (FunctionResult>1)
      		{
      			return FunctionResult;
      		}
      }
      else
      {
      		CursorAlloveBlocked.moveToFirst();
      		if  (!CursorAlloveBlocked.getString(CursorAlloveBlocked.getColumnIndexOrThrow("Value")).equals("true"))
      		{
      					if  (FunctionResult>1)
      					{
      				    	return FunctionResult;
      					}
      		}
      		else
      		{
      			// Example: with an expired tobacco date and AlloveBlocked "true", the code becomes
      			// 16 and the order is still created.
      			FunctionResult = FunctionResult + 10;
      		}
      }
      
      
      int PriceTypeSelected = 0;
      String PriceTypeID = "";
     
      try
      {
      		// Uses the outlet's own price type unless it is "0". A null value makes equals throw,
      		// and the empty catch sends that case to the fallback too.
      		if (!Cursor3.getString(Cursor3.getColumnIndexOrThrow("PriceTypeID")).equals("0"))
      		{
      			PriceTypeID = Cursor3.getString(Cursor3.getColumnIndexOrThrow("PriceTypeID"));
      			PriceTypeSelected = 1;
      		}
      }
       catch (Exception e) {}
       
      
      if (PriceTypeSelected==0)
      {
      		// Fallback is the first row of Project_PriceType. With that table empty, getString
      		// throws out of the method.
      		Cursor3 = dbSQL.rawQuery("select * from " + "Project_PriceType" + " ;", null);
     		Cursor3.moveToFirst();
     		PriceTypeID = Cursor3.getString(Cursor3.getColumnIndexOrThrow("_id"));
      }
      		
      // Numbering: the last _id returned by this unordered select plus one. On an empty table
      // getInt throws, the catch leaves 0, and the first document gets number 1.
      Cursor CursorM = dbSQL.rawQuery("select _id from " + "Schet" + " ;", null);
      CursorM.moveToLast();  
      
      Integer Id_Doc = 0;
      
      try 
      {
         Id_Doc = CursorM.getInt(CursorM.getColumnIndexOrThrow("_id"));
      } catch (Exception e) {}
     
      
      ContentValues values = new ContentValues();
         
      // Example: if the last _id is 41, the document number ends in 42.
      values.put("DocNumber", "Замовлення № " + String.valueOf(Id_Doc + 1));
      values.put("DocDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
             
      // Orders arrive tomorrow by default; the MakeOrderToday constant set to "true" makes them
      // arrive today.
      int AddDays = 1;
         
      Cursor CursorSettings = dbSQL.rawQuery("select * from " + "Const" + " where " + "_id" + "='MakeOrderToday';", null);
    		 
    		 
      if (CursorSettings.getCount()>0)
      {
    		CursorSettings.moveToFirst();	
    		if  ((CursorSettings.getString(CursorSettings.getColumnIndexOrThrow("Value")).equals("true")))
    		{
        			AddDays = 0;    
    		}
				
      }

      
      Calendar date = Calendar.getInstance();  
      date.add(Calendar.DAY_OF_YEAR, AddDays);             
      values.put("ArrivalDate", new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()));
             
      values.put("DocDateFilter", new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
      values.put("DocTime", new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()));
      values.put("KontragentID", Id_TT);
             
      values.put("DocState", 0);
      values.put("DocType", 1);
             
 
      values.put("PriceTypeID", PriceTypeID);
      values.put("Comment", "");
      values.put("OrderNum", "");
             
      boolean  CountU = true;
      
             
      // The UprTypeOrder setting is only honoured when exactly one row exists. CountU=1 switches
      // quantities and amounts of the copied lines to the KolichestvoUpr/SummaUpr pair.
      Cursor CursorUprOrder = dbSQL.rawQuery("select * from " + "Const" + " where " + "_id" + "='UprTypeOrder';", null);
             
      if (CursorUprOrder.getCount()==1)
      {
    		CursorUprOrder.moveToFirst();	
    		if  ((CursorUprOrder.getString(CursorUprOrder.getColumnIndexOrThrow("Value")).equals("true")))
    		{
    			values.put("CountF", 0);
				values.put("CountU", 1);
    		}
    		else
    		{
    			values.put("CountF", 1);
    			values.put("CountU", 0);
    			CountU = false;
    		}
      }
      else
      {
    	values.put("CountF", 1);
   		values.put("CountU", 0);
   		CountU = false;
      }
             
      // Same single-row rule for PayNowTypeOrder, which sets PayNow to 1 only for the value
      // "true".
      CursorUprOrder = dbSQL.rawQuery("select * from " + "Const" + " where " + "_id" + "='PayNowTypeOrder';", null);
    		 
      if (CursorUprOrder.getCount()==1)
      {
    		CursorUprOrder.moveToFirst();	
    		if  ((CursorUprOrder.getString(CursorUprOrder.getColumnIndexOrThrow("Value")).equals("true")))
    		{
    		    values.put("PayNow", 1);
    		}
    		else
    		{
    			values.put("PayNow", 0);	
    		}
      }
      else
      {
    	values.put("PayNow", 0);
      }
             
         
      values.put("PayWithDiscountNow", 0);
      values.put("PayWithPrint", 0);
      values.put("WithoutPay", 0);
      values.put("OperatorProcessing", 0);
      values.put("IgnoreDebt", 0);
      values.put("SelfDelivery", 0);
             
    		 
      // The first warehouse row returned becomes the order's warehouse; "0" is used when none are
      // loaded.
      Cursor CursorW = dbSQL.rawQuery("select * from " + "Warehouses" + " ;", null);
       
      
    		 
      if (CursorW.getCount()>0)
      {
    		CursorW.moveToFirst();	
    		String WarehouseID = CursorW.getString(CursorW.getColumnIndexOrThrow("_id"));
    		values.put("WarehouseID", WarehouseID);
      }
      else
      {
    	values.put("WarehouseID", "0");
      }
             
         
      // insertOrThrow returns the new row's rowid, which becomes SchetID for the client row and
      // the template lines below.
      long SchetID = dbSQL.insertOrThrow("Schet", null, values);     		   


      Cursor Cursor4 = dbSQL.rawQuery("select * from " + "TorgTochkiKontragenta" + " where " + "_id" + "='" + Id_TT + "';", null);
        
      Cursor4.moveToFirst();
     			
      // Read from a second cursor because Cursor3 may have been reassigned to the price type query
      // above.
      String NewClient = Cursor4.getString(Cursor4.getColumnIndexOrThrow("NewClient"));
      
      if (NewClient!=null)
      {
    		if (NewClient.equals("1"))
		    {
    		    ContentValues values1 = new ContentValues();
    		   	// The contract date for a new client is the order's arrival date, taken from the
    		   	// Calendar already shifted by AddDays.
    		   	values1.put("Client_DataDog", new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()));
    		    values1.put("SchetID", SchetID);
    		    dbSQL.insertOrThrow("Schet_NewClient", null, values1);
		    }
      }

         
      
      
      // Joins this outlet's sales-template lines to product name, VAT, price group and the price
      // for the chosen price type. LEFT JOIN keeps template lines that have no product or price,
      // so those values arrive as null.
      Cursor CursorT = dbSQL.rawQuery("select SalesTemplates.NomenklaturaID as NomenklaturaID," +
    		  						   " SalesTemplates.Quantity as Quantity," + 
    		  						   " SalesTemplates.DocNumber as DocNumber," + 
    		  						   " Nomenklatura.Name as NomenklaturaName," +
    		  						   " Nomenklatura.VAT as VAT," +
    		  						   " Nomenklatura.PriceGroup as PriceGroup," +
    		  						   " Prices.PriceValue as PriceValue " + 
    		  						   " from SalesTemplates " + 
    		  						   " LEFT JOIN Nomenklatura ON (SalesTemplates.NomenklaturaID = Nomenklatura._id) " + 
    		  						   " LEFT JOIN Prices ON ((Nomenklatura._id = Prices.NomenklaturaID) AND (Prices.PriceTypeID = '" + PriceTypeID + "'))" + 
    		  						   " where TorgTochkaID='" + Id_TT + "';", null);
         
      Float PriceValue; 
      Float Discount;
         
      while (CursorT.moveToNext())
      {
    	try
    	{
    		// Prices may use a decimal comma, so "12,50" becomes 12.5. A null or unparseable price
    		// throws, and the template line is skipped.
    		PriceValue = Float.parseFloat(CursorT.getString(CursorT.getColumnIndexOrThrow("PriceValue")).replaceAll(",", ".")); 
    	}
    	catch (Exception e) { continue;}
    	
        
        Discount = 0.0f;
        
        String PriceGroup = CursorT.getString(CursorT.getColumnIndexOrThrow("PriceGroup"));
		if (PriceGroup == null) { PriceGroup = ""; } 
		
		
		Cursor CursorDiscount;
		
		
  		// Without a price group, discounts are looked up by product. The helper's result is
  		// spliced into an IN (...) list, with the product's own quoted id passed in. With a price
  		// group, discounts are looked up by that group id in the NomenklaturaID column.
  		if (PriceGroup.equals(""))
  		{
  			
  			String NomenklaturaParentIndex = Nomenklatura.GetNomenklaturaParentIndex(events, CursorT.getString(CursorT.getColumnIndexOrThrow("NomenklaturaID")), "'" + CursorT.getString(CursorT.getColumnIndexOrThrow("NomenklaturaID")) + "'");
  			
  			CursorDiscount = dbSQL.rawQuery("select * from " + "DinamicDiscount" 
			+ " where (DinamicDiscount.NomenklaturaID IN (" + NomenklaturaParentIndex + "))" 
			+ "    AND (DinamicDiscount.TorgTochkaID = '" + Id_TT + "')" 
			+ "    AND ((DinamicDiscount.PriceTypeID = '" + PriceTypeID + "') OR (DinamicDiscount.PriceTypeID = '0'))" 
			+ "order by Priority;", null);		

  		}
  		else
  		{
	  		 CursorDiscount = dbSQL.rawQuery("select * from " + "DinamicDiscount" 
	   				+ " where (DinamicDiscount.NomenklaturaID = '" + PriceGroup + "')" 
	   				+ "    AND (DinamicDiscount.TorgTochkaID = '" + Id_TT + "')" 
	   				+ "    AND ((DinamicDiscount.PriceTypeID = '" + PriceTypeID + "') OR (DinamicDiscount.PriceTypeID = '0'))" 
	   				+ "order by Priority;", null);
  		}	
  		   				
  		// Only the first row in ascending Priority order counts; with no matching row the discount
  		// stays 0.
  		if (CursorDiscount.getCount()>0)
  		{
  			CursorDiscount.moveToFirst();
  			Discount = Float.parseFloat(CursorDiscount.getString(CursorDiscount.getColumnIndexOrThrow("Discount")).replaceAll(",", ".")); 	
  			
  		}	   				

		CursorDiscount.close();
		
         
        
         
        // Quantity must be integer text; a value such as "2.5" throws NumberFormatException out of
        // the method.
        Integer Kolichestvo = Integer.parseInt(CursorT.getString(CursorT.getColumnIndexOrThrow("Quantity")));
        
        values = new ContentValues();
         
         
        values.put("SchetID", SchetID);
        values.put("NomenklaturaID", CursorT.getString(CursorT.getColumnIndexOrThrow("NomenklaturaID")));
        values.put("NomenklaturaName", CursorT.getString(CursorT.getColumnIndexOrThrow("NomenklaturaName")));
                 
        if (CountU)
        {
        	values.put("Kolichestvo", 0);
    		values.put("KolichestvoUpr", Kolichestvo);
    		values.put("Summa", 0);
    		// Example: quantity 3, price 10.0 and discount 5 give 3*10*0.95 = 28.50. DecimalFormat
    		// may write a comma in some locales, so it is replaced with a dot.
    		values.put("SummaUpr", new DecimalFormat("0.00").format(Kolichestvo * PriceValue * (1 - Discount / 100)).replaceAll(",", "."));
        }
        else
        {
    		values.put("KolichestvoUpr", 0);
    		values.put("Kolichestvo", Kolichestvo);
    		values.put("Summa", new DecimalFormat("0.00").format(Kolichestvo * PriceValue * (1 - Discount / 100)).replaceAll(",", "."));
            values.put("SummaUpr", 0);
        }
                 
        values.put("Cena", PriceValue);
        values.put("Discount", Discount);
        values.put("VAT", CursorT.getString(CursorT.getColumnIndexOrThrow("VAT")));
        // Unit price after discount, so 10.0 with 5 percent gives "9.50".
        values.put("CenaWithDiscount", new DecimalFormat("0.00").format(PriceValue * (1 - Discount / 100)).replaceAll(",", "."));
        values.put("SummaAll", new DecimalFormat("0.00").format(Kolichestvo * PriceValue * (1 - Discount / 100)).replaceAll(",", "."));
        
        // The line total is copied into SummaVatZero only for products whose VAT text is exactly
        // "0".
        if (CursorT.getString(CursorT.getColumnIndexOrThrow("VAT")).equals("0"))
        {
            values.put("SummaVatZero", new DecimalFormat("0.00").format(Kolichestvo * PriceValue * (1 - Discount / 100)).replaceAll(",", "."));
        }
        else
        {
            values.put("SummaVatZero", 0);
        }
                 
        values.put("Valid", "0");
        values.put("TemplateNumber", CursorT.getString(CursorT.getColumnIndexOrThrow("DocNumber")));
        values.put("TemplateStatus", "1");
        values.put("TemplateStatusName", "Замовили");
        values.put("KolichestvoTemplate", Kolichestvo);
                 
        dbSQL.insertOrThrow("Schet_Nomenklatura", null, values);  
        
        // Called after every inserted line with the same order id.
        AdditionalFunctions.SaveQuantity(dbSQL, String.valueOf(SchetID));
        
         
      }
              
     
      

      
      Cursor3.close();
  	  CursorAlloveBlocked.close();
  	  CursorSettings.close();
  	  CursorM.close();
  	  CursorUprOrder.close();
  	  CursorW.close();
  	  Cursor4.close();
   
  	  
       
    
      // Returns 1, or the block code plus 10 when AlloveBlocked let a blocked outlet through.
      return FunctionResult;
              
    }
	
	
	/**
	 * Creates a DocType 7 delivery document for Id_TT with the given order number and arrival
	 * date. It adds no lines and always returns 1.
	 */
	static int NewDelivery (EventsData events, String Id_TT, String OrderNum, String ArrivalDate, String ListNum, String ListDate)
    {
		int FunctionResult = 1;
		
    
    	
    	SQLiteDatabase dbSQL = events.getWritableDatabase();
   
    	          	
      
    	Cursor CursorM = dbSQL.rawQuery("select _id from " + "Schet" + " ;", null);
	    CursorM.moveToLast();  
	    Integer Id_Doc = 0;
	    try
	    {
	    	Id_Doc = CursorM.getInt(CursorM.getColumnIndexOrThrow("_id"));
	    } catch (Exception e) {}

      
      
      ContentValues values = new ContentValues();
         
      values.put("DocNumber", "Доставка № " + String.valueOf(Id_Doc + 1));
      // Locale.US keeps the digits and separators of the stored dates fixed whatever the device
      // locale.
      values.put("DocDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
             
      int AddDays = 0;
         	
         
      Calendar date = Calendar.getInstance();  
      date.add(Calendar.DAY_OF_YEAR, AddDays);
      
      values.put("ArrivalDate", ArrivalDate);
      values.put("DocDateFilter", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()));
      values.put("DocTime", new SimpleDateFormat("HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
      values.put("KontragentID", Id_TT);
             
      values.put("DocState", 0);
      values.put("DocType", 7);
             
 
      // ListNum is kept in the PriceTypeID column and ListDate in WarehouseID; code reading
      // deliveries must look there for them.
      values.put("PriceTypeID", ListNum);
      values.put("Comment", "");
      values.put("OrderNum", OrderNum);
             
      values.put("CountF", 1);
      values.put("CountU", 0);
      values.put("PayNow", 0);
      values.put("PayWithDiscountNow", 0);
      values.put("PayWithPrint", 0);
      values.put("WithoutPay", 0);
      values.put("OperatorProcessing", 0);
      values.put("IgnoreDebt", 0);
      values.put("SelfDelivery", 0);
      values.put("WarehouseID", ListDate);
      values.put("SummaPay", 0);
          
      dbSQL.insertOrThrow("Schet", null, values);     		   

              
     
      
	  CursorM.close();
  	   
    
      return FunctionResult;
    }
	
	
	/**
	 * Creates a DocType 2 store check for Id_TT, with the template id in OrderNum, and copies
	 * every product of that StoreCheckTemplate with all quantities and amounts set to 0. Always
	 * returns true.
	 */
	static boolean NewStoreCheck (EventsData events, String Id_TT, String TemplateID, String TemplateDate)
    {
		SQLiteDatabase dbSQL = events.getWritableDatabase();
      
      Cursor Cursor3 = dbSQL.rawQuery("select * from " + "TorgTochkiKontragenta" + " where " + "_id" + " = '" + Id_TT + "';", null);		   

      Cursor3.moveToFirst();
      
      int PriceTypeSelected = 0;
      String PriceTypeID = "";

      try
      {
      		// Same price type choice as NewOrder: the outlet's own value unless it is "0" or null,
      		// otherwise the first Project_PriceType row.
      		if (!Cursor3.getString(Cursor3.getColumnIndexOrThrow("PriceTypeID")).equals("0"))
      		{
      			PriceTypeID = Cursor3.getString(Cursor3.getColumnIndexOrThrow("PriceTypeID"));
      			PriceTypeSelected = 1;
      		}
      }
       catch (Exception e) {}
       
      if (PriceTypeSelected==0)
      {
      		Cursor3 = dbSQL.rawQuery("select * from " + "Project_PriceType" + " ;", null);
     		Cursor3.moveToFirst();
     		PriceTypeID = Cursor3.getString(Cursor3.getColumnIndexOrThrow("_id"));
      }
      		
      Cursor CursorM = dbSQL.rawQuery("select _id from " + "Schet" + " ;", null);
      CursorM.moveToLast();  
      
      Integer Id_Doc = 0;
      
      try 
      {
         Id_Doc = CursorM.getInt(CursorM.getColumnIndexOrThrow("_id"));
      } catch (Exception e) {}
     
      ContentValues values = new ContentValues();
         
      values.put("DocNumber", "Сторчек №  " + String.valueOf(Id_Doc + 1));
      values.put("DocDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
             

      Calendar date = Calendar.getInstance();  
      values.put("ArrivalDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime()));
             
      values.put("DocDateFilter", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()));
      values.put("DocTime", new SimpleDateFormat("HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
      values.put("KontragentID", Id_TT);
             
      values.put("DocState", 0);
      values.put("DocType", 2);
             
 
      values.put("PriceTypeID", PriceTypeID);
      values.put("Comment", "");
      values.put("OrderNum", TemplateID);
             
      values.put("CountU", 1);
      values.put("PayNow", 0);
      values.put("PayWithDiscountNow", 0);
      values.put("PayWithPrint", 0);
      values.put("WithoutPay", 0);
      values.put("OperatorProcessing", 0);
      values.put("IgnoreDebt", 0);
      values.put("SelfDelivery", 0);
      values.put("WarehouseID", "0");
      long SchetID = dbSQL.insertOrThrow("Schet", null, values);     		   

      
      
      // Template lines are matched by StoreCheckTemplateID text; an unknown template id yields a
      // document with no lines.
      Cursor CursorT = dbSQL.rawQuery("select * from StoreCheckTemplate_Nomenklatura where StoreCheckTemplateID='" + TemplateID + "';", null);
         
      while (CursorT.moveToNext())
      {
    	  ContentValues values1 = new ContentValues();
    	  values1.put("SchetID", SchetID);
    	  
    		values1.put("NomenklaturaID", CursorT.getString(CursorT.getColumnIndexOrThrow("NomenklaturaID")));
    		values1.put("NomenklaturaName", CursorT.getString(CursorT.getColumnIndexOrThrow("NomenklaturaName")));
    		// Lines start empty so that only counts entered later give them values.
    		values1.put("Kolichestvo",0);
    		values1.put("Cena", 0);
    		values1.put("Discount", 0);
    		values1.put("VAT", 0);
    		values1.put("KolichestvoUpr", 0);
    		values1.put("CenaWithDiscount", 0);
    		values1.put("Summa", 0);
    		values1.put("SummaUpr", 0);
    		values1.put("SummaAll", 0);
    		values1.put("SummaVatZero", 0);
    		values1.put("Valid", "0");
    		
    		dbSQL.insertOrThrow("Schet_Nomenklatura", null, values1);     		   

    		  
      }  
	     
  	  Cursor3.close();
  	  CursorM.close();
  	  CursorT.close();
   		   
    
      return true;
              
    }
	
	/**
	 * Creates a DocType 5 questionnaire for Id_TT and one Schet_Answers row per question of the
	 * template whose DocNumber equals TemplateID. Always returns true.
	 */
	static boolean NewQuestionnaire (EventsData events, String Id_TT, String TemplateID, String TemplateDate)
    {
		SQLiteDatabase dbSQL = events.getWritableDatabase();
      
      Cursor Cursor3 = dbSQL.rawQuery("select * from " + "TorgTochkiKontragenta" + " where " + "_id" + " = '" + Id_TT + "';", null);		   

      Cursor3.moveToFirst();
      
      int PriceTypeSelected = 0;
      String PriceTypeID = "";
     
      try
      {
      		if (!Cursor3.getString(Cursor3.getColumnIndexOrThrow("PriceTypeID")).equals("0"))
      		{
      			PriceTypeID = Cursor3.getString(Cursor3.getColumnIndexOrThrow("PriceTypeID"));
      			PriceTypeSelected = 1;
      		}
      }
       catch (Exception e) {}
       
      if (PriceTypeSelected==0)
      {
      		Cursor3 = dbSQL.rawQuery("select * from " + "Project_PriceType" + " ;", null);
     		Cursor3.moveToFirst();
     		PriceTypeID = Cursor3.getString(Cursor3.getColumnIndexOrThrow("_id"));
      }
      		
      Cursor CursorM = dbSQL.rawQuery("select _id from " + "Schet" + " ;", null);
      CursorM.moveToLast();  
      
      Integer Id_Doc = 0;
      
      try 
      {
         Id_Doc = CursorM.getInt(CursorM.getColumnIndexOrThrow("_id"));
      } catch (Exception e) {}
     
      
      ContentValues values = new ContentValues();
         
      values.put("DocNumber", "Анкета №  " + String.valueOf(Id_Doc + 1));
      values.put("DocDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
             

      Calendar date = Calendar.getInstance();  
      values.put("ArrivalDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime()));
             
      values.put("DocDateFilter", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()));
      values.put("DocTime", new SimpleDateFormat("HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
      values.put("KontragentID", Id_TT);
             
      values.put("DocState", 0);
      values.put("DocType", 5);
             
 
      values.put("PriceTypeID", PriceTypeID);
      values.put("Comment", "");
      values.put("OrderNum", TemplateID);
             
      values.put("CountU", 1);
      values.put("PayNow", 0);
      values.put("PayWithDiscountNow", 0);
      values.put("PayWithPrint", 0);
      values.put("WithoutPay", 0);
      values.put("OperatorProcessing", 0);
      values.put("IgnoreDebt", 0);
      values.put("SelfDelivery", 0);
      // The template id is stored both in OrderNum and in WarehouseID of the questionnaire
      // document.
      values.put("WarehouseID", TemplateID);

      long SchetID = dbSQL.insertOrThrow("Schet", null, values);     		   



      
      Cursor CursorT = dbSQL.rawQuery("select * from QuestionnaireTemplate_Questions where QuestionnaireTemplateDocNumber='" + TemplateID + "';", null);
         
      while (CursorT.moveToNext())
      {
    	  ContentValues values1 = new ContentValues();
    	  values1.put("SchetID", SchetID);
    	  // Each answer row carries the template number, question id and question name, so it can
    	  // be shown without joining back to the template.
    	  values1.put("QuestionnaireTemplateDocNumber", TemplateID);    	  
    	  values1.put("QuestionID", CursorT.getString(CursorT.getColumnIndexOrThrow("QuestionID")));
    	  values1.put("QuestionName", CursorT.getString(CursorT.getColumnIndexOrThrow("QuestionName")));
    	  dbSQL.insertOrThrow("Schet_Answers", null, values1);      
    	  
      } 
             

	     
  	  Cursor3.close();
  	  CursorM.close();
  	  CursorT.close();
 		   
    
      return true;
              
    }
	
	/**
	 * Creates an empty DocType 4 return document for Id_TT, priced by the outlet's price type or
	 * the first Project_PriceType row. Always returns true.
	 */
	static boolean NewReturn (EventsData events, String Id_TT)
    {
		SQLiteDatabase dbSQL = events.getWritableDatabase();
      
      Cursor Cursor3 = dbSQL.rawQuery("select * from " + "TorgTochkiKontragenta" + " where " + "_id" + " = '" + Id_TT + "';", null);		   
            
      Cursor3.moveToFirst();
     		
      int PriceTypeSelected = 0;
      String PriceTypeID = "";
     
      try
      {
      		if (!Cursor3.getString(Cursor3.getColumnIndexOrThrow("PriceTypeID")).equals("0"))
      		{
      			PriceTypeID = Cursor3.getString(Cursor3.getColumnIndexOrThrow("PriceTypeID"));
      			PriceTypeSelected = 1;
      		}
      }
      
      catch (Exception e) {}
       
      if (PriceTypeSelected==0)
      {
      		Cursor3 = dbSQL.rawQuery("select * from " + "Project_PriceType" + " ;", null);
     		Cursor3.moveToFirst();
     		PriceTypeID = Cursor3.getString(Cursor3.getColumnIndexOrThrow("_id"));
      }
      		
      Cursor CursorM = dbSQL.rawQuery("select _id from " + "Schet" + " ;", null);
      CursorM.moveToLast();  
      
      Integer Id_Doc = 0;
      try
      {
      Id_Doc = CursorM.getInt(CursorM.getColumnIndexOrThrow("_id"));
      }  catch (Exception e) {}
     
      
      ContentValues values = new ContentValues();
         
      values.put("DocNumber", "Повернення №  " + String.valueOf(Id_Doc + 1));
      values.put("DocDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
             

      Calendar date = Calendar.getInstance();  
      values.put("ArrivalDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime()));
             
      values.put("DocDateFilter", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()));
      values.put("DocTime", new SimpleDateFormat("HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
      values.put("KontragentID", Id_TT);
             
      values.put("DocState", 0);
      values.put("DocType", 4);
             
 
      values.put("PriceTypeID", PriceTypeID);
      values.put("Comment", "");
      values.put("OrderNum", "");
             
      values.put("CountU", 1);
      values.put("PayNow", 0);
      values.put("PayWithDiscountNow", 0);
      values.put("PayWithPrint", 0);
      values.put("WithoutPay", 0);
      values.put("OperatorProcessing", 0);
      values.put("IgnoreDebt", 0);
      values.put("SelfDelivery", 0);
      values.put("WarehouseID", "0");
      dbSQL.insertOrThrow("Schet", null, values);     		   

            

	     
  	  Cursor3.close();
  	  CursorM.close();
   		   
    
      return true;
              
    }
	
	/**
	 * Creates a DocType 3 payment document for Id_TT. It always takes the first Project_PriceType
	 * row as price type and sets fewer flag columns than the other builders. Always returns true.
	 */
	static boolean NewPay (EventsData events, String Id_TT)
    {
		SQLiteDatabase dbSQL = events.getWritableDatabase();

      
    		 
      Cursor Cursor3 = dbSQL.rawQuery("select * from " + "Project_PriceType" + " ;", null);
     		  
      Cursor3.moveToFirst();
      
      Cursor CursorM = dbSQL.rawQuery("select _id from " + "Schet" + " ;", null);
      CursorM.moveToLast();

      
      
      Integer Id_Doc = 0;
      try{
      Id_Doc = CursorM.getInt(CursorM.getColumnIndexOrThrow("_id"));
       } catch (Exception e) {}
      
     
      
      ContentValues values = new ContentValues();
         
      values.put("DocNumber", "Оплата №  " + String.valueOf(Id_Doc + 1));
      values.put("DocDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
      values.put("DocDateFilter", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()));
      values.put("DocTime", new SimpleDateFormat("HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
      
      
      values.put("KontragentID", Id_TT);
             
      values.put("DocState", 0);
      values.put("DocType", 3);
             
      
      try{
      // With no price types loaded, getString throws and PriceTypeID falls back to "1".
      values.put("PriceTypeID", Cursor3.getString(Cursor3.getColumnIndexOrThrow("_id")));
      } catch (Exception e) {values.put("PriceTypeID", "1");}
      
      values.put("Comment", "");
      

      dbSQL.insertOrThrow("Schet", null, values);     		   

      
      
      
	     
  	  CursorM.close();
  	  Cursor3.close();
   		   
    
      return true;
              
    }
	
	
	/**
	 * Creates a DocType 8 document with an empty KontragentID and price type 0, numbered like the
	 * others. Always returns true.
	 */
	static boolean NewFinish (EventsData events)
    {
		SQLiteDatabase dbSQL = events.getWritableDatabase();
      
      
      Integer Id_Doc = 0;
      
		Cursor CursorM = dbSQL.rawQuery("select _id from " + "Schet" + " ;", null);
		CursorM.moveToLast();

		try{
		Id_Doc = CursorM.getInt(CursorM.getColumnIndexOrThrow("_id"));
		} catch (Exception e) {}
     
     

      
     CursorM.close();	   
      
      ContentValues values = new ContentValues();
         
      values.put("DocNumber", "Finish №  " + String.valueOf(Id_Doc + 1));
      values.put("DocDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
             

      Calendar date = Calendar.getInstance();  
      values.put("ArrivalDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime()));
             
      values.put("DocDateFilter", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()));
      values.put("DocTime", new SimpleDateFormat("HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime()));
      values.put("KontragentID", "");
             
      values.put("DocState", 0);
      values.put("DocType", 8);
             

      values.put("PriceTypeID", 0);
      values.put("Comment", "");
      values.put("OrderNum", "");
             
      values.put("CountU", 1);
      values.put("PayNow", 0);
      values.put("PayWithDiscountNow", 0);
      values.put("PayWithPrint", 0);
      values.put("WithoutPay", 0);
      values.put("OperatorProcessing", 0);
      values.put("IgnoreDebt", 0);
      values.put("SelfDelivery", 0);
      values.put("WarehouseID", "0");
      dbSQL.insertOrThrow("Schet", null, values);     		   

           
	  return true;
              
    }

	
	
	/**
	 * Opens the primary work database. The file name comes from the DataBases row whose IsPrimary
	 * holds the given marker; with no such row, MobileTrade.db is used. A new EventsData is built
	 * on every call.
	 */
	public static EventsData ConnectDataBase (Context ctx)
	{
       
		GlobalDB GDB = new GlobalDB(ctx);



        Cursor CursorGDB = GDB.getReadableDatabase().rawQuery("select * from DataBases where IsPrimary='Так';", null);

        EventsData d;

        if (CursorGDB.getCount()==0)
        {
        	 d = new EventsData(ctx, "MobileTrade.db");
        }
        else
        {
        	CursorGDB.moveToFirst();
        	 d = new EventsData(ctx, CursorGDB.getString(CursorGDB.getColumnIndexOrThrow("FileName")));
        }
       
        	 
		return d;
	}
	
	/**
	 * Returns the primary database's _id wrapped for display, for example " (3)" for _id 3, or an
	 * empty string when no row is marked primary.
	 */
	static String GetDBID (Context ctx)
	{
        GlobalDB GDB = new GlobalDB(ctx);

        Cursor CursorGDB = GDB.getReadableDatabase().rawQuery("select * from DataBases where IsPrimary='Так';", null);

        String d;

        if (CursorGDB.getCount()==0)
        {
            CursorGDB.close();
        	d = "";
        }
        else
        {
        	CursorGDB.moveToFirst();
        	d = " (" + CursorGDB.getString(CursorGDB.getColumnIndexOrThrow("_id")) + ")";
        	 
        }
       
        	 
		return d;
	}
	
	/**
	 * Returns the name of today's weekday as it is expected in the Info and Info2 outlet fields,
	 * or "~" when nothing matched. The import compares these names with exact equality, so they
	 * must match the text sent in those fields.
	 */
	static String GetDayOfWeek ()
	{
	  String CurrentDay = "~";
			
      Calendar date = Calendar.getInstance();
         	
      Calendar c = Calendar.getInstance();
      // Setting DAY_OF_WEEK moves a fresh Calendar to that weekday within the current week. Its
      // date string equals today's only when that weekday is today, so exactly one of the seven
      // checks assigns a name.
      c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
         	
      if (new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime()).equals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime())))
      {
      	    CurrentDay = "Понедельник";
      }
         	
      c = Calendar.getInstance();
      c.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
         	
      if (new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime()).equals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime())))
      {
      	    CurrentDay = "Вторник";
      }
         	
      c = Calendar.getInstance();
      c.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
         	
      if (new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime()).equals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime())))
      {
      	    CurrentDay = "Среда";
      }
         	
      c = Calendar.getInstance();
      c.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
         	
      if (new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime()).equals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime())))
      {
      	    CurrentDay = "Четверг";
      }
         	
      c = Calendar.getInstance();
      c.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
         	
      if (new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime()).equals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime())))
      {
      	    CurrentDay = "Пятница";
      }
         	
      c = Calendar.getInstance();
      c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
         	
      if (new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime()).equals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime())))
      {
      	    CurrentDay = "Суббота";
      }
         	
      c = Calendar.getInstance();
      c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
         	
      if (new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime()).equals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime())))
      {
      	    CurrentDay = "Воскресенье";
      }
      
      
      return CurrentDay;
	}
	
	
	/**
	 * Opens the primary database and returns true only when a Const row with this _id exists and
	 * its Value is exactly "true", case-sensitive. A missing row or any other value gives false.
	 */
	static boolean GetConstant (Context ctx, String ConstName)
	{
		
		EventsData events = ConnectDataBase(ctx);
   
		SQLiteDatabase dbSQL = events.getReadableDatabase();
        
        Cursor CursorConst = dbSQL.rawQuery("select * from " + "Const" + " where " + "_id" + "='" + ConstName + "';", null);
              
        if (CursorConst.getCount()==0)
        {
        	CursorConst.close();
        	return false;
        }
        else
        {
        		CursorConst.moveToFirst();	
        		if (CursorConst.getString(CursorConst.getColumnIndexOrThrow("Value")).equals("true"))
        		{
        			CursorConst.close();
        			return true;	
        		}
        			
        			
        		else
        		{
        			CursorConst.close();
        			return false;
        		}	
        	
        }		
	}

}
