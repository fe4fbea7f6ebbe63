/*
 * Composes and edits rich-text posts and notes in a WebView-based RichEditor and mirrors the
 * content into a read-only TextView. loadBundle reads the mode (new post, new note or edit note),
 * an optional target user and the isEditVisible flag from the arguments, and saved state can
 * restore that flag and the editor HTML. The options menu leads to actionNext, which maps the mode
 * to a message type and then either hands the HTML to SendToCompActivity or builds and sends a
 * message to the target through ChatManager. It also leads to actionSend, which writes changed
 * HTML back into an existing note. Toolbar buttons call editor commands, and four style toggles
 * also record their state in a shared static list.
 */
package com.synomex.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.text.InputType;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cp.colorpicker.ColorPickerDialog;
import com.github.clans.fab.FloatingActionButton;
import com.synomex.BaseCompatActivity;
import com.synomex.R;
import com.synomex.SendToCompActivity;
import com.synomex.constant.AppConstant;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Message;
import com.synomex.model.MessageText;
import com.synomex.model.UserInfo;
import com.synomex.service.ChatManager;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;

/**
 * messageContent, message, messageType and messageId are not declared in this class, so they are
 * inherited from BasePostFragment and supply the content and identity of the message being edited.
 */
public class NewPostOrNoteMessageFragment extends BasePostFragment {

  public static final String TAG = NewPostOrNoteMessageFragment.class.getSimpleName();
  /**
   * Mode codes are read from the "extra_type" argument; when that key is absent, loadBundle falls
   * back to NEW_POST.
   */
  public static final int NEW_POST = 1;
  public static final int NEW_NOTE = 2;
  public static final int EDIT_NOTE = 3;

  
  /**
   * Read-only rendering of the editor content, shown while isEditVisible is true; the editor's
   * text-change listener keeps it updated.
   */
  TextView et_ViewPostorNote;
  EditText linktitle;
  EditText linkurl;


  /**
   * Kept from onCreateOptionsMenu so the edit button can reveal menu_send later; it stays null
   * until the menu has been created.
   */
  Menu menu;


  private RichEditor edtPostOrNote;
  private FloatingActionButton fabButtonEditNote;

  private LinearLayout richLayout;

  private FrameLayout viewPostOrNoteLayout;

  private LinearLayout editLayout;
  private HorizontalScrollView editScrollView;

  private UserInfo userInfo;
  private int type;
  /**
   * When true, the read-only layout is shown and the editor, its toolbar and its container are
   * hidden; when false, the reverse applies.
   */
  private boolean isEditVisible;

  /**
   * This list is static, so every instance of the fragment shares it; the bold, italic,
   * strikethrough and underline toggles add or remove their type here.
   */
  public static ArrayList<RichEditor.Type> commandList = new ArrayList<>();
  AlertDialog.Builder builder;
  
 public static NewPostOrNoteMessageFragment newInstance(Bundle bundle){
	    NewPostOrNoteMessageFragment fragment = new NewPostOrNoteMessageFragment();
	    fragment.setArguments(bundle);
	    return fragment;
	  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loadBundle();
    if (savedInstanceState != null) {
      isEditVisible = savedInstanceState.getBoolean("isEditVisible", isEditVisible);
    }
    // loadBundle() must run first: the keyboard mode depends on isEditVisible, which the
    // arguments set and saved state may override. When true the note opens read-only, so the keyboard stays hidden.
    getActivity().getWindow().setSoftInputMode(isEditVisible ? WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN : WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_edit_note_or_post_fragment, container, false);
    initView(view);
    // initView has already loaded messageContent, so saved HTML from a recreated fragment replaces
    // it in both the editor and the read-only view.
    if (savedInstanceState != null && savedInstanceState.containsKey("noteHtml")) {
      String html = savedInstanceState.getString("noteHtml");
      edtPostOrNote.setHtml(html);
      et_ViewPostorNote.setText(Utility.fromHtml(Utility.getValidString(html).toString()));
    }
    // This must run after initView because it uses the views that initView assigns; in read-only
    // mode it also disables the editor.
    setEditButtonVisibility();

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The title is set here because it needs the host activity's action bar; the cast requires the
    // host to be a BaseCompatActivity.
    setTitle();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.post_or_note_menu, menu);
    // All three items are hidden first, and then the mode decides which one to show: edit-note
    // shows menu_send only outside read-only mode, and every other mode shows menu_next.
    menu.findItem(R.id.action_search).setVisible(false);
    menu.findItem(R.id.menu_next).setVisible(false);
    menu.findItem(R.id.menu_send).setVisible(false);
    this.menu = menu;
    if (type == EDIT_NOTE) {
      menu.findItem(R.id.menu_send).setVisible(!isEditVisible);
    } else menu.findItem(R.id.menu_next).setVisible(true);

    // With a target user, menu_next sends directly instead of moving on to another screen, so its
    // title becomes the save label.
    if (userInfo != null) {
      menu.findItem(R.id.menu_next).setTitle(R.string.save_btn);
    }

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The label reads "Note" only for NEW_NOTE, so EDIT_NOTE actions are logged as "Post".
    LogUtility.saveEventClickInfo(TAG + ", onOptionsItemSelected(), " + Utility.getOptionMenuTitle(item, true)
        + " " + (type == NEW_NOTE ? "Note" : "Post"));

    switch (item.getItemId()) {
      case R.id.menu_next:
        actionNext();
        break;
      case R.id.menu_send:
        actionSend();
        // The activity finishes after actionSend whether or not an update was issued.
        getActivity().finish();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  private void actionSend() {
	  if (type == EDIT_NOTE) {
	      // Unchanged HTML skips the update; for example, opening a note and pressing send without
	      // edits only closes the screen.
	      if (TextUtils.equals(messageContent, edtPostOrNote.getHtml().toString())) {
	        return;
	      }
	      // The new text object reuses the existing message's type and id, so the update applies
	      // to the same message rather than creating a new one.
	      MessageText messageText = MessageText.createMessageTextObject(messageType, messageId, edtPostOrNote.getHtml().toString());
	      message.setMessageText(messageText);

	      ChatManager.getInstance(getAppContext()).updateNoteMessage(message);
	    }
  }

  private void actionNext() {
    // -1 marks an unmapped mode; EDIT_NOTE leaves it at -1, so menu_next does nothing in that
    // mode.
    int mType = -1;

    // Message type codes: 8 = post, 9 = note
    switch (type) {
      case NEW_POST:
        mType = AppConstant.MessageType.TYPE_POST;
        break;
      case NEW_NOTE:
        mType = AppConstant.MessageType.TYPE_NOTE;
        break;
    }
    if (mType == -1) return;
    
    // The keyboard is hidden before sendTo, because sendTo may start another activity or finish
    // this one.
    Utility.hideSoftKeyboard(getActivity(), edtPostOrNote.getWindowToken());
    sendTo(mType);
  }

  private void sendTo(int type) {
	 //New Post, New Note Start
	String messagetxt = edtPostOrNote.getHtml().toString();
	// Empty content stops the flow before anything is sent, and the toast wording depends on
	// whether the type is note or post.
	if(Utility.isEmpty(messagetxt)){
		Utility.showMessage(getAppContext(), type == AppConstant.MessageType.TYPE_NOTE ? R.string.empty_note_msg :R.string.empty_post_msg);
		return;
		}
	    Bundle extras = new Bundle();
	    extras.putInt("extra_type", type);
	    extras.putString("extra_messageContent",messagetxt);
        // Without a target user, the type and HTML travel as extras to SendToCompActivity, and
        // nothing is sent from here.
        if (userInfo == null) {
            SendToCompActivity.startActivity(getActivity(), extras);
          } else {
            // The direct path needs a network; returning here skips finish(), so the draft stays
            // on screen.
            if (!Utility.isNetworkAvailable(getAppContext())) {
                Utility.showMessage(getAppContext(), R.string.network_connection_unavailable);
                return;
              }
              // If the builder returns null, the map stays empty and nothing is sent, but the
              // activity still finishes below.
              Message message = ChatManager.getInstance(getAppContext()).buildNewPostOrNoteMessageObj(messagetxt, userInfo.getTargetId(), type, userInfo.isGroup());
              Map<String, Message> messages = new HashMap<String, Message>();
              if (message != null) {
                  messages.put(message.getMessageId(), message);
                }
              if (messages.size() > 0) {
            	  ChatManager.getInstance(getAppContext()).sendNewPostOrNoteMessage(messages);
              }
       }
       // The activity finishes after both the hand-off and the direct-send path; only the early
       // returns keep it open.
       getActivity().finish();
  }

  @Override
  public void initView(View view) {
    editLayout = (LinearLayout)view.findViewById(R.id.edit_Layout);

    editScrollView = (HorizontalScrollView) view.findViewById(R.id.editScrollView);
    et_ViewPostorNote = (TextView) view.findViewById(R.id.viewPostorNote);
    viewPostOrNoteLayout = (FrameLayout) view.findViewById(R.id.viewPostOrNoteLayout);
    fabButtonEditNote = (FloatingActionButton) view.findViewById(R.id.fabButtonEditNote);
    // LinkMovementMethod, together with the clickable flags, lets links in the rendered HTML
    // respond to taps in the read-only view.
    et_ViewPostorNote.setMovementMethod(LinkMovementMethod.getInstance());
    et_ViewPostorNote.setLinksClickable(true);
    et_ViewPostorNote.setClickable(true);
    
    String title = (String) view.getTag();
    richLayout = (LinearLayout) view.findViewById(R.id.richLayout);
    // The editor is created in code rather than inflated, and it is added into richLayout, which
    // therefore controls its placement.
    edtPostOrNote = new RichEditor(getActivity());
    richLayout.addView(edtPostOrNote);
    
    ThemeUtils.changedFloatingBgColorByTheme(getActivity(), fabButtonEditNote, AuthenticatedUser.currentUser());

    edtPostOrNote.setOnDecorationChangeListener(new RichEditor.OnDecorationStateListener() {
      @Override
      public void onStateChangeListener(String text, List<RichEditor.Type> types) {
      }
    });
    
    edtPostOrNote.setPadding(16, 8, 16, 8);
    // This exposes WebAppInterface to the editor page's JavaScript under the name "Android"; its
    // getTitleforLink opens showInsertLinkDialog.
    edtPostOrNote.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
  	// Both views start from the same messageContent, with getValidString applied first so the two
  	// views match.
  	et_ViewPostorNote.setText(Utility.fromHtml(Utility.getValidString(messageContent).toString()));
  	edtPostOrNote.setHtml(Utility.getValidString(messageContent).toString());
  	// Every change in the editor replaces the read-only view's text with the string the editor
  	// reports.
  	edtPostOrNote.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
		@Override
		public void onTextChange(String text) {
			et_ViewPostorNote.setText(text);
		}
	  });
  	
  	((ImageButton) view.findViewById(R.id.action_txt_color)).setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	openDialog(false);
        		}
        
      });
    // The tag holds the toggle state as a Boolean, and parseBoolean on its string form reads it
    // back. A press flips the tag, switches the background between 245 grey (off) and 232 grey
    // (on), updates commandList and then applies the editor command. The tag tracks presses, not
    // the style at the cursor.
    ImageButton btnBold =  (ImageButton) view.findViewById(R.id.action_bold);
    btnBold.setTag(false);
    btnBold.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (Boolean.parseBoolean(v.getTag().toString())) {
        	v.setTag(false);
        	v.setBackgroundColor(Color.rgb(245, 245, 245)); 
        	commandList.remove(RichEditor.Type.BOLD);
        	
        } else {
          v.setTag(true);
          v.setBackgroundColor(Color.rgb(232, 232, 232)); 
          commandList.add(RichEditor.Type.BOLD);
         
        }
        edtPostOrNote.setBold();
      }
    });
    
    // Italic toggle; it follows the same tag, background and commandList pattern as bold.
    ImageButton btnItalic =  (ImageButton) view.findViewById(R.id.action_italic);
    btnItalic.setTag(false);
    btnItalic.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
    
        if (Boolean.parseBoolean(v.getTag().toString())) {
        	v.setTag(false);
        	v.setBackgroundColor(Color.rgb(245, 245, 245)); 
        	commandList.remove(RichEditor.Type.ITALIC);
        	
        } else {
          v.setTag(true);
          v.setBackgroundColor(Color.rgb(232, 232, 232)); 
          commandList.add(RichEditor.Type.ITALIC);
         
        }
        edtPostOrNote.setItalic();
      }
    });
    
    // Strikethrough toggle; it follows the same pattern as bold.
    ImageButton btnStrikeThrough =  (ImageButton) view.findViewById(R.id.action_strikethrough);
    btnStrikeThrough.setTag(false);
    btnStrikeThrough.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        
    
        if (Boolean.parseBoolean(v.getTag().toString())) {
        	v.setTag(false);
        	v.setBackgroundColor(Color.rgb(245, 245, 245)); 
        	commandList.remove(RichEditor.Type.STRIKETHROUGH);
        	
        } else {
          v.setTag(true);                                                  
          v.setBackgroundColor(Color.rgb(232, 232, 232));
          commandList.add(RichEditor.Type.STRIKETHROUGH);
          
        }
        edtPostOrNote.setStrikeThrough();
      }
    });
    
    // Underline toggle; it follows the same pattern as bold.
    ImageButton btnUnderLine =  (ImageButton) view.findViewById(R.id.action_underline);
    btnUnderLine.setTag(false);
    btnUnderLine.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
       
        if (Boolean.parseBoolean(v.getTag().toString())) {
        	v.setTag(false);
        	v.setBackgroundColor(Color.rgb(245, 245, 245)); 
        	commandList.remove(RichEditor.Type.UNDERLINE);
        	
        } else {
          v.setTag(true);                                                  
          v.setBackgroundColor(Color.rgb(232, 232, 232));
          commandList.add(RichEditor.Type.UNDERLINE);
          
        }
        edtPostOrNote.setUnderline();
      }
    });
    ((ImageButton) view.findViewById(R.id.action_indent)).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        edtPostOrNote.setIndent();
      }
    });
    
    ((ImageButton) view.findViewById(R.id.action_outdent)).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        edtPostOrNote.setOutdent();
      }
    });
    
    ((ImageButton) view.findViewById(R.id.action_align_left)).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        edtPostOrNote.setAlignLeft();
      }
    });
    
    ((ImageButton) view.findViewById(R.id.action_align_center)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        edtPostOrNote.setAlignCenter();
      }
    });
    
    ((ImageButton) view.findViewById(R.id.action_align_right)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        edtPostOrNote.setAlignRight();
      }
    });
   
    ((ImageButton) view.findViewById(R.id.action_insert_link)).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
    	  // This button uses the simple address prompt, while the JavaScript bridge uses
    	  // showInsertLinkDialog with separate title and address fields.
    	  setTitleforLink();   
      
      }
    });
    
    ((ImageButton) view.findViewById(R.id.action_list_bullets)).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        edtPostOrNote.setBullets();
      }
    });
    
    ((ImageButton) view.findViewById(R.id.action_numbering_bullets)).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        edtPostOrNote.setNumbers();
      }
    });
    
    ((ImageButton) view.findViewById(R.id.action_undo)).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        edtPostOrNote.undo();
      }
    });
        
    ((ImageButton) view.findViewById(R.id.action_redo)).setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        edtPostOrNote.redo();
      }
    });
    

     fabButtonEditNote.setOnClickListener(onEditNoteClickListener);
     
    // The starting visibility follows isEditVisible: true shows only the read-only layout, and
    // false shows the editor, the toolbar and richLayout.
    richLayout.setVisibility(isEditVisible ? View.GONE : View.VISIBLE);
    editScrollView.setVisibility(isEditVisible ? View.GONE : View.VISIBLE);
    edtPostOrNote.setVisibility(isEditVisible ? View.GONE : View.VISIBLE);
    viewPostOrNoteLayout.setVisibility(isEditVisible ?View.VISIBLE:View.GONE);
   
    edtPostOrNote.focusEditor();
    }

  /**
   * Switches from read-only mode to editing. isEditVisible is cleared, and menu_send shown, only
   * when the menu already exists; the views switch and the editor is enabled in either case.
   */
  private View.OnClickListener onEditNoteClickListener = new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	        if (menu != null) {
	          isEditVisible = false;
	          menu.findItem(R.id.menu_send).setVisible(true);
	        }
	        edtPostOrNote.setVisibility(View.VISIBLE);
	        editScrollView.setVisibility(View.VISIBLE);
	        richLayout.setVisibility(View.VISIBLE);
	        
	        et_ViewPostorNote.setVisibility(View.GONE);
	        viewPostOrNoteLayout.setVisibility(View.GONE);
	        
	        edtPostOrNote.setEnabled(true);
	        // The keyboard is toggled here because onCreate may have set the window to keep it
	        // hidden in read-only mode.
	        Utility.toggleSoftKeyboard(getAppContext(), 0, 0);
	        edtPostOrNote.focusEditor();
	      }
  };

@Override
public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  // The flag and the editor content are written here and restored when the fragment is recreated.
  outState.putBoolean("isEditVisible", isEditVisible);
  // The editor is null if state is saved before onCreateView has run; in that case only the flag
  // is stored.
  if (edtPostOrNote != null) {
    outState.putString("noteHtml", edtPostOrNote.getHtml());
  }
}

@Override
public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
  }

/**
 * Enables or disables the editor and switches the two layouts; the toolbar's visibility was
 * already set in initView.
 */
private void setEditButtonVisibility() {
    edtPostOrNote.setEnabled(!isEditVisible);
    viewPostOrNoteLayout.setVisibility(isEditVisible ? View.VISIBLE : View.GONE);
    richLayout.setVisibility(isEditVisible ? View.GONE : View.VISIBLE);
  }

  private void setTitle() {
    ((BaseCompatActivity) getActivity()).getSupportActionBar().setTitle(getTitleResId());
  }

  private void loadBundle() {
    if (getArguments() != null) {
      // Each key falls back when missing: the type to NEW_POST, the target user to null and the
      // flag to false; without arguments, all three keep their field defaults.
      type = getArguments().containsKey("extra_type") ? getArguments().getInt("extra_type") : NEW_POST;
      userInfo = getArguments().containsKey("extra_user_details") ? (UserInfo) getArguments().getParcelable("extra_user_details") : null;
      isEditVisible = getArguments().containsKey("isEditVisible") ? getArguments().getBoolean("isEditVisible") : false;
    }
  }

  /**
   * Any type other than NEW_NOTE or EDIT_NOTE falls through to the new-post title, so -1 is never
   * returned.
   */
  private int getTitleResId() {
    int titleResId = -1;
    switch (type) {
      case NEW_NOTE:
        titleResId = R.string.title_new_note;
        break;
      case EDIT_NOTE:
        titleResId = R.string.title_edit_note;
        break;
      case NEW_POST:
      default:
        titleResId = R.string.title_new_post;
        break;
    }
    return titleResId;
  }

  /**
   * This is the starting colour passed to the colour picker in openDialog.
   */
  int color = Color.YELLOW;

  /**
   * Asks for a link address and inserts it at the cursor as a link titled with the address.
   */
  private void setTitleforLink() {
      final EditText urlEditText = new EditText(getActivity());
      // Uses a URI text keyboard so the address is easier to type.
      urlEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
      new AlertDialog.Builder(getActivity())
              .setView(urlEditText)
              .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      String url = urlEditText.getText().toString().trim();
                      // Whitespace-only input is ignored after trimming; otherwise the address
                      // serves as both the link target and its visible text.
                      if (!TextUtils.isEmpty(url)) {
                          edtPostOrNote.insertLink(url, url);
                      }
                  }
              })
              .setNegativeButton(android.R.string.cancel, null)
              .show();
  }

  /**
   * The toolbar opens the picker without alpha; OK applies the chosen colour to the editor through
   * setTextColor, and cancel changes nothing.
   */
  void openDialog(boolean supportsAlpha) {
	    ColorPickerDialog dialog = new ColorPickerDialog(getActivity(), color, supportsAlpha,new ColorPickerDialog.OnColorPickerListener() {
		
		  @Override
		  public void onOk(ColorPickerDialog dialog, int color) {
		    edtPostOrNote.setTextColor(color);
		  }

		  @Override
		  public void onCancel(ColorPickerDialog dialog) {
		      }

		  });

	    dialog.show();
  }

  /**
   * Moves the cursor to the end of the field's text and focuses it, so typing continues after any
   * prefilled text.
   */
  private void setSelectionFocusEditText(EditText edt){

      Editable etext = edt.getText();
      Selection.setSelection(etext, etext.length());
      edt.requestFocus();

  }
  
  public class WebAppInterface{
	    Context mContext;
	      
	    /** Instantiate the interface and set the context */
	    WebAppInterface(Context c) {
	        mContext = c;
	    }
	      
	    @JavascriptInterface
	    public void spaceDetected(String toastText) {
	         
	    }
	      
	    @JavascriptInterface
	    public void getTitleforLink(final String selectedText){
	          
	    	// The activity is null once the fragment is detached, and a late call from the page
	    	// then does nothing.
	    	if(getActivity() == null) return;
	    	getActivity().runOnUiThread(new Runnable() {

	            @Override
	            public void run() {
	              showInsertLinkDialog(selectedText);
	            }
	     });
	       
	  }

	}
  
  /**
   * Selected text becomes a fixed link title; with no selection, the title is editable and gets
   * focus. For example, selecting "docs" shows "docs" in a disabled title field and places the
   * cursor in the address field.
   */
  public void showInsertLinkDialog(String selectedText) {
    builder = new AlertDialog.Builder(getActivity());
    View linkDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.link_dialog_items, null);
    builder.setView(linkDialogView);
    
   linktitle = (EditText) linkDialogView.findViewById(R.id.et_linktitle);
    linkurl = (EditText) linkDialogView.findViewById(R.id.et_linkurl);
    
    linktitle.setText(selectedText);
    linktitle.setEnabled(TextUtils.isEmpty(selectedText));
    
    setSelectionFocusEditText(TextUtils.isEmpty(selectedText) ? linktitle : linkurl);

    builder
        .setTitle("Insert Link..")
        .setCancelable(false)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            String title = linktitle.getText().toString();
            String url = linkurl.getText().toString();
            edtPostOrNote.insertLink(url, title);
          }
        })
        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        });

    builder.show();
  }

}
