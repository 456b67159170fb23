/*
 * Shows one group message together with each recipient's delivery and read status. onCreate reads
 * the account, room, message id, message text and an optional File from the launching intent and
 * sets up the toolbar. It then calls initialiaze, which binds the views and renders the message as
 * an image, an attachment icon or plain text. When a message id is present, initialiaze also loads
 * the per-recipient status rows from GroupMessageStatusTable into a GroupMsgStatusAdapter on the
 * list. The extras fields must be filled before initialiaze runs, because loadMsg and
 * loadStatusInfo read them.
 */
package com.ixdator.yellochat.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.GroupInfoMessage;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.extension.file.FileManager;
import com.ixdator.yellochat.data.message.GroupMessageStatusTable;
import com.ixdator.yellochat.ui.adapter.GroupMsgStatusAdapter;
import com.ixdator.yellochat.ui.helper.BarPainter;
import com.ixdator.yellochat.ui.helper.PermissionsRequester;
import com.ixdator.yellochat.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class GroupMsgStatus extends AppCompatActivity {

	BarPainter barPainter;
    private ListView lvInfoStatus;
    private ImageView ivMsg;
    private TextView tvMsg;
    private ImageButton attachmentButton;
    
    private File file;
    private ArrayList<GroupInfoMessage> listInfo;
    private GroupMsgStatusAdapter adapter;
    private String room;
    private String msg_id;
    private String msgValue;
    private String account;
    private GroupInfoMessage infoMsg = null;

    /**
     * The string getters read from the intent's extras bundle, so the intent must carry extras; a
     * missing key yields null.
     */
    private static String getAccount(Intent intent) {
        return intent.getExtras().getString("account");
    }
    
    /**
     * The "user" extra holds the group room, not a person, and is stored in room.
     */
    private static String getUser(Intent intent) {
        return intent.getExtras().getString("user");
    }
    private static String getMsgId(Intent intent) {
        return intent.getExtras().getString("msg_id");
    }
    private static String getMsgValue(Intent intent) {
        return intent.getExtras().getString("msg_value");
    }
    
    /**
     * Read as a Serializable, then cast to File in onCreate; an absent extra gives null, which
     * loadMsg treats as a text-only message.
     */
    private static Serializable getMsgFile(Intent intent) {
        return intent.getSerializableExtra("file");
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		listInfo = new ArrayList<GroupInfoMessage>();
		account = getAccount(getIntent());
		room = getUser(getIntent());
		msg_id = getMsgId(getIntent());
		file = (File) getMsgFile(getIntent());
		msgValue = getMsgValue(getIntent());
	    // Extras are read before the layout is inflated, but views are looked up only after it,
	    // inside initialiaze.
	    setContentView(R.layout.group_msg_status);
		
		Toolbar toolbarActionbar = (Toolbar) findViewById(R.id.toolbar_default);
		toolbarActionbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
		toolbarActionbar.setNavigationOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		      NavUtils.navigateUpFromSameTask(GroupMsgStatus.this);
		    }
		});
	
		barPainter = new BarPainter(this, toolbarActionbar);
        barPainter.setDefaultColor();
        setSupportActionBar(toolbarActionbar);
        // Runs last because it needs both the inflated layout and the fields filled from the
        // extras above.
        initialiaze();
	}

	private void initialiaze() {
		LogManager.e("GroupMsgStatus", "initialiaze msg_id: "+msg_id+" room: "+room);
		infoMsg = new GroupInfoMessage();
		lvInfoStatus = (ListView) findViewById(R.id.lvInfoStatus);
		tvMsg = (TextView) findViewById(R.id.tvMsg);
		ivMsg = (ImageView) findViewById(R.id.ivMsg);
		attachmentButton = (ImageButton) findViewById(R.id.message_attachment_button);
		loadMsg(msgValue);
		// Without a message id the list never gets an adapter, so only the message itself is
		// shown.
		if(msg_id!=null){
			loadStatusInfo(msg_id);
		}
	}
	
	/**
	 * Chooses how the message is shown. With no file, the attachment button and image are hidden
	 * and only the text remains. With a file that exists, onFileExists decides the view. A file
	 * that is set but missing keeps the text visible, and the button and image keep their layout
	 * defaults.
	 */
	private void loadMsg(final String msg) {
    	tvMsg.setVisibility(View.VISIBLE);
        if (file != null) {
            if(file.exists()){
            	onFileExists(ivMsg, file,  msg);
            }
            LogManager.e("ChatMessageAdapter", "exists: "+file.getName());
        } else {
        	attachmentButton.setVisibility(ImageView.GONE);
        	ivMsg.setVisibility(ImageView.GONE);
        }
        // The text is set in every case, even when onFileExists has hidden the text view.
        tvMsg.setText(msg);
    }
	
	/**
	 * Shows a readable image file in the image view. Any other file gets the attachment button,
	 * whose icon comes from the extension of msg:
	 * MimeTypeMap.getFileExtensionFromUrl("x/clip.mp3") gives "mp3". Audio extensions get a play
	 * icon, document extensions get a document icon, and any other extension keeps the button's
	 * current icon.
	 */
	private void onFileExists(ImageView messageMsg, final File file,  String msg) {
        tvMsg.setVisibility(View.GONE);
        if (FileManager.fileIsImage(file) && PermissionsRequester.hasFileReadPermission()) {
        	attachmentButton.setVisibility(ImageView.GONE);
        	messageMsg.setVisibility(ImageView.VISIBLE);
        	// Text containing the CDN prefix is loaded with that prefix as the third argument and
        	// a transparent background. Other images get padding and the "type_photo_image"
        	// argument instead.
        	if(msg.contains("http://cdn.messenger.example/")){
                LogManager.e("GroupMsgStatus", "Constants.YELLOCHAT_CDN_ADDR");
                FileManager.loadImageFromFile(file, messageMsg, "http://cdn.messenger.example/");
                messageMsg.setBackgroundResource(android.R.color.transparent);
        	}else{
        		LogManager.e("GroupMsgStatus", "Constants.PARSING_MSGITEM_IMAGES");
        		// setPadding takes pixels in the order left, top, right, bottom: 6, 10, 1, 4.
        		messageMsg.setPadding(6, 10, 1, 4);
                FileManager.loadImageFromFile(file, messageMsg, "type_photo_image");
        	}
        }else {
            attachmentButton.setVisibility(ImageView.VISIBLE);
            if(StringUtils.extFilesAudio(MimeTypeMap.getFileExtensionFromUrl(msg))){
                attachmentButton.setImageResource(R.drawable.ic_play);
            }else {
                if(StringUtils.extFilesDoc(MimeTypeMap.getFileExtensionFromUrl(msg))){
                    attachmentButton.setImageResource(R.drawable.ic_doc_grey600_24dp);
                }
            }
        }
    }
	
	/**
	 * Queries the rows for this room and message id and turns each row into one GroupInfoMessage.
	 * Each item carries the nickname, recipient jid, delivered and read flags, and the date of
	 * each. An empty cursor still produces an adapter over an empty list. The finally block closes
	 * the cursor even if reading a column throws.
	 */
	private void loadStatusInfo(String msg_id){
		LogManager.e("GroupMsgStatus", "loadStatusInfo account: "+account+" msg_id: "+msg_id+" room: "+room);
		Cursor cursor = GroupMessageStatusTable.getInstance().getStatusInfo(room, msg_id);
	    try {
	    	LogManager.e("GroupMsgStatus", "cursor count loadStatusInfo: "+cursor.getCount());
	        // moveToFirst returns false on an empty cursor, so the do-while, which reads a row
	        // before testing, is skipped.
	        if (cursor.moveToFirst()) {
	            do {
	            	GroupInfoMessage messageItem = new GroupInfoMessage();
	                messageItem.setNickName(GroupMessageStatusTable.getNickname(cursor));
	                messageItem.setJid(GroupMessageStatusTable.getReceipient(cursor));
	                messageItem.setmsgDelivered(GroupMessageStatusTable.getStatusD(cursor));
	                messageItem.setmsgRead(GroupMessageStatusTable.getStatusR(cursor));
	                messageItem.setDateD(GroupMessageStatusTable.getCreateDateD(cursor));
	                messageItem.setDateR(GroupMessageStatusTable.getCreateDateR(cursor));
	                listInfo.add(messageItem);
	            } while (cursor.moveToNext());
	        }
	        // Logging only; the list is not changed here.
	        for(int i = 0;i<listInfo.size();i++){
				LogManager.e("GroupMsgStatus ", "wiw getJid: "+listInfo.get(i).getJid()+" getNickname: "+listInfo.get(i).getNickname());
	        }
	        adapter = new GroupMsgStatusAdapter(this, account, room, listInfo);
	        lvInfoStatus.setAdapter(adapter);
	    } finally {
	        cursor.close();
	    }
	}
	
	
	/**
	 * Reads the message-text column of the cursor's current row.
	 */
	private String msgInfo(Cursor cursor) {
        return GroupMessageStatusTable.getMsgText(cursor);
    }
}
