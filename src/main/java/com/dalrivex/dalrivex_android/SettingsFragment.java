/*
 * Shows the signed-in user's alias and three on/off preferences, and saves edits back through
 * UserManager. onCreateView fills the widgets from UserManager's user, where a flag value of 1
 * checks a toggle and any other value clears it. Tapping the update layout calls updateSettings,
 * which reads the widgets again, writes 1 or 0 into the same User and hands it to
 * UserManager.setUser, which posts it to the server. With no user loaded, the widgets keep their
 * layout defaults and saving does nothing.
 */
package com.dalrivex.dalrivex_android;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

public class SettingsFragment extends Fragment {
	
	private View rootView;
	private EditText alias;
	private UserManager userManager;
	
    public static final String ITEM_NAME = "itemName";
    public static final String IMAGE_RESOURCE_ID = "iconResourceID";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        
		userManager = UserManager.getInstance();
        alias = (EditText) rootView.findViewById(R.id.aliasEdit);
        // The keyboard is hidden only when the field loses focus; gaining focus leaves the system
        // to show it.
        alias.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					hideKeyboard();
				}
			}
		});
        
        ToggleButton location = (ToggleButton) rootView.findViewById(R.id.locationToggle);
        ToggleButton chat = (ToggleButton) rootView.findViewById(R.id.chatToggle);
        ToggleButton join = (ToggleButton) rootView.findViewById(R.id.joinToggle);
  
        User user = userManager.getUser();
        if (user != null) {
        	alias.setText(user.getAlias());
        	
        	if (user.getShareLocation() == 1) {
        		location.setChecked(true);
        	}
        	else {
        		location.setChecked(false);
        	}
        	
        	if (user.getShowChatNotifications() == 1) {
        		chat.setChecked(true);
        	}
        	else {
        		chat.setChecked(false);
        	}
        	
        	if (user.getShowJoinNotifications() == 1) {
        		join.setChecked(true);
        	}
        	else {
        		join.setChecked(false);
        	}
        }
		
		LinearLayout refreshLayout = (LinearLayout) rootView.findViewById(R.id.updateLayout);
		refreshLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateSettings();
			}
		});

        return rootView;
    }
    
    private void hideKeyboard() {   
        // getActivity supplies the input service, so this needs the fragment to still be attached.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
        	      Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(alias.getWindowToken(), 0);
    }

    public void updateSettings() {
        // Views are looked up again from rootView instead of using the alias field; this gives the
        // same widgets inflated in onCreateView.
        EditText alias = (EditText) rootView.findViewById(R.id.aliasEdit);
        ToggleButton location = (ToggleButton) rootView.findViewById(R.id.locationToggle);
        ToggleButton chat = (ToggleButton) rootView.findViewById(R.id.chatToggle);
        ToggleButton join = (ToggleButton) rootView.findViewById(R.id.joinToggle);
        
        // getUser returns the object UserManager holds, so the setters below change UserManager's
        // user itself before setUser sends it.
        User user = userManager.getUser();
        if (user != null) {
        	user.setAlias(alias.getText().toString());
        	
        	if (location.isChecked()) {
        		user.setShareLocation(1);
        	}
        	else {
        		user.setShareLocation(0);
        	}
        	
        	if (chat.isChecked()) {
        		user.setShowChatNotifications(1);
        	}
        	else {
        		user.setShowChatNotifications(0);
        	}
        	
        	if (join.isChecked()) {
        		user.setShowJoinNotifications(1);
        	}
        	else {
        		user.setShowJoinNotifications(0);
        	}
        	
        	userManager.setUser(user);
        	// The toast follows queuing the post, not the server's answer; a failed save reaches
        	// UserManager.onSendFailure instead.
        	Toast.makeText(rootView.getContext(), "Your settings have been updated", Toast.LENGTH_LONG).show();
        }    
    }
 
}
