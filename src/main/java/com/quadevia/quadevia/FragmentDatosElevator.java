/*
 * Lets the user edit one text value kept in the local Usuario table and send it to the server.
 * When the view is built, the first Usuario row is read into iduser and the text box. The save
 * button posts that text with iduser as a multipart form to the edit endpoint. It then writes the
 * same text back into the local row. iduser is shared between the load step and the click handler,
 * so a save sends whatever the load found, or null when the table was empty.
 */
package com.quadevia.quadevia;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.protocol.BasicHttpContext;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.IOException;

public class FragmentDatosElevator extends Fragment {

	View rootView;
	EditText txtelevator;
	Button savechanges;
	Theme theme = new Theme();
	/**
	 * getuser is never assigned or read in this class.
	 */
	String getuser;
	/**
	 * Filled once from the first Usuario row in onCreateView; elevator keeps the stored value,
	 * while saves read the current text box instead.
	 */
	String iduser, elevator;
	private ProgressDialog pDialog;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_datos_elevator, container, false);
		getArguments();
		
		txtelevator = rootView.findViewById(R.id.txtelevator);
		savechanges = rootView.findViewById(R.id.savechanges);
		
		savechanges.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				//HTTP
				String url = theme.UrlBase()+"edit.php";
				HttpClient httpclient;
				HttpPost httppost;
				HttpResponse response;
				try
				{
					// A new dialog is made on every click and dismissed on both the success and
					// the IOException path.
					pDialog = new ProgressDialog(getActivity());
		            pDialog.setMessage(getResources().getString(R.string.savingchanges));
		            pDialog.setCancelable(true);
		            pDialog.show();
				
            		StrictMode.enableDefaults();
            		httpclient = new DefaultHttpClient();
					BasicHttpContext localContext = new BasicHttpContext();
            		
					httppost = new HttpPost(url);
					
					MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();				
            		multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            		
            		//PARAMETROS          
            		multipartEntity.addTextBody("apikey","YOUR_API_KEY");
            		multipartEntity.addTextBody("funcion","4");
            		multipartEntity.addTextBody("so","Android");
            		multipartEntity.addTextBody("idu",iduser);
            		multipartEntity.addTextBody("elevator",txtelevator.getText().toString());
            		
            		httppost.setEntity(multipartEntity.build());
            		// The request runs synchronously inside the click handler, so everything below
            		// waits for the server's answer.
            		response = httpclient.execute(httppost,localContext);
            		HttpEntity resEntity = response.getEntity();
            		// The body is read and logged before the status check, so failing answers are
            		// logged too.
            		String postResponse = EntityUtils.toString(resEntity);
            		Log.i("RESPONSE",postResponse);
            		resEntity.consumeContent();
            		// The status line is still read from the kept response object after the
            		// connection manager shuts down.
            		httpclient.getConnectionManager().shutdown();
            		// Any answer but 200 OK means the server did not save the pitch.
            		if (response.getStatusLine().getStatusCode() != 200)
            			throw new IOException(response.getStatusLine().toString());
            		
    				// Same database name and version as the load step below, so both reach the
    				// same Usuario table.
    				UsuarioSQLiteHelper usdbh = new UsuarioSQLiteHelper(getActivity(), "DBUsuarios", 
    					null, 1);        		
            		SQLiteDatabase db = usdbh.getWritableDatabase();
            		if(db != null)
            		{
            			// The local row is updated only after the server answered 200 OK.
            			db.execSQL("UPDATE Usuario SET elevator = ? "
            					+ "WHERE iduser = ?", new Object[] { txtelevator.getText().toString(), iduser });	    	        
            		}
            		
            		db.close();
            		pDialog.dismiss();		
					
        			Toast.makeText(getActivity(), 
					getResources().getString(R.string.saveok), Toast.LENGTH_SHORT).show();
										
            	}
            	catch (IOException e) 
            	{
            		// A non-200 status arrives here as the IOException thrown above, as does any
            		// network failure; the local row is left unchanged.
            		e.printStackTrace();
            		pDialog.dismiss();
            		Toast.makeText(getActivity(), getResources().getString(R.string.connectionerror), Toast.LENGTH_SHORT).show();
            	}
			}
		});
		
		//Consultamos los datos
		UsuarioSQLiteHelper usdbh = new UsuarioSQLiteHelper(getActivity(), "DBUsuarios", 
				null, 1);
    
		
		SQLiteDatabase db = usdbh.getWritableDatabase();
		if(db != null)
		{
			// No WHERE clause: only the first returned row is used and any further rows are
			// ignored.
			Cursor c = db.rawQuery(" SELECT iduser,elevator FROM Usuario",null);
			//Nos aseguramos de que existe al menos un registro
			if (c.moveToFirst()) 
			{
				iduser = c.getString(0);
				elevator = c.getString(1);
				// When no row exists, iduser and the text box stay unset.
				txtelevator.setText(elevator);
			}
			c.close();
		}
		db.close();
		
		return rootView;
	}


}
