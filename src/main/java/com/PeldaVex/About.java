/*
 * Shows the about screen and, when the update button is pressed, fetches a new program package in
 * a background task and hands it to the system installer. The task reads the package counter, the
 * connection type and the FTP host, port, login and password from the Const table. Each setting
 * falls back to a default when its row is missing. It then calls FileTransfer.DownloadUpdate and
 * opens the installer only when the result reports a finished transfer and the downloaded apk
 * carries this app's package name and signatures. Progress travels as integer codes that
 * onProgressUpdate turns into dialog messages or toasts on the UI thread.
 */
package com.PeldaVex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class About extends Activity {

	/**
	 * Database helper created in onCreate; the background task reads all its settings through it,
	 * so the button handler depends on onCreate having run first.
	 */
	private EventsData events;
	/**
	 * Shared between the activity and the task: onProgressUpdate writes messages into this field,
	 * while onPostExecute hides the task's own reference, and both point to the same dialog built
	 * by the button handler.
	 */
	ProgressDialog dialog;
	/**
	 * Host used when Const has no ServerIPLocalPhoto row.
	 */
	String DefaultIP="192.168.1.1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_program);
		events = DataAdapter.ConnectDataBase(this);
	}

    /**
     * Each click builds a new cancelable spinner dialog and starts a new task with it, replacing
     * the dialog stored in the field.
     */
    public void onButtonClick_UpdateProgram(View v) {
		dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
		dialog.setMessage("Зєднання з сервером...");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setProgress(0);
		dialog.setMax(100);
		dialog.show();
		new asynkTAskDownloadUpdate(dialog).execute();
    
    }

	// поток загрузки UPDATE
	public class asynkTAskDownloadUpdate extends AsyncTask<Void, Integer, Void> {
		ProgressDialog progress;

		public asynkTAskDownloadUpdate(ProgressDialog progress) {
			this.progress = progress;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on every path, since doInBackground always returns null, including the early
			// return when the server is busy.
			progress.hide();
		}

		@Override
		protected void onPreExecute() {
			myProgress = 0;
		}

		int myProgress = 0;
		@Override
		protected Void doInBackground(Void... arg0) {
			Integer ID_Pocket;
			String ID_Connection;
			String UploadResult="";
			// One cursor variable serves every query; each cursor is closed before the next
			// rawQuery reuses the variable.
			SQLiteDatabase dbSQL_Const = events.getReadableDatabase();
			Cursor Cursor1; 
			// считываем текущее значение счетчика пакета из базы Const
			Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='UserID';", null);
			// With no UserID row the counter is 1; otherwise Value is parsed as an integer, and a
			// non-numeric value throws from doInBackground.
			if ((Cursor1.getCount())==0)
			{
				ID_Pocket=1;
			}
			else
			{
				Cursor1.moveToFirst();
				ID_Pocket=Integer.parseInt(Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value")));
			}
				
			// определяем тип соединения для передачи и приема файлов
			Cursor1.close();
			Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='ConnectionType';", null);
			if ((Cursor1.getCount())==0)
			{
				// A missing ConnectionType row means the FileTransfer type, which skips the whole
				// download block below.
				ID_Connection=getString(R.string.FileTransfer);
			}
			else
			{
				Cursor1.moveToFirst();
				ID_Connection=Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
			}
			
			// Only a connection type other than FileTransfer downloads anything; otherwise
			// UploadResult keeps its initial value and the code falls through to the final check.
			if (!ID_Connection.equals(getString(R.string.FileTransfer)))
			{
				// считываем настройки FTP
				// IP FTP сервера
				Cursor1.close();
				Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='ServerIPLocalPhoto';", null);
				String ServerIPLocalPhoto="";
				if ((Cursor1.getCount())==0)
				{
					ServerIPLocalPhoto=DefaultIP;
				}
				else
				{
					Cursor1.moveToFirst();
					ServerIPLocalPhoto=Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
				}
				
				// Порт FTP сервера
				Cursor1.close();
				Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='ServerIPLocalPhotoPort';", null);
				String ServerIPLocalPhotoPort="";
				if ((Cursor1.getCount())==0)
				{
					// Port stays a string and is passed unchanged to DownloadUpdate.
					ServerIPLocalPhotoPort="21";
				}
				else
				{
					Cursor1.moveToFirst();
					ServerIPLocalPhotoPort=Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
				}
					
				// логин FTP сервера
				String UserLocalPhoto="";
				Cursor1.close();
				Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='UserLocalPhoto';", null);
				if ((Cursor1.getCount())>0)
				{
					Cursor1.moveToFirst();
					UserLocalPhoto=Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
				}

				// пароль FTP сервера
				String PasswordLocalPhoto="";
				Cursor1.close();
				Cursor1 = dbSQL_Const.rawQuery("select * from Const where _id='PasswordLocalPhoto';", null);
				if ((Cursor1.getCount())>0)
				{
					Cursor1.moveToFirst();
					PasswordLocalPhoto=Cursor1.getString(Cursor1.getColumnIndexOrThrow("Value"));
				}

				publishProgress(5);

				// Removes any earlier package at the same external-storage path before
				// downloading. A failed delete publishes code 4, which shows NoSDCard, but the
				// download still goes ahead.
				File kill = new File(Environment.getExternalStorageDirectory().getPath()+"/"+"PeldaVex.apk");
				if(kill.exists()) {
					if (!kill.delete())
					{
						publishProgress(4);
					}
					
				}

				publishProgress(3);

		    	// The returned string is compared against string resources: ServerIsBusy ends the
		    	// task with toast code 17, and TransferIsOver allows installation.
		    	UploadResult = FileTransfer.DownloadUpdate(ID_Pocket,ServerIPLocalPhoto,UserLocalPhoto,PasswordLocalPhoto,"NKT_", ServerIPLocalPhotoPort);

		    	if (UploadResult.equals(getString(R.string.ServerIsBusy)))
		    	{
					publishProgress(17);
					Cursor1.close();
			    	
			    	return null;
		    	}
			}


			// Installation needs both a finished transfer and a matching signature; any other
			// combination publishes code 6, the download error message.
			if (UploadResult.equals(getString(R.string.TransferIsOver))
					&& isSignedLikeThisApp(new File(Environment.getExternalStorageDirectory().getPath()+"/"+"PeldaVex.apk")))
			{
				// запускаем установку программы
				Intent intent = new Intent();
				try {
					intent.setAction(android.content.Intent.ACTION_VIEW);
					// ACTION_VIEW on a file Uri with the Android package MIME type opens the
					// system installer for the downloaded apk.
					intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath()+"/"+"PeldaVex.apk")),"application/vnd.android.package-archive");
					startActivity(intent);

					File kill = new File(Environment.getExternalStorageDirectory().getPath()+"/"+"PeldaVex.apk");
					if(!kill.exists()) {
						if (!kill.delete())
						{
							publishProgress(4);
						}
						
					}

					// Code 5 sets the dialog message to DownloadingHasEndedUp once the installer
					// has been launched.
					publishProgress(5);

				} catch (Exception e) {
					e.printStackTrace();
					publishProgress(6);
				}
			}
			else
			{
				publishProgress(6);
			}
		    	
			Cursor1.close();			
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progr) {
			// Codes 3 to 6 only change the dialog text, while codes 1, 2 and 17 show a long toast;
			// any other code is ignored.
			switch (progr[0].intValue()) {
				case 1:
					Toast.makeText(About.this, R.string.NoServerConnection, Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(About.this, R.string.UpDateHasBeenDownloaded, Toast.LENGTH_LONG).show();
					break;
				case 3:
					dialog.setMessage(getString(R.string.LoadingUptade));
					break;
				case 4:
					dialog.setMessage(getString(R.string.NoSDCard));
					break;
				case 5:
					dialog.setMessage(getString(R.string.DownloadingHasEndedUp));
					break;
				case 6:
					dialog.setMessage(getString(R.string.MistakeOccuredDuringDownload	));
					break;
				case 17:
					Toast.makeText(About.this, R.string.ServerIsBusy, Toast.LENGTH_LONG).show();
					break;



			}
		}
	}



    /**
     * Close button handler that finishes the activity.
     */
    public void onClose(View view) {
    	finish();    	
    }

	// проверяем, что загруженный пакет - эта же программа с той же подписью
	private boolean isSignedLikeThisApp(File apk) {
		// True only when the archive parses, its package name equals this app's, and both
		// signature arrays are non-empty and equal as sets, so order and repeats don't matter. A
		// missing archive, missing signatures or a different name gives false.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}


    
}
