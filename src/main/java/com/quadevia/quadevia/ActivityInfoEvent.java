/*
 * Shows the info entries attached to one item, identified by idback, and lets the item's owner add
 * text, add a photo or delete an entry. The item's id, title and owner come from the intent
 * extras. Without them, JSONPerso first fetches them from getBack.php and then calls configurar.
 * JSONParse rebuilds the list from getBackInfo.php into listado and a fresh InfoListCustomAdapter.
 * It runs on every onResume and after each add, delete or upload. All requests share the iduser
 * and idback fields. The photo path passes the generated file name through newname from
 * saveImageToInternalStorage to the upload in onActivityResult.
 */
package com.quadevia.quadevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.protocol.BasicHttpContext;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInfoEvent extends Activity {
	/**
	 * Read from the "iduser" preferences in onCreate, defaulting to "0", and compared with owner
	 * to decide whether the editing controls appear.
	 */
	String iduser;
	/**
	 * Id of the item whose info is listed, set from the "backid" extra or by JSONPerso, and sent
	 * with every load, add, delete and upload request.
	 */
	String idback;
	TextView titletext;
	String owner;
	String title;
	/**
	 * Name of the JPEG most recently written by saveImageToInternalStorage; onActivityResult
	 * rebuilds the upload path from it.
	 */
	String newname;
	ListView listView;
	EditText infotxtfield;
	InfoListCustomAdapter infoListCustomAdapter;
	InfoImgListCustomAdapter infoImgListCustomAdapter;
	LinearLayout ownerbar;
	ImageButton infocamera;
	String picturePath;
	private ProgressDialog pDialog;
	/**
	 * One row per info entry for InfoListCustomAdapter, with columns 0 id, 1 info text, 2 name, 3
	 * lastname, 4 picture, 5 date and 6 type; it starts empty so the adapter can be built before
	 * any load succeeds.
	 */
	String[][] listado = new String[0][0];
	Theme theme  = new Theme(); 

	// URL of the info list service
	private static String urlget = "";
    private static final String TAG = "GalleryUtil";
    private static final String PER_NAME = "name";
    private static final String PER_OWNER = "owner";
    private static final String PER_ID = "idback";
	// JSON Node names
	private static final String TAG_USER = "user";
	private static final String TAG_TYPE = "type";
	private static final String TAG_INFO = "info";
	private static final String TAG_NAME = "name";
	private static final String TAG_ID = "idinfo";
	private static final String TAG_LASTNAME = "lastname";
	private static final String TAG_PICTURE = "picture";
	private static final String TAG_LATITUDE = "lat";
	private static final String TAG_LONGITUDE = "lon";
	private static final String TAG_DATE = "date";
	
	ArrayList<HashMap<String, String>> Userlist = new ArrayList<HashMap<String, String>>();
	 JSONObject jsonItem = null;

    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request code for the gallery pick; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int RESULT_SELECT_IMAGE = 200;

    
	/**
	 * Static, so it is shared by every instance; JSONPerso clears it and then adds either nothing
	 * or exactly three entries in the order id, title, owner, which onPostExecute reads by index.
	 */
	public static List<String> PersoLIST = new ArrayList<String>();
	int JSONexecute = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_event);
		final SharedPreferences getPrefs2 = getSharedPreferences(
				"iduser", Context.MODE_PRIVATE);
		iduser = getPrefs2.getString("iduser", "0");
		Log.e("IDUSER",""+iduser);
		// urlget is static and is reassigned here from theme.UrlBase() on each creation.
		urlget = theme.UrlBase()+"getBackInfo.php";
		Bundle b = getIntent().getExtras();
		// A caller that passes "backid" supplies id, title and owner directly, so the view is set
		// up at once; otherwise the view waits until JSONPerso finishes.
		if(getIntent().hasExtra("backid")){
			Log.e("IDUSER","NOT NULL "+b.getString("InfoEvent"));
			idback= b.getString("backid");
			title= b.getString("backtitle");
			owner= b.getString("backowner");
			configurar();
		}else{
		
		Log.e("IDUSER","ES NULL");
		 new JSONPerso().execute();
		}
    
	
	}
	
	/**
	 * Requires title, owner and idback to be set beforehand, since owner is compared with iduser
	 * and idback goes into every request the handlers send.
	 */
	public void configurar() {
		ownerbar = findViewById(R.id.ownerbar);
		
		titletext = findViewById(R.id.backtitle);
		titletext.setText(title);
		Userlist = new ArrayList<HashMap<String, String>>();
		listView = findViewById(R.id.listViewInfo);
		
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String strtype = ((TextView) view.findViewById(R.id.infotype))
						.getText().toString();
				// Only type "2" rows react to a tap, passing the row's imageurlinfo text as the
				// "picture" extra to the large-picture screen.
				if(strtype.equals("2")){
					
				String picture = ((TextView) view.findViewById(R.id.imageurlinfo))
						.getText().toString();
				Intent myIntent = new Intent(
						"com.quadevia.quadevia.ActivityLargePicture"
						);
				myIntent.putExtra("picture", picture);
				startActivity(myIntent);
				}
			} 
        });
        
        
       
      Log.i("OWNER",""+owner+" "+iduser);
    // The owner bar, the send and camera handlers and long-press delete are wired only when the
    // owner string equals the stored user id; anyone else gets a list that only responds to taps.
    if(owner.equals(iduser)){
      ownerbar.setVisibility(LinearLayout.VISIBLE);
	infotxtfield = findViewById(R.id.infotxtfield);
	infotxtfield.setOnEditorActionListener(new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Only the keyboard Send action posts; any other action returns false so the default
			// handling still runs.
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				// The text is Java-escaped first, so a typed line break is sent as the two
				// characters backslash and n.
				String tith = StringEscapeUtils.escapeJava(infotxtfield
						.getText().toString());
				// Function code "0" is sent for an add, "1" for the delete below and "2" for the
				// photo upload in onActivityResult.
				theme.postData("addInfo.php",
						iduser,"funcion","0",
				"idback",idback, "info" ,tith,"so", "Android");
				infotxtfield.setText("");
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						0);
				
			    // A new JSONParse is created each time because an AsyncTask instance can be
			    // executed only once.
			    new JSONParse().execute();
				
				handled = true;
			}
			return handled;
		}
	});
	
	
	infocamera = findViewById(R.id.infocamera);
	infocamera.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			getPhoto();
			
		}
	});
	listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row's idinfo text identifies the entry to delete; it is final so the dialog
			// callback can capture it.
			final String IdInfo = ((TextView) view.findViewById(R.id.idinfo))
					.getText().toString();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityInfoEvent.this);
			builder.setMessage(getResources().getString(R.string.delinfo));
			// A null listener means No only closes the dialog.
			builder.setNegativeButton(getResources().getString(R.string.no_up), null);
			builder.setPositiveButton(getResources().getString(R.string.yes_up),new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		        	   theme.postData("addInfo.php",
							iduser,"funcion","1",
					"idback",idback, "idinfo" ,IdInfo,"", "");
				
		        	   new JSONParse().execute();
						
		           }
		       });
			builder.show();
			
			// Returning true consumes the long press, so the tap listener does not also fire.
			return true;
		}
	});
    }else{
    	ownerbar.setVisibility(LinearLayout.GONE);
    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_agenda_list, menu);
		// Returning false means the inflated menu is not displayed.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
	/**
	 * Used when no extras arrived: it requests getBack.php with lus set to the user id and mt set
	 * to the "metter" preference, default "250", and keeps only the first returned object.
	 */
	private class JSONPerso extends AsyncTask<String, Void, List<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<String> doInBackground(String... params) {
			// DOWNLOAD THE FEED AND PARSE IT
			PersoLIST.clear();
			JSONParser jParser = new JSONParser();
			final SharedPreferences getPrefs = getSharedPreferences("Preferencias",
					Context.MODE_PRIVATE);
			String metter = getPrefs.getString("metter", "250");	
			String json = jParser.makeServiceCall(theme.UrlBase()+"getBack.php?lus="+iduser+"&mt="+metter, 1);
			if (json != null) {
				try {
					JSONArray json1 = new JSONArray(json);
					if (json1.length() >= 1) {
						// Only the first entry is used
						for (int i = 0; i < 1; i++) {
							// Get JSON Object from Array
							jsonItem = json1.getJSONObject(i);
							// The fields are also assigned here in the background, and
							// onPostExecute assigns them again from PersoLIST.
							idback = jsonItem.getString("idback");
							title = jsonItem.getString("name");
						    owner = jsonItem.getString("owner");

							// Add event id value to main array
							 PersoLIST.add(idback);
							// Add event title value to main array
							 PersoLIST.add(title);
							// Add event owner value to main array
							 PersoLIST.add(owner);
						
						}
						
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}  finally{
			        if (System.in != null) {
			            try {
			            	System.in.close();
			            } catch (final IOException e) {

			            }
			        }
			    }
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from server. Check connection");
			}

			// On no data or a parse error the list is empty; because every getString runs before
			// the three adds, a partly read object adds nothing.
			return PersoLIST;
		}

		@Override
		protected void onPostExecute(List<String> persoli) {
			super.onPostExecute(persoli);
			
			// An empty result leaves the screen unconfigured; a null or blank first id closes this
			// screen and starts MainActivity as a new task with the back stack cleared.
			if (!persoli.isEmpty()) {
				if (persoli.get(0) == null || persoli.get(0).equals("")) {
					finish();
					final Intent intent = new Intent(ActivityInfoEvent.this,
							MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				else{
					idback = persoli.get(0);
					title = persoli.get(1);
				    owner = persoli.get(2);
				    
				    configurar();
				    
				}
			}
			
		}
	}	
	/**
	 * Reloads every info entry for idback into listado, then hands it to a new adapter on the UI
	 * thread.
	 */
	private class JSONParse extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Progress dialog is prepared but not shown
			pDialog = new ProgressDialog(ActivityInfoEvent.this);
			pDialog.setMessage(getResources().getString(R.string.loading));
			pDialog.setCancelable(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// DOWNLOAD THE FEED AND PARSE IT
			JSONParser jParser = new JSONParser();
			
			
			// For example, with iduser "7" and idback "3" the query is ?lus=7&mt=500&idback=3; mt
			// is fixed at 500 here, unlike the preference value JSONPerso sends.
			String url = urlget+"?lus="+iduser+"&mt=500&idback="+idback;
			String json = jParser.makeServiceCall(url, 1);
			if (json != null) {
				try {
					JSONArray json1 = new JSONArray(json);
					// Sized to the full array length up front, so rows the loop never reaches stay
					// null until the catch trims them.
					listado = new String[json1.length()][7];

					for (int i = 0; i < json1.length(); i++) {
						// Get JSON Object from Array
						jsonItem = json1.getJSONObject(i);
						// getString throws when a key is absent, so user, lat and lon are required
						// too, even though their values are dropped. One missing key stops the
						// loop, and only the rows before it are kept.
						String TagId = jsonItem.getString(TAG_ID);
						jsonItem.getString(TAG_USER);
						String TagName = jsonItem.getString(TAG_NAME);
						String TagLastname = jsonItem.getString(TAG_LASTNAME);
						String TagPicture = jsonItem.getString(TAG_PICTURE);
						String TagType = jsonItem.getString(TAG_TYPE);
						jsonItem.getString(TAG_LATITUDE);
						jsonItem.getString(TAG_LONGITUDE);
						String TagFecha = jsonItem.getString(TAG_DATE);
						String TagInfo = jsonItem.getString(TAG_INFO);


						listado[i][0] = TagId;
						listado[i][1] = TagInfo;
						listado[i][2] = TagName;
						listado[i][3] = TagLastname;
						listado[i][4] = TagPicture;
						listado[i][5] = TagFecha;
						listado[i][6] = TagType;
					}
				

					listView = findViewById(R.id.listViewInfo);
						infoListCustomAdapter = new InfoListCustomAdapter(
						ActivityInfoEvent.this, listado);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					// Only the rows read in full are kept.
					listado = JSONParser.completeRows(listado);
				}
			} else {
				Log.e("ServiceHandler",
						"Couldn't get any data from the url");
			}

			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void args) {
			super.onPostExecute(args);
			// Set main array and assign it to our list view
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
				
				// The adapter is rebuilt from listado every time, so a null response leaves the
				// previous rows on screen, or none on the first load.
				listView = findViewById(R.id.listViewInfo);
				infoListCustomAdapter = new InfoListCustomAdapter(
						ActivityInfoEvent.this, listado);
				
				listView.setAdapter(infoListCustomAdapter);
				pDialog.dismiss();

			}			
			
		}
	
	/**
	 * Opens the gallery picker; the result arrives in onActivityResult under RESULT_SELECT_IMAGE,
	 * and a failure to start it is only logged.
	 */
	private void getPhoto() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(galleryIntent, RESULT_SELECT_IMAGE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	
		 // When an Image is picked
        if (requestCode == RESULT_SELECT_IMAGE && resultCode == RESULT_OK) {
        	
            // Get the Image from data
 
            Uri selectedImage = data.getData();
            // Resolves the picked content URI to a file path through the MediaStore DATA column of
            // the cursor's first row.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
 
            // Get the cursor
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // Move to first row
            cursor.moveToFirst();
 
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath  = cursor.getString(columnIndex);
            cursor.close();
      
            
            // The image is decoded and re-encoded as a JPEG into app storage, and the upload sends
            // that copy, located through newname.
            Bitmap decodedByte = BitmapFactory.decodeFile(picturePath);
            saveImageToInternalStorage(decodedByte);
           
            String urlword = theme.UrlBase()+"addInfo.php";
        	
    		try {
    			StrictMode.enableDefaults();
    			HttpClient httpClient = new DefaultHttpClient();
    			BasicHttpContext localContext = new BasicHttpContext();
    			HttpPost httpPost = new HttpPost(urlword);
    			 
 			   // The multipart body carries the file under the "info" part, next to the text
 			   // fields funcion "2", so, lus and idback.
 			   MultipartEntityBuilder mpEntity = MultipartEntityBuilder.create();
    			 mpEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE); 
 			   
	              File file = new File(
		                 getFilesDir() + "/" + newname);

		          FileBody fileBody = new FileBody(file);
		          mpEntity.addPart("info", fileBody);
         		mpEntity.addTextBody("apikey","YOUR_API_KEY");
         		mpEntity.addTextBody("funcion","2");
    			mpEntity.addTextBody("so", "Android");
    			mpEntity.addTextBody("lus", iduser	);
    			mpEntity.addTextBody("idback", idback);
    			httpPost.setEntity(mpEntity.build());
    			HttpResponse response2 = httpClient.execute(httpPost, localContext);
    			   
    			// The response body is read and discarded.
    			EntityUtils.toString(response2.getEntity());
    		} catch (IOException e) {
    			e.printStackTrace();
    		}  
    		// The reload also runs when the upload threw IOException, so the list is refreshed
    		// either way.
    		new JSONParse().execute();
        }
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 80 and returns true, or logs the exception message
	 * and returns false; newname is assigned before the write, so it holds the new name even after
	 * a failure.
	 */
	public boolean saveImageToInternalStorage(Bitmap image) {
	    try {
	        // Use the compress method on the Bitmap object to write image to
	        // the OutputStream
	    	
	    	newname = "infoevent_"+UUID.randomUUID().toString()+System.currentTimeMillis()+".jpg";
	        // A name looks like "infoevent_" plus a random UUID plus the current milliseconds plus
	        // ".jpg"; MODE_PRIVATE places it in getFilesDir(), the directory onActivityResult
	        // reads from.
	        FileOutputStream fos = openFileOutput(newname,
	                Context.MODE_PRIVATE);
	        // Writing the bitmap to the output stream
	        image.compress(Bitmap.CompressFormat.JPEG, 80, fos);
	        fos.close();
	        return true;
	    } catch (Exception e) {
	        Log.e("saveToInternalStorage()", e.getMessage());
	        return false;
	    }
	}

	@Override
	public void onResume() {
		// Runs on every return to the foreground, including right after onCreate and after the
		// gallery picker closes, so the list is rebuilt each time.
		super.onResume();
		// Call the Async

		
		new JSONParse().execute();
	}

  

	@Override
	public void onBackPressed() {
		// Finishes this activity directly instead of calling the default back handling.
		this.finish();
	}


}
