/*
 * Edits the user's profile by loading name, last name, email, phone and picture URL from the first
 * row of the local Usuario table into a form, and showing the picture as a circle. Changing the
 * photo runs as a chain of results. getPhoto opens the gallery with request 100, then
 * onActivityResult turns the picked URI into a file path and hands it to performCrop. The crop
 * result, with request 400, is written to me.jpg in the app's private files, shown through
 * RoundImage, and sets CHANGEPHOTO to 1. Saving posts the form as multipart to UrlBase() +
 * "edit.php", adding me.jpg when CHANGEPHOTO is 1. On HTTP 200 it writes the values and the
 * returned picture URL into the local row.
 */
package com.quadevia.quadevia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.protocol.BasicHttpContext;
import ch.boye.httpclientandroidlib.protocol.HttpContext;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentDatosYo extends Fragment {
	View rootView;
	EditText txtname,txtlastname,txtemail,txttelefono;
	Button savechanges,makephoto;
    ImageView imgpicture;
    RoundImage roundedImage;
    Theme theme = new Theme();
    /**
     * Filled from the first Usuario row when the view is created. picture keeps the stored URL so
     * a save can fall back to it when the server returns an empty body.
     */
    String iduser,name,lastname,picture,email,phone,getuser;
    /**
     * Holds 0 until a crop result has been saved to me.jpg, then 1 for the rest of this fragment's
     * life. Only the crop branches of onActivityResult set it, and every later save attaches the
     * file again.
     */
    int CHANGEPHOTO =0;
    /**
     * Set from the gallery query in onActivityResult. The crop fallback decodes this path when the
     * crop returns no inline bitmap.
     */
    String picturePath;
    /**
     * Request code that routes the crop activity's result back to onActivityResult.
     */
    private final int RESULT_CROP = 400;
    private ProgressDialog pDialog;
   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
      
        rootView = inflater.inflate(R.layout.fragment_datos_yo, container, false);
		getArguments();
        txtname = rootView.findViewById(R.id.txtname);
        txtlastname = rootView.findViewById(R.id.txtlastname);
        txtemail = rootView.findViewById(R.id.txtemail);
        txttelefono = rootView.findViewById(R.id.txtphone);
        savechanges = rootView.findViewById(R.id.savechanges);
        imgpicture = rootView.findViewById(R.id.imgpicture);
         makephoto = rootView.findViewById(R.id.makephoto);
         
         makephoto.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			getPhoto();
		}
		});
		
		savechanges.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Log.i("CLICK","CLICK "+CHANGEPHOTO);
			String base = theme.UrlBase();
			String url = base+"edit.php";
	        try {
	        	 // The dialog is shown before the request and dismissed on both the success path
	        	 // and the IOException path.
	        	 pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getResources().getString(R.string.savingchanges));
            pDialog.setCancelable(true);
            pDialog.show();
            
			// The whole request below runs synchronously inside this click handler, so the handler
			// does not return until the server answers or the call fails.
			StrictMode.enableDefaults();
			HttpClient httpClient2 = new DefaultHttpClient();
		    HttpContext localContext = new BasicHttpContext();
		    HttpPost httpPost = new HttpPost(url);

		    MultipartEntityBuilder builder2= MultipartEntityBuilder.create();
	        builder2.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
	        if(CHANGEPHOTO==1){
		        Log.i("PICTUREPATH",picturePath);
		        // Same file that saveImageToInternalStorage writes through
		        // openFileOutput("me.jpg"), since that method stores into getFilesDir().
		        File fileupload = new File(getActivity().getFilesDir()+"/me.jpg");

		        FileBody filebody2 = new FileBody(fileupload);
		        builder2.addPart("profile_img", filebody2);
	        }
	        // Fixed fields sent with every save, followed by idu, which carries the iduser of the
	        // loaded row.
	        builder2.addTextBody("apikey","YOUR_API_KEY");
	        builder2.addTextBody("funcion","1");
	        builder2.addTextBody("so","Android");
	        builder2.addTextBody("idu",iduser);
			
			//NEW PARAMS
             builder2.addTextBody("name",txtname.getText().toString());
             builder2.addTextBody("lastname",txtlastname.getText().toString());
             builder2.addTextBody("email",txtemail.getText().toString());
             builder2.addTextBody("phone",txttelefono.getText().toString());
		   	
			 httpPost.setEntity(builder2.build());
		     HttpResponse response2 = httpClient2.execute(httpPost, localContext);
		     HttpEntity resEntity2 = response2.getEntity();
		     // The full response body is taken as the new picture URL.
		     String image_url=EntityUtils.toString(resEntity2);
		     Log.i("RESPONSE",image_url);
		     // The body is read and consumed before the connection manager shuts down, so the
		     // status line can still be checked afterwards.
		     resEntity2.consumeContent();
             httpClient2.getConnectionManager().shutdown();
             // Any answer but 200 OK means the server did not save the data.
             if (response2.getStatusLine().getStatusCode() != 200)
                 throw new IOException(response2.getStatusLine().toString());
			 // Reached only after a 200 response, so a failed save leaves the local row unchanged.
			 UsuarioSQLiteHelper usdbh = new UsuarioSQLiteHelper(getActivity(), "DBUsuarios", null,1);
			 SQLiteDatabase db = usdbh.getWritableDatabase();
			 if(db != null)
			 {
				if(image_url.equals(""))
				 {
					image_url=picture;
				} 
                // Values are bound as parameters, and only the row of the loaded iduser is
                // updated.
                db.execSQL("UPDATE Usuario SET name = ?, lastname = ?, picture = ?, email = ?, phone = ? WHERE iduser = ?",
                        new Object[]{txtname.getText().toString(), txtlastname.getText().toString(), image_url,
                                txtemail.getText().toString(), txttelefono.getText().toString(), iduser}); 
			}
			db.close();
			pDialog.dismiss();
            Toast.makeText(getActivity(),getResources().getString(R.string.saveok), Toast.LENGTH_SHORT).show();
		
			} catch (IOException e) {
				e.printStackTrace();
				pDialog.dismiss();
				Toast.makeText(getActivity(), getResources().getString(R.string.connectionerror), Toast.LENGTH_SHORT).show();
	        }
		}
		});
        
        
		// Fills the form from the first Usuario row. The stored picture URL is loaded through
		// Picasso, drawn as a circle; an empty one shows the bundled user drawable.
		UsuarioSQLiteHelper usdbh = new UsuarioSQLiteHelper(getActivity(), "DBUsuarios", null,1);
	    SQLiteDatabase db = usdbh.getWritableDatabase();
	    //Si hemos abierto correctamente la base de datos
		if(db != null)
		{
		    //Obtenemos los registros que tenemos en la base de datos de sqlite
		    Cursor c = db.rawQuery(" SELECT iduser,name,lastname,picture,email,phone FROM Usuario", null);
		    //Nos aseguramos de que existe al menos un registro
		    if (c.moveToFirst()) 
		    {
		    	// Column indexes follow the SELECT order: 0 iduser, 1 name, 2 lastname, 3 picture,
		    	// 4 email, 5 phone.
		    	iduser = c.getString(0);
		    	name = c.getString(1);
		    	lastname = c.getString(2);
		    	picture = c.getString(3);
		    	email = c.getString(4);
		    	phone = c.getString(5);
		    	txtname.setText(name);
		    	txtlastname.setText(lastname);
				txtemail.setText(email);
				txttelefono.setText(phone);
                if(!picture.isEmpty())
                    Picasso.with(getActivity()).load(picture).transform(new CircleTransform()).into(imgpicture);
                else
                    Picasso.with(getActivity()).load(R.drawable.user).into(imgpicture);
		    }
		    c.close();
		}
		db.close();
        
        
        
        
        
        
        return rootView;
    }
    /**
     * Asks the system for an image from MediaStore's external images. The answer arrives in
     * onActivityResult with RESULT_SELECT_IMAGE. Any exception from starting the activity is only
     * printed.
     */
    private void getPhoto() {
		try {
            Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, RESULT_SELECT_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
    private void takePhoto() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra( "crop", "true" );
		intent.putExtra( "scale", true );
		intent.putExtra( "outputX", 500 );
		intent.putExtra( "outputY", 500 );
		intent.putExtra( "aspectX", 1);
		intent.putExtra( "aspectY", 1);
		intent.putExtra( "return-data", true);
        startActivityForResult(intent, 1);
    }
	
	/**
	 * Request code 100 for the gallery pick. It is distinct from RESULT_CROP (400), so
	 * onActivityResult can tell the two steps apart.
	 */
	private static final int RESULT_SELECT_IMAGE = 100;
	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		if(reqCode != RESULT_SELECT_IMAGE) {
			if(reqCode == RESULT_CROP){
				Log.i("FOTO","RESULTCROP");
				if(resCode == Activity.RESULT_OK && reqCode == RESULT_CROP){
					Log.i("FOTO","RESULTCROP");
					// The "data" extra carries the bitmap that performCrop asked for through
					// return-data.
					if(data.getExtras() != null && data.getExtras().getParcelable("data") != null){
						Bitmap imageBitmap = data.getExtras().getParcelable("data");
                        // The bitmap is saved before CHANGEPHOTO is set, so a later save uploads
                        // the same image that is shown here.
                        saveImageToInternalStorage(imageBitmap);
                        roundedImage = new RoundImage(imageBitmap);
                        imgpicture.setImageDrawable(roundedImage);
						CHANGEPHOTO=1;
					}else{
						// With no "data" extra the crop gave nothing back inline. The original file at
						// picturePath is decoded and used uncropped.
						Bitmap myBitmap = BitmapFactory.decodeFile(picturePath);
                        roundedImage = new RoundImage(myBitmap);
                        imgpicture.setImageDrawable(roundedImage);
						saveImageToInternalStorage(myBitmap);  
						CHANGEPHOTO=1;
					}
					
				}
			}
		} else if( resCode == Activity.RESULT_OK && data != null && data.getData() != null){
			Log.i("FOTO","RESULTIMAGE");
			try { 
				// Queries the MediaStore DATA column of the picked URI to get a file system path.
				// Any failure, including an empty cursor, ends in the catch and no crop starts.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
				cursor.close();
				performCrop(picturePath);
				
		       		
			} catch (Exception e) {e.printStackTrace();}
		} else {
			Log.i(TAG, "RESULT_CANCELED");
		}
	}
	
	private void performCrop(String picUri) {
        try {
            //Start Crop Activity   
            
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri  
            File f = new File(picUri);  
            Uri contentUri = Uri.fromFile(f);  
            
            cropIntent.setDataAndType(contentUri, "image/*");
            // set crop properties  
            cropIntent.putExtra("crop", "true");  
            // indicate aspect of desired crop  
            cropIntent.putExtra("aspectX", 1);  
            cropIntent.putExtra("aspectY", 1);  
            // indicate output X and Y  
            cropIntent.putExtra("outputX", 280);  
            cropIntent.putExtra("outputY", 280);  
            // retrieve data on return  
            cropIntent.putExtra("return-data", true);  
            // start the activity - we handle returning in onActivityResult  
            startActivityForResult(cropIntent, RESULT_CROP); 
        }  
        // respond to users whose devices do not support the crop action   
        catch (ActivityNotFoundException anfe) {  
            // display an error message   
            String errorMessage = "your device doesn't support the crop action!";  
            Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);  
            toast.show();
        }
	}
	
	 private static final String TAG = "GalleryUtil";
	
    private String storeImage(Bitmap imageData) {
		// get path to external storage (SD card)
		File pictureFile = getOutputMediaFile();
		if (pictureFile == null) {
			Log.d(TAG,
					"Error creating media file, check storage permissions: "); 
			return "";
		}
        String picturePath = pictureFile.getPath();

		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);
			imageData.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			Log.d(TAG, "File not found: " + e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, "Error accessing file: " + e.getMessage());
		}
        return picturePath;
	}

	/** Create a File for saving an image */
	private File getOutputMediaFile() {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(
				Environment.getExternalStorageDirectory()
						+ "/Android/data/"
						+ getActivity().getApplicationContext()
								.getPackageName() + "/Files");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}

		String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm")
				.format(new Date());
		String imageFilePath = "MI_" + timeStamp + ".jpg";
		File pictureFile = new File(mediaStorageDir.getPath() + File.separator
		        + imageFilePath);

		return pictureFile;
	}
	
    /**
     * Writes the bitmap as JPEG at quality 100 to the app-private file me.jpg, and MODE_PRIVATE
     * replaces any earlier copy. Returns false after logging if any step throws, and the callers
     * shown ignore the result.
     */
    public boolean saveImageToInternalStorage(Bitmap image) {
        try {
            // Use the compress method on the Bitmap object to write image to the OutputStream
            FileOutputStream fos = getActivity().openFileOutput("me.jpg", Context.MODE_PRIVATE);

            // Writing the bitmap to the output stream
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
            return true;
        } catch (Exception e) {
            Log.e("saveToInternalStorage()", e.getMessage());
            return false;
        }
    }
    /**
     * Picasso transformation that center-crops the source to a square and paints it as a circle.
     * For a 400 by 300 source, size is 300, x is 50 and y is 0, giving a circle of radius 150
     * centred at (150, 150). The key "circle" is what Picasso uses to tell this transformation's
     * cached results apart.
     */
    public class CircleTransform implements Transformation {
        @Override public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // Picasso requires the source to be recycled when a different bitmap is returned.
            // createBitmap can hand back the source itself when it is already square, and then it
            // must not be recycled.
            if (squaredBitmap != source) {
                source.recycle();
            }

            // Uses the square's pixel config, or ARGB_8888 when getConfig returns null.
            Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig() != null ? squaredBitmap.getConfig() : Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            // The circle has already been drawn into bitmap, so the intermediate square is no
            // longer needed.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override public String key() { return "circle"; }
    }
}
