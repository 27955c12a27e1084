/*
 * Lets the user pick a photo type, take the photo with the camera app, and then records that this
 * type was shot today for id_TT. The list comes from PhotoType. A tap builds a file name from the
 * row's PhotoDir, a timestamp and the type name, then starts the camera with that output path.
 * When the camera returns RESULT_OK, a Photos row with today's date, the type and the id is
 * inserted, and the result is passed back to the caller. CurrPhotoTypeID and Cursor3 carry the
 * state from the tap to the result.
 */
package com.PeldaVex;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CapturePhoto extends ListActivity {

	private EventsData events;
    private SQLiteDatabase dbSQL;
	private Cursor Cursor1;
	/**
	 * Holds the TorgTochkiKontragenta row for id_TT from the latest tap until the camera returns;
	 * it is reopened on each tap and closed in onDestroy.
	 */
	private Cursor Cursor3;
	public Integer Id_Doc;
	public String DocDate;
    public String DocNumber;
    /**
     * Set on each tap and read in onActivityResult, so the inserted row records the type the
     * camera was started for.
     */
    public String CurrPhotoTypeID;
    public String id_TT;
    boolean FromDoc;
    Integer ID_Pocket;

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_photo);
        Bundle extras = getIntent().getExtras();
        Id_Doc = extras.getInt("Id_Doc");
        id_TT = extras.getString("id_TT");
        FromDoc = extras.getBoolean("FromDoc");
        
        ID_Pocket = extras.getInt("ID_Pocket");
        
		events = DataAdapter.ConnectDataBase(this);
		dbSQL = events.getWritableDatabase();

		Cursor1 = dbSQL.rawQuery("select _id, PhotoTypeID, PhotoTypeName  from PhotoType ORDER BY PhotoTypeID;", null);
		startManagingCursor(Cursor1);

		ListAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.capture_photo_row, Cursor1, 
				new String[] {"PhotoTypeName"}, 
				new int[] { R.id.text3});

		setListAdapter(adapter);
		
	}

	// запускаем камеру для выбранного типа фото
	@Override
	public void onListItemClick(ListView parent, View v, int position,
			long id) {

		File folder;
		   //создаем папку
		folder = new File(Environment.getExternalStorageDirectory().getPath()+"/MobileTrade/Photos");
	    if (!folder.exists()) {
	        folder.mkdirs();
	    }

		

		if (Cursor3 != null) Cursor3.close();
		Cursor3 = dbSQL.rawQuery("select * from TorgTochkiKontragenta where _id=?;", new String[] {String.valueOf(id_TT)});
		// A TorgTochkiKontragenta row must exist for id_TT; with none, reading PhotoDir below
		// throws.
		Cursor3.moveToFirst();
		Cursor1.moveToPosition(position);
		CurrPhotoTypeID=Cursor1.getString(Cursor1.getColumnIndexOrThrow("PhotoTypeID"));
		Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name is PhotoDir, an underscore, a timestamp to the second, an underscore, the
		// type name, then .jpg. Two taps on the same type within one second give the same name.
		File filePhoto = new File(Environment.getExternalStorageDirectory().getPath()+"/MobileTrade/Photos", 
				Cursor3.getString(Cursor3.getColumnIndexOrThrow("PhotoDir"))+"_"+ (new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")).format(Calendar.getInstance().getTime())+"_"+
				Cursor1.getString(Cursor1.getColumnIndexOrThrow("PhotoTypeName"))+".jpg");
		Uri outputFileURI = Uri.fromFile(filePhoto);
		intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, outputFileURI);

		// onActivityResult checks for this request code, 1.
		startActivityForResult(intentPhoto, 1);


	}	    
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture or any other request code records nothing and leaves the screen
		// open.
		if (requestCode == 1 && resultCode == RESULT_OK)
		{
			setResult(RESULT_OK,data);
			ContentValues values = new ContentValues();
			values.put("Date", (new SimpleDateFormat("yyyy-MM-dd")).format(Calendar.getInstance().getTime()));
			values.put("PhotoTypeID", CurrPhotoTypeID);
			values.put("TorgTochka_ID", Cursor3.getString(Cursor3.getColumnIndexOrThrow("_id"))); 
        	// insertOrThrow throws on a constraint failure rather than returning -1; the new row
        	// is what AllPhotosDone looks for today.
        	dbSQL.insertOrThrow("Photos", null, values);    
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Cursor1 is managed by the activity, so only Cursor3 is closed here.
		if (Cursor3 != null) Cursor3.close();
		super.onDestroy();
	}
	
	// grab the absolute path of the image most recently stored on the SD card
	private File getLatestSavedImage() { 
	  // Sorts MediaStore images by DATE_ADDED, newest first, and takes the DATA path of the first
	  // row. Returns null when the query gives no cursor or no rows.
	  File res = null; 
	  String path = null; 
	  String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME}; 
	  Cursor c = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,  MediaStore.Images.Media.DATE_ADDED + " DESC"); 
	  if (c != null) { 
	    if (c.moveToFirst()) { 
	      path = c.getString(0); 
	      res = new File(path); 
	    } 
	  } 
	  return res; 
	} 
	
	
}
