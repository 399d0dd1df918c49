/*
 * Shows whether LinkedIn, Facebook and Twitter accounts are linked, based on the first row of the
 * local Usuario table, where an empty column means no account. Each network has a main button and
 * a delete button. When a network is unlinked, its main button is enabled with its "ico_l_"
 * drawable and its delete button is hidden and disabled. Tapping an enabled main button opens the
 * ActivitySocialAdd action with the network and iduser. Tapping delete blanks the column locally,
 * sends a "del" request through Theme.postData and switches that pair to unlinked. onResume sets
 * all three pairs to linked and then reads the table again, so the screen is rebuilt each time the
 * fragment comes back into view.
 */
package com.quadevia.quadevia;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class FragmentDatosSocial extends Fragment {
	 View rootView;
	 /**
	  * Copied from the first Usuario row on each load. Every listener reads iduser at click time,
	  * and it stays null if the table has no row.
	  */
	 String linkedin,facebook,twitter,iduser;
	 /**
	  * Main and delete buttons are paired per network: lin with del_lin, fb with del_fb, and tw
	  * with del_tw.
	  */
	 ImageButton lin,fb,tw,del_lin,del_fb,del_tw;
	 Theme theme = new Theme();
   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
      
        rootView = inflater.inflate(R.layout.fragment_datos_social, container, false);
		getArguments();
		
        lin = rootView.findViewById(R.id.btn_in);
        fb = rootView.findViewById(R.id.btn_fb);
        tw = rootView.findViewById(R.id.btn_tw);
		
        del_lin = rootView.findViewById(R.id.delete_btn_in);
        del_fb = rootView.findViewById(R.id.delete_btn_fb);
        del_tw = rootView.findViewById(R.id.delete_btn_tw);
		
		// Opens the DBUsuarios database at version 1. The delete handlers and onResume each open
		// it again on their own, and every open is closed right after use.
		UsuarioSQLiteHelper usdbh = new UsuarioSQLiteHelper(getActivity(), "DBUsuarios", null,1);
	    SQLiteDatabase db = usdbh.getWritableDatabase();
	    //Si hemos abierto correctamente la base de datos
		if(db != null)
		{
			//Obtenemos los registros que tenemos en la base de datos de sqlite
			Cursor c = db.rawQuery(" SELECT iduser,linkedin,facebook,twitter FROM Usuario", null);
			//Nos aseguramos de que existe al menos un registro
			if (c.moveToFirst()) 
			{
				// Column indexes follow the SELECT order: 0 iduser, 1 linkedin, 2 facebook, 3
				// twitter. Only the first row is read.
				iduser = c.getString(0);
				linkedin = c.getString(1);
				facebook= c.getString(2);
				twitter = c.getString(3);
				// Only an empty string counts as unlinked. Because equals is called on the value,
				// the column must hold '' rather than NULL. A non-empty value leaves the buttons
				// as they already are.
				if(facebook.equals("")){
					fb.setEnabled(true);
					fb.setBackgroundResource(R.drawable.ico_l_fb);
					del_fb.setVisibility(View.INVISIBLE);
					del_fb.setEnabled(false);
				}
				if(linkedin.equals("")){
					lin.setEnabled(true);
					lin.setBackgroundResource(R.drawable.ico_l_in);
					del_lin.setVisibility(View.INVISIBLE);
					del_lin.setEnabled(false);
				}
				if(twitter.equals("")){
					tw.setEnabled(true);
					tw.setBackgroundResource(R.drawable.ico_l_tw);
					del_tw.setVisibility(View.INVISIBLE);
					del_tw.setEnabled(false);
				}
			}
			c.close();
		}
		db.close();
		
        // All three main buttons send the same implicit action and differ only in the provider
        // extra: "Facebook" here, "LinkedIn" and "Twitter" below.
        fb.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent in = new Intent("com.quadevia.quadevia.ActivitySocialAdd");
			in.putExtra("provider","Facebook");
			in.putExtra("iduser",iduser);
			startActivity(in);

		}
		});
        lin.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent in = new Intent("com.quadevia.quadevia.ActivitySocialAdd");
			in.putExtra("provider","LinkedIn");
			in.putExtra("iduser",iduser);
			startActivity(in);
			
		}
		});
        tw.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent in = new Intent("com.quadevia.quadevia.ActivitySocialAdd");
			in.putExtra("provider","Twitter");
			in.putExtra("iduser",iduser);
			startActivity(in);
			
		}
		
		});
		// The local column is blanked before the deletion is posted, so the row is already empty
		// when onResume reads it again. The buttons switch only inside the db != null branch.
		del_fb.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			UsuarioSQLiteHelper usdbh = new UsuarioSQLiteHelper(getActivity(), "DBUsuarios", null,1);
			SQLiteDatabase db = usdbh.getWritableDatabase();
			//Si hemos abierto correctamente la base de datos
			if(db != null)
			{
				// The WHERE clause uses the bound iduser, so only the row loaded into this
				// fragment changes.
				db.execSQL("UPDATE Usuario SET facebook = '' WHERE iduser = ?", new Object[]{iduser}); 
				// Passes the endpoint, iduser, the action "del" and the column name, and leaves
				// the remaining six arguments empty.
				theme.postData("delsocial.php",iduser,"del","facebook","","","","","","");	
				fb.setEnabled(true);
				fb.setBackgroundResource(R.drawable.ico_l_fb);
				del_fb.setVisibility(View.INVISIBLE);
				del_fb.setEnabled(false);
			}
			db.close();
		}
		});
		del_lin.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			UsuarioSQLiteHelper usdbh = new UsuarioSQLiteHelper(getActivity(), "DBUsuarios", null,1);
			SQLiteDatabase db = usdbh.getWritableDatabase();
			//Si hemos abierto correctamente la base de datos
			if(db != null)
			{
				db.execSQL("UPDATE Usuario SET linkedin = '' WHERE iduser = ?", new Object[]{iduser}); 
				theme.postData("delsocial.php",iduser,"del","linkedin","","","","","","");	
				lin.setEnabled(true);
				lin.setBackgroundResource(R.drawable.ico_l_in);
				del_lin.setVisibility(View.INVISIBLE);
				del_lin.setEnabled(false);
			}
			db.close();
		}
		});
		del_tw.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			UsuarioSQLiteHelper usdbh = new UsuarioSQLiteHelper(getActivity(), "DBUsuarios", null,1);
			SQLiteDatabase db = usdbh.getWritableDatabase();
			//Si hemos abierto correctamente la base de datos
			if(db != null)
			{
				db.execSQL("UPDATE Usuario SET twitter = '' WHERE iduser = ?", new Object[]{iduser}); 
				theme.postData("delsocial.php",iduser,"del","twitter","","","","","","");	
				tw.setEnabled(true);
				tw.setBackgroundResource(R.drawable.ico_l_tw);
				del_tw.setVisibility(View.INVISIBLE);
				del_tw.setEnabled(false);
			}
			db.close();
		}
		});
        return rootView;
    }

	/**
	 * Every pair must be set to linked before the query, because the checks below only ever switch
	 * a pair to unlinked. Without this reset, a network linked since the last load would keep
	 * showing as unlinked.
	 */
	@Override
	public void onResume(){
		super.onResume();
		fb.setEnabled(false);
		fb.setBackgroundResource(R.drawable.ico_fb);
		del_fb.setVisibility(View.VISIBLE);
		del_fb.setEnabled(true);
		
		lin.setEnabled(false);
		lin.setBackgroundResource(R.drawable.ico_in);
		del_lin.setVisibility(View.VISIBLE);
		del_lin.setEnabled(true);
		
		
		tw.setEnabled(false);
		tw.setBackgroundResource(R.drawable.ico_tw);
		del_tw.setVisibility(View.VISIBLE);
		del_tw.setEnabled(true);
		// Repeats the read done in onCreateView and also refreshes iduser for the click listeners.
		UsuarioSQLiteHelper usdbh = new UsuarioSQLiteHelper(getActivity(), "DBUsuarios", null,1);
		SQLiteDatabase db = usdbh.getWritableDatabase();
		//Si hemos abierto correctamente la base de datos
		if(db != null)
		{
			//Obtenemos los registros que tenemos en la base de datos de sqlite
			Cursor c = db.rawQuery(" SELECT iduser,linkedin,facebook,twitter FROM Usuario", null);
			//Nos aseguramos de que existe al menos un registro
			if (c.moveToFirst()) 
			{
				iduser = c.getString(0);
				linkedin = c.getString(1);
				facebook= c.getString(2);
				twitter = c.getString(3);
				
				if(facebook.equals("")){
					fb.setEnabled(true);
					fb.setBackgroundResource(R.drawable.ico_l_fb);
					del_fb.setVisibility(View.INVISIBLE);
					del_fb.setEnabled(false);
				}
				if(linkedin.equals("")){
					lin.setEnabled(true);
					lin.setBackgroundResource(R.drawable.ico_l_in);
					del_lin.setVisibility(View.INVISIBLE);
					del_lin.setEnabled(false);
				}
				if(twitter.equals("")){
					tw.setEnabled(true);
					tw.setBackgroundResource(R.drawable.ico_l_tw);
					del_tw.setVisibility(View.INVISIBLE);
					del_tw.setEnabled(false);
				}
			}
			c.close();
		}
		db.close();
	}
}
