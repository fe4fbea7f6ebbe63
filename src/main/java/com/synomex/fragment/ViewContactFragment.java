/*
 * Shows a contact's name and number taken from the fragment arguments, with cancel and OK buttons
 * that both go back and an icon that places a call to the number. Build it with newInstance so
 * that the arguments exist before onCreateView reads them.
 */
package com.synomex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.R;

public class ViewContactFragment extends BaseFragment implements View.OnClickListener {
    public static String TAG = ViewContactFragment.class.getSimpleName();
    private String contactName;
    private String contactNumber;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_contact_fragment_layout, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
	    // Missing keys give "", so the text views are empty and a call would dial "tel:" with no
	    // number.
	    contactName = getArguments().getString("contactName", "");
        contactNumber = getArguments().getString("contactNumber", "");
        TextView tvContactName = (TextView) view.findViewById(R.id.contactName);
        TextView tvContactNumber = (TextView) view.findViewById(R.id.contactNumber);
      ((Button) view.findViewById(R.id.button_cancel)).setOnClickListener(this);
      ((Button) view.findViewById(R.id.button_ok)).setOnClickListener(this);
      tvContactName.setText(contactName);
      tvContactNumber.setText(contactNumber);
      ((ImageView)view.findViewById(R.id.getnerateCallBtn)).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done on every resume, so the back button comes back after the fragment returns from
        // another screen such as the call.
        enableBackButton(getActivity());
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setActionBarTitle(R.string.view_contact_screen_tile);
    }

    /**
     * The caller's bundle should hold "contactName" and "contactNumber"; other keys are ignored.
     */
    public static ViewContactFragment newInstance(Bundle args)
     {
        ViewContactFragment mf = new ViewContactFragment();
        mf.setArguments(args);
        return mf;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
         case R.id.button_cancel:
             // Cancel goes back through the activity's back handling, so it pops this fragment the
             // same way the system back key would.
             getActivity().onBackPressed();
             break;
         case R.id.button_ok:
             ChatMessageFragment chatMessageFragment = (ChatMessageFragment) getTargetFragment();
             getActivity().onBackPressed();
             break;
         case R.id.getnerateCallBtn:
             callOnNumber(contactNumber);
             break;
         default:
             break;
        }
    }

    /**
     * ACTION_CALL dials at once with no dialer step; e.g. "12345" becomes the URI "tel:12345", and
     * request code 10 goes with the intent.
     */
    private void callOnNumber(String contactNumber) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:"+contactNumber));
        startActivityForResult(callIntent, 10);
    }
}
