/*
 * A support chat screen that loads chat history through AppHandler and shows it in a RecyclerView.
 * Each new entry is posted to the static chatHandler: the user's sends, the welcome message and
 * the wait message. The handler builds a SupportChat from the Message (arg1 is the sender, obj the
 * text), appends it to the shared chats list, saves it and refreshes the adapter. The delayed
 * runnables and the adapter all read that same list. An intent with action "reply_action" sends a
 * notification's inline reply on creation.
 */
package lk.bhasha.sdk;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.RemoteInput;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

import lk.bhasha.sdk.model.SupportChat;
import lk.bhasha.sdk.service.NotificationBroadcastReceiver;
import lk.bhasha.sdk.util.AppHandler;
import lk.bhasha.sdk.util.TimeFormatter;
import lk.bhasha.sdk.views.EditTextPlus;
import lk.bhasha.sdk.views.TextViewPlus;

public class SupportActivity extends AppCompatActivity {
	
	/**
	 * Sender codes stored in SupportChat and passed in Message.arg1; ChatAdapter's view types use
	 * the same values.
	 */
	public static final int APP_USER = 1;
	public static final int SUPPORT_USER = 0;
	/**
	 * Request code passed with the image chooser.
	 */
	public static final int PICK_IMAGE = 1001;
	private List<SupportChat> chats;
	private ChatAdapter chatAdapter;
	private RecyclerView recycler_messages;
	/**
	 * Public and static, so any code can post chat messages to it. Each onCreate replaces it with
	 * a handler bound to the thread running onCreate.
	 */
	public static Handler chatHandler;
    private SettRenderingEngine settRenderingEngine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supprt);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Get the support ActionBar
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("");
		

			// Set the back button action
			getSupportActionBar().setHomeButtonEnabled(true);

		}

        settRenderingEngine = new SettRenderingEngine(this);

		chats = AppHandler.readChatHistory(this);
		
		chatHandler = new Handler(new Handler.Callback() {
			
			public boolean handleMessage(android.os.Message msg) {
				SupportChat chat = AppHandler.createChatObject(SupportActivity.this, (String) msg.obj, msg.arg1);
				// Reloads history if the list is null before appending.
				if(chats == null)
					chats = AppHandler.readChatHistory(SupportActivity.this);
				chats.add(chat);
				AppHandler.saveChat(SupportActivity.this, chat);
				if(chatAdapter != null)
					chatAdapter.notifyDataSetChanged();
				if(recycler_messages != null)
					recycler_messages.scrollToPosition(chats.size() - 1);
				return false;
			}
		});
		
		
		
		final EditTextPlus edt_message = (EditTextPlus) findViewById(R.id.edt_support_message);
		
		edt_message.setHint(AppHandler.getString(this, R.string.support_hint));
		recycler_messages = (RecyclerView) findViewById(R.id.recycler_messages);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		recycler_messages.setLayoutManager(mLayoutManager);
		// Stacking from the end keeps the newest messages at the bottom of the screen.
		mLayoutManager.setStackFromEnd(true);
    mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		chatAdapter = new ChatAdapter();
		recycler_messages.setAdapter(chatAdapter);
		// With no history, a welcome message from support is added after a 1000 ms delay.
		if(chats.size() == 0){
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					addFirstMessage();
					
				}
			}, 1000);
		}
		edt_message.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Empty text is ignored and leaves the event unconsumed.
				if (actionId == EditorInfo.IME_ACTION_SEND && !v.getText().toString().equals("")) {
					sendNewMessage(v.getText().toString());
					v.setText("");
					// The new message is appended later by chatHandler, which scrolls to it again
					// once it is added.
					recycler_messages.scrollToPosition(chats.size() - 1);
						return true;
				}
				return false;
			}
		});
		findViewById(R.id.img_send).setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				if (!edt_message.getText().toString().equals("")) {
					sendNewMessage(edt_message.getText().toString());
					recycler_messages.scrollToPosition(chats.size() - 1);
					edt_message.setText("");
				
				}
				
			}
		});
		findViewById(R.id.img_attach).setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
				getContentIntent.setType("image/*");

				Intent pickImageIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				pickImageIntent.setType("image/*");

				// The chooser shows ACTION_GET_CONTENT as the main target and ACTION_PICK on the
				// media store as an extra option; both are limited to images.
				Intent chooserIntent = Intent.createChooser(getContentIntent, "Select Image");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { pickImageIntent });

				startActivityForResult(chooserIntent, PICK_IMAGE);
				
			}
		});
		 // Opened from a notification's inline reply. The text comes from the RemoteInput key
		 // "reply_message", and the push id defaults to 0 when the extra is missing. The reply is
		 // saved with its push id, so the list is read again to show it.
		 String intentAction = getIntent().getAction();
		 if ("reply_action".equals(intentAction)) {
	            CharSequence messageText = getReplyMessage(getIntent());
	            if (messageText != null) {
	            	Log.d(NotificationBroadcastReceiver.class.getSimpleName(), "Support Message sending : " + messageText );
	            	int pushId = getIntent().getIntExtra("notification_push_id", 0);
	    			AppHandler.sendNewMessage(this, messageText.toString(), pushId);
	    			chats = AppHandler.readChatHistory(this);
	    			chatAdapter.notifyDataSetChanged();
	            }
	        }
		
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow simply closes this activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * View types mirror the sender codes: user rows inflate the right-aligned layout, and support
	 * rows the left-aligned one.
	 */
	class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder>{

		private int VIEW_TYPE_SUPPORT = 0;
		private int VIEW_TYPE_USER = 1;
		
		public ChatAdapter() {
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			
			View view;
			if(viewType == VIEW_TYPE_USER)
			   view = LayoutInflater.from(SupportActivity.this).inflate(R.layout.component_chat_row_right, parent, false);
			else 
				view  = LayoutInflater.from(SupportActivity.this).inflate(R.layout.component_chat_row_left, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int pos) {
			SupportChat chat = chats.get(pos);
			viewHolder.userName.setText(chat.getUser() == SUPPORT_USER ? "Support Team" : "You");
			viewHolder.message.setText(settRenderingEngine.getSettString(chat.getMessage()));
			// The relative time is converted with getSettString, just like the message text.
			viewHolder.time.setText(settRenderingEngine.getSettString(TimeFormatter.getRelativeShort(SupportActivity.this, chat.getTimeStamp())));
		}
		public int getItemViewType(int position) { 
			SupportChat chat = chats.get(position);
			if(chat.getUser() == SUPPORT_USER)
				return VIEW_TYPE_SUPPORT;
			else if(chat.getUser() == APP_USER)
				return VIEW_TYPE_USER;
			else
				return super.getItemViewType(position);
		}
	

		@Override
		public int getItemCount() {
			// A null list shows as empty rather than failing.
			if(chats != null)
				return chats.size();
			return 0;
		}
		
		class ViewHolder extends RecyclerView.ViewHolder{

			
			TextViewPlus message;
			TextView time;
			TextView userName;

			public ViewHolder(View v) {
				super(v);
				userName = (TextView) v.findViewById(R.id.txt_user);
				time = (TextView) v.findViewById(R.id.txt_time);
				message = (TextViewPlus) v.findViewById(R.id.txt_message);
			}
		}
		
	}
	
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
}	
	
	public static class AppData {
		private String APP;
		private String IID;
		private String FEEDBACK;
		private String DID;

		public void setAPP(String aPP) {
			APP = aPP;
		}

		public void setIID(String iID) {
			IID = iID;
		}

		public void setFEEDBACK(String fEEDBACK) {
			FEEDBACK = fEEDBACK;
		}

		public void setDID(String dID) {
			DID = dID;
		}
	}
		
		private CharSequence getReplyMessage(Intent intent) {
		    // Returns null when the intent has no inline-reply results or no "reply_message"
		    // entry.
		    Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
		    if (remoteInput != null) {
		        return remoteInput.getCharSequence("reply_message");
		    }
		    return null;
		    }
		
		 private void addFirstMessage() {
				android.os.Message msg = new android.os.Message();
				// The welcome string is a format pattern filled with the app's name.
				msg.obj = String.format(Locale.getDefault(), AppHandler.getString(SupportActivity.this, R.string.welcome_support_message), AppHandler.getResourceString(this, "app_name"));
				msg.arg1 = SUPPORT_USER;
				chatHandler.sendMessage(msg);
				// The player releases itself on completion, so nothing here has to hold or free
				// it.
				MediaPlayer mp = MediaPlayer.create(this, R.raw.sound_notification_active);
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						mediaPlayer.release();
					}
				});
				mp.start();
	    }
		 private void addWaitMessage() {
				android.os.Message msg = new android.os.Message();
				msg.obj = AppHandler.getString(SupportActivity.this, R.string.wait_support_message);
				msg.arg1 = SUPPORT_USER;
				chatHandler.sendMessage(msg);
				
	    }
		 
		 /**
		  * Does nothing but show a toast when offline. When connected, it hands the text to
		  * AppHandler for sending and then posts it to chatHandler as an APP_USER entry.
		  */
		 private void sendNewMessage(final String message) {
	            if (AppHandler.isConnected(this)){
	    			AppHandler.sendNewMessage(SupportActivity.this, message);
	    			android.os.Message msg = new android.os.Message();
					msg.arg1 = APP_USER;
					msg.obj = message;
	    			chatHandler.sendMessage(msg);
	    			
	    			// chats does not yet contain the new message, since the handler appends it
	    			// later. For example, with only the welcome message (size 1), the wait check
	    			// is scheduled; with three or more entries it never is.
	    			if(chats.size() < 3){
		    			new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// The wait message appears only if, 5000 ms later, the last entry
								// is still this text, meaning no reply arrived in the meantime.
								if(chats.get(chats.size() - 1).getMessage().equals(message)){
									addWaitMessage();
								}
								
							}
						}, 5000);
					
	    			}
	                  } else {
	                Toast.makeText(SupportActivity.this, "No Internet Connection!", Toast.LENGTH_LONG).show();
	            }
			
		}
		
	

}
