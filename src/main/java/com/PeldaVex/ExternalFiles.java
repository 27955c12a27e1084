/*
 * Shows the files in the MobileTrade/ExtFiles folder on external storage as a list and lets the
 * user open or delete one. Tapping a row stores its index and opens a three-entry spinner (open,
 * delete, cancel), and the spinner's listener turns that stored index back into a full path.
 * Opening picks a MIME type from the name and hands the file to another app. Deleting removes the
 * file and rebuilds the list. The FirstTimeSpinner flag controls which spinner callbacks are acted
 * on.
 */
package com.PeldaVex;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class ExternalFiles extends ListActivity {
        Integer ID_Pocket;
        private boolean FirstTimeSpinner;
        /**
         * Index of the tapped row, set on each list click and later used by the spinner listener
         * to look up the file name in arrayList.
         */
        private Integer CurPos;
        public String DocDate,DocNumber;
        public Integer Id_Doc;
        /**
         * File names in the same order as the list rows, replaced on every RefreshScreen so that
         * CurPos always indexes the list currently shown.
         */
        ArrayList<String> arrayList;
        /** Called when the activity is first created. */
        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.extrenal_files);
                // Fills the list once at startup, and later calls from the delete branch rebuild
                // it in the same way.
                RefreshScreen();
        }

        private void RefreshScreen(){
            File directory = new File( Environment.getExternalStorageDirectory().getPath()+"/MobileTrade/ExtFiles/");
            File[] files = directory.listFiles();
            arrayList = new ArrayList <String> ();
            // listFiles() returns null when the folder is missing or unreadable
            if (files != null) {
                // Only bare names are stored, in the order listFiles returns them, so the listener
                // has to prefix the same folder path again to rebuild a full path.
                for (File file : files) {
                    arrayList.add(file.getName());
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,arrayList);

            this.setListAdapter(adapter);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        @Override
        public void onListItemClick(ListView parent, View v, int position, long id) {
            // Forces the next spinner callback to be skipped, whatever state the toggle was left
            // in after an earlier click.
            FirstTimeSpinner=true;
            CurPos = position;
            Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
            // The order sets the listener's positions: 0 opens, 1 deletes, and 2 (Cancel) has no
            // case, so choosing it does nothing.
            final String[] items=new String[]{getString(R.string.OpenFile),getString(R.string.DeleteFile),getString(R.string.Cancel)};
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item, items);
            spinner.setAdapter(spinnerArrayAdapter);
            // Preselecting Cancel means the selection the spinner starts with is the harmless
            // entry, not open or delete.
            spinner.setSelection(2);
            spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
            // Opens the dropdown at once, so one tap on a row shows the action menu.
            spinner.performClick();

        }

        private void openFile(File url) {

            try {

                Uri uri = Uri.fromFile(url);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Tests are substring matches anywhere in the path, and the first true branch
                // wins: "plan.docx" contains ".doc" and gets the Word type, and "deck.pptx"
                // matches ".ppt".
                if (url.toString().contains(".doc") || url.toString().contains(".docx")) {
                    // Word document
                    intent.setDataAndType(uri, "application/msword");
                } else if(url.toString().contains(".pdf")) {
                    // PDF file
                    intent.setDataAndType(uri, "application/pdf");
                } else if(url.toString().contains(".ppt") || url.toString().contains(".pptx")) {
                    // Powerpoint file
                    intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                } else if(url.toString().contains(".xls") || url.toString().contains(".xlsx")) {
                    // Excel file
                    intent.setDataAndType(uri, "application/vnd.ms-excel");
                } else if(url.toString().contains(".zip")) {
                    // ZIP file
                    intent.setDataAndType(uri, "application/zip");
                } else if(url.toString().contains(".rar")) {
                    // RAR file
                    intent.setDataAndType(uri, "application/x-rar-compressed");
                } else if(url.toString().contains(".rtf")) {
                    // RTF file
                    intent.setDataAndType(uri, "application/rtf");
                } else if(url.toString().contains(".wav") || url.toString().contains(".mp3")) {
                    // Audio file
                    intent.setDataAndType(uri, url.toString().contains(".mp3") ? "audio/mpeg" : "audio/x-wav");
                } else if(url.toString().contains(".gif")) {
                    // GIF file
                    intent.setDataAndType(uri, "image/gif");
                } else if(url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png")) {
                    // Image file
                    intent.setDataAndType(uri, url.toString().contains(".png") ? "image/png" : "image/jpeg");
                } else if(url.toString().contains(".txt")) {
                    // Text file
                    intent.setDataAndType(uri, "text/plain");
                } else if(url.toString().contains(".3gp") || url.toString().contains(".mpg") ||
                        url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") || url.toString().contains(".avi")) {
                    // Video files
                    intent.setDataAndType(uri, "video/*");
                } else {
                    // Unknown extension: Android offers every installed application
                    intent.setDataAndType(uri, "*/*");
                }

                // Needed so the viewer starts in its own task, separate from this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Reached when no installed app handles the chosen type, which ends the open
                // attempt without crashing.
                Toast.makeText(this, "No application found which can open the file", Toast.LENGTH_LONG).show();
            }
        }

        private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
                @Override
                public void onItemSelected(AdapterView<?> parent,
                                View view, int pos, long id) {

                        // Skips the callback that follows each list click, so only the user's real
                        // choice in the dropdown runs an action.
                        if (!FirstTimeSpinner){
                            switch(pos){
                                case 0:
                                    // OPEN
                                    String FileName = Environment.getExternalStorageDirectory()+"/MobileTrade/ExtFiles/"+arrayList.get(CurPos) ;
                                    File file = new File(FileName);
                                    openFile(file);
                                    break;
                                case 1:
                                    // DELETE
                                    File fileDel = new File( Environment.getExternalStorageDirectory()+"/MobileTrade/ExtFiles/"+arrayList.get(CurPos) );
                                    fileDel.delete();
                                    // Rebuilds the list so the deleted name disappears and the
                                    // stored names line up with the rows again.
                                    RefreshScreen();
                                    break;
                            }
                        }
                        // Flips after every callback: a skipped callback arms the next one, and an
                        // acted-on callback disarms it, until the next list click resets the flag.
                        FirstTimeSpinner = !FirstTimeSpinner;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

        }
}
