package com.synomex.widgets;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.constant.AppConstant;
import com.synomex.model.UserFieldTag;
import com.synomex.utils.Utility;

/**
 * Builds the profile row of a user field tag: the tag's name over its value (dates, field type 2,
 * shown as "MMM dd, yyyy"; an empty value as "None"), links in the value made clickable. The row
 * carries the UserFieldTag as its tag and calls the click listener, if any, when tapped.
 */
public final class UserFieldTagLayout {

    private UserFieldTagLayout() {
    }

    public static View getUserFieldTagLayout(Activity activity, LinearLayout parent, UserFieldTag userFieldTag,
                                             View.OnClickListener clickListener) {
        View row = LayoutInflater.from(activity).inflate(R.layout.user_field_tag_layout, parent, false);
        TextView nameTextView = (TextView) row.findViewById(R.id.nameTextView);
        TextView valueTextView = (TextView) row.findViewById(R.id.valueTextView);

        nameTextView.setText(userFieldTag.getOrgFieldTag() != null ? userFieldTag.getOrgFieldTag().getName() : "");
        String value = userFieldTag.getValue();
        if (TextUtils.isEmpty(value)) {
            valueTextView.setText(activity.getString(R.string.label_none));
        } else if (userFieldTag.getOrgFieldTag() != null && userFieldTag.getOrgFieldTag().getFieldType() == AppConstant.FieldType.DATE_PICKER) {
            valueTextView.setText(Utility.getFormattedDate("MMM dd, yyyy", Utility.convertUTCDateToLocalDate(value)));
        } else {
            valueTextView.setText(value);
            addOrRemoveAllLinks(valueTextView, true);
        }

        row.setTag(userFieldTag);
        if (clickListener != null) {
            row.setOnClickListener(clickListener);
        }
        return row;
    }

    /**
     * Makes the web addresses, e-mail addresses and phone numbers in the text clickable, or
     * (add false) turns them back into plain text.
     */
    public static void addOrRemoveAllLinks(TextView textView, boolean add) {
        if (add) {
            Linkify.addLinks(textView, Linkify.ALL);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            Spannable text = new SpannableString(textView.getText());
            for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
                text.removeSpan(span);
            }
            textView.setText(text);
            textView.setMovementMethod(null);
        }
    }
}
