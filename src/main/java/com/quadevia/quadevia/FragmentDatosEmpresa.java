/*
 * Lets the user edit company profile fields and a logo image, kept in the local Usuario table and
 * sent to the server. onCreateView loads the first Usuario row into fields and text boxes and
 * draws any stored logo URL as a circle through Picasso. A new logo comes from a gallery pick,
 * goes through a crop activity, is stored privately as logome.jpg, is shown as a RoundImage, and
 * sets CHANGELOGO to 1. Saving posts the fields, plus logome.jpg when CHANGELOGO is 1. After HTTP
 * 200 it updates the local row, taking the response body as the new logo value. The fragment's
 * state is shared across these steps: iduser, logo, picturePath and CHANGELOGO.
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
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentDatosEmpresa extends Fragment {

	View rootView;
	EditText txtcompany,txtsector,txtposition,txtweb,txtaddress;
	Button savechanges,WorkPoint,makephoto;
	Theme theme = new Theme();
	String getuser;
	/**
	 * Values from the first Usuario row; logo and address are read later by the save and
	 * work-point handlers rather than from the text boxes.
	 */
	String iduser, company,sector,logo,position,web,address;
	private ProgressDialog pDialog;
	ImageView imglogo;
	RoundImage roundedImage;
	/**
	 * PIC_CROP is not used as a request code anywhere here; cropping uses RESULT_CROP.
	 */
	final int PIC_CROP=2;
	/**
	 * Set to 1 only by a successful crop result in onActivityResult. Nothing here sets it back to
	 * 0, so later saves in the same fragment attach logome.jpg again.
	 */
	int CHANGELOGO=0;
	private final int GALLERY_ACTIVITY_CODE=200;
	/**
	 * Request code passed by performCrop and matched in onActivityResult.
	 */
	private final int RESULT_CROP = 400;
	String mCurrentPhotoPath;
	/**
	 * storeImage declares its own local photoFile, so this field stays null.
	 */
	File photoFile= null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_datos_empresa, container, false);
		getArguments();
		
		txtcompany = rootView.findViewById(R.id.txtcompany);
		txtsector = rootView.findViewById(R.id.txtsector);
		txtposition = rootView.findViewById(R.id.txtposition);
		txtweb = rootView.findViewById(R.id.txtweb);
		txtaddress = rootView.findViewById(R.id.txtaddress);
		savechanges = rootView.findViewById(R.id.savechanges);
		WorkPoint = rootView.findViewById(R.id.setupwp);
		imglogo = rootView.findViewById(R.id.imgpicture);
		makephoto = rootView.findViewById(R.id.makephoto);
		
		makephoto.setOnClickListener(new Button.OnClickListener() 
		{
			public void onClick(View v) 
			{
				getPhoto();
			}
		});
		
		
		WorkPoint.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// The activity is started by action string. The extras carry the address loaded at
				// creation, not the current text in txtaddress.
				Intent bIntent = new Intent("com.quadevia.quadevia.ActivityWorkPoint");
				bIntent.putExtra("iduser",iduser);
				bIntent.putExtra("address",address);
				startActivity(bIntent);
			}
		});
		
		savechanges.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Logs whether a new logo file will be attached to this save.
				Log.i("CLICK","CLICK "+CHANGELOGO);
				
				//HTTP
				String url = theme.UrlBase()+"edit.php";
				HttpClient httpclient;
				HttpPost httppost;
				HttpResponse response;
				try
				{
					// A new dialog is made per click and dismissed on both the success and the
					// IOException path.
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
            		
            		//IMAGEN
            		if(CHANGELOGO == 1)
            		{
            			Log.i("PICTUREPATH",picturePath);            		
            			// getFilesDir plus "/logome.jpg" is the same file that
            			// openFileOutput("logome.jpg") writes in saveImageToInternalStorage.
            			String path = getActivity().getFilesDir() + "/logome.jpg";
            			File imagen = new File(path);
            			FileBody fb = new FileBody(imagen);
            			// Sent as a file part named company_img alongside the text fields below.
            			multipartEntity.addPart("company_img", fb);
            		}
            		
            		
            		//PARAMETROS          
            		multipartEntity.addTextBody("apikey","YOUR_API_KEY");
            		multipartEntity.addTextBody("funcion","2");
            		multipartEntity.addTextBody("so","Android");
            		multipartEntity.addTextBody("idu",iduser);
            		multipartEntity.addTextBody("company",txtcompany.getText().toString());
            		multipartEntity.addTextBody("category",txtsector.getText().toString());
            		multipartEntity.addTextBody("web",txtweb.getText().toString());
            		multipartEntity.addTextBody("position",txtposition.getText().toString());            		
            		multipartEntity.addTextBody("address",txtaddress.getText().toString());
            		
            		
            		httppost.setEntity(multipartEntity.build());
            		// Runs synchronously in the click handler; everything below waits for the
            		// server's answer.
            		response = httpclient.execute(httppost,localContext);
            		HttpEntity resEntity = response.getEntity();
            		// The body is kept as a string because it doubles as the new logo value below.
            		String postResponse = EntityUtils.toString(resEntity);
            		Log.i("RESPONSE",postResponse);
            		resEntity.consumeContent();
            		httpclient.getConnectionManager().shutdown();
            		// Any answer but 200 OK means the server did not save the data.
            		if (response.getStatusLine().getStatusCode() != 200)
            			throw new IOException(response.getStatusLine().toString());
            		
    				UsuarioSQLiteHelper usdbh = new UsuarioSQLiteHelper(getActivity(), "DBUsuarios", 
    					null, 1);        		
            		SQLiteDatabase db = usdbh.getWritableDatabase();
            		if(db != null)
            		{
            			String uplogo;
            			// An empty body keeps the logo loaded at creation. Any other body replaces
            			// it, even when no image part was sent. For example, a body of "" keeps
            			// the old value, and a one-line URL becomes the stored logo.
            			if(postResponse.equals(""))
            			{
            				uplogo = logo;
            			}
            			else
            			{
            				uplogo = postResponse;
            			}
               		
                		String replaceCompany = txtcompany.getText().toString().replaceAll("'","\\'");
                		String replaceAddress = txtaddress.getText().toString().replaceAll("'","\\'");
            			// Values are bound as arguments in the order of the SET list, with iduser
            			// last for the WHERE clause.
            			db.execSQL("UPDATE Usuario SET company = ?, "
                    			+ "position = ?, "
            					+ "logo = ?, "  	
                    			+ "category = ?, "	            					
                    			+ "web = ?, "	            							
                    			+ "address = ? "	            							
            					+ "WHERE iduser = ?", new Object[] { replaceCompany,
            					txtposition.getText().toString(), uplogo,
            					txtsector.getText().toString(), txtweb.getText().toString(),
            					replaceAddress, iduser });	    	        
            		}
            		
            		db.close();
            		pDialog.dismiss();		
					
        			Toast.makeText(getActivity(), 
					getResources().getString(R.string.saveok), Toast.LENGTH_SHORT).show();
										
            	}
            	catch (IOException e) 
            	{
            		// Covers network failures and the non-200 status thrown above alike.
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
			// Column indexes 0 to 6 below follow the order of this SELECT list; only the first row
			// is read.
			Cursor c = db.rawQuery(" SELECT iduser,company,category,position,web,logo,address FROM Usuario",null);
			//Nos aseguramos de que existe al menos un registro
			if (c.moveToFirst()) 
			{
				iduser = c.getString(0);
				company = c.getString(1);
				sector = c.getString(2);
				position = c.getString(3);
				web = c.getString(4);
				logo = c.getString(5);
				address = c.getString(6);
				
				txtcompany.setText(company);
				txtsector.setText(sector);
				txtposition.setText(position);
				txtweb.setText(web);
				txtaddress.setText(address);
				
				// An empty logo value skips loading, leaving whatever the layout shows in imglogo.
				if(!logo.isEmpty())
				{
					// Picasso fetches the logo asynchronously and passes it through
					// CircleTransform before setting imglogo.
					Picasso.with(getActivity())
					.load(logo)
					.transform(new CircleTransform())						
					.into(imglogo);
				}
			}
			c.close();
		}
		db.close();
		
		return rootView;
	}
	

	/**
	 * Request code for the gallery pick, matched in onActivityResult.
	 */
	private static final int RESULT_SELECT_IMAGE = 100;
	private static final String TAG = "GalleryUtil";
	/**
	 * Set from the gallery result; read by the crop fallback in onActivityResult and logged on
	 * save.
	 */
	String picturePath;
	/**
	 * Opens a picker over external image media; the chosen item comes back to onActivityResult
	 * under RESULT_SELECT_IMAGE. Exceptions are only printed, so a failed launch leaves the logo
	 * unchanged.
	 */
	private void getPhoto() 
	{
		try 
		{
			Intent pickPhoto = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);			         
			startActivityForResult(pickPhoto , RESULT_SELECT_IMAGE);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}			
	}
	
	
	/**
	 * Starts a camera capture with crop and 500 by 500 output extras under request code 1.
	 * onActivityResult has no case for code 1, so its result takes neither branch.
	 */
	private void takePhoto()
    {
    	String action = MediaStore.ACTION_IMAGE_CAPTURE; 
    	Intent cIntent;
    	cIntent = new Intent(action); 
        cIntent.putExtra("crop", "true");
        cIntent.putExtra("scale", true);
        cIntent.putExtra("outputX", 500);
        cIntent.putExtra("outputY", 500);
        cIntent.putExtra("aspectX", 1);
        cIntent.putExtra("aspectY", 1);
        cIntent.putExtra("return-data", true);
    	super.startActivityForResult(cIntent,1);
    	
    }
	

	/**
	 * The chain runs in two steps: the gallery result resolves a file path and starts the crop,
	 * then the crop result stores and shows the bitmap. Other request codes fall through the
	 * switch without effect.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    switch (requestCode) 
	    {
		    case RESULT_SELECT_IMAGE:		    	
			    if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) 
			    {
			    	Log.i("FOTO","RESULTIMAGE");
			    	try 
			    	{
			    		Uri selectedImage = data.getData();
			    		// The MediaStore DATA column holds the file path of the picked item, which
			    		// performCrop needs to build a file Uri.
			    		String[] filePathColumn = { MediaStore.Images.Media.DATA };
			    		Cursor cursor = getActivity().getContentResolver().query(selectedImage,
			    				filePathColumn, null, null, null);
			    		// Only the first row is read. Any failure, such as a null cursor, is
			    		// caught below and no crop starts.
			    		cursor.moveToFirst();
			    		picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
			    		cursor.close();
				    	performCrop(picturePath);
			    	} 
			        catch (Exception e) 
			    	{
			            e.printStackTrace();
			    	}			    	
			    }
			    else
			    {
			    	Log.i(TAG, "RESULT_CANCELED");
				}
			break;
			
		    case RESULT_CROP:
		    	Log.i("FOTO","RESULTCROP");
			    //CORTAR: a cancelled crop brings no result and changes nothing
			    if (resultCode == Activity.RESULT_OK && data != null)
			    {
			        // With return-data set, the crop app may put the bitmap in the "data" extra.
			        // Without it, the originally picked file is decoded instead, at full size
			        // and uncropped.
			        if (data.getExtras() != null && data.getExtras().getParcelable("data") != null)
			        {
			            // The returned bitmap is saved as logome.jpg and shown, and CHANGELOGO
			            // marks that the next save should upload it.
			            Bundle extras = data.getExtras();			            
			            Bitmap selectedBitmap = extras.getParcelable("data");
			            saveImageToInternalStorage(selectedBitmap);
						roundedImage = new RoundImage(selectedBitmap);
			    		imglogo.setImageDrawable(roundedImage);
			            CHANGELOGO = 1;
			        }
			        else
			        {
			        	// This branch decodes picturePath at full size, so both the saved file and
			        	// the displayed image are the uncropped original.
			        	Bitmap selectedBitmap = BitmapFactory.decodeFile(picturePath);
						roundedImage = new RoundImage(selectedBitmap);
			    		imglogo.setImageDrawable(roundedImage);			            
			    		saveImageToInternalStorage(selectedBitmap);
			            CHANGELOGO = 1;
			        }
			    }
			    break;
	    }
	}
	
	
	/**
	 * Builds a crop request for the file at picUri with a 1:1 aspect ratio, 280 by 280 output and
	 * return-data set, so the result bitmap may come back in the intent's extras. When no activity
	 * handles the crop action, a toast is shown, no result arrives, and CHANGELOGO stays as it
	 * was.
	 */
	private void performCrop(String picUri) 
	{
	    try 
	    {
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
	    catch(ActivityNotFoundException anfe)
	    {
	        //display an error message
	        String errorMessage = "your device doesn't support the crop action!";
	        Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
	        toast.show();
	    }
	}

	
	
	/**
	 * Compresses the bitmap as JPEG at quality 90 into the file from getOutputMediaFile. It
	 * returns "" when no file could be made. On a write error it still returns the path, even
	 * though the file may be missing or partial.
	 */
	private String storeImage(Bitmap imageData) 
	{
		//get path to external storage (SD card)
        File photoFile = getOutputMediaFile();
		if (photoFile == null)
		{
			Log.d(TAG,"Error creating media file, check storage permissions: "); 
			return "";
		} 
        String photoPath = photoFile.getPath();
		try 
		{
			FileOutputStream fos = new FileOutputStream(photoFile);
			imageData.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} 
		catch (FileNotFoundException e) 
		{
			Log.d(TAG, "File not found: " + e.getMessage());
		} 
		catch (IOException e) 
		{
			Log.d(TAG, "Error accessing file: " + e.getMessage());
		}  
		return photoPath;
	}

	
	
	/**
	 * Picasso transformation that cuts the largest centred square from the source and paints it as
	 * a circle. For example, a 400 by 300 source gives size 300, x 50, y 0, and a circle of radius
	 * 150.
	 */
	public class CircleTransform implements Transformation 
	{
    @Override
	    public Bitmap transform(Bitmap source) 
	    {
	        int size = Math.min(source.getWidth(), source.getHeight());
	 
	        int x = (source.getWidth() - size) / 2;
	        int y = (source.getHeight() - size) / 2;
	 
	        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
	        // createBitmap can return the source itself when the square covers it whole; recycling
	        // it then would destroy the bitmap still in use.
	        if (squaredBitmap != source) 
	        {
	            source.recycle();
	        }
	 
	        // Falls back to ARGB_8888 when the square has no config, and keeps transparency
	        // outside the circle.
	        Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig() != null ? squaredBitmap.getConfig() : Bitmap.Config.ARGB_8888);
	 
	        Canvas canvas = new Canvas(bitmap);
	        Paint paint = new Paint();
	        // CLAMP tiling with the shader keeps the square's pixels aligned with the canvas, so
	        // the circle shows the image instead of a flat colour.
	        BitmapShader shader = new BitmapShader(squaredBitmap,BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
	        paint.setShader(shader);
	        paint.setAntiAlias(true);
	 
	        float r = size / 2f;
	        canvas.drawCircle(r, r, r, paint);
	 
	        // Only the new circular bitmap is returned. The intermediate square is freed here, as
	        // Picasso's Transformation contract expects when a different bitmap is returned.
	        squaredBitmap.recycle();
	        return bitmap;
	    }
	 
	    @Override
	    public String key() 
	    {
	        // Picasso uses this key in its cache key, so circle-transformed images are cached
	        // apart from untransformed ones.
	        return "circle";
	    }
	}
	
	
	/**
	 * MEDIA_TYPE_IMAGE is not read anywhere here.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
    // Create a File for saving an image
    private File getOutputMediaFile() 
    {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + 
				getActivity().getApplicationContext().getPackageName() + "/Files");
	 
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) 
		{
		    // Directory creation failure yields null, which storeImage reports as an empty path.
		    if (!mediaStorageDir.mkdirs()) 
		    {
		        return null;
		    }
		}
		// Create a media file name
		String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
		File mediaFile;		
        String mImageName = "MI_" + timeStamp + ".jpg";
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
        
		return mediaFile;
	}
    
	
    /**
     * Writes logome.jpg in the app's private files directory at JPEG quality 100, replacing any
     * earlier logo. The upload in the save handler reads this same file. Any exception is logged
     * and returns false, but the callers in onActivityResult ignore the result and still set
     * CHANGELOGO to 1.
     */
    public boolean saveImageToInternalStorage(Bitmap image) 
    {
        try 
        {
        	FileOutputStream fos = getActivity().openFileOutput("logome.jpg", Context.MODE_PRIVATE);
	        image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	        fos.close();
	        return true;
	    } 
	    catch (Exception e) 
	    {
	        Log.e("saveToInternalStorage()", e.getMessage());
	        return false;
	    }
	}

    
                        
}
