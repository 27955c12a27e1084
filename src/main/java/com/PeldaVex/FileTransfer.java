/*
 * Static helpers for a mobile client that derive a device identifier, check a license over HTTP,
 * derive numeric passwords, and move zip, xml, picture and apk files between external storage and
 * a server. Transfers use either FTP through FTPClient or a raw TCP socket exchange: the client
 * sends one request line naming the file, then the file bytes follow on the same socket. Each
 * socket method tries a local address first and falls back to an internet address. ZipFile and
 * UnZipFile read and write the same prefix-named paths under external storage that the upload and
 * download methods use. Results come back as booleans or user-facing status strings rather than as
 * exceptions.
 */
package com.PeldaVex;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.telephony.TelephonyManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FileTransfer {

	/**
	 * Port used by every socket method whenever the caller passes 0.
	 */
	private static int DefaultPort=13002;

	//получение IMEI
	static String getIMEI(Context cont)
	{
		// Tries several sources in turn, moving on only while the result is still null or empty:
		// IMEI on API 29+ or getDeviceId below it, then IMEI again on API 26+, then the SIM
		// serial, then ANDROID_ID. An exception such as a missing permission stops the chain and
		// keeps the last value reached, which may be null.
		String serial = null;
		try {
			   final TelephonyManager tm = (TelephonyManager) cont.getSystemService(Context.TELEPHONY_SERVICE);
	            if(android.os.Build.VERSION.SDK_INT>28) {
					serial = tm.getImei();
				} else {
					serial = tm.getDeviceId();
					}
	            // Only matters on API 26 to 28, where getDeviceId returned nothing. On 29+ getImei
	            // was already tried, so this repeats the same call.
	            if ((serial == null || serial.equals("")) && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
	            {
	            	serial = tm.getImei();
	            }
	            if (serial == null || serial.equals(""))
	            {
	            	serial = tm.getSimSerialNumber();
	            }
	            if (serial == null || serial.equals(""))
	            {
	            	serial = android.provider.Settings.Secure.getString(cont.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
	            }
	        } catch (Exception e) {
	        }

			// May be null. Callers pass the result through String.valueOf(Object), so a null
			// identifier reaches the query string as the text "null".
			return serial;

	}

	/**
	 * Backup license query with the same request as CheckLicense. It has no catch block, so
	 * connection and read failures escape as IOException. Any body other than exactly "true" gives
	 * false.
	 */
	static public boolean CheckLicenseDouble(Context cont, String Login) throws IOException
	{

		// permitAll lets this thread, including the UI thread, open network connections that
		// StrictMode would otherwise flag. The policy stays in force for the thread after this
		// method returns.
		if(android.os.Build.VERSION.SDK_INT>9)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
			// Login and device identifier are URL-encoded into the query. Response lines are
			// joined without separators, so a body of "true" followed by a newline still compares
			// equal to "true".
			URL url = new URL("http","license-backup.example",80,"/service/DeviceVerification.php?Login="+URLEncoder.encode(String.valueOf(Login),"UTF-8")+"&IMEI="+URLEncoder.encode(String.valueOf(getIMEI(cont)),"UTF-8"));
			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			conn.setAllowUserInteraction(true);
			conn.connect();
			StringBuilder sb = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line ="";
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			in.close();
			boolean Answer=false;

			// All three branches reduce to one rule: true only for the exact text "true".
			if(sb.toString().equals("true")) {
				Answer=true;
			} else if (sb.toString().equals("false")) {
				Answer=false;
			} else {
				Answer=false;
			}
			return Answer;



	}

	/**
	 * Primary license check. An explicit "false" is final. An unrecognized body or any exception,
	 * including a failed connection, falls back to CheckLicenseDouble. An IOException from that
	 * fallback propagates to the caller.
	 */
	static public boolean CheckLicense(Context cont, String Login) throws IOException
	{
		boolean Answer=false;

		if(android.os.Build.VERSION.SDK_INT>9)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		try
		{
			URL url = new URL("http","license.example",80,"/service/DeviceVerification.php?Login="+URLEncoder.encode(String.valueOf(Login),"UTF-8")+"&IMEI="+URLEncoder.encode(String.valueOf(getIMEI(cont)),"UTF-8"));
			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			conn.setAllowUserInteraction(true);
			conn.connect();
			StringBuilder sb = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line ="";
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}

			in.close();

			if(sb.toString().equals("true")) {
				Answer=true;
			} else if (sb.toString().equals("false")) {
				Answer=false;
			} else {
				// Reached for any body other than "true" or "false", for example an error page or
				// an empty response.
				Answer=CheckLicenseDouble(cont, Login);
			}
		}
		catch (Exception e)
		{
			Answer=CheckLicenseDouble(cont, Login);
		}

		return Answer;

	}

	static public String GetPasswordByIMEI(Context c)
	{
		// Sums 1 plus the fifth power of every digit in the identifier except its last character,
		// because the loop stops before pos reaches length. Non-digits are skipped by the inner
		// catch. Example "123": 1 + 1 + 32 = 34.0. "34.0" has length 4, so the result is 340000.0,
		// giving "340000".
		String Code=getIMEI(c);
		double Crypto=1;
		Integer pos=1;
		try
		{
		while (pos<Code.length())
		{
			try
			{
				Crypto+=Math.pow(Integer.parseInt(Code.substring(pos-1,pos)),5);
			} catch (Exception e) {
			}
			pos++;
		}
		}
		catch (Exception e)
		{
			// Reached when the identifier is null, since Code.length() throws. The inner catch
			// only covers digit parsing.
			Crypto=172800;
		}
		// Scales by the length of the double's text so that at least six characters exist before
		// the substring. "3400.0" (length 6) becomes 340000.0, giving "340000". Values of 10^7 and
		// above print in E notation, for example "1.2345678E7", and the first six characters are
		// taken from that.
		if (String.valueOf(Crypto).length()>7) {
			return String.valueOf(Crypto).substring(0,6);
		} else if (String.valueOf(Crypto).length()>5) {
			return String.valueOf(Crypto*100).substring(0,6);
		}else {
			return String.valueOf(Crypto*10000).substring(0,6);
		}
	}

	/**
	 * Result is (day + ID)² × (month + ID) in int arithmetic, using today's date from the default
	 * calendar. Example: day 5, month 3, ID 10 gives 15 × 15 × 13 = 2925.
	 */
	static public String GetPasswordForZakaz(int ID_Pocket)
	{
		int CurDay=Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime()));
		int CurMonth=Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime()));

		int Code=(CurDay+ID_Pocket)*(CurDay+ID_Pocket)*(CurMonth+ID_Pocket);
		return String.valueOf(Code);
	}

	/**
	 * Sends external-storage Prefix.zip, for example the file written by ZipFile. Returns true
	 * once the bytes are flushed and the stream closed. Returns false if neither address connects
	 * or any I/O step fails.
	 */
	public static boolean UploadDataZip(String ServerIPLocal, String ServerIPInternet, String Prefix, int Port)
	{
		try {
			if (Port==0) {Port=DefaultPort;}
			InetAddress serverAddr = null;
			Socket socket = null;
			// If the local address fails to resolve or connect, the internet address is tried.
			// Only when both fail does the method return false.
			try
			{
			serverAddr = InetAddress.getByName(ServerIPLocal);
		    socket = new Socket(serverAddr, Port);
			} catch (Exception e)
			{
				try {
					serverAddr = InetAddress.getByName(ServerIPInternet);
					socket = new Socket(serverAddr, Port);
				} catch (Exception ex)
				{
					ex.printStackTrace();
					return false;
				}
			}
			// Upload requests begin with ":". The download methods send the bare file name.
			String message=":"+Prefix+".zip";
			try
			{
				// Auto-flush makes println send the request line at once. The raw file bytes then
				// follow on the same socket stream, directly after the line terminator.
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())),true);
				out.println(message);
				int BUFFER = 256;
			    byte data[] = new byte[BUFFER];
				OutputStream outS;
				outS = socket.getOutputStream();
				FileInputStream fi = new FileInputStream(Environment.getExternalStorageDirectory().getPath()+"/"+Prefix+".zip");
			    BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
			    BufferedOutputStream outStr=new BufferedOutputStream(outS,BUFFER);
			    int count;
			    // read returns -1 at end of file, which ends the loop. Zero-length reads are
			    // simply not written.
			    do
			    {
	               count = origin.read(data, 0, BUFFER);
	               if (count > 0) outStr.write(data, 0, count);
	            } while(count != -1);
			    outStr.flush();
			    // Waits 3 s after the flush before closing. Closing the socket's output stream
			    // closes the socket, and the peer sees that as the end of the file.
			    Thread.sleep(3000);
			    outS.close();
			    return true;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				return false;
			}
			finally
			{
				// Runs on success and on failure. Closing an already closed socket has no effect.
				socket.close();
			}
			
	       }
			catch (Exception ex) {
			}
		return false;
	}
	
	public static boolean UploadDataFTP(String ServerIPLocal, String ServerUser, String ServerPassword,String FileName,String ServerDir,String Port)
	{
		try
		{
		// Port arrives as text. A non-numeric value makes parseInt throw, the outer catch swallows
		// it, and the method returns false. The login result is not tested; a rejected login shows
		// up later as storeFile returning false.
		FTPClient mFTP= new FTPClient();
		try {
			mFTP.connect(ServerIPLocal,Integer.parseInt(Port));
			mFTP.login(ServerUser, ServerPassword);
	        mFTP.enterLocalPassiveMode();
	        mFTP.setFileType(FTP.BINARY_FILE_TYPE);
	        InputStream input = new FileInputStream(Environment.getExternalStorageDirectory().getPath()+"/"+FileName);
	        // FILE_UNAVAILABLE is reply 550. The directory is created only when changing into it
	        // fails with that code.
	        if (mFTP.cwd(ServerDir)==FTPReply.FILE_UNAVAILABLE) {
	            mFTP.makeDirectory(ServerDir);
	        }
	        // The remote path is plain concatenation, so ServerDir needs its trailing separator.
	        // For example "/in/" plus "a.zip" gives "/in/a.zip".
	        boolean stored = mFTP.storeFile(ServerDir+FileName, input);
	        input.close();
	        mFTP.logout();
	        mFTP.disconnect();
	        if (!stored) return false;
		} catch (SocketException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
		} catch (Exception e){
		}
		return false;


	}
	
	/**
	 * Requests FilePrefix + ID + ".zip" and saves the reply under the same name at the external
	 * storage root. It returns a status text. If the internet fallback also fails, the exception
	 * reaches the outer catch and yields the no-connection text.
	 */
	public static String DownloadDataZip(Integer ID_Pocket, String ServerIPLocal, String ServerIPInternet,String FilePrefix, int Port)
	{
		try {
			if (Port==0) {Port=DefaultPort;}
			InetAddress serverAddr = null;
			Socket socket = null;
			try
			{
			serverAddr = InetAddress.getByName(ServerIPLocal);
		    socket = new Socket(serverAddr, Port);
			} catch (Exception e)
			{
		serverAddr = InetAddress.getByName(ServerIPInternet);
				socket = new Socket(serverAddr, Port);
			}
			String message=FilePrefix+ID_Pocket.toString()+".zip";
			try
			{
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())),true);
				out.println(message);
				InputStream in = socket.getInputStream();
				File file = new File(Environment.getExternalStorageDirectory().getPath()+"/"+message);
				// False only when createNewFile returns false without throwing. An IOException
				// here, for example when storage is unavailable, goes to the inner catch and
				// yields the transfer-error text.
				if (file.exists() || file.createNewFile()) {
					OutputStream outFile = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/"+message);
					// After a fixed 3 s wait, available() decides the outcome. If no bytes have
					// arrived yet, the server is reported unavailable and an empty file is left
					// behind. Otherwise bytes are copied one at a time until the server closes the
					// connection.
					Thread.sleep(3000);
					if (in.available()!=0)
					{
						int ch;
	                    while((ch=in.read()) != -1){
	                    	outFile.write((byte) ch);
	                  }
					} else
					{
						outFile.flush();
						outFile.close();
						return "Сервер не доступний, спробуйте через декілька секунд!!!";
					}
					outFile.flush();
					outFile.close();
					return "Завантаження завершено!!!";

					
				} else
				{
					return "Немає карти памяті!!!";
				}

			}
			catch (Exception ex)
			{
				return "Помилка при передаванні даних!!!";
			}
			finally
			{
				socket.close();
			}
			
	       }
			catch (Exception ex) {
			}
		return "Підключення до сервера відсутнє!!!";
	}

	/**
	 * Same exchange as DownloadDataZip. The only difference is the 7 s wait, which leaves more
	 * time for the first bytes to arrive before available() is checked.
	 */
	public static String DownloadDataZipW(Integer ID_Pocket, String ServerIPLocal, String ServerIPInternet,String FilePrefix, int Port)
	{
		try {
			if (Port==0) {Port=DefaultPort;}
			InetAddress serverAddr = null;
			Socket socket = null;
			try
			{
			serverAddr = InetAddress.getByName(ServerIPLocal);
		    socket = new Socket(serverAddr, Port);
			} catch (Exception e)
			{
		serverAddr = InetAddress.getByName(ServerIPInternet);
				socket = new Socket(serverAddr, Port);
			}
			String message=FilePrefix+ID_Pocket.toString()+".zip";
			try
			{
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())),true);
				out.println(message);
				InputStream in = socket.getInputStream();
				File file = new File(Environment.getExternalStorageDirectory().getPath()+"/"+message);
				if (file.exists() || file.createNewFile()) {
					OutputStream outFile = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/"+message);
					Thread.sleep(7000);
					if (in.available()!=0)
					{
						int ch;
	                    while((ch=in.read()) != -1){
	                    	outFile.write((byte) ch);
	                  }
					} else
					{
						outFile.flush();
						outFile.close();
						return "Сервер не доступний, спробуйте через декілька секунд!!!";
					}
					outFile.flush();
					outFile.close();
					return "Завантаження завершено!!!";

					
				} else
				{
					return "Немає карти памяті!!!";
				}

			}
			catch (Exception ex)
			{
				return "Помилка при передаванні даних!!!";
			}
			finally
			{
				socket.close();
			}
			
	       }
			catch (Exception ex) {
			}
		return "Підключення до сервера відсутнє!!!";
	}


	public static String DownloadDataFTP(Integer ID_Pocket, String ServerIPLocal, String ServerUser,String ServerPassword,String FilePrefix,String Port)
	{
		// Fetches "/MobileTrade/out/" + FilePrefix + ID + ".xml" into the same file name at the
		// external storage root. A non-numeric Port throws NumberFormatException, which no catch
		// here handles, so it reaches the caller.
		FTPClient mFTP= new FTPClient();
		try {
		mFTP.connect(ServerIPLocal,Integer.parseInt(Port));
		mFTP.login(ServerUser, ServerPassword);
        mFTP.enterLocalPassiveMode();
        mFTP.setFileType(FTP.BINARY_FILE_TYPE);
        String message=FilePrefix+ID_Pocket.toString()+".xml";
        File file = new File(Environment.getExternalStorageDirectory().getPath()+"/"+message);
		if (file.exists() || file.createNewFile()) 
		{
			OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/"+message);
			boolean retrieved = mFTP.retrieveFile("/MobileTrade/out/"+message, output);
			output.close();
			mFTP.logout();
	        mFTP.disconnect();
	        return retrieved ? "Завантаження завершено!!!" : "Файл не отримано з сервера!!!";
		} else
		{
			return "Немає карти памяті!!!";
		}
		} catch (SocketException e) {
			e.printStackTrace();
			return "Помилка при передаванні даних!!!";
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "Немає прав на запис файлів!!!";
		} catch (IOException e) {
			e.printStackTrace();
			return "Підключення до сервера відсутнє!!!";
		}
		
	}

	public static String DownloadFolderDataFTP(Integer ID_Pocket, String ServerIPLocal, String ServerUser,String ServerPassword,String FilePrefix,String Port, String LocalFolder)
	{
		// UTF-8 control encoding is set before connecting so that non-ASCII remote file names in
		// the listing and paths survive. Each file in the remote folder is downloaded into
		// LocalFolder.
		FTPClient mFTP= new FTPClient();
		mFTP.setControlEncoding("UTF-8");
		try {
			mFTP.connect(ServerIPLocal,Integer.parseInt(Port));
			mFTP.login(ServerUser, ServerPassword);
	        mFTP.enterLocalPassiveMode();
			mFTP.setFileType(FTP.BINARY_FILE_TYPE);
			// LocalFolder is appended directly to the storage path, so it must begin with a
			// separator, for example "/MobileTrade/in".
			boolean exists = (new File(Environment.getExternalStorageDirectory() .getPath() + LocalFolder).exists());
			if (!exists){
				new File(Environment.getExternalStorageDirectory() .getPath() + LocalFolder).mkdirs();
			}
	        String folder=FilePrefix+ID_Pocket.toString();
			FTPFile[] files1 = mFTP.listFiles("/MobileTrade/out/"+folder);
			for(FTPFile file : files1) {
				String fileName=file.getName();
				File localFile = new File(Environment.getExternalStorageDirectory().getPath()+LocalFolder+"/"+fileName);
				// Skips any listed name whose canonical path would fall outside LocalFolder. For
				// example, "../x" resolves to the parent folder and is not written.
				if (!isInsideFolder(new File(Environment.getExternalStorageDirectory().getPath()+LocalFolder), localFile)) {
					continue;
				}
				OutputStream output = new FileOutputStream(localFile);
				// The remote copy is deleted only after a successful retrieve. A file that fails
				// stays on the server for the next run, and the loop continues.
				if (mFTP.retrieveFile("/MobileTrade/out/"+folder+"/"+fileName, output))
					mFTP.deleteFile("/MobileTrade/out/"+folder+"/"+fileName);
				output.close();
			}
			mFTP.logout();
			mFTP.disconnect();

	        return "Завантаження завершено!!!";


		} catch (SocketException e) {
			e.printStackTrace();
			return "Помилка при передаванні даних!!!";

		} catch (IOException e) {
			e.printStackTrace();
			return "Підключення до сервера відсутнє!!!";
		}

	}

	private static boolean isInsideFolder(File folder, File target) throws IOException
	{
		// Canonical paths resolve "." and ".." and symlinks before comparing.
		String base = folder.getCanonicalPath();
		String path = target.getCanonicalPath();
		// Appending the separator stops a sibling with a longer name from matching. With base
		// "/s/in", the path "/s/inbox/a" does not start with "/s/in/". The folder itself also
		// fails, because its path has no trailing separator.
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Sends "ID/message" and saves the reply as message inside MobileTrade/Catalog. That folder
	 * must already exist, or createNewFile throws and the transfer-error text is returned.
	 */
	public static String DownloadDataPicture(Integer ID_Pocket, String ServerIPLocal, String ServerIPInternet,String message, int Port)
	{
		try {
			if (Port==0) {Port=DefaultPort;}
			InetAddress serverAddr = null;
			Socket socket = null;
			try
			{
			serverAddr = InetAddress.getByName(ServerIPLocal);
		    socket = new Socket(serverAddr, Port);
			} catch (Exception e)
			{
		serverAddr = InetAddress.getByName(ServerIPInternet);
				socket = new Socket(serverAddr, Port);
			}
			try
			{
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())),true);
				out.println(ID_Pocket+"/"+message);
				InputStream in = socket.getInputStream();
				File file = new File(Environment.getExternalStorageDirectory().getPath()+"/MobileTrade/Catalog", message);
				if (file.exists() || file.createNewFile()) {
					OutputStream outFile = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/MobileTrade/Catalog/"+message);
					//Ждем первый байт картинки
					int ch=in.read();
					if (ch!=-1)
					{
	                    do {
	                    	outFile.write((byte) ch);
	                  } while((ch=in.read()) != -1);
					} else
					{
						outFile.flush();
						outFile.close();
						return "Сервер не доступний, спробуйте через декілька секунд!!!";
					}
					outFile.flush();
					outFile.close();
					return "Завантаження завершено!!!";

					
				} else
				{
					return "Немає карти памяті!!!";
				}

			}
			catch (Exception ex)
			{
				return "Помилка при передаванні даних!!!";
			}
			finally
			{
				socket.close();
			}
			
	       }
			catch (Exception ex) {
			}
		return "Підключення до сервера відсутнє!!!";
	}
	
	/**
	 * Sends only the file name with no ID prefix. An empty reply still reports success and leaves
	 * an empty file.
	 */
	public static String DownloadDataPictureList(Integer ID_Pocket, String ServerIPLocal, String ServerIPInternet,String message, int Port)
	{
		try {
			if (Port==0) {Port=DefaultPort;}
			InetAddress serverAddr = null;
			Socket socket = null;
			try
			{
			serverAddr = InetAddress.getByName(ServerIPLocal);
		    socket = new Socket(serverAddr, Port);
			} catch (Exception e)
			{
		serverAddr = InetAddress.getByName(ServerIPInternet);
				socket = new Socket(serverAddr, Port);
			}
			try
			{
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())),true);
				out.println(message);
				InputStream in = socket.getInputStream();
				File file = new File(Environment.getExternalStorageDirectory().getPath()+"/MobileTrade/Catalog", message);
				if (file.exists() || file.createNewFile()) {
					OutputStream outFile = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/MobileTrade/Catalog/"+message);
					int ch;
                    while((ch=in.read()) != -1){
                    	outFile.write((byte) ch);
                  }
					outFile.flush();
					outFile.close();
					return "Завантаження завершено!!!";

					
				} else
				{
					return "Немає карти памяті!!!";
				}

			}
			catch (Exception ex)
			{
				return "Помилка при передаванні даних!!!";
			}
			finally
			{
				socket.close();
			}
			
	       }
			catch (Exception ex) {
			}
		return "Підключення до сервера відсутнє!!!";
	}


	// Drops XML special characters and anything outside printable ASCII and the Cyrillic range
	public static String xmlEscapeText(String t) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < t.length(); i++){
	      char c = t.charAt(i);
	      switch(c){
	      case '<': sb.append(""); break;
	      case '>': sb.append(""); break;
	      case '\"': sb.append(""); break;
	      case '&': sb.append(""); break;
	      case '\'': sb.append(""); break;
	      default:
	    	  // A character is dropped when it is outside 0x20..0x7E or is a backtick, unless it
	    	  // lies in U+0406..U+0457. Examples: "a<b" becomes "ab", a tab is dropped, 'ж'
	    	  // (U+0436) is kept, and 'é' (U+00E9) is dropped.
	    	  if((c<0x20 || c>=0x7f || c == '`') && (c<0x0406 || c>0x0457) ) { 
	    	    sb.append("");
	    	  }
	    	  else {
	    		sb.append(c);
	    		}
	      }
	    }
	    return sb.toString();
	}
	
	public static String DownloadUpdate(Integer ID_Pocket, String ServerIPLocal, String ServerUser,String ServerPassword,String FilePrefix,String Port)
	{
		// Downloads the fixed apk name from /MobileTrade/out/ to the external storage root. It
		// reports failures with the same status texts as the other FTP methods.
		FTPClient mFTP= new FTPClient();
		try {
		mFTP.connect(ServerIPLocal,Integer.parseInt(Port));
		mFTP.login(ServerUser, ServerPassword);
        mFTP.enterLocalPassiveMode();
        mFTP.setFileType(FTP.BINARY_FILE_TYPE);
        String message="PeldaVex.apk";
        File file = new File(Environment.getExternalStorageDirectory().getPath()+"/"+message);
		if (file.exists() || file.createNewFile()) 
		{
			OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/"+message);
			boolean retrieved = mFTP.retrieveFile("/MobileTrade/out/"+message, output);
			output.close();
			mFTP.logout();
	        mFTP.disconnect();
	        return retrieved ? "Завантаження завершено!!!" : "Файл не отримано з сервера!!!";
		} else
		{
			return "Немає карти памяті!!!";
		}
		} catch (SocketException e) {
			e.printStackTrace();
			return "Помилка при передаванні даних!!!";
		} catch (IOException e) {
			e.printStackTrace();
			return "Підключення до сервера відсутнє!!!";
		}
		
	}
	
	public static String DownloadDataDemo(MyActivity activity, Boolean DeliveryMode)
	{
		InputStream is;
    	// Both modes write to the same NKT_999.xml. Only the raw resource that is read differs:
    	// dkt when DeliveryMode is true, nkt otherwise.
    	File file = new File(Environment.getExternalStorageDirectory().getPath()+"/"+"NKT_999.xml");
		try
		{
			if (file.exists() || file.createNewFile()) 
			{
				// Copies line by line, so line endings become the platform newline and the text
				// goes through the default charset. A null DeliveryMode throws on unboxing and
				// ends in the catch below.
				BufferedWriter outFile = new BufferedWriter(new FileWriter(file));
				if (DeliveryMode) {
					is = activity.getResources().openRawResource(R.raw.dkt);  
	                } else {
	            is = activity.getResources().openRawResource(R.raw.nkt);  
                }
				InputStreamReader inputreader = new InputStreamReader(is);
                BufferedReader buffreader = new BufferedReader(inputreader);
                StringBuilder text = new StringBuilder();
                String line;
                while (( line = buffreader.readLine()) != null) {
                	outFile.write(line);
                	outFile.newLine();
                }
                outFile.close();
                return "Завантаження завершено!!!";
			} else
			{
				return "Нет карты памяти!!!";
			}
		} catch (Exception e) {
			return "Немає карти памяті!!!";
		}
	}

	public static void UnZipFile(String FileName,Integer ID_Pocket)
	{
		try {
	        int BUFFER = 2048;
	        // Input is FileName + ID + ".zip" at the storage root, typically the file written by
	        // DownloadDataZip with the same prefix and ID.
	        FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory().getPath()+"/"+FileName+ID_Pocket.toString()+".zip");
	        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
	 
	        while (zis.getNextEntry() != null) {
 
	            int count;
	 
	            byte data[] = new byte[BUFFER];
	            // write the files to the disk
	            FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/"+FileName+ID_Pocket.toString()+".xml");
	            BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
	 
	            while ((count = zis.read(data, 0, BUFFER)) != -1) {
	                dest.write(data, 0, count);
	            }
 
	            dest.flush();
	            dest.close();
	            
	        }
	        zis.close();
	        
	        // The zip is deleted only after all entries have been read. After any exception the
	        // catch skips this step and the archive stays.
	        File fdelete = new File(Environment.getExternalStorageDirectory().getPath()+"/"+FileName+ID_Pocket.toString()+".zip");
	        fdelete.delete();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	}

	public static void ZipFile(String Prefix,String Destination)
	{
		try {
	        int BUFFER = 2048;

	        // create a buffer to improve copy performance later.
	        byte[] data = new byte[BUFFER];
	        // An empty Destination defaults to ".xml". For example, Prefix "NKT_5" reads NKT_5.xml
	        // and writes NKT_5.zip, the file UploadDataZip sends.
	        if (Destination.equals("")) Destination=".xml";

	        // open a stream to read the file for which we need to
	        // create an entry
	        FileOutputStream dest = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/"+Prefix+".zip");
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
			FileInputStream fi = new FileInputStream(Environment.getExternalStorageDirectory().getPath()+"/"+Prefix+Destination);
		    BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
		    // The entry is named with the full absolute source path, not just the file name.
		    ZipEntry entry = new ZipEntry(Environment.getExternalStorageDirectory().getPath()+"/"+Prefix+Destination);
		    out.putNextEntry(entry);
		    int count;

		    while((count = origin.read(data, 0, BUFFER)) != -1) {
		       out.write(data, 0, count);
		    }
		    origin.close();

		    // Closing the ZipOutputStream finishes the entry and writes the central directory.
		    // Without this step the archive could not be read.
		    out.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	}






}
