package com.dalrivex.dalrivex_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Observable;
import java.util.Observer;

//this activity is called whenever the app is launched and will show the user if they have no internet connection by
//displaying a Toast with an error message and retry connecting every 5 seconds. It will also allow new user's to type
//in their alias and create a new account. It will also skip this activity if it finds a user that is already created
//after it has connected to the central server.
public class StartActivity extends Activity implements Observer {

	private UserManager userManager;
	private Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.splash);
	    
	    userManager = UserManager.getInstance();
	    userManager.addObserver(this);
	    
	    if (userManager.getUser() != null) {
	    	Intent intent = new Intent(this, MainActivity.class);
	    	startActivity(intent);
	    }
	}
	
	@Override
	protected void onDestroy() {
		userManager.deleteObserver(this);
		// a pending retry would outlive this screen
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public void update(Observable observable, Object data) {
		
		if (userManager.getUser() == null && userManager.getErrorMsg() != null) {
			
			if (userManager.getErrorMsg().equals("No Network Connection")) {
				Toast.makeText(getApplicationContext(), "Must have a network connection", Toast.LENGTH_LONG).show();
				handler.postDelayed(new Runnable() {
				     @Override
				     public void run() {
				    	 userManager.attemptConnection();
				     }
				}, 5000); 
			}
			else if (userManager.getErrorMsg().equals("Could not create user")) {
				Toast.makeText(getApplicationContext(), "Could not create user", Toast.LENGTH_LONG).show();
			}
		}
		else if (userManager.getUser() == null){
			displayAlias();
		}
		else {
	    	Intent intent = new Intent(this, MainActivity.class);
	    	startActivity(intent);
		}
		
	}
	
	private void displayAlias() {
		final EditText aliasText = (EditText) findViewById(R.id.aliasText);
		final LinearLayout aliasBtn = (LinearLayout) findViewById(R.id.aliasBtn);
		aliasText.setVisibility(View.VISIBLE);
		aliasBtn.setEnabled(false);
		
		aliasText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
		
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				aliasBtn.setEnabled(s.length() > 0);
			}
			});
			
		aliasBtn.setVisibility(View.VISIBLE);
		aliasBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createUser(v);
			}
		});	
	}
	
	public void createUser(View view) {
		final EditText aliasText = (EditText) findViewById(R.id.aliasText);
		userManager.createUser(aliasText.getText().toString());
		
	}
	
	
}
